/*
 * Shows one purchase income record and its detail lines from the local SQLite database, and lets
 * the user ratify it into warehouse stock. onCreate fills the header TextViews first, then loads
 * the detail rows into purchaseincomedetails, binds them to the ListView and stretches it to full
 * height. The ratify button reads the warehouse id and name back from those header TextViews, so
 * the header must be loaded before the button is used. In one transaction it marks the record
 * ratified, creates zero-stock rows for products the warehouse lacks, and adds each detail
 * quantity to stock. On success, if a network is available, a background thread runs a sync with
 * stored credentials.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.PurchaseIncomeDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.PurchaseIncomeDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseIncomeDetailRatify extends Activity{
	Button goback;
	Button newadd;
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private List<PurchaseIncomeDetails> purchaseincomedetails;
	private static final String FILE_NAME = "iSaleUserNamePwd";
	private PurchaseIncomeDetailAdapter purchaseincomedetailAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_income_detail_ratify);
        
        // The same ID is used as purchase_income.ID for the header and as
        // purchase_income_detail.PIID for the lines.
        String ID = getIntent().getExtras().getString("ID");
        // Besides the header fields, this call looks up listView, which exePurchaseIncomeAdapter
        // needs.
        getPurchaseIncomeDetail(ID);
    	
		// The list must exist before listPurchaseIncomeDetail appends to it. The method returns
		// this same list, or null after an exception.
		purchaseincomedetails = new ArrayList<PurchaseIncomeDetails>(); 	
    	purchaseincomedetails=listPurchaseIncomeDetail(ID);
    	exePurchaseIncomeDetailAdapter(purchaseincomedetails);
    	
    	goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}	
		});
		
		final TextView warehouseid = (TextView)findViewById(R.id.warehouseid);
		final TextView warehousename = (TextView)findViewById(R.id.warehousename);
		Button ratify=(Button)findViewById(R.id.ratify);
		final TextView isratify = (TextView)findViewById(R.id.isratify);
		// isratify holds the IsRatify column set by getPurchaseIncomeDetail. A value of "1"
		// disables the button, since ratifying again would add the quantities to stock a second
		// time.
		if(isratify.getText().toString().equals("1")){
			ratify.setEnabled(false);
		}
		ratify.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Each click opens its own connection, and the finally block closes it.
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		        // 不存在数据库文件时直接创建
		        try{
		        	String whid = warehouseid.getText().toString();
		        	String whname = warehousename.getText().toString();
		        	// Sets the ratified flag and a fixed status label, and records the current
		        	// user from Declare. RatifyDate is inlined, while SynchroNO is bound to a
		        	// short timestamp string. Parameter order is ratifier id, ratifier name, sync
		        	// number, record id.
		        	String sql = "update purchase_income set IsRatify=1,IsRatifyName='已入库',RatifyID=?,RatifyName=?,RatifyDate='" + DateUtil.getCurrentDateTime() + "',SynchroNO=? where ID=? ";
		        	String[] parms1 = { String.valueOf(Declare.userid), String.valueOf(Declare.realname), DateUtil.getCurrentShortDateTimeString(),ID };  
					// All three writes commit together or not at all.
					db.beginTransaction();
					db.execSQL(sql, parms1);   	   
		        	
		        	// For every detail line whose product has no stock row in this warehouse,
		        	// inserts one with Stockpile, PrepareOut and IsLock at 0. This ensures the
		        	// update below finds a row to add to for each product.
		        	sql = "insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,"
		        			+ "PrepareOut,IsLock,OrganID) "
		        			+ "select pid.ProductID,pid.ProductName,pid.UnitName,?,?,0,0,0,? "
		        			+ "from purchase_income_detail pid where pid.PIID=? and not exists(select ps.id from product_stockpile ps "
		        			+ "where ps.ProductID=pid.ProductID and ps.WarehouseID=?)";
		        	// Order matches the five placeholders: warehouse id, warehouse name, organ id,
		        	// record id, warehouse id.
		        	String[] parms2={ whid, whname, String.valueOf(Declare.organid), ID, whid }; 
					db.execSQL(sql, parms2);
					
		        	// Adds each product's detail quantity to its stock row in the warehouse. For
		        	// example, stock 5 plus quantity 3 gives 8, and a row just inserted at 0
		        	// becomes 3. Rows for products not on this record are left alone by the exists
		        	// clause.
		        	sql = "update product_stockpile set stockpile= "
		        			+ "stockpile+(select quantity from purchase_income_detail pid where pid.PIID=? and pid.ProductID=product_stockpile.ProductID) "
		        			+ "where WarehouseID=? and exists("
		        			+ "select 1 from purchase_income_detail pid  where product_stockpile.ProductID=pid.ProductID and pid.PIID=?) ";
		        	String[] parms3={ ID, whid, ID }; 
					db.execSQL(sql, parms3);   
					// Marking the transaction successful before ending it is what commits. If any
					// statement throws first, the finally block ends the still-open transaction
					// without this mark, which rolls back all three writes.
					db.setTransactionSuccessful();
					db.endTransaction();
					
		        	Toast.makeText(PurchaseIncomeDetailRatify.this,"操作完成！请继续", Toast.LENGTH_LONG).show();
		        	// The sync runs on a separate thread so that the HTTP work stays off the UI
		        	// thread. finish() is then called without waiting for it.
		        	if(isNetworkConnected(getApplicationContext())){
						Thread t = new Thread(){
							public void run(){
								SynchorOperation();
							}
						};
						t.start();
					};
		        	finish();
	        	}catch(Exception e){
	        		e.printStackTrace();
	        		Toast.makeText(PurchaseIncomeDetailRatify.this,"操作失败！", Toast.LENGTH_LONG).show();
				}finally{
					if (db != null) {    
						if (db.inTransaction()) db.endTransaction();
						db.close();    
					}
				}
			}	
		});      
	}
	
	/**
	 * Queries the header row by ID and copies each column into its TextView. The loop overwrites
	 * the views on every matching row, so the last row wins. With no row, the views keep their
	 * layout defaults. Errors are printed and swallowed.
	 */
	public void getPurchaseIncomeDetail(String id){
    	//找到listView1
    	listView=(ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
    	String sql="select * from purchase_income where ID=? ";
    	String[] parms={id};  	
    	Cursor c = null;
    	try{   		
    		c = db.rawQuery(sql, parms);
    		if(c.moveToFirst()){
				do{
					//ID
					final TextView piid = (TextView)findViewById(R.id.piid);
					piid.setText(c.getString(c.getColumnIndex("ID")));
					//ProviderName
					final TextView providername = (TextView)findViewById(R.id.providername);
					providername.setText(c.getString(c.getColumnIndex("ProviderName")));
					//PLinkman
					final TextView plinkman = (TextView)findViewById(R.id.plinkman);
					plinkman.setText(c.getString(c.getColumnIndex("PLinkman")));
					//Mobile
					final TextView mobile = (TextView)findViewById(R.id.mobile);
					mobile.setText(c.getString(c.getColumnIndex("Mobile")));
					//IncomeDate
					final TextView incomedate = (TextView)findViewById(R.id.incomedate);
					incomedate.setText(c.getString(c.getColumnIndex("IncomeDate")));
					//WarehouseID
					final TextView warehouseid = (TextView)findViewById(R.id.warehouseid);
					warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
					//WarehouseName
					final TextView warehousename = (TextView)findViewById(R.id.warehousename);
					warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
					//MakeDeptName
					final TextView makedeptname = (TextView)findViewById(R.id.makedeptname);
					makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
					//MakeName
					final TextView makename = (TextView)findViewById(R.id.makename);
					makename.setText(c.getString(c.getColumnIndex("MakeName")));
					//MakeDate
					final TextView makedate = (TextView)findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
					//IsAudit
					final TextView isaudit = (TextView)findViewById(R.id.isaudit);
					isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
					//IsAuditName
					final TextView isauditname = (TextView)findViewById(R.id.isauditname);
					isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
					//AuditName
					final TextView auditname = (TextView)findViewById(R.id.auditname);
					auditname.setText(c.getString(c.getColumnIndex("AuditName")));
					//AuditDate
					final TextView auditdate = (TextView)findViewById(R.id.auditdate);
					auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));
					//IsRatify
					final TextView isratify = (TextView)findViewById(R.id.isratify);
					isratify.setText(c.getString(c.getColumnIndex("IsRatify")));
					//IsRatifyName
					final TextView isratifyname = (TextView)findViewById(R.id.isratifyname);
					isratifyname.setText(c.getString(c.getColumnIndex("IsRatifyName")));
					//RatifyName
					final TextView ratifyname = (TextView)findViewById(R.id.ratifyname);
					ratifyname.setText(c.getString(c.getColumnIndex("RatifyName")));
					//RatifyDate
					final TextView ratifydate = (TextView)findViewById(R.id.ratifydate);
					ratifydate.setText(c.getString(c.getColumnIndex("RatifyDate")));
					//Remark
					final TextView remark = (TextView)findViewById(R.id.remark);
					remark.setText(c.getString(c.getColumnIndex("Remark")));
				}while(c.moveToNext());	
    		}	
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
   }
	
    /**
     * Needs listView to be set already. After binding, it resizes the list so that every row shows
     * without the list scrolling on its own.
     */
    public void exePurchaseIncomeDetailAdapter(List<PurchaseIncomeDetails> purchaseincomedetails){
    	 purchaseincomedetailAdapter = new PurchaseIncomeDetailAdapter(this,purchaseincomedetails); 
    	 listView.setAdapter(purchaseincomedetailAdapter); 
    	 setListViewHeightBasedOnChildren(listView);
     }
    
    /**
     * Reads the detail rows for the record, ordered by id, into the purchaseincomedetails field.
     * Unit price and subsum are fixed at "0.00". Returns that field list, or null if the query
     * throws.
     */
    public List listPurchaseIncomeDetail(String soid){
    	//找到listView1
    	listView=(ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
    	String sql="select * from purchase_income_detail where PIID=? order by id ";
    	String[] parms={soid};
    	Cursor c = null;
    	try{   		
    		c = db.rawQuery(sql, parms);
    		if(c!=null){
    			while(c.moveToNext()){
    				PurchaseIncomeDetails cs=new PurchaseIncomeDetails();
    				cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
    				cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
    				cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
    				cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
    				cs.setUnitprice("0.00");
    				cs.setSubsum("0.00");			
    				purchaseincomedetails.add(cs);				
    			}	
    		}
    		return purchaseincomedetails;  		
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
	 * Sums each row's measured height plus the dividers between rows. For example, 3 rows of 60px
	 * with a 2px divider give 180 + 2·2 = 184. A missing adapter leaves the height unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        // 获取ListView对应的Adapter
        PurchaseIncomeDetailAdapter listAdapter = (PurchaseIncomeDetailAdapter) listView.getAdapter();   
        if (listAdapter == null) {   
            return;   
        }   
       
        int totalHeight = 0;   
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);   
            // 计算子项View 的宽高   
            listItem.measure(0, 0);
            // 统计所有子项的总高度  
            totalHeight += listItem.getMeasuredHeight();
        }   
       
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);
    }
	
	/**
	 * Runs on the background thread started after ratifying. It sends the ANDROID_ID as the
	 * machine number, plus the stored username, password and organ id (empty strings if absent),
	 * to HttpDataService at the configured URL. Failures are only printed.
	 */
	protected void SynchorOperation() {
		String machno =Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID); 
		
			SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
			String usernameContent = sharedPreferences.getString("username", "");
			String passwordContent = sharedPreferences.getString("password", "");
			String organidContent = sharedPreferences.getString("organid", "");
			
			String http_url = getString(R.string.httpUrl);
			try {
				HttpDataService testClient = new HttpDataService(http_url);
				testClient.dealdata(machno, usernameContent, passwordContent,organidContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	
	/**
     * 判断当前手机是否有可用的网络
     */
    public boolean isNetworkConnected(Context context) {
        // Returns true only when an active network exists and reports itself available; otherwise
        // it returns false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
}
