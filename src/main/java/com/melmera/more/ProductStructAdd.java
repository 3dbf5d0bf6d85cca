/*
 * Adds a product category from a name typed by the user. getStructCode picks the next four-digit
 * code, and the save button inserts the row, stamped with the organ id and the current time in
 * SynchroNO. When a network is available, a background thread then runs SynchorOperation, which
 * sends the stored login details and device id to HttpDataService. The screen closes after a
 * successful insert.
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

public class ProductStructAdd extends Activity {
	/**
	 * SharedPreferences file that holds the saved username, password and organid read by
	 * SynchorOperation.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	Button goback;
	Button add_save;
	
	String dir="/data/data/com.melmera.souz/databases"; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.product_struct_add);
		
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
       
		});
		
		final EditText sortname = (EditText)findViewById(R.id.sortname);
		
		add_save = (Button)findViewById(R.id.add_save);
		add_save.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and returns before the database is opened.
				if(sortname.getText().toString()==null || sortname.getText().toString().equals("")){
					Toast.makeText(ProductStructAdd.this, "类别名称不能为空！", Toast.LENGTH_LONG).show();
					return ;
				}
				
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				// getStructCode opens and closes its own connection, separate from db.
				String id = getStructCode();

			    try {   
			    	String sql = "insert into product_struct(StructCode,SortName,Remark,OrganID,SynchroNO) values(?,?,?,?,?)";   
			    	// Values in placeholder order. Remark is left empty, and SynchroNO takes the
			    	// current short date-time string.
			    	String[]parms ={id,sortname.getText().toString(),"",Declare.organid,DateUtil.getCurrentShortDateTimeString()};   
			    	db.execSQL(sql,parms);   
			    	Toast.makeText(ProductStructAdd.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			    	// The sync runs on its own thread so the click handler can call finish right
			    	// away. It is skipped when no network is available.
			    	if(isNetworkConnected(getApplicationContext())){
			    		Thread t = new Thread(){    
		            		public void run(){    
		            			SynchorOperation();
		            		}   
		            	};    
		            	t.start(); 
			    	}
			    	
			    	// Only reached when the insert succeeds. On an exception the trace is printed
			    	// and the screen stays open.
			    	finish();
			     } catch (Exception e1) {   
			    	e1.printStackTrace();
			    } finally{  
			    	if(db!=null) db.close();
			    } 
				
			}
       
		});
		
	}

	
	/**
	 * Returns one more than the highest four-character StructCode, or "1001" when there is none.
	 * For example, "1007" gives "1008". If parsing fails, the trace is printed and the last value
	 * read is returned unchanged.
	 */
	public String getStructCode(){
	 			String structcode = "1001";
			 	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
			 	// Four-character digit strings sort as text in the same order as numbers, so
			 	// descending order with limit 1 yields the largest code.
			 	String sql = "select * from product_struct where length(StructCode)=4 order by StructCode desc limit 1  ";
			 	Cursor c = null;  
				try {
					c=(Cursor) db.rawQuery(sql,null);  
			        if(c.moveToFirst())  {  
			        	do{
			        		structcode = c.getString(c.getColumnIndex("StructCode"));
			        	}while(c.moveToNext());
			        	int istructcode = Integer.valueOf(structcode);
			        	istructcode++;
			        	structcode = String.valueOf(istructcode);
			        }//end if
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(c!=null) c.close();
					if(db!=null) db.close();
				}
				return structcode;
			 }
	
	/**
	 * Collects the device's ANDROID_ID, the stored username, password and organid (each "" if
	 * absent) and the httpUrl string resource. It passes them to HttpDataService.dealdata. Any
	 * exception is printed, not thrown.
	 */
	protected void SynchorOperation()
	{
		String machno = Settings.Secure.getString(this.getBaseContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID); 
		SharedPreferences   sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);    
		String usernameContent = sharedPreferences.getString("username", ""); 
		String passwordContent = sharedPreferences.getString("password", ""); 
		String organidContent = sharedPreferences.getString("organid", ""); 
		String http_url =getString(R.string.httpUrl);
		try
		{
			HttpDataService testClient = new HttpDataService(http_url);
		
			testClient.dealdata(machno, usernameContent, passwordContent,organidContent);

       }
	   catch(Exception e)
	   {
		   e.printStackTrace();
	   }

   }
	
	/**
	 * True only when there is an active network and it reports itself available. It is false when
	 * there is no active network.
	 */
	public boolean  isNetworkConnected(Context context) {    
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context    
                .getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();    
        if (mNetworkInfo != null) {    
            return mNetworkInfo.isAvailable();    
        }    
        return false;    
    } 
}
