/*
 * Collects a new product's fields on a form, lets the user fill the code by scanning and the
 * category by picking it from another screen, then inserts one row into the local product table of
 * souz.db. The save checks run in order and stop at the first empty required field with a toast.
 * After a successful insert, if a network is available, a background thread calls SynchorOperation
 * to push data through HttpDataService, while the screen goes back to ProductList at once. Replies
 * from the scanner and the picker come back through onActivityResult, which chooses by result code
 * only.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectProductStruct;
import com.melmera.form.Declare;
import com.melmera.scan.MipcaActivityCapture;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class ProductAdd  extends Activity {

	Button goback;
	Button add_save;
	/**
	 * Folder holding souz.db; every database open in this class appends "/souz.db" to it.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	
	/**
	 * Name of the preferences file that SynchorOperation reads for the stored username, password
	 * and organid.
	 */
	private	static final	String	FILE_NAME = "iSaleUserNamePwd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_add); 
		
		goback=(Button) findViewById(R.id.goback);
		// Back opens ProductList and finishes this screen, so it does not stay under the list.
		goback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				Intent it = new Intent();
				it.setClass(ProductAdd.this, ProductList.class);
				startActivity(it);
				ProductAdd.this.finish();
			}
		});
		
		ImageView scanbarcode=(ImageView) findViewById(R.id.scanbarcode);
		scanbarcode.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
		  	    intent.setClass(ProductAdd.this, MipcaActivityCapture.class);
		  	    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);  // 清除掉以上所有activity 
		  	    // Request code 1 is not checked on return; onActivityResult takes the scanned code
		  	    // from the "result" extra of a RESULT_OK reply.
		  	    startActivityForResult(intent, 1);
			}
		});
		
		RelativeLayout select_ps=(RelativeLayout) findViewById(R.id.select_ps);
		select_ps.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				Intent intent = new Intent();
		  	    intent.setClass(ProductAdd.this, SelectProductStruct.class);
		  	    
		  	    // The picker's reply, with result code 25, fills psid and psname in
		  	    // onActivityResult.
		  	    startActivityForResult(intent, 0);
			}
		});
		
		// Declared final so the save listener below can read the current text of each field when
		// it is clicked.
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
				// Only the first empty field is reported; memo and psname are not checked, so they
				// can be saved empty.
				if(productid.getText().toString().equals("") || productid.getText().toString()== null){
					Toast.makeText(ProductAdd.this, "商品编码不能为空！", Toast.LENGTH_LONG).show();
				}else if(productname.getText().toString().equals("") || productname.getText().toString() == null){
					Toast.makeText(ProductAdd.this, "商品名称不能为空！", Toast.LENGTH_LONG).show();
				}else if(psid.getText().toString().equals("") || psid.getText().toString()== null){
					Toast.makeText(ProductAdd.this, "商品类别不能为空！", Toast.LENGTH_LONG).show();
				}else if(unitname.getText().toString().equals("") || unitname.getText().toString()== null){
					Toast.makeText(ProductAdd.this, "单位不能为空！", Toast.LENGTH_LONG).show();
				}else if(saleprice.getText().toString().equals("") || saleprice.getText().toString()== null){
					Toast.makeText(ProductAdd.this, "会员价不能为空！", Toast.LENGTH_LONG).show();
				}else if(batchprice.getText().toString().equals("") || batchprice.getText().toString()== null){
					Toast.makeText(ProductAdd.this, "标准价不能为空！", Toast.LENGTH_LONG).show();
				}else{
					// Opened on each save and closed in finally, whether the insert succeeds or
					// fails.
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
					try{
						// Eighteen columns match eighteen placeholders by position in parms. Wise
						// is "0", PimgUrl is empty, UseFlag is "1", and the maker fields come from
						// Declare. KeysContent is the PYCode result for the name followed by the
						// name itself. SynchroNO takes the short date-time string, while MakeDate
						// takes the full one.
						String sql = "insert into product(ProductID,ProductName,PYCode,PSID,PSName,Wise,UnitName,PimgUrl,SalePrice,BatchPrice,Memo,UseFlag,MakeID,MakeName,MakeDate,KeysContent,OrganID,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						String[] parms = { productid.getText().toString(),productname.getText().toString() ,PYCode.getSampCode(productname.getText().toString()),
								psid.getText().toString(),psname.getText().toString(),"0" ,unitname.getText().toString(),"",
								saleprice.getText().toString(),batchprice.getText().toString(),memo.getText().toString(),"1",
								Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),PYCode.getSampCode(productname.getText().toString())+productname.getText().toString(),
								Declare.organid,DateUtil.getCurrentShortDateTimeString()};
						
						db.execSQL(sql, parms);
	    				Toast.makeText(ProductAdd.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
	    				
	    				//开一个线程进行提交服务器操作
	    				if(isNetworkConnected(getApplicationContext())){
	    					// The thread only runs the upload and never touches db, so the close
	    					// in finally and the finish below go ahead without waiting for it.
	    					Thread t = new  Thread(){ 
	    						public void run() { 
	    						  SynchorOperation();
	    						} 
	    					};
	    					t.start();
	    				}
	    				
	    				Intent it = new Intent();
						it.setClass(ProductAdd.this, ProductList.class);
						startActivity(it);
						ProductAdd.this.finish();
						 
					}catch(Exception e){
						// Any exception from the insert, not only a duplicate ProductID, shows
						// this message, and the form stays open for another try.
						Toast.makeText(ProductAdd.this, "新增失败，该条码已存在。", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}finally{
						if(db!=null){
							db.close();
						} 
					} 	
				}//end if
			}
		});	
	}
	
    protected void SynchorOperation() {
		// The device's ANDROID_ID is sent with the stored username, password and organid; a key
		// missing from the preferences yields an empty string.
		String machno=  Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, 0);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
        String organidContent = sharedPreferences.getString("organid", "");
        String http_url = getString(R.string.httpUrl); 
		// Errors from the HTTP call are only printed; this runs off the UI thread, so the user
		// sees nothing.
		try{
	    HttpDataService testClient = new HttpDataService(http_url);
	    testClient.dealdata(machno, usernameContent,passwordContent,organidContent);
		}catch(Exception e){
			e.printStackTrace();
		}
		
    }


    /**
     * Called before each upload thread is started; it checks only the active network, not whether
     * the server at httpUrl responds.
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
	  // Results are dispatched by result code and the request code is ignored; 25 carries
	  // StructCode and SortName from the category picker into psid and psname.
	  if(25==resultCode){
			Bundle bundle = data.getExtras();
			String structcode=bundle.getString("StructCode");
			String sortname=bundle.getString("SortName");

			TextView psid=(TextView) findViewById(R.id.psid);
			psid.setText(structcode);
			TextView psname=(TextView) findViewById(R.id.psname);
			psname.setText(sortname);
		}
	  
	    switch (resultCode) {  

		/**
		 * 获取返回的值
		 */
		case RESULT_OK:  

			// RESULT_OK comes from the scanner; its "result" extra replaces any product code
			// already typed.
			Bundle bundle = data.getExtras(); 
			EditText productid=(EditText) findViewById(R.id.productid);
			productid.setText(bundle.getString("result"));
			break; 
		
		}

		// Passed on after handling, so the base Activity still sees every result.
		super.onActivityResult(requestCode, resultCode, data); 
		
	}
	
}
