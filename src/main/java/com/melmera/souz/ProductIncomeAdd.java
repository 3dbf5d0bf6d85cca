/*
 * Screen for entering a product income order that is kept in the local SQLite database souz.db. An
 * order number is built once from the user id and the current time, and the detail rows already
 * stored under that number are listed. Their quantity times unit price is summed into the total
 * field. Child screens for picking a warehouse or adding products report back through result
 * codes, which refill the warehouse fields or reload the list. Saving checks the warehouse, the
 * rows and the total, inserts one product_income row marked unaudited, starts a background sync
 * when a network is available, and closes the screen.
 */
package com.melmera.souz;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.ProductIncomeDetailAdapter;
import com.melmera.comm.ProductIncomeAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectWarehouse;
import com.melmera.form.Declare;
import com.melmera.form.ProductIncomeDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductIncomeAdd extends Activity {
	Button goback;
	TextView affichelist;
	TextView waitauditquantity;
	Button add_save;
	
	/**
	 * Every database step opens its own connection to dir + "/souz.db" and closes it in a finally
	 * block.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Computed once when the activity is created, so the order number stays the same for the life
	 * of the screen; it keys the detail rows and is saved as both ID and KeysContent.
	 */
	String PIID=Declare.userid+ DateUtil.getCurrentShortDateTimeString();//单号
	
	/**
	 * Name of the SharedPreferences file that SynchorOperation reads the stored login from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	private SelectBaseResource selectbaseResource;
	private ListView listView;// 商品信息列表
	private ProductIncomeDetailAdapter productincomedetailAdapter;//进货明细
	private List<ProductIncomeDetails> productincomedetails;
	/**
	 * Assigned by listProductIncomeDetail; onCreate's save handler uses its own local totalsum
	 * that points to the same view.
	 */
	EditText totalsum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_income_add);
		
		EditText id = (EditText) findViewById(R.id.id);
		id.setText(PIID);
		
		//订单明细
		productincomedetails = new ArrayList<ProductIncomeDetails>();
		// listProductIncomeDetail appends into the field itself and returns it, so the fresh list
		// assigned just before is the one filled; starting with it empty keeps rows from being
		// added twice.
		productincomedetails=listProductIncomeDetail(PIID);
		exeProductIncomeDetailAdapter(productincomedetails);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 待审核
		LinearLayout waitaudit = (LinearLayout) findViewById(R.id.waitaudit);
		waitaudit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes IsAudit "0", the value a saved order gets, while the all-orders link
				// below passes an empty string.
				intent.putExtra("IsAudit", "0");
				intent.setClass(ProductIncomeAdd.this, ProductIncomeList.class);
				startActivity(intent);
			}
		});
		// Runs only here in onCreate, so the pending count shows the state at the moment the
		// screen opened.
		getNoAuditProductIncome();
		
		//所有进货单
		TextView productincomelist = (TextView) findViewById(R.id.productincomelist);
		productincomelist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("IsAudit", "");
				intent.setClass(ProductIncomeAdd.this, ProductIncomeList.class);
				startActivity(intent);
			}
		});
		
		//选择仓库
		RelativeLayout select_warehouse = (RelativeLayout) findViewById(R.id.select_warehouse);
		select_warehouse.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// onActivityResult handles result code 90 as a warehouse choice and copies
				// WarehouseID and WarehouseName into the two text views.
				intent.putExtra("Param", "90");
				intent.setClass(ProductIncomeAdd.this, SelectWarehouse.class);
				startActivityForResult(intent, 0);
			}
		});
		
		//加入商品
		RelativeLayout sale_order_add_product = (RelativeLayout) findViewById(R.id.sale_order_add_product);
		sale_order_add_product.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname = PIID;
				// The child screen gets the order number so the rows it adds belong to this order;
				// result code 37 makes this screen reload them.
				intent.putExtra("PIID", tagname);
				intent.setClass(ProductIncomeAdd.this, ProductIncomeAddProduct.class);
				startActivityForResult(intent, 0);
			}
		});
		
		final TextView warehouseid= (TextView) findViewById(R.id.warehouseid);
		final TextView warehousename =  (TextView) findViewById(R.id.warehousename);
		final EditText remark = (EditText) findViewById(R.id.remark);
		final EditText totalsum = (EditText) findViewById(R.id.totalsum);
		
		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order (warehouse, then rows, then total), and the first one
				// that fails shows a toast and stops the save.
				if (warehouseid.getText().toString().equals("")
						|| warehouseid.getText().toString() == null) {
					Toast.makeText(ProductIncomeAdd.this, "仓库不能为空！", Toast.LENGTH_LONG).show();
				} else {
					listView = (ListView) findViewById(R.id.listView1);
					// The list's count is the number of detail rows last loaded from
					// product_income_detail for this order.
					if(listView.getCount() <= 0){ 
						Toast.makeText(ProductIncomeAdd.this, "你还没有添加商品！", Toast.LENGTH_LONG).show();
					}else{
						if (totalsum.getText().toString().trim().equals("")
								|| totalsum.getText().toString() == null) {
							Toast.makeText(ProductIncomeAdd.this, "总金额不能为空！", Toast.LENGTH_LONG).show();
						} else {
							//保存
							SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
									dir+"/souz.db", null);
							try {
								// Seventeen columns with seventeen placeholders filled in the same
								// order by parms; an order starts with IsAudit "0", IsDel "0", and
								// SynchroNO set to the current short date-time string.
								String sql = "insert into product_income(ID,WarehouseID,WarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
								String[] parms = { PIID, warehouseid.getText().toString(),
										warehousename.getText().toString(), totalsum.getText().toString(),
										remark.getText().toString(), "0",
										"未审核", Declare.superuserid,Declare.makedeptid, Declare.makedeptname,
										Declare.userid, Declare.realname,
										DateUtil.getCurrentDateTime(),
										PIID, Declare.organid, "0",
										DateUtil.getCurrentShortDateTimeString() };
								db.execSQL(sql, parms);
								
								Toast.makeText(ProductIncomeAdd.this, "操作完成，请等待审单人员审核！", Toast.LENGTH_LONG).show();
								
								//启动同步线程
								if (isNetworkConnected(getApplicationContext())) {
									Thread t = new Thread() {
										public void run() {
											SynchorOperation();
										}
									};
									t.start();
								}
								
								finish();
								
							} catch (Exception e) {
								// If the insert throws, the toast, the sync and finish() are all
								// skipped, and the screen stays open.
								e.printStackTrace();
							} finally {
								if (db != null)
									db.close();
							}
						}
					}
				}
			}
		});
	}

	//进货明细
	public List listProductIncomeDetail(String piid) {
		// Reads the rows for piid ordered by id into the field list and writes the total into
		// totalsum. The total comes from Quantity and UnitPrice, not from the stored SubSum; for
		// example, rows 2 × 3.5 and 1 × 10 give 17.0. On any exception the method returns null.
		listView = (ListView) findViewById(R.id.listView1);
		totalsum = (EditText) findViewById(R.id.totalsum);//计算订单总金额
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				dir+"/souz.db", null);
		// 查询
		String sql = "select * from product_income_detail where piid=? order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { piid });
			if (c != null) {
				double dtotal=0;
				while (c.moveToNext()) { 
					ProductIncomeDetails cs = new ProductIncomeDetails();  
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					
					// A null or non-numeric Quantity or UnitPrice makes Double.valueOf throw,
					// which leads to the catch block and a null result.
					dtotal+=Double.valueOf(cs.getQuantity()) * Double.valueOf(cs.getUnitprice());
					
					productincomedetails.add(cs);
				}
				//总金额
				totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
			}
			return productincomedetails;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c)
				c.close();
			if (db != null)
				db.close();
		}
		return null;
	}
	
	//绑定进货明细
	public void exeProductIncomeDetailAdapter(
			final List<ProductIncomeDetails> productincomedetails) {
		// A new adapter is built on each call. Its delete button removes the row by its database
		// id and then reloads the whole list, which also recomputes the total and resizes the
		// view.
		productincomedetailAdapter = new ProductIncomeDetailAdapter(this,
				productincomedetails);
		productincomedetailAdapter.setmOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//删除明细项目
				case R.id.delitem:
					// The tag of the clicked view is read as the row's index in the list currently
					// bound.
					int position = (Integer) v.getTag();
					productincomedetails.get(position);
					delProductIncomeDetail(String.valueOf(productincomedetails.get(position).id));
					reloadProductIncomeDetail();
					break;
				}
			}
		});
		listView.setAdapter(productincomedetailAdapter);
		// Resizing after each bind makes the list tall enough to show all of its current rows.
		setListViewHeightBasedOnChildren(listView);
	}
	
	//删除明细
	public void delProductIncomeDetail(String id) {
		// Removes one detail row by its id; a failure is only printed, and the caller reloads
		// anyway.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				dir+"/souz.db", null);
		try {
			String sql = "delete from product_income_detail where id=? ";
			String[] parms = { id };
			db.execSQL(sql, parms);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	//重新加载订单详细
	public void reloadProductIncomeDetail() {
		//订单明细
		productincomedetails = new ArrayList<ProductIncomeDetails>();
		// Gives the same fresh start as onCreate, so rows already loaded are not appended again.
		productincomedetails=listProductIncomeDetail(PIID);
		exeProductIncomeDetailAdapter(productincomedetails);
	}
	
	//动态设置listview大小  
	@SuppressLint("NewApi")
	public void setListViewHeightBasedOnChildren(ListView listView) {  
		// Measures every row with unspecified size specs and adds one divider per gap between
		// rows; for example, 3 rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124.
		ProductIncomeDetailAdapter listAdapter = (ProductIncomeDetailAdapter) listView.getAdapter();   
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
		params.height = 
			totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);  
	} 
	
	//待审核进货单
	public void getNoAuditProductIncome() {
		// The count appears as "(n)" in waitauditquantity; a count of zero also sets the text
		// color to 0, which is fully transparent and hides the badge.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				dir+"/souz.db", null);
		// Counts only unaudited orders that are not deleted, the same IsAudit value of 0 that a save writes.
		String sql = "select count(*) as NoAudit from product_income where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				do {
					String NoAudit = c.getString(c.getColumnIndex("NoAudit"));
					waitauditquantity =(TextView)findViewById(R.id.waitauditquantity);
					if (!NoAudit.equals("0")) {
						waitauditquantity.setText("("+NoAudit+")");
					} else {
						waitauditquantity.setText("(0)");
						waitauditquantity.setTextColor(0);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != c)
				c.close();
			if (db != null)
				db.close();
		}
	}
	
	// 同步线程
	protected void SynchorOperation() {
		// 读取SharedPreferences
		String machno = Settings.Secure.getString(// 获取机器序列号
				getBaseContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Sends the device's ANDROID_ID and the stored username, password and organid to
		// HttpDataService at the httpUrl resource. Missing preferences become empty strings, and
		// errors are only printed. It runs on the worker thread started by save.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");

		String http_url = getString(R.string.httpUrl);

		try {
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno, usernameContent, passwordContent,
					organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 判断网络是否可用
	public boolean isNetworkConnected(Context context) {
		// Returns true only when there is an active network and it reports itself available; with
		// no active network it returns false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
	
	//返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Both child screens are started with request code 0, so the result code alone tells which
		// screen replied: 20 payment mode, 37 products added, 90 warehouse.
		if (20 == resultCode) {
			// 付款方式
			String TagSubKey = data.getExtras().getString("TagSubKey");
			String TagSubValue = data.getExtras().getString("TagSubValue");
			TextView paymentmode =  (TextView) findViewById(R.id.paymentmode);
			paymentmode.setText(TagSubKey);
			TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
			paymentmodename.setText(TagSubValue);
		}
		if (37 == resultCode) {
			//订单明细
			productincomedetails = new ArrayList<ProductIncomeDetails>();
			productincomedetails=listProductIncomeDetail(PIID);
			exeProductIncomeDetailAdapter(productincomedetails);
			}
		if (90 == resultCode) {
			//选择仓库
			String WarehouseID  = data.getExtras().getString("WarehouseID");
			String WarehouseName = data.getExtras().getString("WarehouseName");
				TextView warehouseid=  (TextView) findViewById(R.id.warehouseid);
				warehouseid.setText(WarehouseID);
				TextView warehousename=  (TextView) findViewById(R.id.warehousename);
				warehousename.setText(WarehouseName);
			}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
