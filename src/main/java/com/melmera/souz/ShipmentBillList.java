/*
 * Shows shipment bills from the local SQLite database souz.db as a paged list, newest make date
 * first, twenty rows per page. onCreate counts the matching rows, loads the first page into the
 * shared list and binds it through exeShipmentBillAdapter. The footer button advances the offset
 * tmplab and appends the next page to that same list, and onScroll drops the footer once every
 * counted row is shown. Two header controls switch whereSql between all bills and unaudited ones,
 * resetting the offset, count and list before rebinding. Tapping a row opens ShipmentBillDetail
 * with that bill's ID.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmera.adapter.ShipmentBillAdapter;
import com.melmera.form.ShipmentBillForm;

import java.util.ArrayList;
import java.util.List;

public class ShipmentBillList extends Activity implements AbsListView.OnScrollListener{
	/**
	 * Shared list that each page query appends to and the adapter is built over; it is replaced by
	 * a new list only when the filter changes.
	 */
	private List<ShipmentBillForm> shipmentbillform;	
	private ShipmentBillAdapter shipmentbillAdapter;
	private ListView listView; 
	String dir="/data/data/com.melmera.souz/databases";
	Button goback;
	Button newadd;
	TextView waitauditquantity;
	
	/**
	 * pagesize is the page length and tmplab the row offset of the next query; with tmplab=40 the
	 * query reads rows 41 to 60.
	 */
	int pagesize=20;
	int tmplab=0;
	/**
	 * Condition text spliced verbatim into both the page query and the count query; empty or a
	 * single space means all bills, " where IsAudit=0 " means unaudited bills only.
	 */
	String whereSql="";
	
	
	private ProgressBar pg;
	private Button bt;
	private View moreView;			//加载更多页面
	private int lastVisibleIndex;  //最后一个可见项的下标
	/**
	 * Row count for the current filter, compared with the list's item count in onScroll to tell
	 * when the footer can go.
	 */
	private int MaxDateNum;			//最大数据条数
	private Handler handler;


	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.shipment_bill_list);
	     
	     // Counted before any page loads so onScroll has a limit to compare against from the first
	     // scroll.
	     MaxDateNum=getTotalCount(whereSql);
	     
	     // 实例化底部布局  
		 moreView = getLayoutInflater().inflate(R.layout.moredata, null);  
		 bt = (Button) moreView.findViewById(R.id.bt_load);  
	     pg = (ProgressBar) moreView.findViewById(R.id.pg);  
	     handler = new Handler();  
		     
	     shipmentbillform=new ArrayList<ShipmentBillForm>();
	     // initShipmentBillList also looks up listView, so it must run before the footer and
	     // scroll listener are attached below.
	     shipmentbillform=initShipmentBillList(whereSql);
	     
	        
	     listView.addFooterView(moreView);  
	        
	     listView.setOnScrollListener(this);  
	        
	     bt.setOnClickListener(new View.OnClickListener() {  
	            
	         @Override  
	         public void onClick(View v) {  
	             pg.setVisibility(View.VISIBLE);  
	             bt.setVisibility(View.GONE);  
	                
	             // The handler was created on the main thread, so after the one-second delay the
	             // next page is queried and the adapter notified on that thread, with the progress
	             // bar shown meanwhile.
	             handler.postDelayed(new Runnable() {  
	                 @Override  
	                 public void run() {  	                	
	                	 // The offset moves before the query; the return value is ignored because
	                	 // the rows are appended to the shared list in place.
	                	 tmplab+=pagesize;
	                	 
	                	 initShipmentBillList(whereSql);
	                	    
		                bt.setVisibility(View.VISIBLE);  
		                pg.setVisibility(View.GONE); 
	                    shipmentbillAdapter.notifyDataSetChanged();	                    
	                }  
	            }, 1000);           
	         }  
	     });
	        
	     exeShipmentBillAdapter(shipmentbillform);
	     
	     getNoAuditShipmentBill();      
	     
	     goback=(Button)findViewById(R.id.goback);
	     goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View src) {
			   ShipmentBillList.this.finish();
			}
		 });
	     
	     LinearLayout waitaudit=(LinearLayout)findViewById(R.id.waitaudit);
	     waitaudit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View src) {
				
				// Switching filter restarts at offset zero and recounts, and the fresh list keeps
				// rows from the previous filter out of the new result.
				whereSql=" where IsAudit=0 ";
				tmplab=0;
				
				MaxDateNum=getTotalCount(whereSql);
				
				shipmentbillform=new ArrayList<ShipmentBillForm>();
				shipmentbillform=initShipmentBillList(whereSql);
				exeShipmentBillAdapter(shipmentbillform);
			}
		 });
	     
	     TextView shipmentbilllist=(TextView)findViewById(R.id.shipmentbilllist);
	     shipmentbilllist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View src) {
				
				whereSql=" ";
				tmplab=0;
				
				MaxDateNum=getTotalCount(whereSql);
				
				shipmentbillform=new ArrayList<ShipmentBillForm>();
				shipmentbillform=initShipmentBillList(whereSql);
				exeShipmentBillAdapter(shipmentbillform);
			}
		 });	     
	                        
	}
	

	
	/**
	 * 执行装载数据, 装载Adapter
	 * @param shipmentbillform
	 */
	public void exeShipmentBillAdapter(List<ShipmentBillForm> shipmentbillform){
		// A new adapter is built on every call, so each filter change rebinds the list from
		// scratch.
		shipmentbillAdapter=new ShipmentBillAdapter(this, shipmentbillform);
	  	
		shipmentbillAdapter.setmOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View src) {				
				switch (src.getId()) {
				//当按sbitem是执行......
				case R.id.sbitem:
					// The row's tag is read as its index into the list passed to this method,
					// which is the list this listener reads.
					int position = (Integer) src.getTag();
					ShipmentBillForm shipmentBilllist = shipmentbillform.get(position);
					
					Intent it = new Intent();						
						       		   
					it.setClass(ShipmentBillList.this,ShipmentBillDetail.class);
					
					Bundle b= new Bundle();	//存放数据
					// The detail screen receives the bill's ID as a string under the key "ID".
					b.putString("ID", String.valueOf(shipmentbillform.get(position).id));
					
					it.putExtras(b);				
					startActivity(it);	


				break;				
				default :
					break;
				}			
			}
	});	  	
		
		  	
		// onScroll may have removed the footer after the previous filter's last page, so it is put
		// back before the new adapter is set.
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		listView.setAdapter(shipmentbillAdapter);
		
		
	}
	
	/**
	 * 按条件分页查询发货单, 追加到列表中
	 * @param whereSql 查询条件
	 * @return 发货单列表, 出错时为null
	 */	
	public List initShipmentBillList(String whereSql){
		listView = (ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// LIMIT offset,count pages the result, newest make date first; tmplab=20 with pagesize=20
		// gives the second twenty bills.
		String sql="select * from shipment_bill "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null; 
		try{
			c = db.rawQuery(sql, null); 			
 			if (c != null){
 				while (c.moveToNext()) {
 				    ShipmentBillForm cs=new ShipmentBillForm();
 				    cs.setId(c.getString(c.getColumnIndex("ID")));
 				    cs.setCname(c.getString(c.getColumnIndex("CName")));
 				    cs.setBsortname(c.getString(c.getColumnIndex("BSortName"))); 
 				    cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName"))); 				   
 				    cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
 				    cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
 				    cs.setReceiveaddr(c.getString(c.getColumnIndex("ReceiveAddr")));
 				    // Rows are appended to the field, not to a local list, so each call extends
 				    // whatever the adapter already shows.
 				    shipmentbillform.add(cs);
 				}
 			}
 			return shipmentbillform;
	   } catch (Exception e) {
		 e.printStackTrace();	
	   } finally {
		  if(c != null){
		    c.close();
		  }
		  if(db !=null){
		     db.close();
		  }
	   }
	  // Reached only when the query throws; the finally block has already closed the cursor and
	  // database.
	  return null;
	
	}
	
	/**
	 * 获得总记录数量
	 * @param conditionSql 查询条件
	 * @return 记录数量
	 */
	public int getTotalCount(String conditionSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select Count(*) as TC from shipment_bill "+conditionSql;
		
		int tc = 0;
		Cursor c = null;
		
		try {
			c = db.rawQuery(sql, null);
			// COUNT(*) yields a single row, so the loop runs once and tc holds that count; any
			// query error returns 0 instead.
			if (c != null && c.moveToFirst()) {
				do {
					String totalc = c.getString(c.getColumnIndex("TC"));
					tc = Integer.valueOf(totalc);
				} while (c.moveToNext()); 
			}
		} catch (Exception e) {
			 e.printStackTrace();
			 return 0;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return tc;
	}	
	
	/**
	 * 得到未审核数量
	 */
	public void getNoAuditShipmentBill() {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		String sql = "select count(*) as NoAudit from shipment_bill where IsAudit=0 ";
		
		Cursor c = null;
		
		try {
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					String count=c.getString(c.getColumnIndex("NoAudit"));					
					waitauditquantity = (TextView) findViewById(R.id.waitauditquantity);
					// A zero count is still written as "(0)" but drawn transparent, which hides it
					// while keeping its space; five unaudited bills show "(5)".
					if(!count.equals("0")){
						waitauditquantity.setText("("+count+")");	
					}else{
						waitauditquantity.setText("(0)");
						waitauditquantity.setTextColor(Color.TRANSPARENT);
					}							
					
				} while (c.moveToNext());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}



	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// 数据已全部加载(含底部布局)时移除底部布局
		if(totalItemCount == MaxDateNum+1){  
		    // Removal is posted so the footer is taken out after the current scroll callback
		    // returns rather than during it.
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
			shipmentbillAdapter.getCount();			
		}  
		
	}	
}
