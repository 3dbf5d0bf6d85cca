/*
 * Edits or deletes one warehouse row in the local SQLite warehouse table, reusing the
 * warehouse_add layout with a changed title and a visible delete button. onCreate reads
 * WarehouseID from the launching intent's extras and fills the form through getWarehouse. Save
 * updates the row keyed on that id. Delete asks for confirmation in a dialog, then calls
 * delWarehouse. After a successful update or delete, when a network is available, SynchorOperation
 * pushes data to the remote service on a background thread. Save then closes the screen, while
 * delete opens WarehouseList.
 */
package com.melmera.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

/*
仓库编辑
*/

public class WarehouseEdit extends Activity {
	Button add_save;
	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";
	private static final String FILE_NAME="iSaleUserNamePwd";
	/**
	 * Rebuilt on every delete tap, so the field always refers to the dialog shown most recently.
	 */
	private Dialog noticeDialog;//删除对话框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warehouse_add);
		
		TextView warehousetitle=(TextView)this.findViewById(R.id.warehousetitle);
		warehousetitle.setText("编辑仓库");
		
		Button delwarehouse=(Button)this.findViewById(R.id.delwarehouse);
		// The shared layout shows this button only on the edit screen.
		delwarehouse.setVisibility(View.VISIBLE);//显示删除按钮
		
		//页面跳转获得的bundle对象
		Bundle bundle = this.getIntent().getExtras();
		// The screen must be started with extras. Without them, getExtras returns null and this
		// call throws before the form is filled.
		String WarehouseID = bundle.getString("WarehouseID");
		//查询该仓库信息
		getWarehouse(WarehouseID);
		
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
				
			}
		});
		//定义有关的控件
		final EditText warehouseid=(EditText)this.findViewById(R.id.warehouseid);
		final EditText warehousename=(EditText)this.findViewById(R.id.warehousename);
        final EditText warehousetel=(EditText)this.findViewById(R.id.warehousetel);
        final EditText warehouseaddr=(EditText)this.findViewById(R.id.warehouseaddr);
        
		add_save=(Button)this.findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name only shows a message. No update runs.
				if((warehousename.getText().toString().equals("")) || warehousename.getText().toString()==null ){
					Toast.makeText(WarehouseEdit.this, "类别名称不能为空！", Toast.LENGTH_LONG).show();
				}else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
					try {
						String sql = "update warehouse set WarehouseName=?,WarehouseTel=?,WarehouseAddr=?,SynchroNO=? where WarehouseID=?";
					    //更新仓库
						String[] parms = {warehousename.getText().toString(),warehousetel.getText().toString(),warehouseaddr.getText().toString(),DateUtil.getCurrentShortDateTimeString(),WarehouseID};
					    db.execSQL(sql, parms);
					    Toast.makeText(WarehouseEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					                    	
					   //同步板块(判断是否联网，如果联网就调用同步)
				        if(isNetworkConnected(getApplicationContext())){//判断是否联网
				        	// The sync runs off the main thread because it does network I/O, and
				        	// finish below does not wait for it.
				        	Thread t = new Thread() {  
				                    public void run() {  
				                        SynchorOperation();
				                    };  
				                };  
				              t.start();			        	        	
				         }
 
				         // Reached only if the update did not throw. Otherwise the form stays
				         // open.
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
		//删除仓库
		  delwarehouse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				     AlertDialog.Builder builder = new AlertDialog.Builder(WarehouseEdit.this);
					    builder.setTitle("删除仓库");
					    builder.setMessage("你确定要删除此仓库吗？");
					    		
					    // Confirming closes the dialog before deleting. Cancelling only closes it.
					    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface dialog, int which) {
					    		dialog.dismiss();
					    		delWarehouse(WarehouseID);
					    	}
					    	});
					    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    		public void onClick(DialogInterface dialog, int which) {
							     dialog.dismiss();
							     
							     }
							  });
					    	noticeDialog = builder.create();
					    	
					    	noticeDialog.show();
			}
		});
	    }
/**
 * 删除仓库
 */

public void delWarehouse(String WarehouseID){
	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	try {
		//删除仓库
	    String sql = "delete from warehouse where WarehouseID=?";
	    String[] parms = {WarehouseID};
	    // If no row has this id, nothing is removed, but the message, sync and navigation still
	    // happen.
	    db.execSQL(sql, parms);
	    Toast.makeText(this, "操作完成！请继续", Toast.LENGTH_LONG).show();
	                    	
	    //同步
        if(isNetworkConnected(getApplicationContext())){//判断是否联网
        	Thread t = new Thread() {  
                    public void run() {  
                        SynchorOperation();
                    };  
                };  
              t.start();			        	        	
         }
        
        // The warehouse list is opened and this screen is closed, so the user does not return to
        // an edit form for the removed row.
        Intent it=new Intent();
		it.setClass(this, WarehouseList.class);
		startActivity(it);
		finish();
	    
	    
	} catch (Exception e) {
		e.printStackTrace();                	
		} finally {
					if (db!=null) {
						db.close();
					}
		}
}

/**
 * 查询特定仓库信息
 */

public void getWarehouse(String StructCode) {
SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
String sql ="select * from warehouse where WarehouseID=? ";
// StructCode is bound as the WarehouseID value.
String[] parms = {StructCode};
Cursor c = null;
try {
	c = db.rawQuery(sql, parms);
	// With no matching row, the fields keep whatever the layout gives them. If several rows
	// matched, each pass would overwrite the fields, leaving the last row shown.
	if (c.moveToFirst()) {
		do {
			EditText warehouseid=(EditText)this.findViewById(R.id.warehouseid);
			warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
			EditText warehousename=(EditText)this.findViewById(R.id.warehousename);
			warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
			EditText warehousetel=(EditText)this.findViewById(R.id.warehousetel);
			warehousetel.setText(c.getString(c.getColumnIndex("WarehouseTel")));
			EditText warehouseaddr=(EditText)this.findViewById(R.id.warehouseaddr);
			warehouseaddr.setText(c.getString(c.getColumnIndex("WarehouseAddr")));
			
			} while (c.moveToNext());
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
}
	
	

		//在执行仓库修改或删除后，把数据发到远程。
		protected void SynchorOperation(){
		    //获取设备编号
		    String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		    //从SharedPreferences获取用户登录信息
		    SharedPreferences sharedPreferences=getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);  
		    // Missing keys default to empty strings, which are passed to the sync call as they
		    // are.
		    String usernameContent=sharedPreferences.getString("username", "");
		    String passwordContent=sharedPreferences.getString("password", "");
		    String organidContent=sharedPreferences.getString("organid", "");
		    
		    String http_url=getString(R.string.httpUrl);//获取远程访问地址
			try{
			    // Any exception during the remote sync is printed and dropped, so callers cannot
			    // tell whether it succeeded.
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
				// Returns true only when an active network exists and reports itself available.
				// Otherwise the result is false.
				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
				return false;
			}   
	
}
