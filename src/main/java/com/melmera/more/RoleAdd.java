/*
 * Creates a role in the local database and grants it the default menu permissions. Saving takes a
 * new ID from getRoleID, inserts the role row, then copies every func_mode row into role_power for
 * that ID, with DefPower as its permission. On success it starts a background upload when a
 * network is available and returns to the role list. Both back and save start RoleList again and
 * close this screen.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

/**新增角色*/
public class RoleAdd extends Activity {
	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";	
	private static final String FILE_NAME = "iSaleUserNamePwd";//账号密码
	Button add_save;
	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.role_add);
        //****************返回****************//
        goback = (Button) findViewById(R.id.goback);		
		goback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				//返回角色列表			
				Intent it=new Intent();
				it.setClass(RoleAdd.this, RoleList.class);
				startActivity(it);
				finish();
			}		
		});
		//****************保存资料开始****************//
		final EditText rolename = (EditText) findViewById(R.id.rolename);
		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				// An empty name only shows a message and keeps the screen open.
				if(rolename.getText().toString().equals("")||rolename.getText().toString()==null){
					Toast toast = Toast.makeText(RoleAdd.this, "角色名称不能为空！", Toast.LENGTH_LONG);
	             	toast.show();
				}else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					// Computed before the inserts so the role row and its permission rows share
					// one ID.
					String roleid=getRoleID();//获取角色ID
					try {
						String sql = "insert into role(ID,RoleName,OrganID,SynchroNO) values(?,?,?,?)";
						String[] parms={roleid,rolename.getText().toString(),Declare.organid,DateUtil.getCurrentShortDateTimeString()};
						db.execSQL(sql,parms);	
						// insert...select adds one role_power row per func_mode row, so with an
						// empty func_mode the role gets no permission rows; organization and
						// timestamp go into the SQL text and only the role ID is bound.
						String sql2 = "insert into role_power(RoleID,MenuName,MenuClass,IsPower,OrganID,SynchroNO) select ?,MenuName,MenuClass,DefPower,'"+Declare.organid+"','"+DateUtil.getCurrentShortDateTimeString()+"' from func_mode ";
						String[] params2 ={roleid};
						db.execSQL(sql2,params2);	
	                	//提示信息
						Toast toast = Toast.makeText(RoleAdd.this, "操作完成！请继续", Toast.LENGTH_LONG);
						toast.show();
						//调用数据同步方法
	    		       if(isNetworkConnected(getApplicationContext())){//判断是否有网络
		     	    	 Thread t = new Thread(){
					     		public void run(){
					     			SynchorOperation();//自动同步
					    		}
					        };
			               t.start();	    	
	    		       } 
						//返回角色列表			
						Intent it=new Intent();
						// Opens RoleList again rather than only closing, so the role list screen
						// is started fresh after the save.
						it.setClass(RoleAdd.this, RoleList.class);
						startActivity(it);
						finish();
					} catch (Exception e) {
						// A failed insert prints the error and leaves the screen open with no
						// message shown.
						e.printStackTrace();			
					}finally {  
						if(db != null){
							db.close(); 
						}   
					}  	
				}			
			}		
		});
    }
    //***** 获取角色ID (本地数据库最大ID加1)	
   	public String getRoleID(){
   		// Returned when the role table is empty.
   		String roleid="1";
   		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);	   
   		// Only the row with the highest ID is read; e.g. a top ID of 7 gives 8.
   		String sql="select * from role order by ID desc limit 1  ";
   		Cursor c = null;
   		try { 
       	   c = db.rawQuery(sql, null);  
              if (c.moveToFirst()) {
            	  do{
            		  roleid=c.getString(c.getColumnIndex("ID"));
            	  }while (c.moveToNext()); 
            	  // If the stored ID is not an integer, this parse throws and the method returns
            	  // that ID as read.
            	  int iroleid=Integer.valueOf(roleid)+1;
            	  roleid=String.valueOf(iroleid);//返回roleid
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
   		return roleid; 
       } 
       
    //***** 数据同步
   	protected void SynchorOperation() {   
        //读取保存的用户
	    String machno = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
	    // Account name, password and organization come from private preferences, each "" if never
	    // stored, and are sent with the device's ANDROID_ID.
	    SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE); //私有数据
	    String usernameContent = sharedPreferences.getString("username", "");
	    String passwordContent = sharedPreferences.getString("password", "");
	    String organidContent = sharedPreferences.getString("organid", "");

	    String http_url = getString(R.string.httpUrl);
	    try {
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
