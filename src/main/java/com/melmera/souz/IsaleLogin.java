/*
 * Shows the login screen, offering either a login button or a first-run init button depending on
 * whether the users table in the local souz.db has any rows. It refills the username, and also the
 * password when the remember box was ticked, from the iSaleUserNamePwd preferences. userLogin
 * checks the typed name and encoded password against the users table, copies the matched row into
 * the static Declare fields, saves the preferences and opens MainMenu. The demo button fills fixed
 * credentials and runs the same login path, while the init button passes the typed credentials on
 * to DBInitData.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.tools.CryptoTools;

/**
 * @描述： 用户登录界面
 */
public class IsaleLogin extends Activity {
	
	Button loginbutton;
	Button registbutton;
	Button initbutton;
	Button demouser;
	/**
	 * Folder holding souz.db; onCreate and userLogin each open the database from here and close it
	 * again before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases"; 
	/**
	 * Preferences file shared with MainDailyManage, which reads username, password and organid
	 * from it when syncing.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.isale_login);
        
        Button goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
        
        // 获取屏幕像直宽度
        int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        
        loginbutton = (Button) findViewById(R.id.loginbutton);
        // On a 720-pixel-wide screen this makes the login and init buttons 700 pixels wide, the
        // demo button (720-45)/2 = 337 and, further down, the register button (720-10)/2 = 355.
        loginbutton.setWidth(screenWidth-20);
        initbutton = (Button) findViewById(R.id.initbutton);
        initbutton.setWidth(screenWidth-20);
        demouser = (Button) findViewById(R.id.demouser);
        demouser.setWidth((screenWidth-45)/2);
        
        //数据库
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from users ";
		Cursor cc = null;
		try {
			cc = db.rawQuery(sql,null);
			// An empty users table means no account has been set up on this device yet, so only
			// the init button shows; with any rows only the login button does. If the query
			// throws, both buttons keep their layout visibility.
			if(cc.getCount()==0){
				loginbutton.setVisibility(View.GONE);
			    initbutton.setVisibility(View.VISIBLE);
			}else{
				initbutton.setVisibility(View.GONE);
			    loginbutton.setVisibility(View.VISIBLE);
			}
		} catch(Exception e){			
			e.printStackTrace();
		} finally {
			if(cc != null) cc.close();
			if(db != null) db.close();
		}
        
        //自动填充用户名以及密码
  	    SharedPreferences sharedPreferences = IsaleLogin.this.getSharedPreferences(FILE_NAME, 0);
  	    String usernameContent = sharedPreferences.getString("username", "");
  	    String passwordContent = sharedPreferences.getString("password", ""); 
  	    // Missing keys default to empty strings and false, so on a first run the fields stay blank
  	    // and the box unticked.
  	    Boolean recordpwdContent = sharedPreferences.getBoolean("recordPwd", false); 
  	    
        final EditText username = (EditText) findViewById(R.id.username);
        final EditText password = (EditText) findViewById(R.id.password);
        final CheckBox recordPwd = (CheckBox) findViewById(R.id.recordPwd);        
        
        if(usernameContent!=null && !"".equals(usernameContent)){
      	   username.setText(usernameContent);
        }
        recordPwd.setChecked(recordpwdContent);
        // The saved password is filled back in only when the box was ticked at the last successful
        // login; otherwise userLogin has already removed it.
        if(recordpwdContent){
           if(passwordContent!=null && !"".equals(passwordContent)){
      	      password.setText(passwordContent);
           }
        }
                
        loginbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {   
				userLogin();
			}
        });
        
        //体验帐号
        demouser.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The demo values are typed into the fields first because userLogin reads its
				// input from these views, not from parameters.
				username.setText("1599952");
				password.setText("1234");
				userLogin();
			}
        	
        });
        
        initbutton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The username is checked before the password, so when both are empty only the
				// account message appears.
				if(username.getText().toString().equals("")&&username.getText().toString().length()<=0){
					Toast.makeText(getApplicationContext(), "账号不能为空！", Toast.LENGTH_SHORT).show();
				}else if(password.getText().toString().equals("")&&password.getText().toString().length()<=0){
					Toast.makeText(getApplicationContext(), "密码不能为空！", Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
			        it.putExtra("username", username.getText().toString());
			        it.putExtra("password", password.getText().toString());
			        it.setClass(IsaleLogin.this, DBInitData.class);
			        startActivity(it);
			        // Finishing removes the login screen from the back stack, so leaving
			        // DBInitData does not return here; the register button below does the same.
			        finish();
				}
        	}
        });
        
        registbutton = (Button) findViewById(R.id.registbutton);
        registbutton.setWidth((screenWidth-10)/2);
        
        //注册按钮
        registbutton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
		        it.setClass(IsaleLogin.this, RegistUser.class);
		        startActivity(it);
		        finish();
			}        	
        });
        
        TextView callme = (TextView) findViewById(R.id.callme);
        //电话通知事件
		callme.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
			     String phone_number = "10000000000";
				 Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone_number));
				 startActivity(intent);
			}					
        });
	}
    
    //用户登录   
    public void userLogin(){
    	// The views are found again by id because onCreate holds them only as locals.
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		EditText username = (EditText) findViewById(R.id.username);
        EditText password = (EditText) findViewById(R.id.password);
        CheckBox recordPwd = (CheckBox) findViewById(R.id.recordPwd);
        
		Cursor c=null;  
        try{        	
            new CryptoTools();
            // The typed password is encoded with CryptoTools.encode and compared with the Password
            // column, so that column must hold the same encoded form; Declare.password and the
            // preferences later receive the plain typed text.
            String strpassword = CryptoTools.encode(password.getText().toString());
			
			String sql = "SELECT  * FROM users where LoginName=? and Password=?";
			// Both values are bound to the ? placeholders, so the typed text is passed as data and
			// never spliced into the SQL.
			String[] parms = {username.getText().toString(),strpassword};
			c = db.rawQuery(sql, parms);			
			if( c.getCount() <= 0 ){
				Toast.makeText(getApplicationContext(), "账号或密码错误！", Toast.LENGTH_SHORT).show();					
			}else{
				if (c.moveToFirst()) {
					// Each matching row overwrites the static Declare fields, so if several rows
					// match, the last one read wins; MainDailyManage later reads Declare.userid
					// and Declare.password.
					do {
						Declare.userid = c.getString(c.getColumnIndex("UserID")); 
						Declare.loginaname = c.getString(c.getColumnIndex("LoginName"));
						Declare.password = password.getText().toString();
						Declare.realname = c.getString(c.getColumnIndex("RealName"));
						Declare.organid = c.getString(c.getColumnIndex("OrganID"));
						Declare.organname = c.getString(c.getColumnIndex("OrganName"));
						Declare.warehouseid = c.getString(c.getColumnIndex("DWarehouseID"));
						Declare.warehousename = c.getString(c.getColumnIndex("DWarehouseName"));
						Declare.makedeptid = c.getString(c.getColumnIndex("MakeDeptID"));
						Declare.makedeptname = c.getString(c.getColumnIndex("MakeDeptName"));
						Declare.approvepower = c.getString(c.getColumnIndex("ApprovePower"));						
						Declare.superuserid = c.getString(c.getColumnIndex("SuperUserID"));
		             } while (c.moveToNext());
			    }
				//保存用户名和密码
				SharedPreferences sharedPreferences = IsaleLogin.this.getSharedPreferences(FILE_NAME, 0);
				//获取编辑器
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("username", username.getText().toString());
				if(recordPwd.isChecked()){
					editor.putString("password", password.getText().toString());
				}else{
					// With the box unticked the stored password is deleted, so the next onCreate
					// leaves the password field empty.
					editor.remove("password");
				}
				// organid is stored so a later sync can send it without relying on the Declare
				// fields.
				editor.putString("organid", Declare.organid);
				editor.putBoolean("recordPwd", recordPwd.isChecked());
				// commit writes synchronously, so the values are saved before MainMenu starts.
				editor.commit();
				
				//跳转至菜单界面
				Intent it = new Intent(); 
	            it.setClass(this, MainMenu.class);
	            startActivity(it);
		        finish();
			}
		}catch(Exception e){			
			// Any exception is only printed; the user stays on this screen with no message.
			e.printStackTrace();
		}finally {
			if( c != null )c.close();
			if(db != null) db.close();
		}
    }
}
