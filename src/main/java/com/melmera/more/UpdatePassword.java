/*
 * Changes the signed-in user's password in the local SQLite database, then optionally pushes the
 * change to the server. The save handler first checks that the new and confirmation entries match.
 * It then opens souz.db, verifies the old password by looking up its encoded form together with
 * Declare.userid, writes the new encoded password with a fresh SynchroNO, and finishes. When
 * isNetworkConnected reports a usable network, SynchorOperation runs on its own thread with
 * credentials from the private preferences file, and the activity finishes without waiting for it.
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
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.CryptoTools;
import com.melmera.tools.DateUtil;

public class UpdatePassword extends Activity {
	
	Button goback,tosave;
	String dir = "/data/data/com.melmera.souz/databases";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		// Read once at creation, so this user id decides which row is checked and updated for as
		// long as the screen is open.
		final String UserID = Declare.userid;
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
			});
		
		final EditText oldpwd = (EditText)findViewById(R.id.oldpwd);
		final EditText newpwd = (EditText)findViewById(R.id.newpwd);
		final EditText affirmpwd = (EditText)findViewById(R.id.affirmpwd);
		tosave = (Button)findViewById(R.id.tosave);
		tosave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A mismatch only shows a toast, and in that case the database is never opened.
				if(!newpwd.getText().toString().equals(affirmpwd.getText().toString())){
					 Toast.makeText(UpdatePassword.this, "确认密码与新密码不符！",
	                            Toast.LENGTH_LONG).show();
					
				}else{
										
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
					try {
						new CryptoTools();
						
						// The old password is compared in encoded form, so the Password column
						// must hold values made by the same CryptoTools.encode.
						String oldpassword = CryptoTools.encode(oldpwd.getText().toString());
						
						String sql1 = "select * from users where Password=? and UserID=?";
						String[] parms1 = new String[] { oldpassword,UserID};
			        	Cursor c1 = db.rawQuery(sql1, parms1);
			        	// Zero rows means this user id and old password do not match together, and
			        	// nothing is written.
			        	if (c1.getCount() > 0) {
			        		String newpassword = CryptoTools.encode(newpwd.getText().toString());
			        		
			        		String sql = "update users set Password=?,SynchroNO=? where UserID=? ";
							// SynchroNO is overwritten with the current date-time string in the
							// same statement as the password, which marks the row as changed.
							String[] parms = new String[] { newpassword,DateUtil.getCurrentShortDateTimeString(),UserID};
							db.execSQL(sql,parms);
							
							Toast.makeText(UpdatePassword.this, "修改成功！请继续", Toast.LENGTH_LONG).show();
							
							// Sync is tried only when an active network exists; otherwise the
							// change stays local.
							if(isNetworkConnected(getApplicationContext())){
					        	 Thread t = new Thread() {
					                 public void run() {
					                     SynchorOperation();
					                 };
					             };
							 t.start();			        		
					        }
							
							finish();
							
			        	}else{
			        		Toast.makeText(getApplicationContext(), "旧密码错误！", Toast.LENGTH_SHORT).show();
			        	}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs on every path, including the wrong-password and exception cases.
					if (db!=null) {
						db.close();
					}
				}
				}
			}
			});
		
		
	}
	
	protected void SynchorOperation() {
		 // The device id, together with the stored user name, password and organization id, is
		 // what dealdata receives; missing preference keys become empty strings and are still
		 // sent.
		 String machno =  Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);//获取当前设备号
	     //从文件iSaleUserNamePwd中读出用户名、密码和组织ID
	     SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,Activity.MODE_PRIVATE);
	     String usernameContent = sharedPreferences.getString("username", "");
	     String passwordContent = sharedPreferences.getString("password", "");
	     String organidContent = sharedPreferences.getString("organid","");
	     String http_url = getString(R.string.httpUrl);
	     try {
	    	HttpDataService testClient = new HttpDataService(http_url);
	    	testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
	     }catch(Exception e){
	         e.printStackTrace();
	     }
		
	}
	public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and thus false; otherwise the result is whatever
        // isAvailable reports.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null)
        {
                return mNetworkInfo.isAvailable();
        }
        return false;
        }
	private static final String FILE_NAME = "iSaleUserNamePwd";
	
}
