/*
 * Edits or retires one existing product row in souz.db, reusing the add form's layout. onCreate
 * reads the ProductID extra, and getProduct fills the form from the table, locks the code field
 * and shows the delete button. Save runs an update keyed by that ID. Delete, after a confirm
 * dialog, marks the row unused instead of removing it. Both write paths refresh SynchroNO, start a
 * background upload through SynchorOperation when a network is available, and return to
 * ProductList, while the category picker's reply comes back through onActivityResult.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectProductStruct;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class ProductEdit extends Activity {

	Button goback;
	Button add_save;
	/**
	 * Folder of souz.db; getProduct, the save handler and delProduct each open the database from
	 * here and close it themselves.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Holds the latest delete confirmation; each delete click builds and shows a new dialog.
	 */
	private Dialog noticeDialog;
	/**
	 * The same preferences file name the add screen uses; SynchorOperation reads the stored login
	 * from it.
	 */
	private	static final	String	FILE_NAME = "iSaleUserNamePwd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The add layout is reused here; getProduct turns it into an edit form by disabling the
		// code field and showing delproduct.
		setContentView(R.layout.product_add); 
		
		Bundle bundle = getIntent().getExtras(); 
		// Final so the save and delete listeners can capture it; it keys the query, the update and
		// the soft delete in this screen.
		final String  ProductID =bundle.getString("ProductID");   
		
		// Runs after setContentView, so findViewById can find the form fields it fills.
		getProduct(ProductID);
		
		goback=(Button) findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				Intent it = new Intent();
				it.setClass(ProductEdit.this, ProductList.class);
				startActivity(it);
				ProductEdit.this.finish();
			}
		});
		
		RelativeLayout select_ps=(RelativeLayout) findViewById(R.id.select_ps);
		select_ps.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
		  	    intent.setClass(ProductEdit.this, SelectProductStruct.class);
		  	    // The reply arrives with result code 25 and sets psid and psname in
		  	    // onActivityResult.
		  	    startActivityForResult(intent, 0);
			}
		});
		
		Button delproduct=(Button) findViewById(R.id.delproduct);
		delproduct.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ProductEdit.this);
				builder.setTitle("删除商品资料").setMessage("你确定要删除此商品吗？");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before delProduct, which on success starts
						// ProductList and finishes this activity.
						dialog.dismiss();
						delProduct(ProductID);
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
		
		// Looked up again after getProduct has filled them; the save listener reads their text at
		// click time.
		final EditText productid=(EditText) findViewById(R.id.productid);
		final EditText productname=(EditText) findViewById(R.id.productname);
		final TextView psid=(TextView) findViewById(R.id.psid);
		final TextView psname=(TextView) findViewById(R.id.psname);
		final EditText unitname=(EditText) findViewById(R.id.unitname);
		final EditText saleprice=(EditText) findViewById(R.id.saleprice);
		final EditText batchprice=(EditText) findViewById(R.id.batchprice);
		final EditText memo=(EditText) findViewById(R.id.memo);
		
		
		add_save=(Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Unlike the add screen, the category is not checked here. productid is disabled,
				// so its text is the code loaded by getProduct, or empty if no row matched.
				if(productid.getText().toString().equals("") || productid.getText().toString()== null){
					Toast.makeText(ProductEdit.this, "商品编码不能为空！", Toast.LENGTH_LONG).show();
				}else if(productname.getText().toString().equals("") || productname.getText().toString() == null){
					Toast.makeText(ProductEdit.this, "商品名称不能为空！", Toast.LENGTH_LONG).show();
				}else if(unitname.getText().toString().equals("") || unitname.getText().toString()== null){
					Toast.makeText(ProductEdit.this, "单位不能为空！", Toast.LENGTH_LONG).show();
				}else if(saleprice.getText().toString().equals("") || saleprice.getText().toString()== null){
					Toast.makeText(ProductEdit.this, "会员价不能为空！", Toast.LENGTH_LONG).show();
				}else if(batchprice.getText().toString().equals("") || batchprice.getText().toString()== null){
					Toast.makeText(ProductEdit.this, "标准价不能为空！", Toast.LENGTH_LONG).show();
				}else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
					try{
						// 15 placeholders, with ProductID last for the WHERE clause. MakeID,
						// MakeName and MakeDate are not in the SET list, so they keep the values
						// written at insert; KeysContent is built from the name as ProductAdd builds
						// it. UseFlag is written as "1" again on every save.
						String sql = "update product set ProductName=?,PYCode=?,PSID=?,PSName=?,Wise=?,UnitName=?,PImgUrl=?,SalePrice=?,BatchPrice=?,Memo=?,UseFlag=?,KeysContent=?,OrganID=?,SynchroNO=? where ProductID=? ";
						String[] parms = { productname.getText().toString() ,PYCode.getSampCode(productname.getText().toString()),
								psid.getText().toString(),psname.getText().toString(),"0" ,unitname.getText().toString(),"",
								saleprice.getText().toString(),batchprice.getText().toString(),memo.getText().toString(),"1", 
								PYCode.getSampCode(productname.getText().toString())+productname.getText().toString(),
								Declare.organid,DateUtil.getCurrentShortDateTimeString(),ProductID};
						
						// An update whose ProductID matches no row changes nothing and raises no
						// error, so the success toast still shows.
						db.execSQL(sql, parms);
	    				Toast.makeText(ProductEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
	    				
	    				//开一个线程进行提交服务器操作
	    				if(isNetworkConnected(getApplicationContext())){
	    					// The upload runs off the UI thread and is not awaited; the database
	    					// is closed in finally either way.
	    					Thread t = new  Thread(){ 
	    						public void run() { 
	    						  SynchorOperation();
	    						} 
	    					};
	    					t.start();
	    				}
	    				Intent it = new Intent();
						it.setClass(ProductEdit.this, ProductList.class);
						startActivity(it);
						ProductEdit.this.finish();
					}catch(Exception e){
						// On failure only the stack trace is printed; there is no toast and the
						// form stays open.
						e.printStackTrace();
					}finally{
						if(db!=null){
							db.close();
						}
					}
				}
			}
		});	
	}
	
	/**
	 * Soft delete: the row stays in the table with UseFlag set to 0 and SynchroNO set to the
	 * current short date-time, the same stamp that save writes.
	 */
	public void delProduct(String cid){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
		try{ 
			String sql="update product set UseFlag=0,SynchroNO=? where ProductID=?";  
			String[] parms = {DateUtil.getCurrentShortDateTimeString(),cid};
			db.execSQL(sql, parms);
			Toast.makeText(ProductEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			
			//开一个线程进行提交服务器操作
			if(isNetworkConnected(getApplicationContext())){
				Thread t = new  Thread(){ 
					public void run() { 
					  SynchorOperation();
					} 
				};
				t.start();
			}
			Intent it = new Intent();
			it.setClass(ProductEdit.this, ProductList.class);
			startActivity(it);
			ProductEdit.this.finish();
		}catch(Exception e){
			// Failure prints the trace only; no toast is shown and the screen stays open.
			e.printStackTrace();
		}finally{
			if(db!=null){
				db.close();
			}
		} 
	}
	
	/**
	 * Fills the form from the row with this ProductID; if none matches, the fields keep the
	 * layout's contents and delproduct is not made visible here.
	 */
	public void getProduct(String id){
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
		String sql = "select * from product where ProductID=? ";
		String[] parms = { id };
		Cursor c = null;
		
		try{  
			c = db.rawQuery(sql, parms);
			if(c.moveToFirst()){
			       // Each pass overwrites the same views, so if several rows match, the last row's
			       // values remain.
			       do{
			    	    final EditText productid=(EditText) findViewById(R.id.productid);
			    		productid.setText(c.getString(c.getColumnIndex("ProductID"))); 
			    		// Disabled because this code is the key that the update and the soft
			    		// delete match on.
			    		productid.setEnabled(false);
			    		
			    		final EditText productname=(EditText) findViewById(R.id.productname);
			    		productname.setText(c.getString(c.getColumnIndex("ProductName")));
			    		
			    		final TextView psid=(TextView) findViewById(R.id.psid);
			    		psid.setText(c.getString(c.getColumnIndex("PSID")));
			    		
			    		final TextView psname=(TextView) findViewById(R.id.psname);
			    		psname.setText(c.getString(c.getColumnIndex("PSName"))); 
			    		
			    		final EditText unitname=(EditText) findViewById(R.id.unitname);
			    		unitname.setText(c.getString(c.getColumnIndex("UnitName"))); 
			    		
			    		final EditText saleprice=(EditText) findViewById(R.id.saleprice);
			    		saleprice.setText(c.getString(c.getColumnIndex("SalePrice"))); 
			    		
			    		final EditText batchprice=(EditText) findViewById(R.id.batchprice);
			    		batchprice.setText(c.getString(c.getColumnIndex("BatchPrice"))); 
			    		
			    		final EditText memo=(EditText) findViewById(R.id.memo);
			    		memo.setText(c.getString(c.getColumnIndex("Memo"))); 
			    		
			    		Button delproduct=(Button) findViewById(R.id.delproduct);
			    		delproduct.setVisibility(View.VISIBLE);
			       }while(c.moveToNext()); 	
			 } 			
		} catch(Exception e){
			 e.printStackTrace();
		} finally{
			  // The cursor is closed before the database it was read from.
			  if(c != null) c.close();
			  if(db!=null) db.close();
		} 
		
	}
	
    /**
     * The same upload as on the add screen: ANDROID_ID plus the stored username, password and
     * organid, with empty strings for missing keys, passed to HttpDataService at the httpUrl
     * resource; errors are only printed.
     */
    protected void SynchorOperation() {
		String machno=  Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, 0);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
        String organidContent = sharedPreferences.getString("organid", "");
        String http_url = getString(R.string.httpUrl); 
		try{
	    HttpDataService testClient = new HttpDataService(http_url);
	    testClient.dealdata(machno, usernameContent,passwordContent,organidContent);
		}catch(Exception e){
			e.printStackTrace();
		}
		
    }


    /**
     * True only when an active network exists and reports itself available; checked before each
     * upload thread is started.
     */
    public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		
		//getActiveNetworkInfo方法 是 通过CONNECTIVITY_SERVICE (正在使用的网络连接) 获取的ConnectivityManager--> NetworkInfo 
		//mNetworkInfo不为空的话 再是使用 isAvailable方法进行 网络 访问测试
		if (mNetworkInfo != null){
			return mNetworkInfo.isAvailable();
		}

		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
	  // Only result code 25, the category picker's reply, is handled; the request code is not
	  // checked and other results go straight to the base class.
	  if(25==resultCode){
			Bundle bundle = data.getExtras();
			String structcode=bundle.getString("StructCode");
			String sortname=bundle.getString("SortName");

			TextView psid=(TextView) findViewById(R.id.psid);
			psid.setText(structcode);
			TextView psname=(TextView) findViewById(R.id.psname);
			psname.setText(sortname); 
		}
		super.onActivityResult(requestCode, resultCode, data); 
		
	}
	
}
