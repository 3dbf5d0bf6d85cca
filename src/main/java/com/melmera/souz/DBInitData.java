/*
 * Runs first-time data setup for a user. The credentials from the launching intent and the
 * device's ANDROID_ID go to HttpInitSysService on a background thread, and the outcome is posted
 * back to the UI thread through synHandler. On success, if the local users table has rows,
 * autoLogin checks the credentials against it, copies the user's row into Declare's static fields,
 * saves the login in preferences and opens MainMenu. Otherwise, or on failure, the loading text is
 * hidden and the button back to IsaleLogin is shown.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpInitSysService;
import com.melmera.tools.CryptoTools;

public class DBInitData extends Activity {
	/**
	 * Preferences file where a successful login's username, password and organid are kept.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	String dir = "/data/data/com.melmera.souz/databases";
	private String username;
	private String password;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.db_init_data);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		this.DataInit(username,password);
		Button tofalse = (Button) findViewById(R.id.tofalse);
		tofalse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent it = new Intent();
				it.setClass(DBInitData.this, IsaleLogin.class);
				startActivity(it);
				finish();

			}

		});
	};
	protected void DataInit(final String username,final String password) {
		// 获取当前机器码
		String machno = Settings.Secure.getString(this.getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		final String http_url = getString(R.string.httpUrl);

		// The network call runs off the UI thread, and its result is acted on only through
		// synHandler.
		Thread t = new Thread() {
			public void run() {

				try {
					HttpInitSysService testClient = new HttpInitSysService(
							http_url);
					testClient.initdata(machno,username,password);
					// Posting runs the UI updates on the thread that created synHandler rather
					// than on this worker thread.
					synHandler.post(mUpdateResults);
				} catch (Exception e) {
					synHandler.post(mInitFailed);
					e.printStackTrace();
				}
			}
		};
		t.start();

	}

	/**
	 * Created while the activity is constructed, so it is bound to the UI thread's looper.
	 */
	final Handler synHandler = new Handler();

	final Runnable mUpdateResults = new Runnable() {

		public void run() {
			Toast.makeText(getApplicationContext(), "初始化已完成！",
					Toast.LENGTH_SHORT).show();
			TextView jiazai = (TextView) findViewById(R.id.jiazai);
			jiazai.setVisibility(View.GONE);
			
			// A non-empty users table lets the supplied credentials be checked and used right
			// away; with no users, the button back to login is shown instead.
			if(getUsers()>0){
				autoLogin(username,password);
			}else{
				Button tofalse = (Button) findViewById(R.id.tofalse);
				tofalse.setVisibility(View.VISIBLE);}

		}

	};

	final Runnable mInitFailed = new Runnable() {

		public void run() {
			TextView jiazai = (TextView) findViewById(R.id.jiazai);
			jiazai.setVisibility(View.GONE);
			Button tofalse = (Button) findViewById(R.id.tofalse);
			tofalse.setVisibility(View.VISIBLE);
		}

	};
	/**
	 * Counts the rows in the users table; a failed query also yields 0.
	 */
	private int getUsers() {
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select * from users ";
		Cursor  c=null;
		int tc=0;
		try{
			c=db.rawQuery(sql,null);
			tc=c.getCount();
			return tc;	
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if (db!=null){
				db.close();
			}
		}
		return tc;
}
	private void autoLogin(String username, String password) {
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		Cursor  c=null;
		try{
			CryptoTools ct =new CryptoTools();
			// Stored passwords are compared in CryptoTools-encoded form, so the given password is
			// encoded the same way before the lookup.
			String strpassword=ct.encode(password);
			String sql="SELECT  * FROM users where LoginName=? and Password=?";
			String[] parms={username,strpassword};
			c=db.rawQuery(sql,parms);

			if(c.getCount()<=0){
				Toast.makeText(getApplicationContext(), "账号或密码错误！",
						Toast.LENGTH_SHORT).show();
			}else{    
				if(c.moveToFirst()){
					// If several rows match, the last one's values stay in Declare.
					do{
						Declare.userid=c.getString(c.getColumnIndex("UserID"));
						Declare.loginaname=c.getString(c.getColumnIndex("LoginName"));
						Declare.password=password;
						Declare.realname=c.getString(c.getColumnIndex("RealName"));
						Declare.organid=c.getString(c.getColumnIndex("OrganID"));
						Declare.organname=c.getString(c.getColumnIndex("OrganName"));
						Declare.warehouseid=c.getString(c.getColumnIndex("DWarehouseID"));
						Declare.warehousename=c.getString(c.getColumnIndex("DWarehouseName"));
						Declare.makedeptid=c.getString(c.getColumnIndex("MakeDeptID"));
						Declare.makedeptname=c.getString(c.getColumnIndex("MakeDeptName"));
						Declare.approvepower=c.getString(c.getColumnIndex("ApprovePower"));
						Declare.superuserid=c.getString(c.getColumnIndex("SuperUserID"));
						//----------------一条一条读取查询到的信息
					}while(c.moveToNext());
				}
				SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				//步骤2：实例化SharedPreferences.Editor对象
				SharedPreferences.Editor editor = sharedPreferences.edit();
				//步骤3：将获取过来的值放入文件
				editor.putString("username",username);
				// The password is saved as entered, not encoded, alongside the user name and the
				// organid just read.
				editor.putString("password",password);
				editor.putString("organid",Declare.organid);
				//步骤4：提交数据  
				editor.commit(); 

				Intent it = new Intent();
				it.setClass(this,MainMenu.class);
				startActivity(it);
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if (db!=null){
				db.close();
			}
		}
	}

}
