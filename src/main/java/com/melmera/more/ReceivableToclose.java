/*
 * Records a payment against one receivable bill and settles the bill once enough is collected.
 * onCreate takes the bill number from the launching intent and fills the header views from the
 * local receivable row. The confirm button then, in one SQLite transaction, adds the entered
 * amount to AlreadySum, writes a money_log row and marks the bill closed when the collected total
 * reaches the amount due. After commit it starts a background upload through HttpDataService when
 * a network is available, then closes the screen.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

/**结清应收*/
public class ReceivableToclose extends Activity {	
	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";	
	private static final String FILE_NAME = "iSaleUserNamePwd";//账号密码
	/**
	 * Bill number taken from the intent; it loads the header and is the key in both updates.
	 */
	private String BillNo="";
	Button affirmclose;
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable_toclose);
        
        BillNo = getIntent().getStringExtra("BillNo");//接收单据号
        getReceivableDetail(BillNo);//获得单据信息
        
		  //****************返回****************//
		goback = (Button) findViewById(R.id.goback);		
		goback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				finish();
			}		
		});
		//****************结清应收操作****************//
		final EditText thisincome = (EditText) findViewById(R.id.thisincome);
		affirmclose = (Button) findViewById(R.id.affirmclose);
		affirmclose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				// cid and cname are read from the views filled by getReceivableDetail, so the log
				// row takes its customer data from the loaded bill.
				TextView cid = (TextView) findViewById(R.id.cid);
				TextView cname = (TextView) findViewById(R.id.cname);
				EditText memo = (EditText) findViewById(R.id.memo);
				//这里是新增日志资料操作过程
		      	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		      	try {
		      		// Empty or non-numeric input throws NumberFormatException before the transaction
		      		// begins, and the screen stays open.
		      		double dthisincome=Double.valueOf(thisincome.getText().toString());
		      		db.beginTransaction();
		      		// The amount is a parsed double, so it enters the SQL as its number text, e.g.
		      		// 200.0.
		      		String sql = "update receivable set AlreadySum=AlreadySum+"+dthisincome+",SynchroNO=? where BillNo=? ";
		      		// parms is reused by the closing update below, so both updates stamp the same
		      		// SynchroNO value.
		      		String[] parms={DateUtil.getCurrentShortDateTimeString(),BillNo};
		      		db.execSQL(sql,parms);	
		      		
		      		//收款日志
		      		String sql1 = "insert into money_log(ID,MLSort,ObjID,ObjName,BillNO,PaymentMode,PaymentModeName,MoneySum,Memo,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,OrganID,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		      		// The current short date-time string serves as both the log ID and SynchroNO;
		      		// the payment mode is "0" with an empty name.
		      		String[] param1 = {DateUtil.getCurrentShortDateTimeString(),"收款",cid.getText().toString(),cname.getText().toString(),BillNo,"0","",String.valueOf(dthisincome),memo.getText().toString(),Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),Declare.makedeptid,Declare.makedeptname,Declare.organid,DateUtil.getCurrentShortDateTimeString()};
		      		db.execSQL(sql1,param1);	
		      		//已收金额达到应收金额时结清
		      		String sql2 ="update receivable set IsClose=1,IsCloseName='已结清',CloseDate='"+DateUtil.getCurrentDateString()+"',SynchroNO=? where abs(AlreadySum)>=abs(ReceivableSum) and BillNo=? ";
		      		db.execSQL(sql2,parms);	
		      		//提示信息
	        		Toast toast = Toast.makeText(ReceivableToclose.this, "操作完成！请继续", Toast.LENGTH_LONG);
	        		toast.show();

	        		// Marking success before endTransaction commits all three statements; an
	        		// exception before this point leaves none of them committed.
	        		db.setTransactionSuccessful();   
	        		db.endTransaction();
	        		//调用数据同步方法
	    		    if(isNetworkConnected(getApplicationContext())){//判断是否有网络
		     	    	 Thread t = new Thread(){
					     		public void run(){
					     			SynchorOperation();//自动同步
					    		}
					        };
			         t.start();
		    	
		    		} 		
		    		finish();

				} catch (Exception e) {  
					e.printStackTrace();			
				}finally {  
					if(db != null){
						// If an exception left the transaction open, ending it here without
						// success rolls the changes back.
						if(db.inTransaction()) db.endTransaction();
						db.close();  
					}   
				}  				
						
			}		
		});
		
    }   
	//**  获得单据信息  *****//
	@SuppressWarnings("null")
	public void getReceivableDetail(String BillNo){		
		//打开数据库操作
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from receivable where BillNo=? ";
		String[] parms={BillNo};
		Cursor c = null;		
		try {
			c = db.rawQuery(sql,parms);
			// With several matching rows the last one's values stay in the views; with none, the
			// views keep their layout text.
			if (c.moveToFirst()){
				do {
					TextView billno = (TextView) findViewById(R.id.billno);
					billno.setText(c.getString(c.getColumnIndex("BillNo")));
					TextView cid = (TextView) findViewById(R.id.cid);
					cid.setText(c.getString(c.getColumnIndex("CID")));
					TextView cname = (TextView) findViewById(R.id.cname);
					cname.setText(c.getString(c.getColumnIndex("CName")));
					TextView receivablesum = (TextView) findViewById(R.id.receivablesum);
					receivablesum.setText(c.getString(c.getColumnIndex("ReceivableSum")));
					TextView alreadysum = (TextView) findViewById(R.id.alreadysum);
					alreadysum.setText(c.getString(c.getColumnIndex("AlreadySum")));
				}while (c.moveToNext());
			}		
		}catch (Exception e) {
		   e.printStackTrace();
		} finally {
	       if(c != null){
	    	   c.close(); 
	       }
	       if(db != null){
	          db.close();
	       } 
		}		
	    return; 
    } 
	
	 //***** 数据同步
     protected void SynchorOperation() {   
        //读取保存的用户
 	    String machno = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
 	    // Account name, password and organization saved in private preferences, each "" if never
 	    // stored, are sent along with the device's ANDROID_ID.
 	    SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE); //私有数据
 	    String usernameContent = sharedPreferences.getString("username", "");
 	    String passwordContent = sharedPreferences.getString("password", "");
 	    String organidContent = sharedPreferences.getString("organid", "");

 	    String http_url = getString(R.string.httpUrl);
 	    try {
			// Any upload failure is only printed, and the local payment is already committed by
			// then.
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent, passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
    }
	
     //***** 判断是否联网
 	public boolean isNetworkConnected(Context context) {
 	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context
 	            .getSystemService(Context.CONNECTIVITY_SERVICE);
 	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
 	    // No active network gives null, which is reported as not connected.
 	    if (mNetworkInfo != null) {
 	        return mNetworkInfo.isAvailable();
 	    }
 	    return false;
 	}
}
