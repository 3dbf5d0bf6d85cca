/*
 * Saves a new warehouse row into the local SQLite warehouse table from a form with name, phone and
 * address. The save handler refuses an empty name and takes the next id from getWarehouseID. It
 * inserts the row with bound parameters and closes the screen only when the insert succeeds. If a
 * network is available at that moment, SynchorOperation runs on a background thread. It reads
 * stored login values and the device's Android ID and hands them to HttpDataService.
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

/*
仓库新增
*/

public class WarehouseAdd extends Activity {
	Button add_save;
	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Name of the private SharedPreferences file from which SynchorOperation reads username,
	 * password and organid.
	 */
	private static final String FILE_NAME="iSaleUserNamePwd";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warehouse_add);
		
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				finish();
				
			}
		});
		final EditText warehousename=(EditText)this.findViewById(R.id.warehousename);
        final EditText warehousetel=(EditText)this.findViewById(R.id.warehousetel);
        final EditText warehouseaddr=(EditText)this.findViewById(R.id.warehouseaddr);
        
		add_save=(Button)this.findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name only shows a message. Nothing is written and the form stays open.
				if((warehousename.getText().toString().equals("")) || warehousename.getText().toString()==null ){
					Toast.makeText(WarehouseAdd.this, "仓库名称不能为空！", Toast.LENGTH_LONG).show();
				}else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
					// The id is worked out before the insert by reading the current highest id,
					// using a separate database connection.
					String warehouseid=getWarehouseID();
					try {
					    String sql = "insert into warehouse(WarehouseID,WarehouseName,WarehouseTel,WarehouseAddr,UseFlag,OrganID,SynchroNO) values(?,?,?,?,?,?,?)";
					    // The values follow the column order of the statement. UseFlag is fixed at
					    // 1, OrganID comes from Declare.organid, and SynchroNO is the current
					    // short date-time string from DateUtil.
					    String[] parms = {warehouseid,warehousename.getText().toString(),warehousetel.getText().toString(),warehouseaddr.getText().toString(),"1",Declare.organid,DateUtil.getCurrentShortDateTimeString()};
					    db.execSQL(sql, parms);
					    Toast.makeText(WarehouseAdd.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					                    	
					    //同步
				        if(isNetworkConnected(getApplicationContext())){//判断是否联网
				        	// The remote call runs on its own thread, since Android does not allow
				        	// network I/O on the main thread. finish below does not wait for it.
				        	Thread t = new Thread() {  
				                    public void run() {  
				                        SynchorOperation();
				                    };  
				                };  
				              t.start();			        	        	
				         }
				         // finish is reached only if the insert did not throw. On failure the
				         // stack trace is printed and the form stays open.
				         finish();
					    
					    
					} catch (Exception e) {
						e.printStackTrace();                	
						} finally {
									if (db!=null) {
										db.close();
									}
						}
					
					
					}
					
				}
			});

	    }
/**
 * 产生仓库编号
 * @return
 */
	public String getWarehouseID() {
		// Returned unchanged when the table has no rows.
		String warehouseid = "100";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		// Only the row sorting first by WarehouseID descending is read. Its id plus one becomes
		// the new id, so a highest id of 105 yields 106.
		String sql = "select * from warehouse order by WarehouseID desc limit 1  ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					warehouseid = c.getString(c.getColumnIndex("WarehouseID"));
					} while (c.moveToNext());
				int iwarehouseid=Integer.valueOf(warehouseid)+1;
				warehouseid=String.valueOf(iwarehouseid);
				}
			} catch (Exception e) {
					e.printStackTrace();
			} finally {	
				if (c != null) {
		              c.close();
		            }
				if (db != null) {
	                db.close();
	            }
			}
		return warehouseid;
  }
	
	//在执行仓库新增后，把数据发到远程。
	protected void SynchorOperation(){
	    //获取设备编号
	    String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    //从SharedPreferences获取用户登录信息
	    SharedPreferences sharedPreferences=getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);  
	    // Missing keys come back as empty strings, and those are passed to the sync call as they
	    // are.
	    String usernameContent=sharedPreferences.getString("username", "");
	    String passwordContent=sharedPreferences.getString("password", "");
	    String organidContent=sharedPreferences.getString("organid", "");
	    
	    String http_url=getString(R.string.httpUrl);//获取远程访问地址
		try{
		    // Any exception from the remote sync is printed and dropped, so the screen never
		    // learns whether syncing worked.
		    HttpDataService testClient = new HttpDataService(http_url);
		    testClient.dealdata(machno,usernameContent,passwordContent,organidContent);//做数据同步
		}
		catch(Exception e){
			e.printStackTrace();
			
		}
	} 	
	    
	    /**
		 * 判断是否联网
		 * @return
		 */
		public boolean isNetworkConnected(Context context) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			// Returns true only when there is an active network and it reports itself available.
			// With no active network the result is false.
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
			return false;
		}   
	    
}
