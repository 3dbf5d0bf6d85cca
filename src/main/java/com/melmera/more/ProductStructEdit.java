/*
 * Edits or deletes the product category whose StructCode arrives in the launching intent's extras.
 * It reuses the add-category layout, changes its title and shows the delete button.
 * getProductStruct fills the code and name fields from the database. Saving updates the name and
 * SynchroNO for that code. Deleting asks for confirmation, removes the row, then reopens
 * ProductStructList. Both changes start a background sync through SynchorOperation when a network
 * is available and then close this screen.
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

public class ProductStructEdit extends Activity {
	private static final String FILE_NAME = "iSaleUserNamePwd";
	Button goback;
	Button add_save;
	String dir="/data/data/com.melmera.souz/databases"; 
	
	private Dialog noticeDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Same layout as ProductStructAdd. The title text and the delete button's visibility are
		// adjusted just below.
		setContentView(R.layout.product_struct_add);
		
		TextView productstructtitle = (TextView)findViewById(R.id.productstructtitle);
		productstructtitle.setText("编辑商品类别");
		
		Button delproductstruct = (Button)findViewById(R.id.delproductstruct);
		delproductstruct.setVisibility(View.VISIBLE);
		
		
		//读取上一个activity传递的类别编码
        Bundle bl = getIntent().getExtras();  
        // The launching intent must carry extras with StructCode, or getExtras returns null here
        // and the call fails. The final local is captured by the save and delete handlers.
        final String StructCode = bl.getString("StructCode"); 
        // Called after setContentView because it writes into the layout's EditText fields.
        this.getProductStruct(StructCode);
		
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
       
		});
		EditText stuctcode = (EditText)findViewById(R.id.structcode);
		final EditText sortname = (EditText)findViewById(R.id.sortname);
		add_save = (Button)findViewById(R.id.add_save);
		add_save.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and returns without touching the database.
				if(sortname.getText().toString()==null || sortname.getText().toString().equals("")){
					Toast.makeText(ProductStructEdit.this, "类别名称不能为空！", Toast.LENGTH_LONG).show();
					return ;
				}
				
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);  

			    try {   
			    	String sql = "update product_struct set SortName=?,SynchroNO=? where StructCode=?";   
			    	// Order matches the placeholders: new name, new sync timestamp, then the
			    	// StructCode from the intent as the key.
			    	String[]parms ={sortname.getText().toString(),DateUtil.getCurrentShortDateTimeString(),StructCode};   
			    	db.execSQL(sql,parms);   
			    	Toast.makeText(ProductStructEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			    	// Sync is started on a separate thread only when a network is available, and
			    	// the screen closes right after starting it.
			    	if(isNetworkConnected(getApplicationContext())){
			    		Thread t = new Thread(){    
		            		public void run(){    
		            			SynchorOperation();
		            		}   
		            	};    
		            	t.start(); 
			    	}
			    	
			    	finish();
			     } catch (Exception e1) {   
			    	e1.printStackTrace();
			    } finally{  
			    	if(db!=null) db.close();
			    } 
				
			}
       
		});
		
		delproductstruct.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ProductStructEdit.this);
				builder.setTitle("删除商品类别");
				builder.setMessage("你确定要删除此类别吗？");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Runs only on the confirm button. Cancel just dismisses the
								// dialog.
								delProductStruct(StructCode);
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				noticeDialog = builder.create();
				noticeDialog.show();
			}
       
		});
		
	}
	
	/**
	 * Deletes the category with the given code, starts a sync when online, then opens
	 * ProductStructList and closes this screen. If the delete throws, the trace is printed and the
	 * screen stays open.
	 */
	public void delProductStruct(String StructCode){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 

	    try {   
	    	String sql = "delete from product_struct where StructCode=?";   
	    	String[]parms ={StructCode};
	    	db.execSQL(sql,parms);   
	    	Toast.makeText(ProductStructEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
	    	if(isNetworkConnected(getApplicationContext())){
	    		Thread t = new Thread(){    
            		public void run(){    
            			SynchorOperation();
            		}   
            	};    
            	t.start(); 
	    	}
	    	
	    	// Starts a new list screen, so the list shown after deletion is opened afresh and not
	    	// the one left behind earlier.
	    	Intent it = new Intent();
			it.setClass(ProductStructEdit.this, ProductStructList.class);
			startActivity(it);
	    	
	    	finish();
	     } catch (Exception e1) {   
	    	e1.printStackTrace();
	    } finally{  
	    	if(db!=null) db.close();
	    } 
	}
	
	/**
	 * Fills the code and name fields from the product_struct row with this StructCode. If no row
	 * matches, the fields keep their layout defaults.
	 */
	public void getProductStruct(String StructCode){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from product_struct where StructCode=? ";   
    	String[]parms ={StructCode};   
	 	Cursor c = null;  
		try {
			c = (Cursor)db.rawQuery(sql,parms);  
	        // StructCode is the lookup key, so the loop is expected to see one row. With several
	        // rows, the last one's values are the ones left in the fields.
	        if(c.moveToFirst())  {  
	        	do{
	        		EditText structcode = (EditText)findViewById(R.id.structcode);
					structcode.setText(c.getString(c.getColumnIndex("StructCode")));
					EditText sortname = (EditText)findViewById(R.id.sortname);
					sortname.setText(c.getString(c.getColumnIndex("SortName")));
	        	}while(c.moveToNext());
	        }//end if
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null) c.close();
			if(db!=null) db.close();
		}
	}
	
	/**
	 * Same as in ProductStructAdd: it sends the device id, the stored login details and organid to
	 * HttpDataService.dealdata at the httpUrl resource. Any exception is printed.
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
	 * True only when an active network exists and reports itself available.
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
