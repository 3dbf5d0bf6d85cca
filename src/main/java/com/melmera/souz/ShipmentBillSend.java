/*
 * Shows one shipment bill and lets the user mark it as picked. The user must choose a transport
 * mode through SelectBaseResource and can type or scan a transport number with
 * MipcaActivityCapture. The audit button updates the bill and adjusts warehouse stock in one
 * SQLite transaction, then starts a background sync when a network is active and closes the
 * screen. onActivityResult writes the chosen mode and the scanned number into the views that the
 * audit handler reads.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectBaseResource;
import com.melmera.form.Declare;
import com.melmera.scan.MipcaActivityCapture;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

/**
 * 发货单
 */
public class ShipmentBillSend extends Activity {
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback;
	Button audit;
	/**
	 * The bill ID from the intent, used by every query here, including all three audit statements.
	 */
	private String SBID="";
	private static final String FILE_NAME = "iSaleUserNamePwd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipment_bill_send);
		SBID = this.getIntent().getStringExtra("SBID");
		// Fills the warehouse ID and name views that the audit handler later reads for the stock
		// updates.
		getShipmentBillDetail(SBID);
		goback = (Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});


		RelativeLayout select_transportmode = (RelativeLayout) this
				.findViewById(R.id.select_transportmode);
		select_transportmode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname = "TransportMode";
				intent.putExtra("tagname", tagname);
				intent.setClass(ShipmentBillSend.this, SelectBaseResource.class);
				// Request code 0; onActivityResult recognises the answer by result code 20.
				startActivityForResult(intent, 0);
			}
		});
		ImageView scanbarcode = (ImageView) this
				.findViewById(R.id.scanbarcode);
		scanbarcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ShipmentBillSend.this,MipcaActivityCapture.class); 
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
				// The scanner's answer is recognised in onActivityResult by RESULT_OK.
				startActivityForResult(intent,1);
			}
		});
		final TextView transportmode = (TextView) this
		.findViewById(R.id.transportmode);
		final TextView transportmodename = (TextView) this
		.findViewById(R.id.transportmodename);
		final EditText transportnum = (EditText) this
		.findViewById(R.id.transportnum);
		final TextView warehouseid = (TextView) this
		.findViewById(R.id.warehouseid);
		final TextView warehousename = (TextView) this
		.findViewById(R.id.warehousename);  
		audit = (Button)findViewById(R.id.audit);
		audit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A transport mode counts as missing when the view is empty or holds "0".
				if(transportmode.getText().toString().equals("")||(transportmode.getText().toString()==null)||transportmode.getText().toString().equals("0")){
					Toast.makeText(ShipmentBillSend.this, "发货方式不能为空！", Toast.LENGTH_LONG).show();
				}else{
				    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/souz.db", null);
					try{
					// Stamps the auditor from Declare, the current date-time, the transport
					// fields, and SynchroNO from the short date-time string.
					String sql = "update shipment_bill set IsAudit=1,IsAuditName='已拣货',AuditID=?,AuditName=?,AuditDate=?,TransportMode=?,TransportModeName=?,TransportNum=?,SynchroNO=? where ID=? ";		
					Object[] parms = {String.valueOf(Declare.userid),String.valueOf(Declare.realname),DateUtil.getCurrentDateTime(),transportmode.getText().toString(),transportmodename.getText().toString(),transportnum.getText().toString(),DateUtil.getCurrentShortDateTimeString(),SBID};
					db.beginTransaction();
					db.execSQL(sql,parms);
					
					// Adds a zero-stock row for each detail product that the bill's warehouse does
					// not hold yet. Without this row the next statement would leave those products
					// untouched.
					String sql1="insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) select sbd.ProductID,sbd.ProductName,sbd.UnitName,?,?,0,0,0,? from shipment_bill_detail sbd where sbd.SBID=? and not exists(select ps.id from product_stockpile ps where ps.ProductID=sbd.ProductID and ps.WarehouseID=?)";
					Object[] parms1 = {warehouseid.getText().toString(),warehousename.getText().toString(),String.valueOf(Declare.organid),SBID,warehouseid.getText().toString()};
					db.execSQL(sql1,parms1);
					
					// Subtracts each detail quantity from the matching row in the warehouse. For
					// example, a product with no row and quantity 5 gets a row at 0 from the
					// insert and ends at -5, while a row at 12 with quantity 5 ends at 7.
					String sql2="update product_stockpile set stockpile= stockpile-(select quantity from shipment_bill_detail sbd where sbd.SBID=? and sbd.ProductID=product_stockpile.ProductID) where WarehouseID=? and exists(select 1 from shipment_bill_detail sbd  where product_stockpile.ProductID=sbd.ProductID and sbd.SBID=?) ";
					Object[] parms2 = {SBID,warehouseid.getText().toString(),SBID};
					db.execSQL(sql2,parms2);
					// If any statement throws, this line is skipped, and the endTransaction in
					// finally rolls back all three statements.
					db.setTransactionSuccessful();
					db.endTransaction();
					
					Toast.makeText(ShipmentBillSend.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					// Sync runs on its own thread because it does network work, and it starts only
					// when isNetworkConnected returns true.
					if (isNetworkConnected(getApplicationContext())) {
						Thread t = new Thread() {
							public void run() {
								SynchorOperation();
							}
						};
						t.start();    ///开启线程
					}
					// finish is inside the try, so a failed audit keeps the screen open and shows
					// the error toast.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ShipmentBillSend.this, "操作失败！", Toast.LENGTH_LONG).show();
				} finally {
					// Ends the transaction only on the failure path; on success it was already
					// ended above.
					if (db != null && db.inTransaction())
						db.endTransaction();
					if (db != null)
						db.close();
				}
			}
			}
		});

	}

	/**
	 * 得到发货单信息
	 * 
	 * @param id
	 */
	public void getShipmentBillDetail(String id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		String sql = "select * from shipment_bill where ID=? ";
		String[] parms = { id };

		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) {
				do {
					TextView soid = (TextView) this.findViewById(R.id.soid);
					soid.setText(c.getString(c.getColumnIndex("ID")));
					TextView cname = (TextView) this.findViewById(R.id.cname);
					cname.setText(c.getString(c.getColumnIndex("CName")));
					TextView warehouseid = (TextView) this.findViewById(R.id.warehouseid);
					warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
					TextView warehousename = (TextView) this.findViewById(R.id.warehousename);
					warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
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
	 * 进行数据同步操作
	 */
	protected void SynchorOperation() {
		// Runs off the main thread. It gathers the device's ANDROID_ID, the username, password and
		// organ ID saved in shared preferences, and the httpUrl string resource, then passes them
		// to HttpDataService.dealdata. A missing preference becomes an empty string, and failures
		// are only printed.
		String machno = Settings.Secure.getString(getBaseContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");// 组织
		String http_url = this.getString(R.string.httpUrl);
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检查网络是否连接
	 * 
	 * @param context
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network; otherwise it returns that network's
		// isAvailable.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Both checks go by result code alone. Code 20 comes back from the transport-mode picker
		// with key and value extras, and RESULT_OK comes from the scanner with the scanned text
		// under "result".
		if(20 == resultCode){  //TransportMode
		    String tagsubkey= i.getExtras().getString("TagSubKey"); //得到新Activity关闭后返回的数据 
		    String tagsubvalue= i.getExtras().getString("TagSubValue");
		    TextView transportmode = (TextView) this
			.findViewById(R.id.transportmode);
		    transportmode.setText(tagsubkey);
		    TextView transportmodename = (TextView) this
			.findViewById(R.id.transportmodename);
		    transportmodename.setText(tagsubvalue);
        }
		if (resultCode == RESULT_OK) {
           Bundle bundle = i.getExtras();
            //显示扫描到的内容 
            EditText transportnum = (EditText) this
			.findViewById(R.id.transportnum);
            transportnum.setText(bundle.getString("result"));
        }
		super.onActivityResult(requestCode, resultCode, i);
	}
}
