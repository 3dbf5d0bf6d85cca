/*
 * Edits or deletes one department row in the local souz.db SQLite database, reusing the
 * add-department layout with its delete button made visible. onCreate reads the row ID from the
 * launching intent, fills the form through getDept, and wires the save and delete buttons; saving
 * rewrites the name and SynchroNO, while deleting asks for confirmation and then calls delDept.
 * After either write succeeds, if isNetworkConnected reports a usable network, SynchorOperation
 * runs on a new background thread while the activity closes. Each method opens and closes its own
 * database handle, so no connection is shared between them.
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

public class DeptEdit extends Activity {

	/**
	 * Folder holding souz.db; every query here appends "/souz.db" and opens it with
	 * openOrCreateDatabase, which creates the database if it does not exist yet.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Name of the private SharedPreferences file from which SynchorOperation reads the stored
	 * username, password and organid.
	 */
	private static final String FILE_NAME="iSaleUserNamePwd";
	Button goback,add_save;
	private Dialog noticeDialog;
	 
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        
		setContentView(R.layout.dept_add);
		
		TextView depttitle = (TextView) findViewById(R.id.depttitle);
		depttitle.setText("编辑部门");
		
		Button deldept = (Button) findViewById(R.id.deldept);
		deldept.setVisibility(View.VISIBLE);
		
		// The launching intent must carry an extras bundle with the key "ID", or getExtras()
		// returns null and this line throws. The same final ID is captured by the save and delete
		// handlers below.
		final String ID = this.getIntent().getExtras().getString("ID");
		getDept(ID);  
		
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
		    public void onClick(View arg0) {
		         finish();
		    }
		});
		
		
		final EditText id = (EditText) findViewById(R.id.id);
		final EditText deptname = (EditText) findViewById(R.id.deptname);		
		 
		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only an empty name is rejected; text made only of spaces passes through to the
				// update.
				if(deptname.getText().toString().equals("") || deptname.getText().toString() == null)
				{
					Toast.makeText(DeptEdit.this, "部门名称不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				
				try{
					// SynchroNO gets the current short date-time string, so each edit gives the
					// row a new sync stamp.
					String sql = "update dept set DeptName=?,SynchroNO=? where ID=?";	
					String[] parms = new String[]{deptname.getText().toString(),DateUtil.getCurrentShortDateTimeString(),ID};
					db.execSQL(sql,parms); 
					Toast.makeText(DeptEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					
					// The sync starts only when a network is available, and the activity finishes
					// right after starting it without waiting. The thread never touches this db
					// handle, so closing it in finally does not affect the sync.
					if(isNetworkConnected(getApplicationContext())){
						Thread t = new Thread(){
							public void run(){
								SynchorOperation();
							}
						};
						t.start();	
					}	
					
					finish();
					
				} catch (Exception e) {
				    e.printStackTrace();
				} finally {
					if (db != null)
						db.close();
				}
			}
		});
		
		// Deletion needs confirmation: only the positive button calls delDept, and the negative
		// one just dismisses the dialog.
		deldept.setOnClickListener(new Button.OnClickListener(){
		    public void onClick(View arg0) {
		    	 AlertDialog.Builder builder = new AlertDialog.Builder(DeptEdit.this);
		         builder.setTitle("删除部门");
		         builder.setMessage("你确定要删除此部门吗？");
		         builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		             
		             @Override
		             public void onClick(DialogInterface dialog, int which) {
		                 dialog.dismiss();		                 
		                 delDept(ID);
	   
		             }
		         });		         
		         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		             
		             @Override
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
	 * Deletes the row with the given ID, then starts a new DeptList and finishes, because DeptList
	 * finished itself when it opened this editor. If execSQL throws, the toast, the sync and the
	 * navigation are all skipped and the editor stays open.
	 */
	public void delDept(String ID)
	{	
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		try{
			String sql = "delete from dept where ID=?";	
			String[] parms = new String[]{ID};
			db.execSQL(sql,parms); 
			Toast.makeText(DeptEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			
			if(isNetworkConnected(getApplicationContext())){
				Thread t = new Thread(){
					public void run(){
						SynchorOperation();
					}
				};
				t.start();	
			}	
			
			Intent it = new Intent();						
			it.setClass(DeptEdit.this,DeptList.class);
			startActivity(it);
			
			finish();
			
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		
	}
	
	
	/**
	 * Loads the row for ID into the id and deptname fields. If several rows came back, each pass
	 * overwrites the fields so the last row wins; with no row the fields keep their layout
	 * defaults.
	 */
	public void getDept(String ID)
	{  
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from dept where ID=? ";
		String[] parms = new String[]{ID};
		Cursor c = null;
		try {  
			c = db.rawQuery(sql,parms);			
			if (c.moveToFirst()) {
				do {		 
					EditText id = (EditText) findViewById(R.id.id);
					id.setText(c.getString(c.getColumnIndex("ID")));
					EditText deptname = (EditText) findViewById(R.id.deptname);  
					deptname.setText(c.getString(c.getColumnIndex("DeptName"))); 
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}   

	/**
	 * Runs on the worker thread started after a write. It gathers the device's ANDROID_ID, the
	 * saved username, password and organid (each an empty string if absent), and the server URL
	 * from the httpUrl string resource, then hands them to HttpDataService.dealdata; any exception
	 * is only printed.
	 */
	protected void SynchorOperation() {
	        
		String machno = Settings.Secure.getString(this.getBaseContext()
	        		.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);	
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");		
		String organidContent = sharedPreferences.getString("organid", "");			
		
		String http_url = getString(R.string.httpUrl);
		
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when there is an active network that reports itself available; with no active
	 * network getActiveNetworkInfo returns null and this returns false.
	 */
	public boolean isNetworkConnected(Context context) {  
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
        if (mNetworkInfo != null) {  
            return mNetworkInfo.isAvailable();              
        }  
        return false;  
    }  
}
