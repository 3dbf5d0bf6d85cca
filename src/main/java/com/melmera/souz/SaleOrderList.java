/*
 * Lists sale orders from souz.db that are not deleted, newest MakeDate first, twenty at a time.
 * The list can be narrowed to one IsAudit value from the starting intent and to a KeysContent
 * search typed by the user. The shared whereSql string drives both getTotalCount, which sets
 * MaxDateNum, and initSaleOrderList, which appends one page at offset tmplab into saleorderform. A
 * footer button loads further pages, onScroll removes the footer once every row is listed, and
 * tapping a row opens SaleOrderDetail for that order.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.SaleOrderAdapter;
import com.melmera.form.SaleOrderForm;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderList extends Activity implements AbsListView.OnScrollListener{
	private Button bt;
	private ProgressBar pg;	
	private View moreView;
	private ListView listView;	
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback;
	Button newadd;
	private Handler handler;	
	/**
	 * Also used as the LIMIT row count of each page query.
	 */
	int pagesize=20;//每页显示的数据数
	/**
	 * Row offset of the next page; it grows by pagesize per load and goes back to 0 on each
	 * search.
	 */
	int tmplab=0;

	/**
	 * Filter clause placed after "from sale_order"; every version of it excludes soft-deleted
	 * orders with IsDel=0.
	 */
	String whereSql="where IsDel=0 ";
	String IsAudit="";
	private int lastVisibleIndex;
	/**
	 * Number of rows matching whereSql, compared in onScroll with the list's item count.
	 */
	private int MaxDateNum;
	
	private SaleOrderAdapter  saleorderAdapter;
	private List<SaleOrderForm> saleorderform;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sale_order_list);
		
	    // The "IsAudit" extra must be present; an empty string means any audit state, otherwise
	    // the value is escaped as an SQL string literal.
	    IsAudit = getIntent().getStringExtra("IsAudit");
	    if(!IsAudit.equals("")){
	    	whereSql=" where IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" and IsDel=0 ";	    	
	    	}
	   MaxDateNum=getTotalCount(whereSql);
	   moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		 //加载更多数据
		   handler = new Handler();		   		    	    
			// initSaleOrderList appends into this field and also sets listView, so it must run
			// before addFooterView below.
			saleorderform = new ArrayList<SaleOrderForm>();
			saleorderform = initSaleOrderList(whereSql);
			
			listView.addFooterView(moreView);
			listView.setOnScrollListener(this);
			
			bt.setOnClickListener(new Button.OnClickListener() { 
				@Override
				public void onClick(View arg0) { 
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);

					// After one second on the UI thread, the offset moves forward by one page, for
					// example from 0 to 20 giving LIMIT 20,20. The new rows are appended into the
					// list the adapter already holds before it is notified.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() { 
								tmplab=tmplab+pagesize;
								initSaleOrderList(whereSql);
							bt.setVisibility(View.VISIBLE); 
							pg.setVisibility(View.GONE); 
							saleorderAdapter.notifyDataSetChanged(); 
						}
					}, 1000);
				}
			});
			exeSaleOrderAdapter(saleorderform);
        
	    	goback = (Button)findViewById(R.id.goback);
			goback.setOnClickListener(new Button.OnClickListener(){  
		    	public void onClick(View v){   
		    		finish();
		    	}
			}); 
		    
	    	newadd = (Button)findViewById(R.id.newadd);
	    	newadd.setOnClickListener(new Button.OnClickListener(){  
		    	public void onClick(View v){ 			    		
		    		Intent it = new Intent();
		    		it.setClass(SaleOrderList.this, SaleOrderAdd.class); 
		    		startActivity(it); 	
					finish();
		    	}
			});
	    	final EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
	    	searchCondition.addTextChangedListener(new TextWatcher(){	           		
			    @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }
	           
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }
	           
	            @Override
	            public void afterTextChanged(Editable s) {
	            	// Each edit reruns the whole search from the first page.
	            	searchSaleOrder();
	            	return;
	            }
	        });	
	    		    	

	   
	}
	/**
	 * Rebuilds whereSql from scratch; for example IsAudit "1" with typed text ab gives " where
	 * IsDel=0  and IsAudit='1'  and KeysContent like '%ab%' ". It then resets the offset and
	 * count, starts a new list and adapter, and re-adds the footer if onScroll removed it.
	 */
	public void searchSaleOrder(){	    	
    	EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
    	whereSql=" where IsDel=0 "+(IsAudit.equals("")?"":" and IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" ");
    	String Condition = searchCondition.getText().toString();
    	if(!Condition.equals("")){
    		// quotes are doubled so the typed text stays inside the SQL string literal
    		whereSql = whereSql + " and KeysContent like '%" + Condition.replace("'", "''") + "%' ";   
        }
    	tmplab=0;
    	MaxDateNum=getTotalCount(whereSql);    	
		saleorderform = new ArrayList<SaleOrderForm>();
		saleorderform = initSaleOrderList(whereSql);
		if(listView.getFooterViewsCount()==0){listView.addFooterView(moreView);}
		exeSaleOrderAdapter(saleorderform);
    }
	public void exeSaleOrderAdapter(List<SaleOrderForm> saleorderform){
		 saleorderAdapter = new SaleOrderAdapter(this,saleorderform); 
		// The adapter tags each row's soitem view with its position, which selects the order whose
		// ID goes under "ID", the extra SaleOrderDetail reads.
		saleorderAdapter.setmOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					switch(v.getId()) {				    		
			    		case R.id.soitem:	    			
				    		int position = (Integer)v.getTag(); 			    		
				    		saleorderform.get(position);
				    		Intent it = new Intent();
				    		it.setClass(SaleOrderList.this, SaleOrderDetail.class); 
				    		Bundle b = new Bundle();				       
				        	b.putString("ID", String.valueOf(saleorderform.get(position).id));               
				        	it.putExtras(b);		    		
				    		startActivity(it);		
			    		break;			    		
						default:
							break;
							}			    	
				}
			});
			listView.setAdapter(saleorderAdapter);
		}
    /**
     * Appends one page (LIMIT tmplab,pagesize) into the saleorderform field and returns it, or
     * null on a database error.
     */
    public List initSaleOrderList(String whereSql) {
	    	
		listView = (ListView)findViewById(R.id.listView1);
    
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);    
		
		String sql = "select * from sale_order "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" " ;			
		Cursor c = null;
		
		try{
			c= db.rawQuery(sql,null);			
			if(c!=null){
			
	        while(c.moveToNext()){
	        	
	        	SaleOrderForm cs = new SaleOrderForm();
	        	cs.setId(c.getString(c.getColumnIndex("ID")));
	        	cs.setCname(c.getString(c.getColumnIndex("CName")));
	        	cs.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
	        	cs.setPaymentmodename(c.getString(c.getColumnIndex("PaymentModeName")));
	        	cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
	        	cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
	        	cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
	        	
	        	saleorderform.add(cs);
	        }
			}return saleorderform;
		}catch(Exception e){
			e.printStackTrace();
			}
		finally{
			if(c!=null){c.close();}
			if(db!=null){db.close();}
		}
		    	
		return null;

	}
    /**
     * Returns the row count for the given clause, or 0 on error.
     */
    public int getTotalCount(String conditionSql) {
    	
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);    
		
		String sql = "select Count(*) as TC from sale_order "+conditionSql;			
		Cursor c = null;
		int tc = 0;
		
		try{
			c= db.rawQuery(sql,null);
			if(c!=null && c.moveToFirst()){
	        	do{
		        	tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
	        	}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
			return 0;
			}
		finally{
			if(c!=null){c.close();}
			if(db!=null){db.close();}
		}
		   
				return tc;

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as one item, so all rows are loaded when totalItemCount equals
		// MaxDateNum + 1; for example 45 orders give 46 after three pages. The removal is posted
		// so it runs after this scroll callback.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;		
			if (totalItemCount == MaxDateNum + 1) { 
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
			} 	
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 if (scrollState == SCROLL_STATE_IDLE) { 
	            saleorderAdapter.getCount();
	        }
	         
	}
}
