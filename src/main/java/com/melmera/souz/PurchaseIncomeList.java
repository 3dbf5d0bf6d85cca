/*
 * Pages through purchase income records from local SQLite, newest makedate first, optionally
 * filtered by an IsAudit value from the intent and by a search text. whereSql, the row offset
 * tmplab, pagesize and MaxDateNum are shared state: initPurchaseIncomeList appends the page at
 * tmplab to purchaseincomeform, and the footer button advances tmplab by pagesize. onScroll
 * removes the footer once every counted record is in the list. Editing the search box rebuilds
 * whereSql, resets the offset and count, and binds a fresh adapter. Tapping a row opens the detail
 * screen with that record's ID.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.PurchaseIncomeAdapter;
import com.melmera.form.PurchaseIncomeForm;

import java.util.ArrayList;
import java.util.List;

public class PurchaseIncomeList extends Activity implements AbsListView.OnScrollListener{
	Button goback;
	Button newadd;
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private List<PurchaseIncomeForm> purchaseincomeform;
	private PurchaseIncomeAdapter purchaseincomeAdapter;
	
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private int lastVisibleIndex;
	private Handler handler;
	int pagesize=20;
	private int MaxDateNum;
	int tmplab=0;
	String whereSql="where IsDel=0 ";
	String IsAudit="";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_income_list);
        // An empty IsAudit means no audit filter. Quotes are doubled so the value stays inside the
        // SQL literal.
        IsAudit=getIntent().getStringExtra("IsAudit");
        if(!IsAudit.equals("")){
        	whereSql=" where IsAudit='" + IsAudit.replace("'", "''") + "' and IsDel=0 ";
        }
        // The total for the current filter; onScroll compares it with the item count.
        MaxDateNum=getTotalCount(whereSql);
        
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt=(Button)moreView.findViewById(R.id.bt_load);
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
        
        handler = new Handler();
        
		purchaseincomeform = new ArrayList<PurchaseIncomeForm>();  	
    	// The first page, at offset 0, also looks up listView, so this must run before the footer
    	// and scroll listener are attached.
    	purchaseincomeform = initPurchaseIncomeList(whereSql);
    	
    	listView.addFooterView(moreView);
    	listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(final View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// After a one-second delay, the next page is appended to the same list the adapter
				// holds. For example, the first page covers rows 0–19; one click sets tmplab to 20
				// and loads rows 20–39.
				handler.postDelayed(new Runnable() {
					public void run() {
						tmplab+=pagesize;
						initPurchaseIncomeList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						purchaseincomeAdapter.notifyDataSetChanged();
					}
				},1000);
			}	
		});
		
	    exePurchaseIncomeAdapter(purchaseincomeform);
        
        goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}	
		});
		
		newadd=(Button)findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent it=new Intent();
	    		it.setClass(PurchaseIncomeList.this,PurchaseIncomeAdd.class);
	    		startActivity(it);
	    		finish();
			}	
		});
		
		EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
    	searchCondition.addTextChangedListener(new TextWatcher(){    		
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
				public void afterTextChanged(Editable s) {
				searchPurchaseIncome();
			}
    	});
   }
    /**
     * Example: with IsAudit "1" and the text abc, whereSql becomes " where KeysContent like
     * '%abc%' and IsDel=0  and IsAudit='1' ". The offset resets to 0, the count is redone, and the
     * footer is re-added if onScroll removed it.
     */
    public void searchPurchaseIncome(){
    	EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
    	// The search keeps the audit state that the list was opened with.
    	String auditSql=IsAudit.equals("")?"":" and IsAudit='" + IsAudit.replace("'", "''") + "' ";
    	whereSql=" where IsDel=0 "+auditSql;
    	String Condition=searchCondition.getText().toString();
    	if(!Condition.equals("")){
    		// 单引号转义，防止拼接SQL出错
    		whereSql=" where KeysContent like '%" + Condition.replace("'", "''") + "%' and IsDel=0 "+auditSql;
    	}
    	tmplab=0;
    	MaxDateNum=getTotalCount(whereSql);
    	purchaseincomeform = new ArrayList<PurchaseIncomeForm>();  	
    	purchaseincomeform = initPurchaseIncomeList(whereSql);
    	if(listView.getFooterViewsCount()==0){
    		listView.addFooterView(moreView);
    	}
    	exePurchaseIncomeAdapter(purchaseincomeform);
    }
    
    public void exePurchaseIncomeAdapter(List<PurchaseIncomeForm> purchaseincomeform){
    	 purchaseincomeAdapter = new PurchaseIncomeAdapter(this,purchaseincomeform); 
    	 purchaseincomeAdapter.setmOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View v) {
 				switch(v.getId()){   			
 				case R.id.piitem:
 					// The row's tag is read as its index into the list captured here, which is the
 					// same list later pages append to.
 					int position = (Integer) v.getTag();
 					PurchaseIncomeForm tmpform = purchaseincomeform.get(position);
 		    		Intent it=new Intent();
 		    		it.setClass(PurchaseIncomeList.this,PurchaseIncomeDetail.class); 	
 		    		Bundle b=new Bundle();
 		    		b.putString("ID", String.valueOf(purchaseincomeform.get(position).id));	    
 		    		it.putExtras(b);
 		    		startActivity(it);
 				default:
 					break;
 				}
 			}
         }); 
    	 listView.setAdapter(purchaseincomeAdapter); 	 
     }
    
    public List initPurchaseIncomeList(String whereSql){
    	//找到listView1
    	listView=(ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
    	// SQLite "limit offset,count" form. For example, tmplab 40 and pagesize 20 give "limit
    	// 40,20", which is the 41st to 60th rows.
    	String sql="select * from purchase_income " + whereSql + " order by makedate desc limit " + tmplab + "," + pagesize + " ";
    	Cursor c = null;
    	try{  		
    		c = db.rawQuery(sql, null);
    		if(c!=null){
    			while(c.moveToNext()){
    				PurchaseIncomeForm cs=new PurchaseIncomeForm();
    				cs.setId(c.getString(c.getColumnIndex("ID")));
    				cs.setProvidername(c.getString(c.getColumnIndex("ProviderName")));
    				cs.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
    				cs.setPaymentmodename(c.getString(c.getColumnIndex("PaymentModeName")));
    				cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
    				cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
    				cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
    				purchaseincomeform.add(cs);				
    			}	
    		}
    		return purchaseincomeform;  		
    	}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (c != null) {    
	            c.close();    
	        }
			if (db != null) {    
	            db.close();    
	        }
		}
		return null;   
   }

	/**
	 * Counts rows matching the condition. Returns 0 if the query throws.
	 */
	public int getTotalCount(String conditionSql){
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
    	String sql="select Count(*) as TC from purchase_income " + conditionSql;
    	Cursor c = null;
    	int tc=0;
    	try{   		
    		c = db.rawQuery(sql, null);
    		if(c!=null&&c.moveToFirst()){
    			do{
    				tc=Integer.valueOf((c.getString(c.getColumnIndex("TC"))));
    			}while(c.moveToNext());
    		}
    		return tc;
    	}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (c != null) {    
	            c.close();    
	        }
			if (db != null) {    
	            db.close();    
	        }
		}
		return 0;   
   }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so it equals MaxDateNum+1 once every record is
		// loaded; for example, 45 records give 46 items. The removal is posted so the footer is
		// not removed inside the scroll callback.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		if (totalItemCount==MaxDateNum+1){
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE){
			if(purchaseincomeAdapter.getCount() == lastVisibleIndex + 1){
			}
        }
	}
}
