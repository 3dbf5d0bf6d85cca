/*
 * Lists purchase returns from souz.db twenty at a time, newest MakeDate first, skipping rows with
 * IsDel=1 and, when the "IsAudit" extra is not empty, keeping only rows with that IsAudit value.
 * The filter lives in whereSql and the page offset in tmplab; the load-more footer advances the
 * offset and appends the next page to the list the adapter already holds, and onScroll drops the
 * footer once every matching row is shown. Typing in the search box rebuilds the filter, resets
 * the offset and creates a new adapter. Tapping a row opens PurchaseWithdrawDetail with its ID.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.PurchaseWithdrawAdapter;
import com.melmera.form.PurchaseWithdrawForm;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWithdrawList extends Activity implements OnScrollListener{

	/**
	 * The list the current adapter shows; initPurchaseWithdrawList appends pages to it, so it is
	 * replaced only when a new adapter is made.
	 */
	private List<PurchaseWithdrawForm> purchasewithdrawform;
	Button goback,newadd;
	private PurchaseWithdrawAdapter purchasewithdrawAdapter;
    private ListView listView;
    private View moreView;//加载更多视图
    private Button bt;//加载更多中的按钮
    private ProgressBar pg;
    /**
     * Index of the last visible item, footer included, updated on every scroll.
     */
    private int lastVisibleIndex;
    private Handler handler;
    /**
     * Row count for the current filter, compared in onScroll to tell when the footer can go.
     */
    private int MaxDateNum;
    
    String dir="/data/data/com.melmera.souz/databases";
    /**
     * tmplab is the row offset of the next page; with pagesize 20 the second load asks for rows 21
     * to 40.
     */
    int pagesize=20;
    int tmplab=0;
    String whereSql=" where IsDel=0 ";
    String IsAudit="";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_withdraw_list);
		
		Intent it=getIntent();
		IsAudit = it.getStringExtra("IsAudit");
		
		// An empty extra means no audit filter; otherwise the value is escaped as an SQL string
		// literal before being joined into the clause.
		if (!IsAudit.equals("")){
			whereSql=" where IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" and IsDel=0 ";
		}
		
		MaxDateNum=getTotalCount(whereSql);
		
		//加载listview底部的按钮布局
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt=(Button)moreView.findViewById(R.id.bt_load);
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
		
		
		handler = new Handler();
		
		purchasewithdrawform = new  ArrayList<PurchaseWithdrawForm>();
		// This call also assigns listView, which the footer and scroll lines below use, so it must
		// stay above them.
		purchasewithdrawform = initPurchaseWithdrawList(whereSql);

		//listview需要在setAdapter之前加addFooterView
		listView.addFooterView(moreView);								//加载底部视图   必须在setAdapter前
		listView.setOnScrollListener(this);
				
		bt.setOnClickListener(new OnClickListener(){							//设置按钮监听
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The next page loads after a one-second delay on the UI thread, while the
				// progress bar stands in for the button.
				handler.postDelayed(new Runnable(){ 
			               public void run() { 
			            	   
			            	   tmplab=tmplab+pagesize;
			            	   
			            	   initPurchaseWithdrawList(whereSql);
			                   bt.setVisibility(View.VISIBLE);
			                   pg.setVisibility(View.GONE);
			                   // Works because the new page was appended to the same list object
			                   // the adapter holds.
			                   purchasewithdrawAdapter.notifyDataSetChanged();
			            	   
			               } 
			           }, 1000);
			}
		});

		exePurchaseWithdrawAdapter(purchasewithdrawform);
		
		goback= (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){ 
            public void onClick(View v) { 
    			finish();
            } 
        });
        

		newadd= (Button) findViewById(R.id.newadd);
		newadd.setOnClickListener(new OnClickListener(){ 
            public void onClick(View v) { 
				Intent it= new Intent();
				it.setClass(PurchaseWithdrawList.this,PurchaseWithdrawAdd.class);
				startActivity(it);
				finish();
            } 
        });
        
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			public void afterTextChanged(Editable s) {
				searchPurchaseWithdraw();
			}
		});
	}
	
	public void searchPurchaseWithdraw(){
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);

		// The field whereSql is set, so the load-more button pages with this filter, which keeps
		// the audit state that the list was opened with.
		String auditSql=IsAudit.equals("")?"":" and IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" ";
		whereSql=" where IsDel=0 "+auditSql;
		
		String Condition=searchCondition.getText().toString();
		if (!Condition.equals(""))
		{
			// Single quotes are doubled so a typed apostrophe stays part of the text; % and _ in
			// the input still act as LIKE wildcards.
			whereSql=" where KeysContent like '%"+Condition.replace("'", "''")+"%' and IsDel=0 "+auditSql;
		}
		
		// A new search starts again from the first page, and the count is redone for the new
		// filter.
		tmplab=0;
		
		MaxDateNum=getTotalCount(whereSql);
		purchasewithdrawform = new  ArrayList<PurchaseWithdrawForm>();
		purchasewithdrawform = initPurchaseWithdrawList(whereSql);
		// onScroll may have removed the footer when the last page was reached; it is put back so
		// the new results can page.
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}

		exePurchaseWithdrawAdapter(purchasewithdrawform);
	}
	
	public void exePurchaseWithdrawAdapter (final List<PurchaseWithdrawForm> purchasewithdrawform){
		purchasewithdrawAdapter = new  PurchaseWithdrawAdapter(this,purchasewithdrawform);
		purchasewithdrawAdapter.setmOnClickListener(new OnClickListener(){
			public void onClick(View v) {
	              
	            switch(v.getId()){
	              case R.id.pwitem: //根据资源ID判断哪一个
	            	  
	            	   // The adapter stores each row's position as the view's tag; it indexes the
	            	   // list this adapter was built with.
	            	   int position = (Integer) v.getTag();//getTag获得记录在适配器中的位置
	            	   purchasewithdrawform.get(position);

	            	   Intent it =new Intent();
	            	   it.setClass(PurchaseWithdrawList.this,PurchaseWithdrawDetail.class);
	            	   Bundle b = new Bundle();
	            	   // Sent under "ID", the key PurchaseWithdrawDetail reads.
	            	   b.putString("ID", String.valueOf(purchasewithdrawform.get(position).id));
	            	   it.putExtras(b);
	            	   startActivity(it);
	          	   
	                   break;
	            }
	        }
		});
		listView.setAdapter(purchasewithdrawAdapter);
	}
	
	/**
	 * Loads one page of rows matching whereSql, starting at tmplab, appends them to the
	 * purchasewithdrawform field and returns that field; it also sets listView. whereSql is joined
	 * into the query as given. On error it prints the trace and returns null.
	 */
	public List initPurchaseWithdrawList(String whereSql) {

	    listView = (ListView) findViewById(R.id.listView1);
	    
	    SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select * from purchase_withdraw "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		
		Cursor c=null;
		
		try{
			c=db.rawQuery(sql,null);
			if(c!=null){
				while(c.moveToNext()){
					// 创建一个PurchaseWithdrawForm对象，用于存放从数据库取出的一条记录
					PurchaseWithdrawForm cs= new PurchaseWithdrawForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setProvidername(c.getString(c.getColumnIndex("ProviderName")));
					cs.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
					cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));
					cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
					cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
					purchasewithdrawform.add(cs);
					}
				}
				return purchasewithdrawform;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c!=null) c.close();
				if(db!=null) db.close();
			}
			return null;  
	}
	
	/**
	 * Counts purchase_withdraw rows matching the same clause used for paging, so the count and the
	 * pages agree; returns 0 when the query fails.
	 */
	public int getTotalCount(String conditionSql) {
		
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select Count(*) as TC from purchase_withdraw "+conditionSql;
		Cursor c=null;
		int tc=0;
		
		try{
			c=db.rawQuery(sql,null);
			if(c!=null){
				if(c.moveToFirst())
					{
						do{
							tc=Integer.valueOf(c.getString(c.getColumnIndex("TC")));
						}while(c.moveToNext());
					}
				}
				return tc;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c!=null) c.close();
				if(db!=null) db.close();
			}
			return 0;  
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
		
		// The footer counts as one item, so every row is loaded when the total is the row count
		// plus one: with 45 rows that is 46, reached after pages of 20, 20 and 5. With no rows the
		// footer goes at once.
		if(totalItemCount==MaxDateNum+1){
			// Removal is posted so it runs after this scroll callback returns instead of changing
			// the list during it.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
			 if( scrollState== OnScrollListener.SCROLL_STATE_IDLE){
				 @SuppressWarnings("unused")
				int count=purchasewithdrawAdapter.getCount();
			}
	}
}
