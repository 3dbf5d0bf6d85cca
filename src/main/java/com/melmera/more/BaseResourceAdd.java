/*
 * Adds one named entry to the base_resource table of the local souz.db for the TagName passed in
 * the intent, then closes the screen. On save, getTagSubKey finds the highest TagSubKey for that
 * TagName and returns the next number. The insert uses that number for both TagSubKey and
 * TagOrder. After a successful insert, and if a network is available, a background thread sends
 * the device ANDROID_ID and the saved username, password and organid to HttpDataService.dealdata.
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
import com.melmera.tools.DateUtil;

/**
 * 基础资源新增
 */
public class BaseResourceAdd extends Activity {
	String dir = "/data/data/com.melmera.souz/databases";
	Button add_save,goback;
	String TagName;
	private static final String FILE_NAME = "iSaleUserNamePwd";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_resource_add);
        //得到上个Activity的TagName
        TagName = getIntent().getStringExtra("TagName");
		//回退
        goback=(Button)findViewById(R.id.goback);
    	goback.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			BaseResourceAdd.this.finish();
    		}
    	});
		//保存
    	final EditText tagsubvalue=(EditText) findViewById(R.id.tagsubvalue);
        add_save = (Button)findViewById(R.id.add_save);
        add_save.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// An empty name only shows a toast; nothing is written and the screen stays open.
        		if(tagsubvalue.getText().toString().equals("")||tagsubvalue.getText().toString()==null){
        			Toast.makeText(BaseResourceAdd.this,"名称不能为空！",Toast.LENGTH_LONG).show();
        		}
        		else{
        			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
        			// The key is fetched before the insert, through a separate connection that
        			// getTagSubKey opens and closes itself.
        			String tagsubkey = getTagSubKey();
        			try{
        				//执行SQL语句:添加新的数据行
        				String sql = "insert into base_resource(TagName,TagSubKey,TagSubValue,TagOrder,OrganID,SynchroNO) values(?,?,?,?,?,?)";
        				// TagSubKey and TagOrder get the same value. OrganID comes from
        				// Declare.organid and SynchroNO from
        				// DateUtil.getCurrentShortDateTimeString.
        				String[] parms={BaseResourceAdd.this.TagName,tagsubkey,tagsubvalue.getText().toString(),tagsubkey,Declare.organid,DateUtil.getCurrentShortDateTimeString()};
        				db.execSQL(sql,parms);
            			Toast.makeText(BaseResourceAdd.this,"操作完成！请继续",Toast.LENGTH_LONG).show();
        				//网络就绪则启动异步同步操作
        				if(isNetworkConnected(getApplicationContext())) {
        					Thread t=new Thread(){ public void run(){ SynchorOperation(); }}; t.start();
        				}
            			// finish is reached only when the insert succeeds. On an exception the
            			// stack trace is printed and the screen stays open, and the database is
            			// still closed in finally.
            			BaseResourceAdd.this.finish();
            		}
        			catch(Exception e){
        				e.printStackTrace();
        			} 
        			finally {
        				if (db != null) db.close();
        			}
        		}
        	}
        });
	}
	public String getTagSubKey(){
		// Used when the TagName has no rows yet, so the first key is 1.
		String tagsubkey = "1";
		//创建或打开指定数据库文件,两个参数：数据库路径
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		//执行SQL查询语句
		String sql = "select * from base_resource where TagName=? order by TagSubKey desc limit 1  ";
		Cursor c = null;
		//查询所有的数据
		try{
			c = db.rawQuery(sql, new String[]{String.valueOf(TagName)});
			// The query returns at most one row, holding the top TagSubKey for this TagName, so
			// the loop reads that single key; a top key of 7 gives 8.
			if (c.moveToFirst()) {
				do {
					tagsubkey = c.getString(c.getColumnIndex("TagSubKey"));
				} while (c.moveToNext());
				// If the stored key is not an integer, Integer.valueOf throws, the catch prints
				// the error, and the method returns the key it read unchanged.
				int itagsubkey = Integer.valueOf(tagsubkey)+1;
				tagsubkey = String.valueOf(itagsubkey);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		} 
		finally {
			//关闭游标，否则会报错
			if (c != null) c.close();
			if (db != null) db.close();
		}
		return tagsubkey;
	}
	protected void SynchorOperation(){
    	//获取本机的唯一标识
    	String machno = Settings.Secure.getString( getBaseContext().getContentResolver() , Settings.Secure.ANDROID_ID);
    	//获取用户名密码
    	SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Missing preferences default to empty strings, and the sync still runs with them.
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
		//读取远程服务器配置
		String http_url = getString( R.string.httpUrl );
    	//同步
		try{
	    	HttpDataService testClient= new HttpDataService(http_url);
	    	testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
	    	return;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	public boolean isNetworkConnected(Context context) {  
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
        // With no active network there is nothing to check, so false is returned.
        if (mNetworkInfo != null) {  
            return mNetworkInfo.isAvailable();  
        }  
        return false;  
    } 
}
