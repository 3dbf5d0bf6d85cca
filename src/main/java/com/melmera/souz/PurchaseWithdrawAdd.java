/*
 * Builds and saves a new purchase-withdraw document on the device. The user fills the provider,
 * warehouse and payment mode through selector screens, whose results onActivityResult writes into
 * text views, and adds product lines on a separate screen that live in the local
 * purchase_withdraw_detail table under this screen's PWID. Those detail rows are reloaded into the
 * list and the total each time they change. Saving checks the required fields, inserts one
 * purchase_withdraw header row with the same PWID, and, if a network is available, starts a
 * background sync before closing.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.PurchaseWithdrawDetailAdapter;
import com.melmera.comm.PurchaseWithdrawAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectProvider;
import com.melmera.comm.SelectWarehouse;
import com.melmera.form.Declare;
import com.melmera.form.PurchaseWithdrawDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class PurchaseWithdrawAdd extends Activity{
	
	/**
	 * Every database method opens souz.db under this directory and closes it again in its own
	 * finally block, so no connection is held between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Computed once per activity instance from the user id and a short date-time string, then
	 * shared as the header ID, the detail-row filter, the key passed to the product screen and the
	 * prefix of KeysContent.
	 */
	String PWID = Declare.userid+DateUtil.getCurrentShortDateTimeString();
	
	Button add_save;
	Button goback;
    TextView affichelist;
    private ListView listView;
    
	/**
	 * Assigned in listPurchaseWithdrawDetail; onCreate also declares a local of the same name, and
	 * both find the same R.id.totalsum view.
	 */
	EditText totalsum;
	
	TextView waitauditquantity;
	
	private List<PurchaseWithdrawDetails> purchasewithdrawdetails;
	private PurchaseWithdrawDetailAdapter purchasewithdrawdetailAdapter;

	/**
	 * Preferences file holding the stored username, password and organid that SynchorOperation
	 * sends to the server.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.purchase_withdraw_add);
        
        EditText id = (EditText) findViewById(R.id.id);
        id.setText(PWID);
        
        // A list must exist before the load, because listPurchaseWithdrawDetail appends to this
        // field. The load must also run before the adapter step, because it is what assigns
        // listView.
        purchasewithdrawdetails = new ArrayList<PurchaseWithdrawDetails>();			
		purchasewithdrawdetails = listPurchaseWithdrawDetail(PWID);
		exePurchaseWithdrawDetailAdapter(purchasewithdrawdetails);
		
		goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchaseWithdrawAdd.this.finish();
			}
		});
        
        LinearLayout waitaudit = (LinearLayout) findViewById(R.id.waitaudit);
        waitaudit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes "0", the same IsAudit value the count query below filters on.
				intent
				.putExtra("IsAudit", "0");
				intent.setClass(PurchaseWithdrawAdd.this, PurchaseWithdrawList.class);
				startActivity(intent);
			}
		});
        
        //获取未审核退货单数量
        getNoAuditPurchaseWithdraw();
        
        TextView purchasewithdrawlist = (TextView) findViewById(R.id.purchasewithdrawlist);
        purchasewithdrawlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes an empty IsAudit instead of "0", unlike the waiting-audit link.
				intent
				.putExtra("IsAudit", "");
				intent.setClass(PurchaseWithdrawAdd.this, PurchaseWithdrawList.class);
				startActivity(intent);
			}
		});
        
        RelativeLayout select_provider = (RelativeLayout) findViewById(R.id.select_provider);
        select_provider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent
				.putExtra("Param", "61");
				intent.setClass(PurchaseWithdrawAdd.this, SelectProvider.class);
				startActivityForResult(intent,0);
			}
		});
        
        RelativeLayout select_warehouse = (RelativeLayout) findViewById(R.id.select_warehouse);
        select_warehouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent
				.putExtra("Param", "90");
				intent.setClass(PurchaseWithdrawAdd.this, SelectWarehouse.class);
				startActivityForResult(intent,0);
			}
		});
        
        RelativeLayout select_payment = (RelativeLayout) findViewById(R.id.select_payment);
        select_payment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname = "PaymentMode";
				// The chosen key and value come back under result code 20 as TagSubKey and
				// TagSubValue.
				intent.putExtra("tagname", tagname);
				intent.setClass(PurchaseWithdrawAdd.this, SelectBaseResource.class);
				startActivityForResult(intent,0);
			}
		});
        
        RelativeLayout withdraw_add_product = (RelativeLayout) findViewById(R.id.withdraw_add_product);
        withdraw_add_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				String tagname = PWID;
				// Result code 37 from this screen reloads this PWID's detail rows and total from
				// the database.
				intent.putExtra("PWID", tagname);
				intent.setClass(PurchaseWithdrawAdd.this, PurchaseWithdrawAddProduct.class);
				startActivityForResult(intent,0);
			}
		});
        
        // These views start empty, are filled by onActivityResult, and are read only when the save
        // button is pressed.
        TextView providerid = (TextView) findViewById(R.id.providerid);
        TextView providername = (TextView) findViewById(R.id.providername);
        TextView plinkman = (TextView) findViewById(R.id.plinkman);
        TextView mobile = (TextView) findViewById(R.id.mobile);
        TextView detailaddr = (TextView) findViewById(R.id.detailaddr);
        
        TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
        TextView warehousename = (TextView) findViewById(R.id.warehousename);
        
        EditText withdrawcause = (EditText) findViewById(R.id.withdrawcause);
        
        EditText totalsum = (EditText) findViewById(R.id.totalsum);
        TextView paymentmode = (TextView) findViewById(R.id.paymentmode);
        TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
        
        add_save = (Button) findViewById(R.id.add_save);
        add_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order, and the first failure shows a toast and returns before the
				// database is opened.
				if(providerid.getText().toString().equals("") || providerid.getText().toString()==null)
				{
					Toast.makeText(PurchaseWithdrawAdd.this, "供应商不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(paymentmode.getText().toString().equals("") || paymentmode.getText().toString()==null)
				{
					Toast.makeText(PurchaseWithdrawAdd.this, "结款方式不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(warehouseid.getText().toString().equals("") || warehouseid.getText().toString()==null)
				{
					Toast.makeText(PurchaseWithdrawAdd.this, "仓库不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				listView = (ListView) findViewById(R.id.listView1);
				// The list count equals the number of detail rows last loaded for this PWID.
				if(listView.getCount()<=0)
				{
					Toast.makeText(PurchaseWithdrawAdd.this, "你还没有添加商品！", Toast.LENGTH_LONG).show();
					return;
				}
				
				if(totalsum.getText().toString().trim().equals("") || totalsum.getText().toString()==null)
				{
					Toast.makeText(PurchaseWithdrawAdd.this, "总金额不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
				try
				{
					String sql = "insert into purchase_withdraw(ID,ProviderID,ProviderName,PLinkman,Mobile,DetailAddr,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,WithdrawCause,TotalSum,PaymentMode,PaymentModeName,IsAudit,IsAuditName,AuditID,KeysContent,OrganID,IsDel,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					// Values follow the 24 columns in order. IsAudit "0" and IsDel "0" make the
					// new row one of those counted by getNoAuditPurchaseWithdraw. KeysContent is
					// PWID followed by the provider name, and SynchroNO is a fresh short date-time
					// string.
					Object[] parms = new Object[] {PWID,
												   providerid.getText().toString(),
												   providername.getText().toString(),
												   plinkman.getText().toString(),
												   mobile.getText().toString(),
												   detailaddr.getText().toString(), 
												   warehouseid.getText().toString(),
												   warehousename.getText().toString(),
												   Declare.makedeptid,
												   Declare.makedeptname,
												   Declare.userid,
												   Declare.realname,
												   DateUtil.getCurrentDateTime(),
				                                   withdrawcause.getText().toString(),
				                                   totalsum.getText().toString(),
				                                   paymentmode.getText().toString(),
				                                   paymentmodename.getText().toString(),
				                                   "0",
				                                   "未审核",
				                                   Declare.superuserid,
				                                   PWID+providername.getText().toString(),
				                                   Declare.organid,
				                                   "0",
				                                   DateUtil.getCurrentShortDateTimeString()
                                                   };
					// If the insert throws, the catch only prints the trace, so no toast appears
					// and the activity stays open.
					db.execSQL(sql, parms);
					
					Toast.makeText(PurchaseWithdrawAdd.this, "操作完成，请等待审单人员审核！", Toast.LENGTH_LONG).show();		
					
					//访问网络同步服务端
					if (isNetworkConnected(getApplicationContext()))
					{
						Thread t = new Thread() {
	                        public void run() {
	                        	SynchorOperation();
	                        }
	                    };
	                    t.start();
					}
					
					PurchaseWithdrawAdd.this.finish();
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.close();
					}
				}
					
			}
		});
    }
	
	/**
	 * Appends each row to the purchasewithdrawdetails field, not to a new list, and returns that
	 * field, or null if anything throws. The total is recomputed from Quantity times UnitPrice
	 * rather than taken from SubSum: rows 2 × 3.5 and 1 × 4 give 11. A non-numeric or null
	 * quantity or price throws inside the loop, which sends the method to the catch and null.
	 */
	public List<PurchaseWithdrawDetails> listPurchaseWithdrawDetail(String pwid) {
		// Assigns the listView field that exePurchaseWithdrawDetailAdapter and the save check
		// depend on.
		listView = (ListView) findViewById(R.id.listView1);
		totalsum = (EditText) findViewById(R.id.totalsum);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		String sql = "select * from purchase_withdraw_detail where pwid=? order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { pwid });

			if (c != null) {
				double dtotal = 0;
				while (c.moveToNext()) {
					PurchaseWithdrawDetails cs = new PurchaseWithdrawDetails();
					
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					dtotal = dtotal + (Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice()));
					
					purchasewithdrawdetails.add(cs);							

				}
				// Written after the loop, so with no rows the box shows zero formatted by
				// DataFormat.
				totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
			}
			return purchasewithdrawdetails;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return null;
	}
	
	/**
	 * Binds the list to a new adapter whose delete buttons remove the row from the database and
	 * then rebuild the whole list from the table.
	 */
	public void exePurchaseWithdrawDetailAdapter(final List<PurchaseWithdrawDetails> purchasewithdrawdetails)
	{
		purchasewithdrawdetailAdapter = new PurchaseWithdrawDetailAdapter(PurchaseWithdrawAdd.this,purchasewithdrawdetails);
		purchasewithdrawdetailAdapter.setmOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position;
				switch (v.getId()) {
				case R.id.delitem:
					// The clicked view's tag is read as the row index into the list this adapter
					// was built on.
					position = (Integer)v.getTag();
					purchasewithdrawdetails.get(position);
					// Deletes by the row's id, and the reload then refreshes both the list and the
					// total, so they match the table again.
					delPurchaseWithdrawDetail(String.valueOf(purchasewithdrawdetails.get(position).id));
					reloadPurchaseWithdrawDetail();
					break;
				}
			}
		});
		listView.setAdapter(purchasewithdrawdetailAdapter);
		//重新计算listview大小
		setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * Removes one detail row by id; a failure is only printed, and the caller reloads either way.
	 */
	public void delPurchaseWithdrawDetail(String id) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		try {
			String sql = "delete from purchase_withdraw_detail where id=? ";
			Object[] parms = new Object[] { id };
			db.execSQL(sql, parms);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	public void reloadPurchaseWithdrawDetail()
	{
		// A fresh list is needed because the load appends; reusing the old one would show each row
		// twice.
		purchasewithdrawdetails = new ArrayList<PurchaseWithdrawDetails>();			
		purchasewithdrawdetails = listPurchaseWithdrawDetail(PWID);
		exePurchaseWithdrawDetailAdapter(purchasewithdrawdetails);
	}
	
	/**   
	  * 重新计算ListView的高度   
	  * @param listView   
	  */   
    public void setListViewHeightBasedOnChildren(ListView listView) {   
      // 获取ListView对应的Adapter   
        PurchaseWithdrawDetailAdapter listAdapter = (PurchaseWithdrawDetailAdapter) listView.getAdapter();    
        if (listAdapter == null) {   
            return;   
        }

        // Adds up each row's measured height plus one divider between each pair of rows: three
        // rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244.
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, null, listView);   
           // 计算子项View 的宽高   
            listItem.measure(0, 0);   
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }   
   
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度    
        listView.setLayoutParams(params);
    }
	
	/**
	 * count(*) always returns one row holding the number of headers with IsAudit=0 and IsDel=0,
	 * which is shown in parentheses.
	 */
	public void getNoAuditPurchaseWithdraw()
    {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
		String sql = "select count(*) as NoAudit from purchase_withdraw where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);

			if (c.moveToFirst()) {
				do {
					String count = c.getString(c.getColumnIndex("NoAudit"));
					waitauditquantity = (TextView) findViewById(R.id.waitauditquantity);
					if(!count.equals("0"))
					{
						waitauditquantity.setText("("+count+")");
					}
					else
					{
						waitauditquantity.setText("(0)");
						// Colour 0 is fully transparent, so a zero count is set but not visible.
						waitauditquantity.setTextColor(0);
					}

				} while (c.moveToNext());
			} 
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
    }
	
	/**
	 * Reads the device ANDROID_ID and the stored credentials, with empty strings when a key is
	 * missing, and hands them to HttpDataService.dealdata at the URL from the httpUrl resource.
	 * Any exception is only printed, since this runs on the save button's background thread.
	 */
	protected void SynchorOperation()
	{
		//同步数据
		String machno = Settings.Secure.getString(
				   getBaseContext().getContentResolver(),
				   Settings.Secure.ANDROID_ID);
		// 得到SharedPreferences
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
		 
		String http_url = getString(R.string.httpUrl);
	    try {
	    	     HttpDataService testClient = new HttpDataService(http_url);
			     testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
			     } catch (Exception e) {
			         e.printStackTrace();
			     }
	}
	
	//判断网络连接
	public boolean isNetworkConnected(Context context) 
	{  
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	    if (mNetworkInfo != null) {  
	        return mNetworkInfo.isAvailable();  
	    }  
	    return false;  
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every launch uses request code 0, so the branch is chosen by result code. Any other
		// code, such as a cancel, changes nothing and only reaches super.
		if( 20 == resultCode)//结款方式选择结果
		{
			String tagsubkey = data.getExtras().getString("TagSubKey");
			String tagsubvalue = data.getExtras().getString("TagSubValue");
			TextView paymentmode = (TextView)findViewById(R.id.paymentmode);
			paymentmode.setText(tagsubkey);
			TextView paymentmodename = (TextView)findViewById(R.id.paymentmodename);
			paymentmodename.setText(tagsubvalue);
		}
		
		if( 37 == resultCode)//选择的商品
		{

			purchasewithdrawdetails = new ArrayList<PurchaseWithdrawDetails>();	
			purchasewithdrawdetails = listPurchaseWithdrawDetail(PWID);
			exePurchaseWithdrawDetailAdapter(purchasewithdrawdetails);
		}
		
		if( 61 == resultCode)//供应商选择结果
		{
			String PID = data.getExtras().getString("PID");
			String PName = data.getExtras().getString("PName");
			String PLinkman = data.getExtras().getString("PLinkman");
			String Mobile = data.getExtras().getString("Mobile");
			String DetailAddr = data.getExtras().getString("DetailAddr");
			TextView providerid = (TextView)findViewById(R.id.providerid);
			providerid.setText(PID);
			
			TextView providername = (TextView)findViewById(R.id.providername);
			providername.setText(PName);
			
			TextView plinkman = (TextView)findViewById(R.id.plinkman);
			plinkman.setText(PLinkman);
			
			TextView mobile = (TextView)findViewById(R.id.mobile);
			mobile.setText(Mobile);
			
			TextView detailaddr = (TextView)findViewById(R.id.detailaddr);
			detailaddr.setText(DetailAddr);
		}
		
		if( 90 == resultCode)//选择的仓库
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
