/*
 * Screen for entering a new sales order: it shows a generated order ID and today's date, lets the
 * user pick a customer, warehouse, payment mode, delivery date and products, and writes the order
 * header into the local SQLite file souz.db. Each picker is started with startActivityForResult,
 * and onActivityResult uses the returned result code to fill the matching fields or reload the
 * detail rows. Detail rows sit in sale_order_detail under SOID, so the product picker, the
 * listing, row deletion and the header insert all share that one ID. After a successful insert, a
 * background thread runs a server sync when a network is available, and the screen closes.
 */
package com.melmera.souz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.SaleOrderDetailAdapter;
import com.melmera.comm.SaleOrderAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCustomer;
import com.melmera.comm.SelectWarehouse;
import com.melmera.form.Declare;
import com.melmera.form.SaleOrderDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SaleOrderAdd extends Activity {
	/**
	 * Fixed directory of the app's database; each method below opens its own connection to souz.db
	 * here and closes it in a finally block.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Built once per screen instance by joining the user id to the current short timestamp; it
	 * becomes the header ID and the key that ties detail rows to this order.
	 */
	String SOID = Declare.userid + DateUtil.getCurrentShortDateTimeString();
	Button goback;
	Button add_save;
	TextView affichelist;
	EditText consignmentdate;
	/**
	 * Shared list that listSaleOrderDetail appends to, so every caller replaces it with an empty
	 * list first, to keep rows from being counted twice.
	 */
	private List<SaleOrderDetails> saleorderdetails;
	private SaleOrderDetailAdapter saleorderdetailAdapter;
	private ListView listView;
	TextView waitauditquantity;
	EditText totalsum;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_add);
		
		// The generated order number is only displayed; the insert reads SOID itself, not this
		// field.
		EditText id = (EditText) findViewById(R.id.id);
		id.setText(SOID);
		
		String curDate = DateUtil.getCurrentDateString();
		
		final EditText consignmentdate = (EditText) findViewById(R.id.consignmentdate);
		consignmentdate.setText(curDate);
		
		// The list is reset before loading, because listSaleOrderDetail adds rows to this field
		// rather than building a list of its own; the same reset happens in reloadSaleOrderDetail
		// and in onActivityResult.
		saleorderdetails = new ArrayList<SaleOrderDetails>();
		saleorderdetails = listSaleOrderDetail(SOID);
		exeSaleOrderDetailAdapter(saleorderdetails);
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				SaleOrderAdd.this.finish();
			}
		});
		
		LinearLayout waitaudit = (LinearLayout) findViewById(R.id.waitaudit);
		waitaudit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				// "0" asks the order list to show only unaudited orders, while the link below
				// passes "" for all orders.
				intent.putExtra("IsAudit", "0");
				intent.setClass(SaleOrderAdd.this, SaleOrderList.class);
				startActivity(intent);
			}
		});
		
		// Fills the unaudited-orders badge once, when the screen opens.
		getNoAuditSaleOrder();
		
		TextView saleorderlist = (TextView) findViewById(R.id.saleorderlist);
		saleorderlist.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("IsAudit", "");
				intent.setClass(SaleOrderAdd.this, SaleOrderList.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout select_customer = (RelativeLayout) findViewById(R.id.select_customer);
		select_customer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				// The "Param" value equals the result code that onActivityResult expects back from
				// this picker, 60 for a customer and 90 for a warehouse.
				String tagname = "60";
				intent.putExtra("Param", tagname);
				intent.setClass(SaleOrderAdd.this, SelectCustomer.class);
				// Every picker uses request code 0, so onActivityResult tells the pickers apart
				// only by their result code.
				startActivityForResult(intent, 0);
			}
		});
		
		RelativeLayout select_warehouse = (RelativeLayout) findViewById(R.id.select_warehouse);
		select_warehouse.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				String tagname = "90";
				intent.putExtra("Param", tagname);
				intent.setClass(SaleOrderAdd.this, SelectWarehouse.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// TYPE_NULL keeps the soft keyboard from opening, so the date can be changed only through
		// the picker dialog.
		consignmentdate.setInputType(InputType.TYPE_NULL);
		consignmentdate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) { 
				// defdate tells the shared date dialog which field receives the chosen date.
				defdate = consignmentdate;
				showDialog(DATE_DIALOG);
			}
		});
		
		RelativeLayout select_payment = (RelativeLayout) findViewById(R.id.select_payment);
		select_payment.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				String tagname = "PaymentMode";
				intent.putExtra("tagname", tagname);
				intent.setClass(SaleOrderAdd.this, SelectBaseResource.class);
				startActivityForResult(intent, 0);
			}
		});
		
		RelativeLayout sale_order_add_product = (RelativeLayout) findViewById(R.id.sale_order_add_product);
		sale_order_add_product.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				Intent intent = new Intent();
				// The product picker gets SOID so that the rows it adds belong to this order; it
				// returns result code 37 to trigger a reload.
				String tagname = SOID;
				intent.putExtra("SOID", tagname);
				intent.setClass(SaleOrderAdd.this, SaleOrderAddProduct.class);
				startActivityForResult(intent, 0);
			}
		});
		
		final TextView cid = (TextView) findViewById(R.id.cid);
		final TextView cname = (TextView) findViewById(R.id.cname);
		final EditText linkman = (EditText) findViewById(R.id.linkman);
		final EditText tel = (EditText) findViewById(R.id.tel);
		final EditText transportaddr = (EditText) findViewById(R.id.transportaddr);
		final TextView paymentmode = (TextView) findViewById(R.id.paymentmode);
		final TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
		final TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
		final TextView warehousename = (TextView) findViewById(R.id.warehousename);
		final EditText remark = (EditText) findViewById(R.id.remark);
		totalsum = (EditText) findViewById(R.id.totalsum);
		
		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The checks run in order: customer, phone, payment mode, warehouse, then products
				// and total, and only the first failing check shows its message.
				if(cid.getText().toString().equals("") || cid.getText().toString() == null)
				{
					Toast.makeText(SaleOrderAdd.this, "客户不能为空！", Toast.LENGTH_LONG).show();
				}else if(tel.getText().toString().equals("") || tel.getText().toString() == null){
					Toast.makeText(SaleOrderAdd.this, "电话不能为空！", Toast.LENGTH_LONG).show();
				}else if(paymentmode.getText().toString().equals("") || paymentmode.getText().toString() == null){
					Toast.makeText(SaleOrderAdd.this, "结款方式不能为空！", Toast.LENGTH_LONG).show();
				}else if(warehouseid.getText().toString().equals("") || warehouseid.getText().toString() == null){
					Toast.makeText(SaleOrderAdd.this, "仓库不能为空！", Toast.LENGTH_LONG).show();
				}else{
					listView = (ListView)findViewById(R.id.listView1);
					// The row count comes from the ListView's adapter, which holds the detail rows
					// last loaded from the database.
					if(listView.getCount() <= 0)
					{
						Toast.makeText(SaleOrderAdd.this, "你还没有添加商品！", Toast.LENGTH_LONG).show();
					}else if(totalsum.getText().toString().trim().equals("") || totalsum.getText().toString() == null){
						Toast.makeText(SaleOrderAdd.this, "总金额不能为空！", Toast.LENGTH_LONG).show();
					}else{
						SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
						try{
							// The insert lists 25 columns and 25 placeholders, which must stay
							// matched one-to-one with the parms1 array below.
							String sql1 = "insert into sale_order(ID,SOSort,CID,CName,RequestDate,TotalSum,PaymentMode,PaymentModeName,WarehouseID,WarehouseName" +
							",TransportAddr,ReceiveMan,Tel,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Remark,IsAudit,IsAuditName,KeysContent" +
							",OrganID,IsDel,SynchroNO) " +
							"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							// Fixed values: SOSort "1", IsAudit "0" with its label, IsDel "0";
							// KeysContent joins SOID and the customer name, and SynchroNO is a
							// fresh short timestamp. Maker fields come from the static Declare
							// values.
							String parms1[] = {SOID,"1",cid.getText().toString(),cname.getText().toString(),consignmentdate.getText().toString(),totalsum.getText().toString(),
							paymentmode.getText().toString(),paymentmodename.getText().toString(),warehouseid.getText().toString(),warehousename.getText().toString(),transportaddr.getText().toString(),
							linkman.getText().toString(),tel.getText().toString(),Declare.makedeptid,Declare.makedeptname,Declare.userid,
							Declare.realname,DateUtil.getCurrentDateTime(),remark.getText().toString(),"0","未审核",SOID + cname.getText().toString(),Declare.organid,
							"0",DateUtil.getCurrentShortDateTimeString()};
							db.execSQL(sql1,parms1);
							Toast.makeText(SaleOrderAdd.this, "操作完成，请等待审单人员审核！", Toast.LENGTH_LONG).show();
							
							// The sync runs on its own thread, so its network work stays off the
							// UI thread; without a connection the order stays only in the local
							// database.
							if(isNetworkConnected(getApplicationContext()))
							{
								Thread t = new Thread(){
									@Override
										public void run(){
											SynchorOperation();
										}
								};
								t.start();
							}
							
							// finish() is inside the try, so if the insert throws, the screen
							// stays open with its inputs and only the stack trace is printed.
							SaleOrderAdd.this.finish();
						}
						catch(Exception ex){
							ex.printStackTrace();
						}
						finally{
							if(db != null){
								db.close();
							}
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Reads this order's detail rows by id, appends them to the saleorderdetails field and writes
	 * the order total into totalsum. It returns that same field, or null if a column is missing or
	 * a number fails to parse.
	 */
	public List listSaleOrderDetail(String soid){
		totalsum = (EditText) findViewById(R.id.totalsum);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		String sql = "select * from sale_order_detail where soid=? order by id ";
		Cursor c = null;
		try{
			c = db.rawQuery(sql, new String[]{soid});
			if (c!= null){
				double dtotal = 0.00;
				while(c.moveToNext()){									
					SaleOrderDetails cs = new SaleOrderDetails();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					
					// The total is recomputed as quantity times unit price and ignores the stored
					// SubSum; for example, rows 2 × 3.5 and 1 × 4 give 11.0.
					dtotal = dtotal + (Double.valueOf(cs.getQuantity()) * Double.valueOf(cs.getUnitprice()));
					
					saleorderdetails.add(cs);
				}
				
				// With no rows the loop never runs, and the total is shown as the formatted value
				// of 0.00.
				totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
			}
			return saleorderdetails;
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if (c!= null){
				c.close();
			}
			if (db!= null){
				db.close();
			}
		}
		return null;
	}
	
	/**
	 * Builds a new adapter on each call and binds it, so after a reload the list shows exactly
	 * what was just read from the database.
	 */
	public void exeSaleOrderDetailAdapter(List<SaleOrderDetails> saleorderdetails){
		listView = (ListView)findViewById(R.id.listView1);
        saleorderdetailAdapter = new SaleOrderDetailAdapter(SaleOrderAdd.this, saleorderdetails);
        saleorderdetailAdapter.setmOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.delitem:
					// The adapter stores each row's position in the delete button's tag, and that
					// position indexes the list passed to this method.
					int position = (Integer) v.getTag();
					SaleOrderDetails item = saleorderdetails.get(position);
				
					// The row is deleted by its database id, and then the whole list and the total
					// are reloaded from the database instead of being changed in memory.
					delSaleOrderDetail(String.valueOf(saleorderdetails.get(position).id));
					reloadSaleOrderDetail();
					
					break;
				}
			}
		});
        ((ListView) listView).setAdapter(saleorderdetailAdapter);
        
        setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * Deletes one detail row by id; errors are printed and otherwise ignored, and the reload that
	 * follows shows whatever the table then holds.
	 */
	public void delSaleOrderDetail(String id){
		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		try {		
		    String sql = "delete from sale_order_detail where id=? ";
		    String params[] = {id};
		    db.execSQL(sql, params);
		    
		} catch(Exception ex) {
		    ex.printStackTrace();
		} finally {
		    if(db != null) {		
		    	db.close();
		    }
		}
	}
	
	/**
	 * Resets the shared list before loading, for the reason given at the field declaration.
	 */
	public void reloadSaleOrderDetail(){
    	saleorderdetails = new ArrayList<SaleOrderDetails>();
		saleorderdetails = listSaleOrderDetail(SOID);
		exeSaleOrderDetailAdapter(saleorderdetails);
    }
	
	/**
	 * Sets the ListView to the full height of its rows, so every row shows inside the enclosing
	 * layout.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取listview的adapter
	    SaleOrderDetailAdapter listAdapter = (SaleOrderDetailAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i=0; i<len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row view is created and measured with unspecified size constraints (0, 0) to
            // get its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example, 3 rows of 60 px with a 1 px
        // divider give 182 px. With no rows the result is minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);        
    }
	
	public void getNoAuditSaleOrder(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		// count(*) always returns a single row, so the do/while loop body runs once.
		String sql = "select count(*) as NoAudit from sale_order where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try{
			c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				do{
					String count = c.getString(c.getColumnIndex("NoAudit"));
					waitauditquantity = (TextView)findViewById(R.id.waitauditquantity);
					// A nonzero count is shown as "(n)"; zero is written as "(0)" but made
					// transparent, which hides the badge.
					if(!count.equals("0")){
						waitauditquantity.setText("(" + count + ")");
					}else{
						waitauditquantity.setText("(0)");
						waitauditquantity.setTextColor(Color.TRANSPARENT);
					}
				}while(c.moveToNext());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(c!= null){
				c.close();
			}
			if (db!= null){
				db.close();
			}
		}
	}
	
	/**
	 * Id passed to showDialog by the date field's click listener and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG = 0;
    private Calendar cd=null;
    EditText defdate;
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog=null;
        switch(id){
	        case DATE_DIALOG:
	            // The picker opens on today's date, taken at the moment the dialog is first
	            // created.
	            cd = Calendar.getInstance();
	            dialog = new DatePickerDialog(this, 
	                    new DatePickerDialog.OnDateSetListener(){
	                        public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
	                        	String strmonth;
	                        	String strdayOfMonth;
	                        	// DatePicker months start at 0, so one is added and single digits
	                        	// get a leading zero; month index 2 and day 5 become "-03-05"
	                        	// after the year.
	                        	if((month + 1) < 10)
	                            {
	                            	strmonth = "0" + (month + 1);
	                            }else{
	                            	strmonth = String.valueOf(month + 1);
	                            }
	                        	
	                            if(dayOfMonth < 10)
	                            {
	                            	strdayOfMonth = "0" + dayOfMonth;
	                            }else{
	                            	strdayOfMonth = String.valueOf(dayOfMonth);
	                            }
	                            defdate.setText(year + "-" + strmonth + "-" + strdayOfMonth);}
	                                }, cd.get(Calendar.YEAR),
	                                   cd.get(Calendar.MONTH),
	                                   cd.get(Calendar.DAY_OF_MONTH));
	            break;
		}
		return dialog;
    }
	
	/**
	 * Gathers the device's ANDROID_ID, the login details saved in the FILE_NAME preferences and
	 * the server URL from resources, and hands them to HttpDataService. It is called off the UI
	 * thread by the save handler, and exceptions are only printed.
	 */
	protected void SynchorOperation(){
		   // 取得设备号
		   String machno = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		   
		   // 取得当前用户登录信息
		   SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
		   // Missing preference keys give empty strings, which are then passed on unchanged.
		   String usernameContent = sharedPreferences.getString("username", "");
		   String passwordContent = sharedPreferences.getString("password", "");
		   String organidContent = sharedPreferences.getString("organid", "");
		    
		   String http_url = this.getString(R.string.httpUrl);
		    
		   try{									    
			    HttpDataService testClient = new HttpDataService(http_url);
			    testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
		    } catch(Exception e) {
		        e.printStackTrace();
		    }  
	 }
	
	//存放登录用户的用户名和密码文件名
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Reports a usable connection only when there is an active network and it is available; no
	 * active network means false.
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
	
	@SuppressWarnings("null")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes: 20 payment mode, 37 product rows changed, 60 customer, 90 warehouse. The
		// codes are distinct, so at most one branch runs even though the ifs are not chained with
		// else.
		if(20 == resultCode)
		{
			// data is read without a null check, so each picker must return extras along with its
			// result code.
			String tagsubkey = data.getExtras().getString("TagSubKey");
			String tagsubvalue = data.getExtras().getString("TagSubValue");
		    
		    TextView paymentmode = (TextView)findViewById(R.id.paymentmode);
		    paymentmode.setText(tagsubkey);
		    TextView paymentmodename = (TextView)findViewById(R.id.paymentmodename);
		    paymentmodename.setText(tagsubvalue);
		}if(37 == resultCode){	    
			// The list is reset before reloading, for the same reason as in onCreate.
			saleorderdetails = new ArrayList<SaleOrderDetails>();
			saleorderdetails = listSaleOrderDetail(SOID);
			exeSaleOrderDetailAdapter(saleorderdetails);		    	
		}if(60 == resultCode)
		{
			String CID = data.getExtras().getString("CID");
			String CName = data.getExtras().getString("CName");
			String Linkman = data.getExtras().getString("Linkman");
			String Mobile = data.getExtras().getString("Mobile");
			String DetailAddr = data.getExtras().getString("DetailAddr");
		    
		    // Picking a customer overwrites the contact, phone and address fields, replacing
		    // anything the user typed there.
		    TextView cid = (TextView)findViewById(R.id.cid);
		    cid.setText(CID);
		    TextView cname = (TextView)findViewById(R.id.cname);
		    cname.setText(CName);
		    TextView linkman = (TextView)findViewById(R.id.linkman);
		    linkman.setText(Linkman);
		    TextView tel = (TextView)findViewById(R.id.tel);
		    tel.setText(Mobile);
		    TextView transportaddr = (TextView)findViewById(R.id.transportaddr);
		    transportaddr.setText(DetailAddr);
		}if(90 == resultCode)
		{
			String WarehouseID = data.getExtras().getString("WarehouseID");
			String WarehouseName = data.getExtras().getString("WarehouseName");
		    
		    TextView warehouseid = (TextView)findViewById(R.id.warehouseid);
		    warehouseid.setText(WarehouseID);
		    TextView warehousename = (TextView)findViewById(R.id.warehousename);
		    warehousename.setText(WarehouseName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
