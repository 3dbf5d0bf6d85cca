/*
 * Shows the outcome of adding a user, chosen by the Line extra in the launching intent, and offers
 * two buttons that both close the screen. After showing the result it starts a background sync if
 * a network is available. The sync reads the device ANDROID_ID and the saved username, password
 * and organid, and passes them with the configured server URL to HttpDataService.dealdata.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmera.service.HttpDataService;
import com.melmera.souz.R;

public class AddUserResult extends Activity {
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback;
	String Line;
	private static final String FILE_NAME = "iSaleUserNamePwd";
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_user_result);
		TextView registresult=(TextView) findViewById(R.id.registresult);
		
        //回退
        goback=(Button)findViewById(R.id.goback);
    	goback.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			AddUserResult.this.finish();
    		}
    	});
    	
		//关闭
        Button close=(Button)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddUserResult.this.finish();
			}
		});
      //判断返回代码
        Line = getIntent().getStringExtra("Line");
        // Only 110, 999 and 900 change the text: 110 shows a success message in green, 999 an
        // authorization code error in red, and 900 an account-already-taken message in red. Any
        // other code leaves the layout's text as it is.
        if(Line.equals("110")){
			registresult.setText("新增用户成功鸟\n请告诉你的同事赶快去初始化吧！");
			registresult.setTextColor(0xff009900);
 	    }   
        if(Line.equals("999")){
        	registresult.setText("杯具了\n授权码错误，添加用户失败鸟");
			registresult.setTextColor(0xffff0000);
        }
        if(Line.equals("900")){
        	registresult.setText("杯具了\n该账号已经被占用，你换个账号再试一下吧");
			registresult.setTextColor(0xffff0000);
		}
		//同步
		//网络就绪则启动异步同步操作
		if(isNetworkConnected(getApplicationContext())) {
			// The sync runs on its own thread, so onCreate returns without waiting for it.
			Thread t=new Thread(){ public void run(){ SynchorOperation(); }}; t.start();
		}
	}
	protected void SynchorOperation(){
    	//获取本机的唯一标识
    	String machno = Settings.Secure.getString( getBaseContext().getContentResolver() , Settings.Secure.ANDROID_ID);
    	//获取用户名密码
    	SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Missing preferences come back as empty strings, so the sync is still attempted with
		// blank values.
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
        // When there is no active network the result is null, which counts as disconnected.
        if (mNetworkInfo != null) {  
            return mNetworkInfo.isAvailable();  
        }  
        return false;  
    } 
}
