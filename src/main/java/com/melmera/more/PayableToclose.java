/*
 * Settles part or all of one payable bill, named by the BillNo intent extra. onCreate shows the
 * bill's fields from the local payable table. In one transaction, the confirm button adds the
 * entered amount to AlreadySum, writes a payment row to money_log, and marks the bill closed once
 * the paid amount reaches the amount due. After the commit, if a network is available, a
 * background thread sends data through HttpDataService using credentials saved in shared
 * preferences, and the screen closes.
 */
package com.melmera.more;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

/* 
 * 应付账款结清
 * */
public class PayableToclose extends Activity{
	
	Button goback,affirmclose;
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Preferences file whose username, password and organid entries SynchorOperation reads.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";//自己确定文件名
	private String BillNo = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payable_toclose);
		
		Intent intent = getIntent();
		BillNo = intent.getStringExtra("BillNo");
		// Fills the pid and pname views, which the confirm handler later copies into the money_log
		// row.
		getPayableDetail(BillNo);
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		final EditText thisincome = (EditText)findViewById(R.id.thisincome);
		affirmclose = (Button) findViewById(R.id.affirmclose);
		affirmclose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				TextView pid = (TextView) findViewById(R.id.pid);
				TextView pname = (TextView) findViewById(R.id.pname);
				EditText memo = (EditText) findViewById(R.id.memo);
				try{
					// Empty or non-numeric input throws here, before the transaction begins, and goes
					// to the catch. Nothing is written and the screen stays open.
					double dthisincome = Double.valueOf(thisincome.getText().toString());
					db.beginTransaction();
					// The parsed double is written into the SQL text, so an input of 150 gives
					// AlreadySum=AlreadySum+150.0.
					String sql="update payable set AlreadySum=AlreadySum+"+dthisincome+",SynchroNO=? where BillNo=? ";
					// The same pair also fills the close update below, so both statements must
					// keep this placeholder order: SynchroNO, then BillNo.
					String[] parms = {DateUtil.getCurrentShortDateTimeString(),BillNo};
					db.execSQL(sql,parms);
					
					//资金日志money_log
					String sql1="insert into money_log(ID,MLSort,ObjID,ObjName,BillNO,PaymentMode,PaymentModeName,MoneySum,Memo,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,OrganID,SynchroNO)"
							   +" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Sixteen values in the insert's column order. The current short date-time
					// string serves as both ID and SynchroNO, and PaymentMode is fixed at 0 with
					// an empty name.
					String[] param1={DateUtil.getCurrentShortDateTimeString(),"付款",pid.getText().toString(),pname.getText().toString(),BillNo,
								    "0","",String.valueOf(dthisincome),memo.getText().toString(),Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),
									Declare.makedeptid,Declare.makedeptname,Declare.organid,DateUtil.getCurrentShortDateTimeString()};					
					db.execSQL(sql1, param1);
					
					//把结清的账据改为已结清
					String sql2="update payable set IsClose=1,IsCloseName='已结清',CloseDate='"+DateUtil.getCurrentDateString()+"',SynchroNO=? where abs(AlreadySum)>=abs(PayableSum) and BillNo=? ";
					// Closes only when abs(AlreadySum) >= abs(PayableSum). With PayableSum 500 and
					// AlreadySum 300, paying 200 closes the bill and paying 100 leaves it open.
					// Using abs lets negative bills close the same way.
					db.execSQL(sql2,parms);
					
					// Reached only when all three statements succeeded.
					Toast.makeText(PayableToclose.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					db.setTransactionSuccessful();
					db.endTransaction();
					// Sync starts only after the commit and runs on its own thread, so network
					// work stays off the main thread.
					if(isNetworkConnected(getApplicationContext())){//有网络连接，就执行同步
						Thread t = new Thread(){
							public void run(){
								SynchorOperation();
							}
						};
						t.start();
					}
					// The screen closes only on success; after an exception it stays open.
					finish();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(db!=null){
					   // On the exception path the transaction is still open and
					   // setTransactionSuccessful was never called, so ending it here rolls back
					   // every statement.
					   if(db.inTransaction()) db.endTransaction();
					   db.close();
					}
				}
			}
		});
	}
	
	/**获取应付账款明细*/
	public void getPayableDetail(String BillNo){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from payable where BillNo=? ";
		String[] parms={BillNo};
		Cursor c = null;
		try{
			c=db.rawQuery(sql, parms);
			// If no row has this BillNo, the views keep their layout text.
			if (c.moveToFirst()) {
				do{
					TextView billno = (TextView) findViewById(R.id.billno);
					billno.setText(c.getString(c.getColumnIndex("BillNo")));
					TextView pid = (TextView) findViewById(R.id.pid);
					pid.setText(c.getString(c.getColumnIndex("PID")));
					TextView pname = (TextView) findViewById(R.id.pname);
					pname.setText(c.getString(c.getColumnIndex("ProviderName")));
					TextView payablesum = (TextView) findViewById(R.id.payablesum);
					payablesum.setText(c.getString(c.getColumnIndex("PayableSum")));
					TextView alreadysum = (TextView) findViewById(R.id.alreadysum);
					alreadysum.setText(c.getString(c.getColumnIndex("AlreadySum")));
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	
	protected void SynchorOperation(){
		// The device's ANDROID_ID is sent along with the saved account fields; missing preferences
		// become empty strings.
		String machno = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences Account = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String usernameContent = Account.getString("username", "");
		String passwordContent = Account.getString("password", "");
		String organidContent = Account.getString("organid","");
		String http_url = getString(R.string.httpUrl);
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public boolean isNetworkConnected(Context context) {//判断有无网络开通接口
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
