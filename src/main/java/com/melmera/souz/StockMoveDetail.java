/*
 * Shows one stock transfer bill from the local SQLite database souz.db, with its header row from
 * stock_move and its lines from stock_move_detail, and lets the user soft-delete, audit or receive
 * it. onCreate fills the header views first, then loads the lines into the list, then wires the
 * buttons. The button handlers read the audit and complete flags and the in-warehouse fields back
 * from those header TextViews, so the header must be loaded before the handlers run. Audit copies
 * the bill into shipment_bill and shipment_bill_detail. Receiving adds the line quantities to
 * product_stockpile for the in-warehouse. After either succeeds, a background thread calls
 * SynchorOperation if a network is available.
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

import com.melmera.adapter.StockMoveDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.StockMoveDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 转仓单据
 * 
 */
public class StockMoveDetail extends Activity {
	/**
	 * Folder holding souz.db. Every method here opens the database from this path and closes it
	 * before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private StockMoveDetailAdapter stockmovedetailAdapter;
	/**
	 * listStockMoveDetail appends to this field directly rather than to a local list, so the field
	 * must hold a list before that call.
	 */
	private List<StockMoveDetails> stockmovedetails;
	/**
	 * Set by getStockMoveDetail and listStockMoveDetail. exeStockMoveDetailAdapter reads it, so
	 * one of those must run first.
	 */
	private ListView listView;
	Button goback;
	Button newadd;
	// 保存用户名和密码
	private static final String FILE_NAME = "iSaleUserNamePwd";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.stock_move_detail);

		// 获取传入的单据ID
		final String id = getIntent().getExtras().getString("ID");

		// 显示单据主表
		getStockMoveDetail(id);

		// 显示单据明据列表
		this.stockmovedetails = new ArrayList<StockMoveDetails>();
		// listStockMoveDetail fills the list created just above and returns that same object, or
		// null if its query throws.
		stockmovedetails = listStockMoveDetail(id);
		exeStockMoveDetailAdapter(stockmovedetails);

		// 返回
			this.goback = (Button) findViewById(R.id.goback);
			goback.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {  
						finish();
					}
			});
			
		// 删除单据
		Button del = (Button) findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The delete is soft: the row stays and only gets IsDel=1 and a SynchroNO stamped
				// with the current short date-time string. On an exception the stack trace is
				// printed, no toast is shown and the screen stays open.
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
				try{

					String sql = "update stock_move set IsDel=1,SynchroNO=? where ID=? ";
					Object[] parms = new Object[] { DateUtil.getCurrentShortDateTimeString(),id };
					db.execSQL(sql,parms);

					Toast.makeText(StockMoveDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					finish();
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(db!=null) db.close();
				}
			}
		});

		// 审核单据
		final Button audit = (Button) findViewById(R.id.audit);
		final TextView isaudit = (TextView) findViewById(R.id.isaudit);
		// These flags are the values getStockMoveDetail copied from the row. For an audited bill
		// ("1") the audit and delete buttons are disabled, and the delete button is also restyled.
		if(isaudit.getText().toString().equals("1")){
			audit.setEnabled(false);
			del.setEnabled(false);
			del.setBackgroundResource(R.drawable.bg_btn_pink);
		}
		audit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
				// Only the value "0" refuses the audit with a toast. Any other value goes on to
				// audit the bill.
				if(Declare.approvepower.equals("0")) {
					Toast.makeText(StockMoveDetail.this, "对不起，您没有审核权限！", Toast.LENGTH_LONG).show();
				} else {
					try{

						String sql = "update stock_move set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?,AuditDate=?,SynchroNO=? where ID=? ";
						Object[] parms = new Object[] { Declare.userid, Declare.realname, DateUtil.getCurrentDateTime(), DateUtil.getCurrentShortDateTimeString(), id };
						// The status update and both inserts share one transaction, so the audit
						// flag and the shipment rows are committed or rolled back together.
						db.beginTransaction();
						db.execSQL(sql,parms);
						
						// 生成发货单
						Object[] parms10 = new Object[] {DateUtil.getCurrentShortDateTimeString(),id };
						// The shipment bill reuses the transfer's ID as its own ID. It takes the
						// out-warehouse as its warehouse and the in-warehouse as its customer ID
						// and name, and fills sort name, contact, phone, address and status with
						// fixed literals.
						String sql10 = "insert into shipment_bill(ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,Remark,IsAudit,IsAuditName,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,SynchroNO) select ID,OutWarehouseID,OutWarehouseName,'转仓单',InWarehouseID,InWarehouseName,'000','000','送入货仓库','',Remark,'0','未拣货',MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,? from stock_move where ID=? ";
						db.execSQL(sql10,parms10);
						Object[] parms11 = new Object[] { id };
						// Each transfer line becomes one shipment line with SBID equal to the
						// transfer ID. A bill without lines gives a shipment header with no lines.
						String sql11 = "insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) select SMID,ProductID,ProductName,UnitName,Quantity from stock_move_detail where SMID=? ";
						db.execSQL(sql11,parms11);
						db.setTransactionSuccessful();
						db.endTransaction();

						Toast.makeText(StockMoveDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();

						// finish runs at once without waiting for the sync thread. Failures inside
						// SynchorOperation are only printed.
						if(isNetworkConnected(getApplicationContext())){
							Thread t = new Thread() {
								public void run() {
									SynchorOperation();
								}
							};
							t.start();
						}

						finish();
					}catch(Exception ex){
						ex.printStackTrace();
						Toast.makeText(StockMoveDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
					}finally{
						// A transaction is still open here only when an exception came before the
						// commit, so this endTransaction rolls back the update and any inserts
						// already done.
						if(db!=null && db.inTransaction()) db.endTransaction();
						if(db!=null) db.close();
					}
				}
			}
		});	

		// 接收单据
		final TextView inwarehouseid = (TextView) findViewById(R.id.inwarehouseid);
		final TextView inwarehousename = (TextView) findViewById(R.id.inwarehousename);
		final Button complete = (Button) findViewById(R.id.complete);
		final TextView iscomplete = (TextView) findViewById(R.id.iscomplete);
		// A bill already received ("1") cannot be received again from this screen.
		if(iscomplete.getText().toString().equals("1")){
			complete.setEnabled(false);
		}
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
				// Only an audit flag of exactly "0" blocks receiving. Any other text lets the
				// update run.
				if(isaudit.getText().toString().equals("0")) {
					Toast.makeText(StockMoveDetail.this, "对不起，该单据还没有审核！", Toast.LENGTH_LONG).show();
				} else {
					try{

						String sql = "update stock_move set IsComplete=1,IsCompleteName='已完成',ReceiveID=?,ReceiveName=?,ReceiveDate=?,SynchroNO=? where ID=? ";
						Object[] parms = new Object[] { Declare.userid, Declare.realname, DateUtil.getCurrentDateTime(), DateUtil.getCurrentShortDateTimeString(), id };
						db.beginTransaction();
						db.execSQL(sql,parms);
						
						//增加产品库存
						String sql1 = "insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) "
							+ "select pid.ProductID,pid.ProductName,pid.UnitName,?,?,0,0,0,? from stock_move_detail pid "
							+" where pid.SMID=? and not exists(select ps.id from product_stockpile ps where ps.ProductID=pid.ProductID and ps.WarehouseID=?)";
						// For each line whose product has no stockpile row in the in-warehouse
						// yet, a row with zero stock is inserted, so the following update has a
						// row to add to for every product on the bill.
						Object[] parms1 = new Object[]{inwarehouseid.getText().toString(),inwarehousename.getText().toString(),Declare.organid,id,inwarehouseid.getText().toString()};
						db.execSQL(sql1,parms1);	
						// Adds each line's quantity to that product's row in the in-warehouse.
						// Example: product P with quantity 5 and no existing row is inserted as 0
						// and then updated to 5; an existing 12 becomes 17. The exists clause
						// leaves products not on this bill untouched.
						String sql2 = "update product_stockpile set stockpile= stockpile+(select quantity from stock_move_detail pid where pid.SMID=? and pid.ProductID=product_stockpile.ProductID) where WarehouseID=? and exists(select 1 from stock_move_detail pid  where product_stockpile.ProductID=pid.ProductID and pid.SMID=?) ";
						Object[] parms2 = new Object[]{id,inwarehouseid.getText().toString(),id};
						db.execSQL(sql2,parms2);
						db.setTransactionSuccessful();
						db.endTransaction();

						Toast.makeText(StockMoveDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
							
						if(isNetworkConnected(getApplicationContext())){
							Thread t = new Thread() {
								public void run() {
									SynchorOperation();
								}
							};
							t.start();
						}

						finish();
					}catch(Exception ex){
						ex.printStackTrace();
						Toast.makeText(StockMoveDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
					}finally{
						// Same rollback path as in the audit handler: an exception before the
						// commit undoes the status update and any stockpile changes.
						if(db!=null && db.inTransaction()) db.endTransaction();
						if(db!=null) db.close();
					}
				}
			}
		});

	}

	/**
	 * Copies the stock_move row with this ID into the header TextViews. If no row matches, the
	 * layout text stays as it is; if several match, the last one's values remain. Also binds
	 * listView.
	 */
	public void getStockMoveDetail(String id) {
		listView = (ListView) findViewById(R.id.listView1);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		final String sql = "select * from stock_move where ID=? ";
		String [] parms=new String[1];
		parms[0]=id;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			// The views are looked up again inside the loop on every row. This only matters if the
			// ID matches more than one row.
			if (c.moveToFirst()) {
				do {
					TextView smid = (TextView) findViewById(R.id.smid);
					smid.setText(c.getString(c.getColumnIndex("ID")));
					TextView totalsum = (TextView) findViewById(R.id.totalsum);
					totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
					TextView outwarehouseid = (TextView) findViewById(R.id.outwarehouseid);
					outwarehouseid.setText(c.getString(c.getColumnIndex("OutWarehouseID")));
					TextView outwarehousename = (TextView) findViewById(R.id.outwarehousename);
					outwarehousename.setText(c.getString(c.getColumnIndex("OutWarehouseName")));
					TextView inwarehouseid = (TextView) findViewById(R.id.inwarehouseid);
					inwarehouseid.setText(c.getString(c.getColumnIndex("InWarehouseID")));
					TextView inwarehousename = (TextView) findViewById(R.id.inwarehousename);
					inwarehousename.setText(c.getString(c.getColumnIndex("InWarehouseName")));
					TextView makedeptname = (TextView) findViewById(R.id.makedeptname);
					makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
					TextView makename = (TextView) findViewById(R.id.makename);
					makename.setText(c.getString(c.getColumnIndex("MakeName")));
					TextView makedate = (TextView) findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));

					TextView isaudit = (TextView) findViewById(R.id.isaudit);
					isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
					TextView isauditname = (TextView) findViewById(R.id.isauditname);
					isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
					TextView auditname = (TextView) findViewById(R.id.auditname);
					auditname.setText(c.getString(c.getColumnIndex("AuditName")));
					TextView auditdate = (TextView) findViewById(R.id.auditdate);
					auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));

					TextView iscomplete = (TextView) findViewById(R.id.iscomplete);
					iscomplete.setText(c.getString(c.getColumnIndex("IsComplete")));
					TextView icompletename = (TextView) findViewById(R.id.iscompletename);
					icompletename.setText(c.getString(c.getColumnIndex("IsCompleteName")));
					TextView receivename = (TextView) findViewById(R.id.receivename);
					receivename.setText(c.getString(c.getColumnIndex("ReceiveName")));
					TextView receivedate = (TextView) findViewById(R.id.receivedate);
					receivedate.setText(c.getString(c.getColumnIndex("ReceiveDate")));
					
					TextView remark = (TextView) findViewById(R.id.remark);
					remark.setText(c.getString(c.getColumnIndex("Remark")));
				} while (c.moveToNext());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) c.close();
			if(db!=null) db.close();
		}

	}

	//单据列表
	public void exeStockMoveDetailAdapter(List<StockMoveDetails> stockmovedetails) {
		// The adapter is bound first, because the height calculation below reads the rows back
		// through listView.getAdapter().
		stockmovedetailAdapter = new StockMoveDetailAdapter(StockMoveDetail.this, stockmovedetails);
		listView.setAdapter(stockmovedetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 获取转仓单据明细列表
	 */
	public List listStockMoveDetail(String smid) {
		// Reads the lines of bill smid ordered by id, builds one StockMoveDetails per row from the
		// column strings, and appends each to the field list. Returns that list, or null if the
		// query throws.
		listView = (ListView) findViewById(R.id.listView1);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		final String sql = "select * from stock_move_detail where SMID=? order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { smid });
			if (c != null) {
				double dtotal=0;
				// A new cursor starts before the first row, so moveToNext visits every row. An
				// empty result returns the list unchanged.
				while (c.moveToNext()) {
					StockMoveDetails cs = new StockMoveDetails();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					
					// Double.valueOf throws on a null or non-numeric quantity or price. Such a line
					// adds nothing to the total but is still listed.
					try {
						dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
					} catch (RuntimeException ex) {
						ex.printStackTrace();
					}
					stockmovedetails.add(cs);
				}
			}
			return stockmovedetails;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if(db!=null) db.close();
		}
		return null;
	}

	/**
	 * 动态设置ListView的高度
	 */

	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter

		StockMoveDetailAdapter listAdapter = (StockMoveDetailAdapter) listView.getAdapter();

		// With no adapter bound there is nothing to measure, so the current height is kept.
		if (listAdapter == null) {

			return;

		}

		int totalHeight = 0;

		int len = listAdapter.getCount();

		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目

			// Each row view is built fresh without a recycled view and measured with unspecified
			// specs (0, 0), giving its natural height.
			View listItem = listAdapter.getView(i, null, listView);

			// 计算子项View 的宽高

			listItem.measure(0, 0);

			// 统计所有子项的总高度

			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();

		// Adds one divider between each pair of rows. Example: 3 rows of 40 px with a 2 px divider
		// gives 120 + 2 × 2 = 124 px, enough to show every row without inner scrolling.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度

		// params.height最后得到整个ListView完整显示需要的高度

		listView.setLayoutParams(params);

	}
	
	// 提交数据
	protected void SynchorOperation() {
		// This runs on the worker thread started by the audit and receive handlers, not on the UI
		// thread.
		final String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);// 获取设备标识

		// The credentials come from the private preferences file FILE_NAME. A missing key yields
		// an empty string, which is passed on as is.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username","");  // 读用户名
		String passwordContent = sharedPreferences.getString("password","");  // 读密码
		String organidContent = sharedPreferences.getString("organid","");          // 读组织机构
      
		String http_url = getString(R.string.httpUrl);// 获取资源中的url地址
		
		try 
		{
			// The server URL comes from the httpUrl string resource. The device ID and the stored
			// username, password and organ ID are handed to dealdata, and any exception is only
			// printed.
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 
	 * 检测网络是否可用 
	 */  
	public boolean isNetworkConnected(Context context) {  
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    // Returns false when no active network exists. Otherwise the result is the active
	    // network's isAvailable().
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	    if (mNetworkInfo != null) {  
	        return mNetworkInfo.isAvailable();  
	    }  
	    return false;  
	} 
}
