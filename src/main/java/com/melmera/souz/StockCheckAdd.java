/*
 * Creates a new stock-check record for one warehouse. The launching intent supplies warehouse, PS
 * and product filters, and onCreate shows a generated check ID. getProduct then loads the matching
 * stock rows from the local SQLite database into an editable list. On save, addStockCheck writes
 * one stock_check header and one stock_check_detail row per listed product inside a single
 * transaction. If a network is available it then runs SynchorOperation on a background thread to
 * push data through HttpDataService before the screen closes. scid, the warehouse fields and the
 * adapter are shared state set in onCreate and getProduct and read by addStockCheck, so the list
 * must be loaded before a save.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.StockCheckDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.StockCheckDetailForm;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class StockCheckAdd extends Activity {

	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Every method opens souz.db under this folder itself and closes it before returning, so no
	 * connection is held between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Check ID shared by the header and every detail row written in addStockCheck; it is fixed
	 * once in onCreate so the ID shown matches the one saved.
	 */
	String scid = "";
	private String strwarehouseid = "";
	private String strwarehousename = "";
	private String strpsid = "";
	private String strproductid = "";
	private List<StockCheckDetailForm> stockcheckdetailForm;
	private StockCheckDetailAdapter stockcheckdetailAdapter;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_check_add);
		
		Intent it = getIntent();
		strwarehouseid = it.getStringExtra("WarehouseID");
		strpsid = it.getStringExtra("PSID");
		strproductid = it.getStringExtra("ProductID");
		strwarehousename = it.getStringExtra("WarehouseName");
		
		// The ID is the user ID followed by the current short date-time string, so two checks by
		// the same user differ only when that string differs.
		scid = Declare.userid + DateUtil.getCurrentShortDateTimeString();
		EditText id = (EditText) this.findViewById(R.id.id);
		id.setText(scid);
	 
		TextView warehouseid = (TextView) this.findViewById(R.id.warehouseid);
		warehouseid.setText(strwarehouseid);
		TextView warehousename = (TextView) this
				.findViewById(R.id.warehousename);
		warehousename.setText(strwarehousename);
		
		// Runs after the extras are read, because getProduct builds its filter from them.
		getProduct();

		Button goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Button add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addStockCheck();
			}
		});	
	}

	public void getProduct() {

		ListView listView1 = (ListView) StockCheckAdd.this
				.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				dir + "/souz.db", null);
		// Each non-empty extra adds one AND clause and one argument in the same order, which keeps
		// the ? placeholders aligned. For example, warehouse W1, an empty PS ID and product P9
		// give two clauses and args [W1, P9]. If all the extras are empty, every stock row is
		// listed.
		String Condition = "";
		List<String> args = new ArrayList<String>();

		if (strwarehouseid != null && !strwarehouseid.equals("")) {
			Condition += " and ps.warehouseid=? ";
			args.add(strwarehouseid);
		}
	
		if (strpsid != null && !strpsid.equals("")) {
			Condition += " and p.psid=? ";
			args.add(strpsid);
		}
		if (strproductid != null && !strproductid.equals("")) {
			Condition += " and ps.productid=? ";
			args.add(strproductid);
		}
		
		String sql = "select ps.productid,ps.productname,ps.unitname,p.saleprice,ps.stockpile "
				+ "from product_stockpile as ps,product as p " +
						"where p.Productid = ps.productid " + Condition;
		
		Cursor c = null;
		try {
			c = db.rawQuery(sql, args.toArray(new String[args.size()]));
			if (c != null) {
				// Only the reckoned quantity comes from stock here; the check quantity is not
				// filled and is read from the adapter's rows in addStockCheck.
				stockcheckdetailForm = new ArrayList<StockCheckDetailForm>();
				while (c.moveToNext()) {
					StockCheckDetailForm ps = new StockCheckDetailForm();
					ps.setProductid(c.getString(c.getColumnIndex("ProductID")));
					ps.setProductname(c.getString(c.getColumnIndex("ProductName")));
					ps.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					ps.setUnitprice(c.getString(c.getColumnIndex("SalePrice")));
					ps.setReckonquantity(c.getString(c.getColumnIndex("Stockpile")));
					stockcheckdetailForm.add(ps);
				}
				stockcheckdetailAdapter = new StockCheckDetailAdapter(this,stockcheckdetailForm);
				listView1.setAdapter(stockcheckdetailAdapter);
				// Called after setAdapter because the height pass measures rows through the list's
				// current adapter.
				setListViewHeightBasedOnChildren(listView1);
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

	/**
	 * Sizes the list to the sum of its row heights plus the dividers between rows, so it shows
	 * every row without scrolling of its own. For example, three rows of 50 px with 2 px dividers
	 * give 150 + 2 × 2 = 154 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		StockCheckDetailAdapter listAdapter = (StockCheckDetailAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// Measure specs of 0 mean unspecified, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void addStockCheck() {

		EditText memo = (EditText) findViewById(R.id.memo);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				dir + "/souz.db", null);
		String sql = "insert into stock_check(ID,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,"
				+ "MakeID,MakeName,MakeDate,Memo,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,OrganID,SynchroNO) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Audit fields start as not audited: IsAudit is 0 with its status text, AuditID is 0, and
		// the audit name and date are empty. KeysContent joins the check ID and warehouse name
		// with a comma, and SynchroNO takes the current short date-time.
		String[] params = { scid, strwarehouseid, strwarehousename,
				Declare.makedeptid, Declare.makedeptname, Declare.userid,
				Declare.realname, DateUtil.getCurrentDateString(), memo.getText().toString(), "0", "未审核",
				"0", "", "", scid + "," + strwarehousename, Declare.organid,DateUtil.getCurrentShortDateTimeString()};
		try {

				// Header and details share one transaction, so a failing detail insert leaves no
				// header behind.
				db.beginTransaction();
				db.execSQL(sql,params);
				
				List<StockCheckDetailForm> list = stockcheckdetailAdapter.getData();
				for (int i = 0; i < list.size(); i++) {
					String sql1 = "insert into stock_check_detail(SCID,ProductID,ProductName,UnitName,UnitPrice,ReckonQuantity,CheckQuantity) "
						+ "values(?,?,?,?,?,?,?)";
					String checkquantity = list.get(i).getCheckquantity();
					// An empty check quantity is stored as 0.
					if (checkquantity.equals(""))
						checkquantity = "0";
					String[] param1 = { scid, list.get(i).getProductid(), list.get(i).getProductname(), list.get(i).getUnitname(), list.get(i).getUnitprice(), list.get(i).getReckonquantity(), checkquantity};
					db.execSQL(sql1, param1);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				
				// Sync starts only after the commit, on a separate thread so the network call
				// stays off the UI thread; the screen closes without waiting for it.
				if(isNetworkConnected(getApplicationContext())){
					Thread t = new Thread() {
						public void run() {
							SynchorOperation();
						}
					};
					t.start();			
				}
				StockCheckAdd.this.finish();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(StockCheckAdd.this, "操作失败！", Toast.LENGTH_LONG).show();
		} finally {
			if (db != null) {
				// If an exception skipped the endTransaction above, the transaction is still open
				// and was never marked successful, so ending it here rolls back all the inserts.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}
	
	/**
	 * Reads the device's Android ID and the saved username, password and organid from private
	 * preferences, then hands them with the configured URL to HttpDataService.dealdata. Network
	 * state is checked again because it may have changed since the caller's check, and any failure
	 * is only logged.
	 */
	protected void SynchorOperation() {
		String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences =getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
		
		String http_url = getString(R.string.httpUrl);// HTTP接口地址
		HttpDataService testClient;
		try {			
            if (isNetworkConnected(getApplicationContext())) {
            	
            	testClient = new HttpDataService(http_url);
				testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
            }
            else
            {
            	System.out.println("---网络不给力---");	
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when there is no active network, otherwise whether the active one reports
	 * itself available.
	 */
	public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        } else {
        	return false;
        }
    }
}
