/*
 * Records a shop sale on the device. The screen gathers a customer, a payment mode, a warehouse
 * and product lines. It then writes the order, its stock deductions and a closed receivable into
 * the local SQLite database souz.db. Product lines are stored in sale_order_detail under the order
 * ID SOID, which is fixed when the activity is built; child screens add the lines, and this class
 * reloads, totals and lists them. The pickers are all started with request code 0 and are told
 * apart in onActivityResult by result code. After a save, a background thread syncs with the
 * server when a network is up, and a checkbox kept in shared preferences decides whether the order
 * goes to the print screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import java.util.List;

public class QuickSaleAdd extends Activity {
	/**
	 * Folder holding souz.db; each method that reads or writes the database opens dir + "/souz.db"
	 * itself and closes it in a finally block, so no connection outlives a call.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private SaleOrderDetailAdapter saleorderdetailAdapter;
	/**
	 * Rows of the current order as shown in the list; listSaleOrderDetail appends to this field
	 * and returns it, so callers must replace it with an empty list first.
	 */
	private List<SaleOrderDetails> saleorderdetails;
	EditText totalsum,consignmentdate;
	TextView affichelist,waitauditquantity;
	Button add_save;
	Button goback;
	/**
	 * Print-after-save flag, loaded from preferences in onCreate and updated by the checkbox; the
	 * save handler reads it to choose between opening the print screen and showing a plain toast.
	 */
	Boolean btPrintContent;
	private static final String FILE_NAME = "iSaleUserNamePwd"; 
	/**
	 * Built once per activity instance from the user id and the current short date-time string, so
	 * each opening of this screen starts a new order; it keys the detail rows, the order row, the
	 * stock update and the receivable.
	 */
	String SOID=Declare.userid+DateUtil.getCurrentShortDateTimeString();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_sale_add);
		EditText id = (EditText) findViewById(R.id.id);
		id.setText(SOID);
		// The empty list must be in place before the call, because listSaleOrderDetail adds to the
		// field; any detail rows already stored under SOID are loaded and totalsum is filled from
		// them.
		saleorderdetails=new ArrayList<SaleOrderDetails>();
		saleorderdetails=listSaleOrderDetail(SOID);
		exeSaleOrderDetailAdapter(saleorderdetails);
		final TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
		final TextView warehousename = (TextView) findViewById(R.id.warehousename);
		if(!Declare.warehouseid.equals("")||Declare.warehouseid!=null)
		{
			warehouseid.setText(Declare.warehouseid);
			warehousename.setText(Declare.warehousename);
		}
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				QuickSaleAdd.this.finish();
			}
		});
		// This is the same preferences file SynchorOperation reads the saved login from; "btPrint"
		// defaults to false, so printing stays off until the box is first ticked.
		SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE); 
		btPrintContent=sharedPreferences.getBoolean("btPrint", false);
		final CheckBox btprint = (CheckBox) findViewById(R.id.btprint);
		btprint.setChecked(btPrintContent);
		btprint.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
				btPrintContent=btprint.isChecked();
				SharedPreferences.Editor editor=sharedPreferences.edit();
				editor.putBoolean("btPrint", btprint.isChecked());
				// commit writes synchronously, so the choice is stored before the listener
				// returns.
				editor.commit();
			}
		});
			
		TextView saleorderlist = (TextView) findViewById(R.id.saleorderlist);
		saleorderlist.setOnClickListener(new TextView.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("IsAudit", "");
				intent.setClass(QuickSaleAdd.this,SaleOrderList.class);
				startActivity(intent);			  
			}
		});
		
		RelativeLayout select_customer = (RelativeLayout) findViewById(R.id.select_customer);
		select_customer.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				// The "Param" values "60" here and "90" below equal the result codes that
				// onActivityResult handles for the customer and the warehouse.
				intent.putExtra("Param", "60");
				intent.setClass(QuickSaleAdd.this,SelectCustomer.class);
				startActivityForResult(intent, 0);			  
			}
		});
		
		RelativeLayout select_warehouse = (RelativeLayout) findViewById(R.id.select_warehouse);
		select_warehouse.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Param", "90");
				intent.setClass(QuickSaleAdd.this,SelectWarehouse.class);
				startActivityForResult(intent, 0);			  
			}
		});
		
		RelativeLayout select_payment = (RelativeLayout) findViewById(R.id.select_payment);
		select_payment.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname="PaymentMode";
				intent.putExtra("tagname", tagname);
				intent.setClass(QuickSaleAdd.this,SelectBaseResource.class);
				startActivityForResult(intent, 0);			  
			}
		});
		
		RelativeLayout sale_order_add_product = (RelativeLayout) findViewById(R.id.sale_order_add_product);
		sale_order_add_product.setOnClickListener(new RelativeLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname=SOID;
				// The product screen gets SOID so the lines it stores belong to this order; result
				// code 37 then reloads the list from the database.
				intent.putExtra("SOID", tagname);
				intent.setClass(QuickSaleAdd.this,SaleOrderAddProduct.class);
				startActivityForResult(intent, 0);			  
			}
		});
		

		final TextView cid = (TextView) findViewById(R.id.cid);
		final TextView cname = (TextView) findViewById(R.id.cname);
		final TextView paymentmode = (TextView) findViewById(R.id.paymentmode);
		final TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
		final EditText remark = (EditText) findViewById(R.id.remark);
		final EditText totalsum = (EditText) findViewById(R.id.totalsum);
		final EditText cashsum = (EditText) findViewById(R.id.cashsum);
		final EditText cardsum = (EditText) findViewById(R.id.cardsum);
		final EditText returnsum = (EditText) findViewById(R.id.returnsum);
		
		// Both watchers compute change as cash + card − total, with an empty amount counting as 0;
		// e.g. total 11, cash 20 and an empty card field give 9. A NumberFormatException, such as
		// from a lone "." or an empty total, leaves the previous change text.
		cashsum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				EditText totalsum = (EditText) findViewById(R.id.totalsum);
				try {
				double dtotalsum = Double.valueOf(totalsum.getText().toString());
				double dcardsum,dcashsum;
				String strcardsum=cardsum.getText().toString();
				if(strcardsum.equals("")){dcardsum=0;}else{ dcardsum=Double.valueOf(strcardsum);}
				String strcashsum=cashsum.getText().toString();
				if(strcashsum.equals("")){dcashsum=0;}else{ dcashsum=Double.valueOf(strcashsum);}
				double deturnsum=dcashsum+dcardsum-dtotalsum;
				returnsum.setText(DataFormat.doubleFormatToStr(deturnsum));
				} catch (NumberFormatException e) {
					// incomplete number while typing; keep the previous change value
				}
			}
		});
		
		// Same calculation as the cash watcher, triggered by edits to the card amount.
		cardsum.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			public void afterTextChanged(Editable s) {
				EditText totalsum = (EditText) findViewById(R.id.totalsum);
				try {
				double dtotalsum = Double.valueOf(totalsum.getText().toString());
				double dcardsum,dcashsum;
				String strcardsum=cardsum.getText().toString();
				if(strcardsum.equals("")){dcardsum=0;}else{ dcardsum=Double.valueOf(strcardsum);}
				String strcashsum=cashsum.getText().toString();
				if(strcashsum.equals("")){dcashsum=0;}else{ dcashsum=Double.valueOf(strcashsum);}
				double dreturnsum=dcashsum+dcardsum-dtotalsum;
				returnsum.setText(DataFormat.doubleFormatToStr(dreturnsum));
				} catch (NumberFormatException e) {
					// incomplete number while typing; keep the previous change value
				}
			}
		});
		
		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The picker fields are checked in the order customer, payment mode, warehouse;
				// the first empty one stops the save with a toast.
				if(cid.getText().toString().equals("")||cid.getText().toString()==null)
				{
					Toast.makeText(QuickSaleAdd.this, "客户不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(paymentmode.getText().toString().equals("")||paymentmode.getText().toString()==null)
				{
					Toast.makeText(QuickSaleAdd.this, "结款方式不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(warehouseid.getText().toString().equals("")||warehouseid.getText().toString()==null)
				{
					Toast.makeText(QuickSaleAdd.this, "仓库不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				// an empty amount field counts as zero
				String strcardsum=cardsum.getText().toString();
				String strcashsum=cashsum.getText().toString();
				double dcardsum=strcardsum.equals("")?0:Double.valueOf(strcardsum);
				double dcashsum=strcashsum.equals("")?0:Double.valueOf(strcashsum);
				// At least one of the card or cash amounts must be positive; zero or negative
				// amounts in both fields stop the save here.
				if(dcardsum<=0 && dcashsum<=0)
				{
					Toast.makeText(QuickSaleAdd.this, "请输入金额!", Toast.LENGTH_LONG).show();
					return;
				}
				// The change is cash plus card minus the total as it stands now, whatever order the
				// amounts and the products were entered in.
				double detsum=dcashsum+dcardsum-Double.valueOf(totalsum.getText().toString());
				// Payment below the total is refused; e.g. total 11 with cash 10 gives −1 and no
				// row is written, while paying exactly the total passes.
				if(detsum<0)
				{
					Toast.makeText(QuickSaleAdd.this, "收款金额不对，请核对金额!", Toast.LENGTH_LONG).show();
					return;
				}
				listView = (ListView) findViewById(R.id.listView1);
				// The order must show at least one product row in the list before anything is
				// written.
				if(listView.getCount()<=0)
				{
					Toast.makeText(QuickSaleAdd.this, "你还没有添加商品！", Toast.LENGTH_LONG).show();
					return;
				}
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/souz.db", null);
				try {
					String sql = "insert into sale_order(ID,SOSort,CID,CName,RequestDate,TotalSum,CardSum,CashSum,PaymentMode,PaymentModeName,WarehouseID,WarehouseName,TransportAddr,ReceiveMan,Tel,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Remark,IsAudit,IsAuditName,KeysContent,OrganID,IsDel,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Order row: SOSort is "0", the request date is today and the audit flag is
					// "1" with its fixed name, so the order is saved already audited. KeysContent
					// joins SOID and the customer name, and SynchroNO takes a fresh timestamp.
					Object[] parms  = {SOID,"0",cid.getText().toString(),cname.getText().toString(),DateUtil.getCurrentDateString(),totalsum.getText().toString(),cardsum.getText().toString(),cashsum.getText().toString(),paymentmode.getText().toString(),paymentmodename.getText().toString(),warehouseid.getText().toString(),warehousename.getText().toString(),"门店销售,免送货","","",Declare.makedeptid,Declare.makedeptname,Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),remark.getText().toString(),"1","免审核",SOID+cname.getText().toString(),Declare.organid,"0",DateUtil.getCurrentShortDateTimeString()};
					db.execSQL(sql,parms);
					// Adds zero-stock rows in the chosen warehouse for the order's products that have
					// none there, so the following update has rows to lower.
					String sql1 = "insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) select sod.ProductID,sod.ProductName,sod.UnitName,?,?,0,0,0,? from sale_order_detail sod where sod.SOID=? and not exists(select ps.id from product_stockpile ps where ps.ProductID=sod.ProductID and ps.WarehouseID=?)";
					Object[] parms1 = {warehouseid.getText().toString(),warehousename.getText().toString(),Declare.organid,SOID,warehouseid.getText().toString()};
					db.execSQL(sql1,parms1);
					// For each stock row of the chosen warehouse whose product is in this order,
					// stockpile drops by the order quantity; e.g. 5 on hand and quantity 2 leave
					// 3, and a row just added at 0 goes to −2. Rows of other warehouses are not
					// touched.
					String sql2 = "update product_stockpile set stockpile= stockpile-(select quantity from sale_order_detail sod where sod.SOID=? and sod.ProductID=product_stockpile.ProductID) where WarehouseID=? and exists(select 1 from sale_order_detail sod  where product_stockpile.ProductID=sod.ProductID and sod.SOID=?) ";
					Object[] parms2 = {SOID,warehouseid.getText().toString(),SOID};
					db.execSQL(sql2,parms2);
					// Copies the order row just inserted into receivable, with AlreadySum equal to
					// TotalSum and IsClose "1", so the sale is recorded as paid in full; this
					// needs the sale_order insert above to have run first.
					String sql4 = "insert into receivable(CID,CName,ReceivableSum,PaymentMode,PaymentModeName,BillNo,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) select CID,CName,TotalSum,PaymentMode,PaymentModeName,ID,'快速销售收款',TotalSum,'1','已关闭',?,?,?,?,?,? from sale_order where ID=? ";
					Object[] params4 = {Declare.userid,Declare.realname,DateUtil.getCurrentDateString(),Declare.makedeptid,Declare.organid,DateUtil.getCurrentShortDateTimeString(),SOID};
					db.execSQL(sql4,params4); 
					// Sync runs on a new thread so network work stays off the UI thread; the save
					// does not wait for it, and its outcome is not reported on this screen.
					if(isNetworkConnected(getApplicationContext()))
					{
						Thread t = new Thread(){
		               public void run(){
		            	   SynchorOperation();
		               	  }
		            	};
		                t.start();
					}
					if(btPrintContent)
					{
						Toast.makeText(QuickSaleAdd.this, "操作完成，正在准备打印！", Toast.LENGTH_LONG).show();
						Intent it=new Intent();
						it.putExtra("SOID", SOID);
						it.setClass(QuickSaleAdd.this, SaleOrderPrint.class);
						startActivity(it); 
					}	
					else
					{
						Toast.makeText(QuickSaleAdd.this, "操作完成！", Toast.LENGTH_LONG).show();
					}			
					// finish is reached only when every statement succeeded; on an exception the
					// trace is printed, the screen stays open and any statements already run
					// remain in the database.
					QuickSaleAdd.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (db != null){
						db.close();
					}
				}
			}
		});  
	}
	
	//将商品信息显示在界面上
		public List listSaleOrderDetail(String soid) {
			totalsum = (EditText) findViewById(R.id.totalsum);
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/souz.db", null);
			String sql = "select * from sale_order_detail where soid=? order by id ";
			Cursor c = null;
			try {
				c = db.rawQuery(sql, new String[]{soid});
				if (c != null) {
					double dtotal=0;
					while (c.moveToNext()) {
						SaleOrderDetails cs = new SaleOrderDetails();
						cs.setId(c.getString(c.getColumnIndex("ID")));
						cs.setProductid(c.getString(c.getColumnIndex("ProductID")));   
						cs.setProductname(c.getString(c.getColumnIndex("ProductName")));   
						cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));   
						cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));	
						cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));	
						cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));	
						// The total is recomputed as quantity × unit price for each row rather
						// than read from SubSum; e.g. 2 × 3.5 plus 1 × 4 gives 11, which is
						// written to totalsum.
						dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
						saleorderdetails.add(cs);
					}
					totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
				}
				// Returns the field itself; if any exception occurs, the method returns null after
				// closing the cursor and the database.
				return saleorderdetails;
			}catch (Exception e) {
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
		
		//加载商品数据
		public void exeSaleOrderDetailAdapter(final List<SaleOrderDetails> saleorderdetails)
		{
			listView = (ListView) findViewById(R.id.listView1);
			// A new adapter is built on every call, so a reload replaces the whole list instead of
			// notifying the old adapter.
			saleorderdetailAdapter= new SaleOrderDetailAdapter(QuickSaleAdd.this, saleorderdetails);
			saleorderdetailAdapter.setmOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				switch (v.getId())
				{			
					case R.id.delitem:				
							  // The adapter stores each row's position as the delete button's tag;
							  // that row's id selects the sale_order_detail record to delete, and
							  // the reload then refreshes both the list and the total.
							  int position = (Integer) v.getTag();
							  saleorderdetails.get(position);
							  delSaleOrderDetail(String.valueOf((saleorderdetails.get(position)).id));							  
							  reloadSaleOrderDetail();
					break;		
				} 
			}
			});
			listView.setAdapter(saleorderdetailAdapter);   
			setListViewHeightBasedOnChildren(listView);			
		}
		
		/**
		 * Deletes one detail row by its ID and shows a toast on success; errors are only printed.
		 */
		public void delSaleOrderDetail(String id) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/souz.db", null);
			String sql = "delete from sale_order_detail where id=? ";
			Object[] parms = new Object[]{id};
			try {
				db.execSQL(sql,parms);
				Toast.makeText(QuickSaleAdd.this,"删除成功，请继续！", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (db != null)
					db.close();
			}
		}
		
		public void reloadSaleOrderDetail() {
			// Same reset-then-load order as in onCreate; without the fresh list, the reloaded rows
			// would be appended to the old ones.
			saleorderdetails=new ArrayList<SaleOrderDetails>();
			saleorderdetails=listSaleOrderDetail(SOID);
			exeSaleOrderDetailAdapter(saleorderdetails);
		}
		
		/**
		 * @说明 重新设置ListView的高度
		 * @param listView
		 */
	    public void setListViewHeightBasedOnChildren(ListView listView) { 

	         // 获取ListView对应的Adapter 
	         SaleOrderDetailAdapter listAdapter = (SaleOrderDetailAdapter) listView.getAdapter(); 
	         // Sets the list's height to the sum of its row heights plus the dividers.
	         if (listAdapter == null) {return;} 

	         // E.g. three rows of 60 px with 2 px dividers give 180 + 2 × 2 = 184.
	         int totalHeight = 0; 
	         int len = listAdapter.getCount();
	         for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目 
	             View listItem = listAdapter.getView(i, null, listView); 
	             // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
	             listItem.measure(0, 0); // 计算子项View 的宽高 
	             totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度 
	         } 
	         ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	         params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()获取子项间分隔符占用的高度
	         // 参数值将用于设置LayoutParams.height
	         listView.setLayoutParams(params); 
	    }
	    
		//统计未审核销售订单
		public void getNoAuditSaleOrder() {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+ "/souz.db", null);
			// count(*) always yields exactly one row; quick sales are saved with IsAudit "1", so
			// they are not counted here.
			String sql="select count(*) as NoAudit from sale_order where IsAudit=0 and IsDel=0 ";		
			Cursor c=null;
			try {
				c = db.rawQuery(sql, null); 
				if(c.moveToFirst())
				  {
					do
					{
					String	count = c.getString(c.getColumnIndex("NoAudit"));
					waitauditquantity=(TextView)findViewById(R.id.waitauditquantity);
					if(!count.equals("0"))
					{
						waitauditquantity.setText("("+count+")");		
					}
					else
					{
						waitauditquantity.setText("(0)");
						// Color 0 is fully transparent in ARGB, so the "(0)" text is set but not
						// visible.
						waitauditquantity.setTextColor(0);
					}					    
					}while(c.moveToNext());
				  }
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}
	
	// 远程数据交换
	 protected void SynchorOperation() {
		 // The device's ANDROID_ID is passed to the service together with the username, password
		 // and organ id saved in this preferences file; any missing key yields an empty string.
		 String machno=Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		 SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		 String usernameContent=sharedPreferences.getString("username", "");
		 String passwordContent=sharedPreferences.getString("password", "");
		 String organidContent=sharedPreferences.getString("organid", "");
		 String http_url=getString(R.string.httpUrl); 
			try {
				 HttpDataService testClient = new HttpDataService(http_url);
				 // This runs on the thread started by the save handler; exceptions are printed and
				 // dropped.
				 testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 // 判断网络是否连接
	 public boolean isNetworkConnected(Context context) {  
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		 // Returns isAvailable of the active network, or false when there is no active network.
		 NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
		 if (mNetworkInfo != null) {  
		 return mNetworkInfo.isAvailable();  
		 }  
		 return false;  
	}
	 
	// 显示基础资料表和商品的值
	 @Override
	 protected void onActivityResult(int requestCode,int resultCode,Intent data){
		// Every picker is started with request code 0, so only resultCode tells them apart; codes
		// not listed here change nothing on the screen.
		if(20==resultCode)
		{
			String tagsubkey=data.getExtras().getString("TagSubKey");
			String tagsubvalue=data.getExtras().getString("TagSubValue");
			TextView paymentmode=(TextView)findViewById(R.id.paymentmode);
			paymentmode.setText(tagsubkey);
			TextView paymentmodename=(TextView)findViewById(R.id.paymentmodename);
			paymentmodename.setText(tagsubvalue);
		}
		if(37==resultCode)
		{
			  saleorderdetails=new ArrayList<SaleOrderDetails>();
			  saleorderdetails=listSaleOrderDetail(SOID);
			  exeSaleOrderDetailAdapter(saleorderdetails);
		}
		if(60==resultCode)
		{
			String CID=data.getExtras().getString("CID");
			String CName=data.getExtras().getString("CName");
			TextView cid=(TextView)findViewById(R.id.cid);
			cid.setText(CID);
			TextView cname=(TextView)findViewById(R.id.cname);
			cname.setText(CName);
		}
		if(90==resultCode)
		{
			String WarehouseID=data.getExtras().getString("WarehouseID");
			String WarehouseName=data.getExtras().getString("WarehouseName");
			TextView warehouseid=(TextView)findViewById(R.id.warehouseid);
			warehouseid.setText(WarehouseID);
			TextView warehousename=(TextView)findViewById(R.id.warehousename);
			warehousename.setText(WarehouseName);
		}
		super.onActivityResult(requestCode,resultCode,data);
	 }
}
