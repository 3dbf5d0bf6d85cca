/*
 * Loads one shipment bill and its item lines from the local SQLite database, shows them, and hands
 * the bill ID on to other screens. onCreate calls getShipmentBillDetail first, which fills the
 * header views and the audit flag view, then listShipmentBillDetail, whose rows go to the adapter
 * and set the list height. The audit button's state is read from the view text that the header
 * query wrote, so it depends on that call having run. Each of the three navigation buttons starts
 * the next screen and finishes this one.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.adapter.ShipmentBillDetailAdapter;
import com.melmera.form.ShipmentBillDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one shipment bill and its item lines. Unless the bill is already audited, the user can
 * open ShipmentBillSend for it; it can be printed over Bluetooth or the network.
 */
public class ShipmentBillDetail extends Activity{
	 	
		private ListView listView;
	    private List<ShipmentBillDetails> shipmentbilldetails;
	    private ShipmentBillDetailAdapter shipmentbilldetailAdapter;
		Button newadd;
		Button goback;
		/**
		 * Folder holding souz.db; both query methods open the database by this absolute path and
		 * close it before returning.
		 */
		String dir = "/data/data/com.melmera.souz/databases";
		
		@Override
	    public void onCreate(Bundle savedInstanceState){
	    	super.onCreate(savedInstanceState);
	        setContentView(R.layout.shipment_bill_detail);
	        
	        Bundle bundle=this.getIntent().getExtras();
	        // The caller must pass the bill ID under "ID"; if the intent carries no extras,
	        // getExtras returns null and this line throws.
	        String id=bundle.getString("ID");
	        
	        //列表页面主对象
	        getShipmentBillDetail(id);
	        
	    	//进货单细项
	        shipmentbilldetails=new ArrayList<ShipmentBillDetails>();
	        // The list must exist before this call, because listShipmentBillDetail adds rows into
	        // this field and returns the same list.
	        shipmentbilldetails=listShipmentBillDetail(id);
	        exeShipmentBillDetailAdapter(shipmentbilldetails);

		     goback = (Button) findViewById(R.id.goback);
		     goback.setOnClickListener(new View.OnClickListener() {
		     	public void onClick(View view) {
		     		finish();
		     	}
		     });

		     Button audit=(Button) findViewById(R.id.audit);
		     TextView isaudit = (TextView) findViewById(R.id.isaudit);
		     // The flag is compared as text, so only the exact string "1" disables the button; a
		     // row with no IsAudit value leaves the view empty and the button enabled.
		     if (isaudit.getText().toString().equals("1")){
		    	 audit.setEnabled(false);
		     }
		     
		     audit.setOnClickListener(new View.OnClickListener() {
		     	public void onClick(View view) {
		     		// Takes the ID from the view filled from the ID column rather than from the
		     		// intent extra.
		     		TextView soid = (TextView) findViewById(R.id.soid);
			   		String SBID= soid.getText().toString();
			   		Intent intent = new Intent();
			   		intent.putExtra("SBID", SBID);
		        	intent.setClass(ShipmentBillDetail.this, com.melmera.souz.ShipmentBillSend.class);
		           	startActivity(intent);
		           	finish();
		     	}
		     });	 	    

		     Button print = (Button) findViewById(R.id.print);
		     print.setOnClickListener(new View.OnClickListener() {
		     	public void onClick(View view) {
		     		Intent it = new Intent();
		     		// The listener captures id, which works because id is never reassigned.
		     		it.putExtra("SBID", id);
		     		it.setClass(ShipmentBillDetail.this, ShipmentBillPrint.class);
		     		startActivity(it);
		     		finish();
		     	}
		     });

		     Button printnet = (Button) findViewById(R.id.printnet);
		     printnet.setOnClickListener(new View.OnClickListener() {
		     	public void onClick(View view) {
		     		Intent it = new Intent();
		     		it.putExtra("SBID", id);
		     		it.setClass(ShipmentBillDetail.this, ShipmentBillPrintNet.class);
		     		startActivity(it);
		     		finish();
		     	}
		     });
	    }
	     
	     /**
	      * Also looks up listView, which exeShipmentBillDetailAdapter later uses. Each matching
	      * row overwrites the header views, so with several matches the last one shows; with none,
	      * the views keep their layout text. Any exception is printed, and the cursor and database
	      * are still closed.
	      */
	     public void getShipmentBillDetail(String id) {
	 	    listView = (ListView) findViewById(R.id.listView1);
	 	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	 	    String sql = "select * from shipment_bill where ID=? ";
	 	    String[] parms = { id };
	 	    Cursor c = null;
	 	    try {
	 	        c = db.rawQuery(sql, parms);
	 	        if(c.moveToFirst()){
	 	        	
	 	  	     do {	    	                      
	 	  	    	 //ID
	 	  	    	 TextView soid = (TextView) findViewById(R.id.soid);
	 	  	    	 soid.setText(c.getString(c.getColumnIndex("ID")));
	 	  	     //客户名称
		 	  	    	TextView cname = (TextView) findViewById(R.id.cname);
	 		  	    	cname.setText(c.getString(c.getColumnIndex("CName")));
	                      
		            //联系人
		  	    	TextView receiveman = (TextView) findViewById(R.id.receiveman);
	 	  	    	receiveman.setText(c.getString(c.getColumnIndex("Linkman")));
                     
	              //联系电话
		  	    	TextView tel = (TextView) findViewById(R.id.tel);
		  	    	tel.setText(c.getString(c.getColumnIndex("Tel")));
	 	  	     
	 	  	    //收货地址
		  	    	TextView receiveaddr = (TextView) findViewById(R.id.receiveaddr);
		  	    	receiveaddr.setText(c.getString(c.getColumnIndex("ReceiveAddr")));
		  	    	
		  	    	
	 	  	    //仓库名称
		  	    	TextView warehousename = (TextView) findViewById(R.id.warehousename);
		  	    	warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
		  	    	
	 	  	    //业务分类
		  	    	TextView bsortname = (TextView) findViewById(R.id.bsortname);
		  	    	bsortname.setText(c.getString(c.getColumnIndex("BSortName")));
		  	    	
	 	  	    //运输方式
		  	    	TextView transportmodename = (TextView) findViewById(R.id.transportmodename);
		  	    	transportmodename.setText(c.getString(c.getColumnIndex("TransportModeName")));
		  	    	
	 	  	    //运输单号
		  	    	TextView trasnportnum = (TextView) findViewById(R.id.trasnportnum);
		  	    	trasnportnum.setText(c.getString(c.getColumnIndex("TransportNum")));
		  	    	
	 	  	    //制单部门
		  	    	TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
		  	    	makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
	 	  	    //制单人
		  	    	TextView makename = (TextView) findViewById(R.id.makename);
		  	    	makename.setText(c.getString(c.getColumnIndex("MakeName")));
	 	  	    //制单日期
		  	    	TextView makedate = (TextView) findViewById(R.id.makedate);
		  	    	makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
		  	    	
	 	  	    //审核状态ID
		  	    	TextView isaudit = (TextView) findViewById(R.id.isaudit);
		  	    	// This view's text is what onCreate checks to decide whether the audit button
		  	    	// stays enabled.
		  	    	isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
	 	  	    //审核状态name
		  	    	TextView isauditname = (TextView) findViewById(R.id.isauditname);
		  	    	isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
		  	    	
		  	    //审核人
		  	    	TextView auditname = (TextView) findViewById(R.id.auditname);
		  	    	auditname.setText(c.getString(c.getColumnIndex("AuditName")));
		  	    	
	 	  	    //审核日期
		  	    	TextView auditdate = (TextView) findViewById(R.id.auditdate);
		  	    	auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));
		  	    	
		  	    //备注
	 		  	  TextView remark = (TextView) findViewById(R.id.remark);
	 		  	  remark.setText(c.getString(c.getColumnIndex("Remark")));

	 	  	    } while (c.moveToNext());  	    	  	    	
		 	   }	
	         	      
	 	    } catch (Exception ex) {
	 	        ex.printStackTrace();
	 	    } finally {	  
	 	    	  if (c != null)
	 	    	  {
	 	 	        c.close();
	 	    	  }
	 	    	  if (db != null){	
	 	 	        db.close();
	 	    	  }	
	 	    }
	 	      
	 }
	 
	 /**
	  * Needs listView already looked up; the height is fixed after the adapter is set so that
	  * every row is counted.
	  */
	 public void exeShipmentBillDetailAdapter(List<ShipmentBillDetails> shipmentbilldetails) {			
			shipmentbilldetailAdapter = new ShipmentBillDetailAdapter(this,shipmentbilldetails);
			listView.setAdapter(shipmentbilldetailAdapter);
			//根据列表项的多少，重新设置listView的显示高度
			setListViewHeightBasedOnChildren(listView);
			
	 }
	 
	 /**
	  * Queries the bill's item lines in id order and copies only product ID, name, unit and
	  * quantity into each entry, adding it to the shipmentbilldetails field. If the query throws,
	  * it prints the trace and returns null after the finally block closes cursor and database.
	  */
	 public List listShipmentBillDetail(String sbid) {
		listView = (ListView) findViewById(R.id.listView1);
		
	 	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	 	    String sql = "select * from shipment_bill_detail where sbid=? order by id ";
	 	    Cursor c = null;
	 	    try {
	 	        c = db.rawQuery(sql, new String[] { String.valueOf(sbid) });
	 	        if(c != null){
	 	            while (c.moveToNext()) {
	 	            	ShipmentBillDetails cs = new ShipmentBillDetails();
	 	            	
	 	            	cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
	 	            	cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
	 	            	cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
	 	            	cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));

	 	            	
	 	            	shipmentbilldetails.add(cs);
	 	            }
	 	        }
	 	        return shipmentbilldetails; 	        
	 	    } catch (Exception ex) {
	 	        ex.printStackTrace();
	 	    } finally {	 	  
  	    	  if (c != null)
  	    	  {
  	 	        c.close();
  	    	  }
  	    	  if (db != null){	
  	 	        db.close();
  	    	  }	      
	 	    }
	 	    
	 	    return null;
	 }
	 
	 /**
	  * Sets the list height to the sum of its measured rows plus the dividers between them, e.g. 2
	  * rows of 50 px with a 1 px divider give 100 + 1 × 1 = 101 px, so every row fits without the
	  * list scrolling on its own.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {
	       // 获取ListView对应的Adapter
	       ShipmentBillDetailAdapter listAdapter = (ShipmentBillDetailAdapter) listView.getAdapter();
	       if (listAdapter != null) {
	           int totalHeight = 0;
	           int len = listAdapter.getCount();
	           for (int i = 0; i < len; i++) {
	               View listItem = listAdapter.getView(i, null, listView);
	               // 计算子项View 的宽高
	               listItem.measure(0, 0); 
	               // 统计所有子项的总高度
	               totalHeight += listItem.getMeasuredHeight(); 
	           }

	           ViewGroup.LayoutParams params = listView.getLayoutParams();
	           params.height = totalHeight
	             + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	           
	           listView.setLayoutParams(params);
	       }
	}

}
