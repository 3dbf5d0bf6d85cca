/*
 * Shows one product income bill read from the local SQLite file souz.db. The header fields go into
 * text views, and the detail lines go into a list view that is sized to show every row. The bill
 * id arrives as the "ID" intent extra, and every query and update is keyed by it. Deleting marks
 * the bill deleted. Auditing marks it audited and adds each line's quantity to the stock of the
 * bill's warehouse in one transaction, then starts a background sync when a network is up. Both
 * actions close the screen when they succeed.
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

import com.melmera.adapter.ProductIncomeDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.ProductIncomeDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ProductIncomeDetail extends Activity{
	/**
	 * Name of the SharedPreferences file from which the sync reads the stored username, password
	 * and organ id.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	//创建或打开的数据库名称
	String dir="/data/data/com.melmera.souz/databases";
	Button goback;
	Button newadd;
	private List<ProductIncomeDetails> productincomedetails;
	private ListView listView;
	private ProductIncomeDetailAdapter productincomedetailAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		setContentView(R.layout.product_income_detail);
		
		// Bill id from the launching intent; it is the ID of the product_income row and the PIID
		// of that bill's detail rows.
		final String id = getIntent().getExtras().getString("ID");


		// Must run before the audit-state check below, because it fills the isaudit text view that
		// the check reads. It must also run before the adapter is set, because it assigns
		// listView.
		getProductIncomeDetail(id);
		
		// The list must exist before the next call, which appends rows to this field and returns
		// that same list.
		productincomedetails=new ArrayList<ProductIncomeDetails>();
		productincomedetails=listProductIncomeDetail(id);
		
		exeProductIncomeDetailAdapter(productincomedetails);
		
		goback=(Button)findViewById(R.id.goback);
	    goback.setOnClickListener(new View.OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});	
	    final Button del=(Button)findViewById(R.id.del);
	    del.setOnClickListener(new View.OnClickListener() {//删除
			@Override
			public void onClick(View v) {
				// Soft delete: the row stays, but IsDel=1 hides it from the bill list, and
				// SynchroNO is stamped with the current short date-time. On failure the exception
				// is only printed and the screen stays open.
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				try {
					String statesql="update product_income set IsDel=1,SynchroNO=? where ID=? ";
					String[] params1 = new String[2];
					params1[0] =DateUtil.getCurrentShortDateTimeString();
					params1[1] =id;
					db.execSQL(statesql,params1);
					Toast.makeText(ProductIncomeDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (db != null) 
				    {db.close();}
				}
				return;	
			}         	    
	    });
	    final TextView warehouseid=(TextView)findViewById(R.id.warehouseid);
	    final TextView warehousename=(TextView)findViewById(R.id.warehousename);
	    final Button audit=(Button)findViewById(R.id.audit);
	    TextView isaudit=(TextView)findViewById(R.id.isaudit);
	    // An audited bill (IsAudit "1") can be neither audited again nor deleted, so both buttons
	    // are disabled and the delete button is recoloured.
	    if(isaudit.getText().toString().equals("1")){
	    	audit.setEnabled(false);
	    	del.setEnabled(false);
	    	del.setBackgroundResource(R.drawable.bg_btn_pink);
	    }
		audit.setOnClickListener(new View.OnClickListener() {//审核
			@Override
			public void onClick(View v) {
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				// An approve power of "0" means the user has no audit right; only a toast is shown
				// and nothing is written.
				if(Declare.approvepower.equals("0")){
					Toast.makeText(ProductIncomeDetail.this, "对不起，您没有审核权限！", Toast.LENGTH_LONG).show();
				}else{				
					try {
						// The three statements run in one transaction: the bill is marked audited
						// with the user's id, name and time, then missing stock rows are created,
						// then quantities are added. If any step throws, the finally block ends
						// the transaction without marking it successful, so none of the three
						// changes is kept.
						String statesql="update product_income set IsAudit=1,IsAuditName='已入库',AuditID=?,AuditName=?"
								+",AuditDate=?,SynchroNO=? where ID=? ";
						Object[] params1 = new Object[5];
						params1[0] =Declare.userid;
						params1[1] =Declare.realname;
						params1[2] =DateUtil.getCurrentDateTime();
						params1[3] =DateUtil.getCurrentShortDateTimeString();
						params1[4] =id;
						db.beginTransaction();
						db.execSQL(statesql,params1);
						//为库存中尚不存在的产品建立库存记录
						statesql="insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID)"
								+" select pid.ProductID,pid.ProductName,pid.UnitName,?,?,0,0,0,?"
								+" from product_income_detail pid "
						    +" where pid.PIID=? and not exists(select ps.id from product_stockpile ps where ps.ProductID=pid.ProductID and ps.WarehouseID=?)";
						// Warehouse id and name come from the text views filled by
						// getProductIncomeDetail. The same warehouse id is used both for the new
						// rows and for the not-exists check, so a product that already has a row
						// in that warehouse gets no new one.
						Object[] params2 = new Object[5];
						params2[0] =warehouseid.getText().toString();
						params2[1] =warehousename.getText().toString();
						params2[2] =Declare.organid;
						params2[3] =id;
						params2[4] =warehouseid.getText().toString();
						db.execSQL(statesql,params2);
						//按产品累加入库数量
						statesql="update product_stockpile set stockpile= stockpile+(select quantity from product_income_detail pid where pid.PIID=? and pid.ProductID=product_stockpile.ProductID) where WarehouseID=?"
							    +" and exists(select 1 from product_income_detail pid  where product_stockpile.ProductID=pid.ProductID and pid.PIID=?) ";
						// Runs after the insert so that every product on the bill has a row to
						// increment, and the exists condition leaves other products' rows
						// untouched. Example: product P with quantity 5 on this bill and 10 in
						// stock becomes 15; if P had no row, the insert makes it 0 and this
						// statement adds 5.
						Object[] params3 = new Object[3];
						params3[0] =id;
						params3[1] =warehouseid.getText().toString();
						params3[2] =id;
						db.execSQL(statesql,params3);
						// Marks the work to be kept; the following endTransaction then commits it.
						db.setTransactionSuccessful();
						db.endTransaction();
						Toast.makeText(ProductIncomeDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
						
						/*-------------------------------
						 * 联网同步
						 */
						if (isNetworkConnected(getApplicationContext())==true)//判断网络是否连接
				        {
							// The sync does network I/O, so it runs on its own thread rather than
							// the UI thread, and the screen finishes without waiting for it.
							Thread t = new Thread(){
								public void run(){
									SynchorOperation();			
						        }
			       		       };
			       		    t.start();  
				        }	
						
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						// The error is shown as a failure toast and the screen stays open; the
						// rollback happens in the finally block.
						Toast.makeText(ProductIncomeDetail.this, "操作失败！", Toast.LENGTH_LONG).show();
					}finally{
						if (db != null) 
					    {if (db.inTransaction()) db.endTransaction(); db.close();} 
					}
				}
				return;	
			}         	    
	    });
	}
	/**
	 * Fills the header text views from the product_income row with this id. The loop sets the
	 * views for each row, so with a unique ID the single matching row's values are shown. If no
	 * row matches, the views keep whatever text they already had.
	 */
	public void getProductIncomeDetail(String id){
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from product_income where ID=? ";
		String[] parms = new String[1];
		parms[0] = id;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) {
			  do{
				TextView piid =(TextView)findViewById(R.id.piid);
				piid.setText(c.getString(c.getColumnIndex("ID")));
				TextView totalsum =(TextView)findViewById(R.id.totalsum);
				totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
				TextView warehouseid =(TextView)findViewById(R.id.warehouseid);
				warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
				TextView warehousename =(TextView)findViewById(R.id.warehousename);
				warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
				TextView makedeptname =(TextView)findViewById(R.id.makedeptname);
				makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
				TextView makename =(TextView)findViewById(R.id.makename);
				makename.setText(c.getString(c.getColumnIndex("MakeName")));
				TextView makedate =(TextView)findViewById(R.id.makedate);
				makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
				TextView isaudit =(TextView)findViewById(R.id.isaudit);
				isaudit.setText(c.getString(c.getColumnIndex("IsAudit")));
				TextView isauditname =(TextView)findViewById(R.id.isauditname);
				isauditname.setText(c.getString(c.getColumnIndex("IsAuditName")));
				TextView auditname =(TextView)findViewById(R.id.auditname);
				auditname.setText(c.getString(c.getColumnIndex("AuditName")));
				TextView auditdate =(TextView)findViewById(R.id.auditdate);
				auditdate.setText(c.getString(c.getColumnIndex("AuditDate")));
			    TextView remark =(TextView)findViewById(R.id.remark);
				remark.setText(c.getString(c.getColumnIndex("Remark")));					    	  
			  }while(c.moveToNext());
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(null != c){
				c.close();
			}
			if (db != null) 
		    {db.close();}
		}	
	}
	/**
	 * Wraps the lines in an adapter and attaches it to listView, which must already be assigned.
	 * It then grows the list view so every row shows at once.
	 */
	public void exeProductIncomeDetailAdapter(List<ProductIncomeDetails> productincomedetails){
		productincomedetailAdapter =new ProductIncomeDetailAdapter(this, productincomedetails);
		listView.setAdapter(productincomedetailAdapter);	
		setListViewHeightBasedOnChildren(listView);//按全部子项高度设置ListView高度
	}
	/**
	 * Reads the detail rows of bill soid in id order, appends each one to the productincomedetails
	 * field and returns that same list. On a query error it returns null. Column values are kept
	 * as the strings read from the cursor.
	 */
	public List listProductIncomeDetail(String soid) 
	{//展示
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from product_income_detail where PIID=? order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[]{soid});
			double dtotal=0.0;
			if (c != null) {
				while (c.moveToNext()){
					ProductIncomeDetails cs = new ProductIncomeDetails();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum"))); 
					// A null or non-numeric Quantity or UnitPrice throws here; the line is still
					// listed.
					try {
						dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					productincomedetails.add(cs);
				}
			}
			
			return productincomedetails;
		} catch (Exception e) {
			e.printStackTrace();
		}	finally {
			if(null != c){
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	/**
	 * Makes the list view as tall as all its rows plus the dividers between them, so every row is
	 * visible without scrolling the list itself. Each row is built through the adapter and
	 * measured at its natural size. Example: three rows of 60 px with a 2 px divider give 180 + 2
	 * × 2 = 184 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) 
	{//按全部子项高度设置ListView高度
		ProductIncomeDetailAdapter listAdapter = (ProductIncomeDetailAdapter) listView.getAdapter(); 
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) 
		{   // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes MeasureSpec UNSPECIFIED for both width and height, so the row
			// reports its natural height.
			listItem.measure(0, 0);  // 计算子项view 的宽高  
			totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度  
		}
		 ViewGroup.LayoutParams params = listView.getLayoutParams();
		 params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount()-1)); 
		 listView.setLayoutParams(params); 
	}
	//联网同步
	protected void SynchorOperation() {
       	// Collects the device's Android ID, the credentials saved under FILE_NAME (empty strings
       	// when absent) and the server URL resource, and passes them to HttpDataService.dealdata.
       	// Any exception is printed and the sync simply ends.
       	String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
       	SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
		String http_url=getString(R.string.httpUrl);
        try {
       	 HttpDataService testClient=new HttpDataService(http_url);
       	 testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
        } catch (Exception e) {
       	 e.printStackTrace();
        }
        
	}
	/**
   	 * 判断手机网络是否可用
   	 */
   public boolean isNetworkConnected(Context context) {
       // Returns true only when there is an active network that reports itself available; with no
       // active network it returns false.
       ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
       if (mNetworkInfo != null) {
           return mNetworkInfo.isAvailable();
       }
       return false;
   }
}
