/*
 * Shows one purchase-receipt record from the local SQLite database souz.db and lets the user
 * soft-delete or audit it. onCreate reads the record ID from the launching intent, fills the
 * header TextViews, loads the detail lines into a ListView and wires three buttons. Delete and
 * audit write to purchase_income, and audit also inserts a payable row. After a successful write,
 * if a network is available, a background thread runs SynchorOperation and the activity finishes.
 * Every method opens the database itself and closes it when done.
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

public class PurchaseIncomeDetail extends Activity{
	/**
	 * Name of the private SharedPreferences file that SynchorOperation reads the stored username,
	 * password and organid from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Detail rows for the current receipt; listPurchaseIncomeDetail appends to this list, so it
	 * must be created before that method runs.
	 */
	private List<PurchaseIncomeDetails> purchaseincomedetails;
	private PurchaseIncomeDetailAdapter purchaseincomedetailAdapter;
	private ListView listView;
    Button goback;
    Button newadd;
    /**
     * Folder that holds souz.db; every database access in this class joins this path with
     * "/souz.db".
     */
    String dir = "/data/data/com.melmera.souz/databases";
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.purchase_income_detail);
	         
	        Bundle extras = getIntent().getExtras(); 
			final String id = extras.getString("ID");
			// Must run before the audit-state check further down, because it fills the isaudit
			// TextView that the check reads; it also binds listView.
			getPurchaseIncomeDetail(id);
			// The list is created here because listPurchaseIncomeDetail appends to this field and
			// then returns it, so the field ends up holding the same list.
			purchaseincomedetails=new ArrayList<PurchaseIncomeDetails>(); 
			purchaseincomedetails =listPurchaseIncomeDetail(id);
			exePurchaseIncomeDetailAdapter(purchaseincomedetails);
			goback = (Button) findViewById(R.id.goback);//获取xml中的按钮对象
			goback.setOnClickListener(new View.OnClickListener() {//添加按钮点击事件
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			Button del = (Button) findViewById(R.id.del);//获取xml中的按钮对象
			del.setOnClickListener(new View.OnClickListener() {//添加按钮点击事件
				@Override
				public void onClick(View view) {
					// A separate connection is opened for this click and closed in the finally
					// block whether or not the update succeeds.
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try {
						// Soft delete: the row is kept and only flagged with IsDel=1. SynchroNO is
						// stamped with the current short date-time string, presumably so the next
						// sync picks up the change.
						String sql="update purchase_income set IsDel=1,SynchroNO=? where ID=? ";
						String[] params={DateUtil.getCurrentShortDateTimeString(),id};
						db.execSQL(sql,params);
						Toast.makeText(PurchaseIncomeDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();

						boolean connectResult=isNetworkConnected(getApplicationContext());
						if(connectResult){
							// The sync runs on its own thread, so finish() below can close the
							// screen without waiting for it.
							Thread t = new Thread(){
								@Override
								public void run()
								{
		                        	SynchorOperation();
								}
							};
							t.start();
						}
						//增删改的操作结束
						finish();
					}catch (Exception e) {
			        	e.printStackTrace();
			        }finally{
			        	if(db!=null)
			        		db.close();
			        }
				}
			});
			Button audit = (Button) findViewById(R.id.audit);//获取xml中的按钮对象
			TextView isaudit=(TextView)findViewById(R.id.isaudit);
			// getPurchaseIncomeDetail has already copied the IsAudit column into this view. When
			// it reads "1", the record counts as audited, so both audit and delete are turned off
			// and delete gets the pink background.
			if(isaudit.getText().toString().equals("1")){
				audit.setEnabled(false);
				del.setEnabled(false);
				del.setBackgroundResource(R.drawable.bg_btn_pink);
			}
			audit.setOnClickListener(new View.OnClickListener() {//添加按钮点击事件
				@Override
				public void onClick(View view) {
					// The database is opened before the permission check, so it is opened even
					// when the user is refused.
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					// Declare.approvepower set to "0" means the user has no audit right; any other
					// value lets the audit go ahead.
					if(Declare.approvepower.equals("0")){
						Toast.makeText(PurchaseIncomeDetail.this, "对不起，您没有审核权限！",  Toast.LENGTH_LONG).show();
					}else{
						try {
							//1更新采购收货表
							String sql="update purchase_income set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?,AuditDate=?,SynchroNO=? where ID=? ";
							// One timestamp is shared by the header update and the new payable
							// row, so both carry the same SynchroNO.
							String synchrono=DateUtil.getCurrentShortDateTimeString();
							String[] params={String.valueOf(Declare.userid),String.valueOf(Declare.realname),String.valueOf(DateUtil.getCurrentDateTime()),synchrono,id};
							// The audit update and the payable insert run in one transaction. If
							// either statement throws, setTransactionSuccessful is skipped and the
							// finally block ends the transaction, which rolls both back.
							db.beginTransaction();
							db.execSQL(sql,params);
							// Builds the payable row from the receipt itself: ProviderID becomes
							// PID, TotalSum becomes PayableSum, and the receipt ID becomes BillNo.
							// The description is fixed, AlreadySum is 0, and the row starts
							// unclosed (IsClose '0'). The maker fields are filled from the Declare
							// values in params4.
							String sql4="insert into payable(PID,ProviderName," +
									"PayableSum,PaymentMode,PaymentModeName," +
									"BillNo,PayableDescribe,AlreadySum,IsClose,IsCloseName,"+
									"MakeID,MakeName,MakeDate,MakeDeptID,OrganID,"+
									"SynchroNO)"+
									"select ProviderID,ProviderName,"+
									"TotalSum,PaymentMode,PaymentModeName,"+
									"ID,'采购付款','0','0','未关闭',?,?,?,?,?,"+
									"? from purchase_income where ID=? ";
							// Parameters are in placeholder order: maker ID, maker name, today's
							// date, department, organization, sync stamp, and then the receipt ID
							// for the WHERE clause.
							String[] params4={String.valueOf(Declare.userid),String.valueOf(Declare.realname),String.valueOf(DateUtil.getCurrentDateString()),String.valueOf(Declare.makedeptid),String.valueOf(Declare.organid),synchrono,id};
							db.execSQL(sql4,params4);
							db.setTransactionSuccessful();
							db.endTransaction();
							Toast.makeText(PurchaseIncomeDetail.this, "操作完成，可通知仓库人员准备确认收货!", Toast.LENGTH_LONG).show();

							boolean connectResult=isNetworkConnected(getApplicationContext());
							if(connectResult){
								Thread t = new Thread(){
									@Override
									public void run()
									{
			                        	SynchorOperation();
									}
								};
								t.start();
							}
							//增删改的操作结束
							finish();
						}catch (Exception e) {
				        	e.printStackTrace();
				        	Toast.makeText(PurchaseIncomeDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
				        }finally{
				        	if(db!=null){
				        		// Ends a transaction that is still open after an exception, which
				        		// rolls back the partial audit before the connection closes.
				        		if(db.inTransaction()) db.endTransaction();
				        		db.close();
				        	}
				        }
					}
					
				}
			});
			
	        
	    }
	    /**
	     * Reads the purchase_income row with this ID and copies its columns into the header
	     * TextViews as text. It also binds listView, which exePurchaseIncomeDetailAdapter relies
	     * on. If no row matches, the views keep their layout text. Exceptions are only printed.
	     */
	    public void getPurchaseIncomeDetail(String id){ 
	    	listView = (ListView)findViewById(R.id.listView1);
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	        String sql = "select * from purchase_income where ID=? ";  
	        String[] parms = {id};    
	        Cursor c = null;    
	        try {      
	            c = db.rawQuery(sql, parms);      
	          
	            if(c.moveToFirst()){    
	                // This loops over every matching row, so if several rows shared the ID, the
	                // last one would be left on screen.
	                do{    
	                    TextView piid = (TextView)findViewById(R.id.piid);  
	                    piid.setText(c.getString(c.getColumnIndex("ID")));
	                    TextView providername = (TextView)findViewById(R.id.providername);  
	                    providername.setText(c.getString(c.getColumnIndex("ProviderName")));
	                    TextView plinkman = (TextView)findViewById(R.id.plinkman);  
	                    plinkman.setText(c.getString(c.getColumnIndex("PLinkman")));
	                    TextView mobile = (TextView)findViewById(R.id.mobile);  
	                    mobile.setText(c.getString(c.getColumnIndex("Mobile")));
	                    TextView paymentmodename = (TextView)findViewById(R.id.paymentmodename);  
	                    paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));
	                    TextView incomedate = (TextView)findViewById(R.id.incomedate);  
	                    incomedate.setText(c.getString(c.getColumnIndex("IncomeDate")));
	                    TextView totalsum = (TextView)findViewById(R.id.totalsum);  
	                    totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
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
	                    TextView isratify = (TextView)findViewById(R.id.isratify);  
	                    isratify.setText(c.getString(c.getColumnIndex("IsRatify")));
	                    TextView isratifyname = (TextView)findViewById(R.id.isratifyname);  
	                    isratifyname.setText(c.getString(c.getColumnIndex("IsRatifyName")));
	                    TextView ratifyname = (TextView)findViewById(R.id.ratifyname);  
	                    ratifyname.setText(c.getString(c.getColumnIndex("RatifyName")));
	                    TextView ratifydate = (TextView)findViewById(R.id.ratifydate);  
	                    ratifydate.setText(c.getString(c.getColumnIndex("RatifyDate")));
	                    TextView remark = (TextView)findViewById(R.id.remark);  
	                    remark.setText(c.getString(c.getColumnIndex("Remark")));
	                      
	                }while(c.moveToNext());    
	            }    
	          
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }finally{
	        	if(c!=null)
	        		c.close();
	        	if(db!=null)
	        		db.close();
	        }    
	       
	    }
	    
	    /**
	     * Wraps the list in the row adapter, then resizes the ListView to fit all its rows.
	     * listView must already be bound by one of the loading methods.
	     */
	    public void exePurchaseIncomeDetailAdapter ( List<PurchaseIncomeDetails> purchaseincomedetails) {
			// 生成适配器的Item和动态数组对应的元素
			purchaseincomedetailAdapter = new PurchaseIncomeDetailAdapter(PurchaseIncomeDetail.this, purchaseincomedetails);
			listView.setAdapter(purchaseincomedetailAdapter);
			setListViewHeightBasedOnChildren(listView);
	   }
	    /**
	     * Reads the lines of purchase_income_detail whose PIID equals soid, sorted by id. Each
	     * line becomes a PurchaseIncomeDetails holding its columns as strings, and is appended to
	     * the purchaseincomedetails field. On success it returns that field; if an exception
	     * reaches the outer catch, it returns null.
	     */
	    public List listPurchaseIncomeDetail(String soid) {
			listView = (ListView) findViewById(R.id.listView1);
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
			String sql="select * from purchase_income_detail where PIID=? order by id ";
			Cursor c = null;
			try {
				c = db.rawQuery(sql, new String[]{String.valueOf(soid)});
				double dtotal=0.00;
		        if (c != null) {
		            // 移动游标，取出c里面的数据    
		            while (c.moveToNext()){
		            	PurchaseIncomeDetails cs = new PurchaseIncomeDetails();
		            	cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
		            	cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
		            	cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
		            	cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
		            	cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
		            	cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
		            	try {
		            		// Keeps a running total of quantity times unit price; for example,
		            		// quantity "2" and price "3.5" add 7.0. A non-numeric or null value
		            		// throws a RuntimeException, which is caught here so that one bad line
		            		// does not stop the rest from loading.
		            		dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
		            	} catch (RuntimeException e) {
		            		e.printStackTrace();
		            	}
		            	purchaseincomedetails.add(cs);
		            }
		         }
		        return purchaseincomedetails;
		    } catch (Exception e) {
		        e.printStackTrace();
		    }finally{
		    	if(c!=null)
		    		c.close();
		    	if(db!=null)
		    		db.close();
		    }
			return null;
		}
		//以下为自适应listview高度
	    public void setListViewHeightBasedOnChildren(ListView listView) {    
	        // 获取ListView对应的Adapter    
	        PurchaseIncomeDetailAdapter listAdapter = (PurchaseIncomeDetailAdapter) listView.getAdapter();     
	        if (listAdapter == null) {    
	            // pre-condition    
	            return;    
	        }    
	    
	        int totalHeight = 0;    
	        final int len = listAdapter.getCount();    
	        for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目    
	            // Each row view is built fresh without a recycled view so it can be measured on
	            // its own.
	            View listItem = listAdapter.getView(i, null, listView);    
	            // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural
	            // height.
	            listItem.measure(0, 0); // 计算子项View 的宽高    
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度    
	        }    
	    
	        ViewGroup.LayoutParams params = listView.getLayoutParams();    
	        // Adds one divider between each pair of rows; for example, 3 rows of 60px with a 2px
	        // divider give 180 + 2×2 = 184px.
	        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
	    
	        listView.setLayoutParams(params);    
	  }
	  //同步操作
	    protected void SynchorOperation(){
			// Runs on the background thread started after delete or audit. It gathers the device's
			// ANDROID_ID and the stored login values, which default to empty strings when they
			// were never saved. It then passes them with the server URL from the httpUrl resource
			// to HttpDataService.dealdata. Failures are only printed, so the user sees nothing.
			String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    	//获取手机卡注册的用户名和密码
		    SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE); 
		    String usernameContent=sharedPreferences.getString("username", "");      
		    String passwordContent=sharedPreferences.getString("password", "");
		    String organidContent=sharedPreferences.getString("organid", "");
	    	String http_url=getString(R.string.httpUrl);
		    try {
				HttpDataService testClient=new HttpDataService(http_url);	
				testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		         
		    } catch (Exception e) {
		        e.printStackTrace();
		    } 
	    }
	  //验证网络连接
	    public boolean isNetworkConnected(Context context) {  
	        // Reports true only when there is an active network and it says it is available; with
	        // no active network it returns false.
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	        return false;  
	    } 
}
