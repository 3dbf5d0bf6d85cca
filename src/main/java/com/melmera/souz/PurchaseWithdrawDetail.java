/*
 * Shows one purchase return, identified by the "ID" extra, and lets the user delete or audit it
 * against the local SQLite file souz.db. onCreate first fills the header views from the
 * purchase_withdraw row, then loads its purchase_withdraw_detail lines into a list stretched to
 * full height; the audit check reads a header view back, so this order matters. Delete marks the
 * row IsDel=1; audit, in one transaction, marks the row audited and copies it into shipment_bill,
 * shipment_bill_detail and payable. After either, if a network is available, a worker thread sends
 * local data to the server with stored login values and the screen closes.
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
import android.provider.Settings.Secure;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.PurchaseWithdrawDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.PurchaseWithdrawDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWithdrawDetail extends Activity {

	/**
	 * Holds the detail lines; listPurchaseWithdrawDetail appends to this field and returns it, so
	 * it must be non-null before that call.
	 */
	private List<PurchaseWithdrawDetails> purchasewithdrawdetails;
	Button goback,newadd;
	private PurchaseWithdrawDetailAdapter purchasewithdrawdetailAdapter;
    private ListView listView;
    /**
     * Every database method opens souz.db in this folder and closes it before returning; no
     * connection is kept between calls.
     */
    String dir="/data/data/com.melmera.souz/databases";
    /**
     * Name of the private SharedPreferences file from which SynchorOperation reads the username,
     * password and organid.
     */
    private static final String FILE_NAME = "iSaleUserNamePwd";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_withdraw_detail);
		
		
		Bundle b = this.getIntent().getExtras();
		// The key must match the one PurchaseWithdrawList puts in its Intent; the id is final so
		// the click handlers below can use it.
		final String id=b.getString("ID");
		
		// Runs first: it sets listView and writes the IsAudit value into the isaudit view that the
		// audit check further down reads.
		getPurchaseWithdrawDetail(id);
		// Creating the list before the load is needed, because listPurchaseWithdrawDetail adds to
		// this field rather than to a list of its own.
		purchasewithdrawdetails = new  ArrayList<PurchaseWithdrawDetails>();
		purchasewithdrawdetails = listPurchaseWithdrawDetail(id);

		exePurchaseWithdrawDetailAdapter(purchasewithdrawdetails);
		
		goback= (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){ 
            public void onClick(View v) { 
    			finish();
            } 
        });
		
		
		Button del = (Button) findViewById(R.id.del);
		del.setOnClickListener(new OnClickListener(){ 
            public void onClick(View v) { 
     			// Opened per click and closed in finally, whether the update succeeds or throws.
     			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
     		try{
    			// Soft delete: the row stays in the table with IsDel=1, which the list screen
    			// filters out, and SynchroNO is stamped with the current short date-time.
    			String sql="update purchase_withdraw set IsDel=1,SynchroNO=? where ID=? ";
    			String[] params={DateUtil.getCurrentShortDateTimeString(),id};
    			db.execSQL(sql,params);  			
    			Toast.makeText(PurchaseWithdrawDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
    			
    			// Sync runs only when a network is available; otherwise the change is only written
    			// locally.
    			if(isNetworkConnected(getApplicationContext())){
        			// The HTTP call runs on its own thread so the click handler does not wait on
        			// it; finish() below does not stop that thread.
        			Thread t=new Thread(){
        				public void run(){
        					SynchorOperation();
        				}
        			};
        			t.start();
    			}  					
          		finish();
          		
          	} catch(Exception e){
          		e.printStackTrace();
          	} finally{
          		if(db!=null) db.close();
          	}           	
            				}
        });
		
		
		Button audit = (Button) findViewById(R.id.audit);
		TextView isaudit = (TextView) findViewById(R.id.isaudit);
		// The text was set by getPurchaseWithdrawDetail; "1" means already audited, so delete and
		// audit are both disabled and delete gets the pink background. Any other value, including
		// layout text left when no row was found, leaves both enabled.
		if(isaudit.getText().toString().equals("1")){
			audit.setEnabled(false);
			del.setEnabled(false);
			del.setBackgroundResource(R.drawable.bg_btn_pink);
		}
		audit.setOnClickListener(new OnClickListener(){ 
            public void onClick(View v) { 
     			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
     			// A user whose approvepower is "0" gets a refusal toast and nothing is written;
     			// the database is closed here because this branch has no finally of its own.
     			if(Declare.approvepower.equals("0")){
     				Toast.makeText(PurchaseWithdrawDetail.this, "对不起，您没有审核权限！", Toast.LENGTH_LONG).show();
     				db.close();
     			} else {
         		try{
        			// Five placeholders, filled from auditParams in order: user id, real name,
        			// current date-time, the SynchroNO stamp and the row id.
        			String sql="update purchase_withdraw set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?,AuditDate=?,SynchroNO=? where ID=? ";
        			// SynchroNO stamp and id for the shipment_bill insert; the same stamp is
        			// reused in auditParams and payParams, so every row written by this audit
        			// shares one SynchroNO.
        			String[] params={DateUtil.getCurrentShortDateTimeString(),id};
        			String[] auditParams={String.valueOf(Declare.userid),String.valueOf(Declare.realname),String.valueOf(DateUtil.getCurrentDateTime()),params[0],id};
        			// Started before the first write so the update and the three inserts below
        			// commit or roll back together.
        			db.beginTransaction();
        			db.execSQL(sql,auditParams);  			
        			
        			// Copies the return into a shipment bill with the same ID: provider fields
        			// fill the customer fields, WithdrawCause becomes Remark, RequireDate is
        			// empty, and IsAudit is '0' with a fixed not-picked label.
        			sql="insert into shipment_bill(ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,Remark,IsAudit, "+
        				"IsAuditName,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,SynchroNO) "+
        				"select ID,WarehouseID,WarehouseName,'采购退货单',ProviderID,ProviderName,PLinkman,Mobile,DetailAddr,'',WithdrawCause,'0', "+
        				"'未拣货',MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,? from purchase_withdraw where ID=? ";
        			db.execSQL(sql,params);
        			
        			// Each detail line is copied with PWID as SBID, so the shipment lines point at
        			// the shipment bill just created with the same ID.
        			sql="insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) select PWID,ProductID,ProductName,"+
        				"UnitName,Quantity from purchase_withdraw_detail where PWID=? ";
        			String[] par={id};
        			db.execSQL(sql,par);
        			
        			// Records a payable whose PayableSum is the negated TotalSum, so a return of
        			// 350 gives -350, with BillNo set to the return's ID and AlreadySum and
        			// IsClose both '0'.
        			sql="insert into payable(PID,ProviderName,PayableSum,PaymentMode,PaymentModeName,BillNo,PayableDescribe,AlreadySum,IsClose,IsCloseName,"+
						"MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) "+
        				"select ProviderID,ProviderName,-TotalSum,PaymentMode,PaymentModeName,ID,'采购付款','0','0','未关闭',?,?,?,?,?,? "+
        				"from purchase_withdraw where ID=? ";
        			// Seven values for six placeholders plus the ID; MakeDate here is the
        			// date-only string, unlike the date-time used for AuditDate.
        			String[] payParams={String.valueOf(Declare.userid),String.valueOf(Declare.realname),String.valueOf(DateUtil.getCurrentDateString()),String.valueOf(Declare.makedeptid),String.valueOf(Declare.organid),params[0],id};
        			// All four statements commit together, so a failing step undoes the earlier
        			// ones, says so, and leaves the screen open.
        			db.execSQL(sql,payParams);
        			// Must come before endTransaction, or ending the transaction rolls back all
        			// four statements.
        			db.setTransactionSuccessful();
        			db.endTransaction();
        			
        			Toast.makeText(PurchaseWithdrawDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
        			
        			if(isNetworkConnected(getApplicationContext())){
            			Thread t=new Thread(){
            				public void run(){
            					SynchorOperation();
            				}
            			};
            			t.start();
        			}  					
              		finish();
            					
        			} catch(Exception e){
        				e.printStackTrace();
        				Toast.makeText(PurchaseWithdrawDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
        			} finally{
        				// True only when an exception left the transaction open; ending it without
        				// the success flag rolls it back.
        				if(db!=null && db.inTransaction()) db.endTransaction();
        				if(db!=null) db.close();
        			}
     			}
            	
            				}
        });
}
    
	/**
	 * Fills the header views from the purchase_withdraw row with the given ID and sets the
	 * listView field. Every column is read as a string; if no row matches, the views keep their
	 * layout text, and if several rows share the ID the last one stays shown. Errors are printed,
	 * and cursor and database are closed in finally.
	 */
	public void getPurchaseWithdrawDetail(String id){
		
	    listView = (ListView) findViewById(R.id.listView1);	    
	    
	    SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select * from purchase_withdraw where ID=? ";
		String[] parms={id};
   		Cursor c=null;
   		
   		try{
			c=db.rawQuery(sql,parms);
			if(c.moveToFirst()){
				do{
					
					TextView pwid=(TextView)findViewById(R.id.pwid);
					pwid.setText(c.getString(c.getColumnIndex("ID")));
					
					TextView providername=(TextView)findViewById(R.id.providername);
					providername.setText(c.getString(c.getColumnIndex("ProviderName")));
					
					TextView plinkman=(TextView)findViewById(R.id.plinkman);
					plinkman.setText(c.getString(c.getColumnIndex("PLinkman")));
					
					TextView mobile=(TextView)findViewById(R.id.mobile);
					mobile.setText(c.getString(c.getColumnIndex("Mobile")));
					
					TextView detailaddr=(TextView)findViewById(R.id.detailaddr);
					detailaddr.setText(c.getString(c.getColumnIndex("DetailAddr")));
					
					TextView warehouseid=(TextView)findViewById(R.id.warehouseid);
					warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
					
					TextView warehousename=(TextView)findViewById(R.id.warehousename);
					warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
										
					TextView totalsum=(TextView)findViewById(R.id.totalsum);
					totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
					
					TextView paymentmodename=(TextView)findViewById(R.id.paymentmodename);
					paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));

					TextView makedeptname=(TextView)findViewById(R.id.makedeptname);
					makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
					
					TextView makename=(TextView)findViewById(R.id.makename);
					makename.setText(c.getString(c.getColumnIndex("MakeName")));
					
					TextView makedate=(TextView)findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));

					TextView isaudit=(TextView)findViewById(R.id.isaudit);
					isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
					
					TextView isauditname=(TextView)findViewById(R.id.isauditname);
					isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));

					TextView auditname=(TextView)findViewById(R.id.auditname);
					auditname.setText(c.getString(c.getColumnIndex("AuditName")));
					
					TextView auditdate=(TextView)findViewById(R.id.auditdate);
					auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));

					TextView withdrawcause=(TextView)findViewById(R.id.withdrawcause);
					withdrawcause.setText(c.getString(c.getColumnIndex("WithdrawCause")));
					
				}while(c.moveToNext());    
			}
   		} catch(Exception e){
   			e.printStackTrace();
		} finally{
			if(c!=null) c.close();
			if(db!=null) db.close();
		}
	}	
	
	/**
	 * Binds the given lines to listView, which must already be set, then sizes the list so all
	 * rows show at once.
	 */
	public void exePurchaseWithdrawDetailAdapter(List<PurchaseWithdrawDetails> purchasewithdrawdetails){
		purchasewithdrawdetailAdapter = new  PurchaseWithdrawDetailAdapter(this, purchasewithdrawdetails);
        listView.setAdapter(purchasewithdrawdetailAdapter);
        setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * Reads the detail lines of one return ordered by id, appends each to the
	 * purchasewithdrawdetails field and returns that same list, with all values kept as strings.
	 * On a database error it prints the trace and returns null.
	 */
	public List listPurchaseWithdrawDetail(String wdid) {

	    listView = (ListView) findViewById(R.id.listView1);
	    
	    SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select * from purchase_withdraw_detail where PWID=? order by id ";
		String[] parms={wdid};
		Cursor c=null;
		try{
			c=db.rawQuery(sql,parms);
			if(c!=null){
				
				double dtotal=0;
				while(c.moveToNext()){
					// 创建一个PurchaseWithdrawDetails对象，用于存放从数据库取出的一条记录
					PurchaseWithdrawDetails cs= new PurchaseWithdrawDetails();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					
					// A null or non-numeric Quantity or UnitPrice throws here; the line is still
					// listed.
					try {
						dtotal += Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
					
					purchasewithdrawdetails.add(cs);
				}
				}
				return purchasewithdrawdetails;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(c!=null) c.close();
				if(db!=null) db.close();
			}
			return null;  
	}


	/**
	 * Sets the ListView height to the sum of its rows' measured heights plus one divider between
	 * each pair: 3 rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244 px. The adapter must
	 * be a PurchaseWithdrawDetailAdapter, or the cast throws.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
	        // 获取ListView对应的Adapter 
		PurchaseWithdrawDetailAdapter listAdapter = (PurchaseWithdrawDetailAdapter) listView.getAdapter(); 
	        if (listAdapter == null) { 
	            // pre-condition 
	            return; 
	        } 
	 
	        int totalHeight = 0; 
	        int len = listAdapter.getCount(); 
	        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目 
	            View listItem = listAdapter.getView(i, null, listView); 
	            listItem.measure(0, 0); // 计算子项View 的宽高 
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
	        } 
	 
	        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); 
	        // listView.getDividerHeight()获取子项间分隔符占用的高度 
	        // params.height最后得到整个ListView完整显示需要的高度 
	        listView.setLayoutParams(params); 
	    } 
	
	/**
	 * Passes the device's ANDROID_ID and the username, password and organid saved in preferences,
	 * each empty when not saved, to HttpDataService.dealdata at the URL from the httpUrl string
	 * resource. Runs on the worker thread started by the button handlers; any exception is printed
	 * and ignored.
	 */
	protected void SynchorOperation() {
    	//获取设备的唯一ID
		String machno = Secure.getString(getBaseContext().getContentResolver(), Secure.ANDROID_ID); 
	
    	SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    	String usernameContent=sharedPreferences.getString("username", "");
    	String passwordContent=sharedPreferences.getString("password", ""); 
    	String organidContent=sharedPreferences.getString("organid", ""); 
	    
    	String http_url= getString(R.string.httpUrl); 
    	
    	HttpDataService testClient = null;
    	try {
			testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
	
	/**
	 * True only when there is an active network and it reports itself available; no active network
	 * gives false.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
	}
	
}
