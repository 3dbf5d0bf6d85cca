/*
 * Shows one saved stock check, chosen by the ID extra, and lets the user soft-delete or audit it.
 * onCreate first fills the header views through getStockCheckDetail, then loads the detail rows
 * with listStockCheckDetail and binds them through exeStockCheckDetailAdapter. This order matters
 * because the header load sets the listView field and the IsAudit text that decides whether the
 * buttons stay enabled. Auditing marks the header as audited and overwrites each product's
 * warehouse stockpile with the counted quantity in one transaction, then starts SynchorOperation
 * on a background thread when a network is available. Deleting only flags the header.
 */
package com.melmera.souz;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.StockCheckDetailShowAdapter;
import com.melmera.form.Declare;
import com.melmera.form.StockCheckDetailForm;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class StockCheckDetail extends Activity {

	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Each database access opens souz.db in this folder and closes it before its method or handler
	 * returns.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
 	/**
 	 * listStockCheckDetail appends into this list instead of creating its own, so it must be
 	 * non-null before that call.
 	 */
 	private List<StockCheckDetailForm> stockcheckdetailform;
	private StockCheckDetailShowAdapter stockcheckdetailshowAdapter;
	private ListView listView;
	Button goback;
	Button newadd;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_check_detail);
		
		Bundle bundle = this.getIntent().getExtras();
		String id=bundle.getString("ID");
		
		getStockCheckDetail(id);		

		// Creating the list here is required, because listStockCheckDetail adds rows to this field
		// and returns the same list.
		stockcheckdetailform = new ArrayList<StockCheckDetailForm>();
		stockcheckdetailform = listStockCheckDetail(id);
		exeStockCheckDetailAdapter(stockcheckdetailform);
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		
		Button del = (Button) findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
						+ "/souz.db", null);
				
				try {
					// The row is kept and flagged with IsDel=1 and given a fresh SynchroNO stamp,
					// but no sync thread is started here.
					String sql = "update stock_check set IsDel=1,SynchroNO=? where ID=? ";
					String[] params = { DateUtil.getCurrentShortDateTimeString(), id };
					db.execSQL(sql,params);
					
					Toast.makeText(StockCheckDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
			}
		});
		
 
		// These views were filled by getStockCheckDetail above; the audit handler later reads the
		// warehouse ID from warehouseid's text.
		final TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
		final TextView warehousename = (TextView) findViewById(R.id.warehousename);
		final Button audit = (Button) findViewById(R.id.audit);
		TextView isaudit = (TextView) findViewById(R.id.isaudit);
		
		if(isaudit.getText().toString().equals("1"))//已审核时禁用审核和删除按钮
		{
			audit.setEnabled(false);
			del.setEnabled(false);
			del.setBackgroundResource(R.drawable.bg_btn_pink);
		}
		
		audit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
						+ "/souz.db", null);
				Cursor c = null;
				// A user whose approve power is "0" only gets a toast, and nothing is written.
				if(Declare.approvepower.equals("0"))
					Toast.makeText(StockCheckDetail.this, "对不起，您没有审核权限！", Toast.LENGTH_LONG).show();
				else
				{
					db.beginTransaction();
					
					try {
						
						// AuditDate uses the full current date-time, while SynchroNO gets the
						// short date-time stamp.
						String sql = "update stock_check set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?," +
								"AuditDate=?," +
										"SynchroNO=? where ID=? ";
						Object[] params = { Declare.userid, Declare.realname, DateUtil.getCurrentDateTime(),
								DateUtil.getCurrentShortDateTimeString(), id };
						db.execSQL(sql,params);
						
						// Reads the saved detail rows inside the open transaction, so the
						// stockpile updates commit or roll back together with the header update.
						String sql0 = "select * from stock_check_detail where SCID=? order by id ";
						c = db.rawQuery(sql0, new String[] { id });
						if (c != null) {
							while (c.moveToNext()) {
								String productid = c.getString(c.getColumnIndex("ProductID"));
								String checkquantity = c.getString(c.getColumnIndex("CheckQuantity"));
								
								// The stockpile is replaced, not adjusted: a detail row for
								// product P1 with CheckQuantity 8 sets that warehouse's P1
								// stockpile to 8, whatever it held before. Products without a
								// stockpile row in this warehouse are left unchanged.
								String sql2 = "update product_stockpile set Stockpile=? where WarehouseID=? and ProductID=? ";
								String[] params1 = { checkquantity, warehouseid.getText().toString(), productid };
								db.execSQL(sql2,params1);			
							}
						}
						
						db.setTransactionSuccessful();
						db.endTransaction();
						

						Toast.makeText(StockCheckDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
						
						// Sync runs only after the commit and off the UI thread, and finish() does
						// not wait for it.
						if(isNetworkConnected(getApplicationContext())) {
							Thread t = new Thread() {
								public void run() {
									SynchorOperation();
								}
							};
							t.start();			
						}
						finish();
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (c != null) {
							c.close();
						}
						if (db != null) {
							// The transaction is still open here only when an exception skipped
							// the commit, so ending it rolls back both the header and the
							// stockpile updates.
							if (db.inTransaction()) {
								db.endTransaction();
							}
							db.close();
						}
					}
				}
			}
		});

	}

	/**
	 * Fills the header views from the stock_check row with this ID and also sets the listView
	 * field used later by exeStockCheckDetailAdapter. If several rows match, each pass overwrites
	 * the views, so the last one shows; with no match the views keep their layout text.
	 */
	public void getStockCheckDetail(String id) {
		listView = (ListView) StockCheckDetail.this
				.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		
		String sql = "select * from stock_check where ID=? ";
		String[] parms = { id };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) {
				do {
					TextView scid = (TextView) findViewById(R.id.scid);
					scid.setText(c.getString(c.getColumnIndex("ID")));
 					TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
					warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
					TextView warehousename = (TextView) findViewById(R.id.warehousename);
					warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
					TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
					makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
					TextView makename = (TextView) findViewById(R.id.makename);
					makename.setText(c.getString(c.getColumnIndex("MakeName")));	
					TextView makedate = (TextView) findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
					TextView isaudit = (TextView) findViewById(R.id.isaudit);
					// The audit and delete buttons in onCreate are enabled or disabled from this
					// value, so it must be set before that check runs.
					isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
					TextView isauditname = (TextView) findViewById(R.id.isauditname);
					isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
					TextView auditname = (TextView) findViewById(R.id.auditname);
					auditname.setText(c.getString(c
							.getColumnIndex("AuditName")));
					TextView auditdate = (TextView) findViewById(R.id.auditdate);
					auditdate.setText(c.getString(c
							.getColumnIndex("AuditDate")));
					TextView memo = (TextView) findViewById(R.id.memo);
					memo.setText(c.getString(c
							.getColumnIndex("Memo")));
					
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

	
	/**
	 * Requires listView to have been set by an earlier load. The height pass runs after binding
	 * because it measures through the list's adapter.
	 */
	public void exeStockCheckDetailAdapter(List<StockCheckDetailForm> stockcheckdetailform) {
		stockcheckdetailshowAdapter = new StockCheckDetailShowAdapter(this, stockcheckdetailform);
		listView.setAdapter(stockcheckdetailshowAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * Returns the detail rows of the given check ordered by id, appended to the shared
	 * stockcheckdetailform list. On an exception it logs the error and returns null.
	 */
	public List listStockCheckDetail(String soid) {		
		listView = (ListView) StockCheckDetail.this
				.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		String sql = "select * from stock_check_detail where SCID=? order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { soid });
			if (c != null) {
				while (c.moveToNext()) 
				{
					StockCheckDetailForm cs = new StockCheckDetailForm();  
			    	cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setReckonquantity(c.getString(c.getColumnIndex("ReckonQuantity")));
					cs.setCheckquantity(c.getString(c.getColumnIndex("CheckQuantity")));
			    	stockcheckdetailform.add(cs);
				}
			}
			// The finally block still runs after this return, closing the cursor and the database.
			return stockcheckdetailform;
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
		return null;

	}

	/**
	 * Sets the list height to the sum of the measured row heights plus one divider between each
	 * pair of rows. For example, four 40 px rows with 1 px dividers give 160 + 3 = 163 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		StockCheckDetailShowAdapter listAdapter = (StockCheckDetailShowAdapter) listView
				.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Sends the device's Android ID and the saved username, password and organid, with the
	 * configured URL, to HttpDataService.dealdata. There is no network check here, so callers
	 * check first, and failures are only logged.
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
			testClient = new HttpDataService(http_url);
			testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false when no network is active, otherwise the active network's availability flag.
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
