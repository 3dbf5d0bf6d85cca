/*
 * Edits two printer settings, "ipaddr" and "xiaopiaoend", kept in the same preferences file that
 * TaskDetail reads login data from. onCreate fills the two fields from saved values and the save
 * button writes both back, then closes the screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class WifiPrintSet extends Activity{
    EditText ipaddr,xiaopiao;    
    private static final String FILE_NAME = "iSaleUserNamePwd";      

	public void onCreate(Bundle savedInstanceState) {
	       super.onCreate(savedInstanceState);        
	       setContentView(R.layout.wifi_print_set);

	       //返回
		   Button goback = (Button)findViewById(R.id.goback);
		   goback.setOnClickListener(new android.view.View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    	   finish();
	    	}
	
		     });

				//初始化数据
			 	SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,  MODE_PRIVATE);
			 	String ipaddrContent = sharedPreferences.getString("ipaddr", "");
			 	String xiaopiaoendContent = sharedPreferences.getString("xiaopiaoend", "");
			 	 
			 	ipaddr = (EditText) findViewById(R.id.ipaddr); 
			    xiaopiao = (EditText) findViewById(R.id.xiaopiao); 
				// Only a non-empty saved value replaces the field's layout text.
				if(ipaddrContent!=null&&ipaddrContent.equals("")==false){
					ipaddr.setText(ipaddrContent);
				}
				if(xiaopiaoendContent!=null&&xiaopiaoendContent.equals("")==false){
					xiaopiao.setText(xiaopiaoendContent);
				}
	    
				 //打印设置保存
				Button add_save = (Button)findViewById(R.id.add_save);
				add_save.setOnClickListener(new android.view.View.OnClickListener(){
			    	@Override
			    	public void onClick(View v) {
		            	 savePinterSet();
		            	 // Settings are written before finish(), so the next screen already sees
		            	 // them.
		            	 finish(); 
			    	}

			     });

	 }

	//保存打印相关信息
	public void savePinterSet() {
       SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,  MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPreferences.edit();
       editor.putString("ipaddr", ipaddr.getText().toString());
       editor.putString("xiaopiaoend", xiaopiao.getText().toString());
       // commit() writes synchronously; both keys are written even when empty, which clears a
       // previously saved value.
       editor.commit();    
		 
	 }


	 
	 
}
