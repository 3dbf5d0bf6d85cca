/*
 * Shows one sale order from the local SQLite database souz.db and lets the user print, soft-delete
 * or audit it; the order is picked by the "ID" extra of the starting intent. onCreate fills the
 * header text views through getSaleOrderDetail, then the line list through listSaleOrderDetail and
 * exeSaleOrderDetailAdapter. It then reads the shown audit flag to decide whether the audit and
 * delete buttons stay enabled. Delete and audit each open their own database handle, stamp a fresh
 * SynchroNO and close the screen. When a network is active they also start a background thread
 * running SynchorOperation, which sends data to the HTTP service.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.melmera.adapter.SaleOrderDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.SaleOrderDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderDetail extends Activity {
	private ListView listView;	
	/**
	 * Every database access in this class opens dir + "/souz.db" and closes it before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback;
	Button newadd;
    /**
     * SharedPreferences file from which SynchorOperation reads the stored username, password and
     * organid.
     */
    private static final String FILE_NAME = "iSaleUserNamePwd";
    private SaleOrderDetailAdapter saleorderdetailAdapter;
	private List<SaleOrderDetails> saleorderdetails;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sale_order_detail);
		
		// getExtras() is expected to be non-null, with the order ID stored as a string under "ID".
		Bundle b = this.getIntent().getExtras(); 
		final String id = b.getString("ID");
		// Must run before the audit-flag check further down, because that check reads the isaudit
		// text view this call fills from the order row.
		getSaleOrderDetail(id);
		
		// The list has to exist first, since listSaleOrderDetail appends rows to this field rather
		// than building its own list.
		saleorderdetails = new ArrayList<SaleOrderDetails>();
		saleorderdetails= listSaleOrderDetail(id);
		exeSaleOrderDetailAdapter(saleorderdetails);
		
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){  
	    	public void onClick(View v){   
	    		finish();
	    	}
		}); 	
		Button print = (Button)findViewById(R.id.print);
		// Both print buttons pass the order ID as "SOID" and finish this screen, so leaving the
		// print screen does not return here.
		print.setOnClickListener(new Button.OnClickListener(){  
	    	public void onClick(View v){   
	    		Intent it = new Intent();
	    		it.putExtra("SOID",id);
	    		it.setClass(SaleOrderDetail.this, SaleOrderPrint.class);
	    		startActivity(it);
	    		finish();
	    	}
		});
		
		Button printnet = (Button)findViewById(R.id.printnet);
		printnet.setOnClickListener(new Button.OnClickListener(){  
	    	public void onClick(View v){   
	    		Intent it = new Intent();
	    		it.putExtra("SOID",id);
	    		it.setClass(SaleOrderDetail.this, SaleOrderPrintNet.class);
	    		startActivity(it);
	    		finish();
	    	}
		});
		
		final Button del = (Button)findViewById(R.id.del);
		del.setOnClickListener(new Button.OnClickListener(){  
	    	public void onClick(View v){  
	    		// Soft delete: the row stays in sale_order with IsDel=1, and SynchroNO gets the
	    		// current short date-time so the change counts as new data at the next sync.
	    		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		    	try {
					String sql = "update sale_order set IsDel=1,SynchroNO=? where ID=? " ;		
					String[] params1 = {DateUtil.getCurrentShortDateTimeString(),id};
					db.execSQL(sql,params1);
					Toast.makeText(SaleOrderDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					// Sync runs on a separate thread because SynchorOperation does network I/O;
					// with no active network the change stays local. The thread keeps running
					// after finish().
					if(isNetworkConnected(getApplicationContext()))
			        {
						Thread t= new Thread(){
			            		public void run(){		
			            			SynchorOperation();
			            			}
			            		};
			            	t.start();
			        }										
					// Reached only if the update succeeded; on an exception the screen stays open
					// and the error is only printed.
					finish();	
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
			    	if(db!=null){db.close();}
				}					  		
	    	}
		});
		Button audit = (Button)findViewById(R.id.audit);
		
		TextView isaudit = (TextView)findViewById(R.id.isaudit);
		// The text comes from the view filled by getSaleOrderDetail; "1" means already audited,
		// which disables both audit and delete. If no order row was found the view keeps its
		// layout text and the buttons stay enabled.
		String IsAudit=isaudit.getText().toString();
		if(IsAudit.equals("1")){
			audit.setEnabled(false);
			del.setEnabled(false);
		}
		
		audit.setOnClickListener(new Button.OnClickListener(){  
	    	public void onClick(View v){  
	    		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	    		// An approvepower of "0" blocks auditing; any other value lets the audit proceed.
	    		if(Declare.approvepower.equals("0")){
	    			  Toast.makeText(SaleOrderDetail.this, "对不起，您没有审核权限！", Toast.LENGTH_LONG).show();
                }else{
			    	try {
			    		String sql = "update sale_order set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?,AuditDate=?,SynchroNO=? where ID=? " ;		
						// params1 holds SynchroNO then ID. The shipment insert binds just these; the
						// order update and the receivable insert bind the user's values before them.
						String[] params1 = {DateUtil.getCurrentShortDateTimeString(),id};
						// Four writes share one transaction: marking the order audited, copying
						// its header into shipment_bill, its lines into shipment_bill_detail, and
						// adding a receivable. If any statement throws, setTransactionSuccessful
						// is never reached and the endTransaction in finally rolls all of them
						// back.
						db.beginTransaction();
						// Bind order follows the placeholders: AuditID, AuditName, AuditDate,
						// SynchroNO, then ID.
						db.execSQL(sql,new String[]{Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),params1[0],id});
						// The shipment bill reuses the sale order's ID as its own ID and takes
						// fixed bill-type and status labels with IsAudit '0'. The order's
						// ReceiveMan, TransportAddr and RequestDate map to Linkman, ReceiveAddr
						// and RequireDate.
						String sql1 = "insert into shipment_bill(ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,Remark,IsAudit,IsAuditName,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,SynchroNO) select ID,WarehouseID,WarehouseName,'销售单',CID,CName,ReceiveMan,Tel,TransportAddr,RequestDate,Remark,'0','未拣货',MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,? from sale_order where ID=? " ;		
						 db.execSQL(sql1,params1);
						// Lines are linked to the bill through SBID = SOID, which equals the bill
						// ID copied above.
						String sql2 = "insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) select SOID,ProductID,ProductName,UnitName,Quantity from sale_order_detail where SOID=? " ;		
						 String[] params2 = {id};
						 db.execSQL(sql2,params2);
                        // The receivable takes the order's TotalSum as ReceivableSum and its ID as
                        // BillNo. It starts with AlreadySum '0' and IsClose '0', and records the
                        // current user, date, department and organisation.
                        String sql3 = "insert into receivable(CID,CName,ReceivableSum,PaymentMode,PaymentModeName,BillNo,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) select CID,CName,TotalSum,PaymentMode,PaymentModeName,ID,'销售收款','0','0','未关闭',?,?,?,?,?,? from sale_order where ID=? ";
						db.execSQL(sql3,new String[]{Declare.userid,Declare.realname,DateUtil.getCurrentDateString(),Declare.makedeptid,Declare.organid,params1[0],id});
						db.setTransactionSuccessful();
						// Once this commits, inTransaction() is false, so the finally block does
						// not call endTransaction a second time.
						db.endTransaction();
    	    		   Toast.makeText(SaleOrderDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
    	    		   if(isNetworkConnected(getApplicationContext()))
    			       {
    						Thread t= new Thread(){
    			            		public void run(){		
    			            			SynchorOperation();
    			            			}
    			            		};
    			            	t.start();
    			        }	
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						// Reached after any failed write; the transaction is rolled back in
						// finally and the screen stays open.
						Toast.makeText(SaleOrderDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
					}finally{
				    	if(db!=null){
				    		if(db.inTransaction()){db.endTransaction();}
				    		db.close();
				    	}
				    	
				    	}	
                }
	    	}
		});
		
	}
	/**
	 * Copies columns of the matching order row into the header text views; the do-while walks
	 * every matching row, so with duplicate IDs the last row's values stay shown. It also sets
	 * listView for exeSaleOrderDetailAdapter. On an exception the views keep their previous text,
	 * and the cursor and database are closed in finally either way.
	 */
	public void getSaleOrderDetail(String id){ 
		listView = (ListView)findViewById(R.id.listView1);	    	    
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);    
		String sql = "select * from sale_order where ID=? " ;		
		String[] parms = {id};   
        Cursor c = null;
		try{
			c = db.rawQuery(sql,parms);	
			
			if(c.moveToFirst()){	    		
	    		do{
	    			 TextView soid = (TextView)findViewById(R.id.soid);
	    			 soid.setText(c.getString(c.getColumnIndex("ID")));
	    			TextView cname = (TextView)findViewById(R.id.cname);	    			
	    			cname.setText(c.getString(c.getColumnIndex("CName")));
	    			 TextView receiveman = (TextView)findViewById(R.id.receiveman);
	    				receiveman.setText(c.getString(c.getColumnIndex("ReceiveMan")));
	    				 TextView tel = (TextView)findViewById(R.id.tel);
	    					tel.setText(c.getString(c.getColumnIndex("Tel")));
	    					TextView transportaddr =(TextView)findViewById(R.id.transportaddr);
		    					transportaddr.setText(c.getString(c.getColumnIndex("TransportAddr")));
		    						TextView totalsum = (TextView)findViewById(R.id.totalsum);
    									totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
    									TextView paymentmodename = (TextView)findViewById(R.id.paymentmodename);
    										paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));
    										TextView warehousename = (TextView)findViewById(R.id.warehousename);
	    										warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
	    										
	    										TextView makedeptname = (TextView)findViewById(R.id.makedeptname);
	    										makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
	    										TextView makename = (TextView)findViewById(R.id.makename);
	    											makename.setText(c.getString(c.getColumnIndex("MakeName")));
	    											TextView makedate = (TextView)findViewById(R.id.makedate);
	    												makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
    										TextView isaudit = (TextView)findViewById(R.id.isaudit);
    											isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
    											TextView isauditname = (TextView)findViewById(R.id.isauditname);
	    											isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
	    											TextView auditname = (TextView)findViewById(R.id.auditname);
	    												auditname.setText(c.getString(c.getColumnIndex("AuditName")));
	    												TextView auditdate = (TextView)findViewById(R.id.auditdate);
		    											auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));
		    											
		    											
		    											
	    				TextView remark = (TextView)findViewById(R.id.remark);	    			
	    					remark.setText(c.getString(c.getColumnIndex("Remark")));
	    			
                }while(c.moveToNext());
            }
            
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(c!=null){c.close();}
			if(db!=null){db.close();}
		 
		}
		
	}
	
	/**
	 * Needs listView already set by getSaleOrderDetail or listSaleOrderDetail; after binding, the
	 * list's height is set to fit all rows at once.
	 */
	public void exeSaleOrderDetailAdapter(List<SaleOrderDetails> saleorderdetails){
		saleorderdetailAdapter = new SaleOrderDetailAdapter(this,saleorderdetails);	
		listView.setAdapter(saleorderdetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
    /**
     * Reads the order's lines ordered by id, appends each to the saleorderdetails field and
     * returns that same list, or null on a database error. Quantity and UnitPrice are parsed with
     * Double.valueOf for a running total. A null or non-numeric value therefore throws and ends at
     * the null return. Example: quantities 2 and 3 at prices 10 and 5 give dtotal 20 + 15 = 35.
     */
    public List listSaleOrderDetail(final String soid) {
	    	
		listView = (ListView)findViewById(R.id.listView1);
    
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);    
		
		String sql = "select * from sale_order_detail where soid=? order by id ";			
		Cursor c = null;
		
		try{
			c= db.rawQuery(sql,new String[]{soid});
			if(c!=null){
	        	double dtotal=0;
	        while(c.moveToNext()){
	        	SaleOrderDetails sysd = new SaleOrderDetails();
	        	sysd.setProductid(c.getString(c.getColumnIndex("ProductID")));
	        	sysd.setProductname(c.getString(c.getColumnIndex("ProductName")));
	        	sysd.setUnitname(c.getString(c.getColumnIndex("UnitName")));
	        	sysd.setQuantity(c.getString(c.getColumnIndex("Quantity")));
	        	sysd.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
	        	sysd.setSubsum(c.getString(c.getColumnIndex("SubSum")));
	        	 dtotal = dtotal+Double.valueOf(sysd.getQuantity())*Double.valueOf(sysd.getUnitprice());
	        	
	        	saleorderdetails.add(sysd);
	        }
			}
			return saleorderdetails;
		}catch(Exception e){
			e.printStackTrace();
			}
		finally{
			if(c!=null){c.close();}
			if(db!=null){db.close();}
		}
		
				return null;

	}
    /* 动态计算ListView的高度 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		SaleOrderDetailAdapter listAdapter = (SaleOrderDetailAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
 
		// Each row is built by the adapter without a recycled view and measured with an
		// unspecified size, and the measured heights are summed.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	} 
    /**
     * Called on the worker thread started by the delete and audit handlers. It sends the device's
     * ANDROID_ID and the saved username, password and organid (empty strings when unset) to
     * HttpDataService at the httpUrl string resource. Failures are only printed.
     */
    protected void SynchorOperation(){
	    	
	    	 String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);  
	    	 SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);  
	         String usernameContent = sharedPreferences.getString("username", "");  
	         String passwordContent = sharedPreferences.getString("password", ""); 
	         String organidContent = sharedPreferences.getString("organid", ""); 
	         String http_url = getString(R.string.httpUrl);  
	         try {
	             HttpDataService testClient = new HttpDataService(http_url);
	             testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
	         } catch (Exception e) {
	             e.printStackTrace();
	         }
			
		}  
	/**
	 * Returns true only when there is an active network that reports itself available; no active
	 * network gives false.
	 */
	public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
	
	 
	
}
