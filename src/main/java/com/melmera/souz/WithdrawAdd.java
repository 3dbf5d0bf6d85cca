/*
 * Builds and saves one withdrawal (return-to-warehouse) record in the local SQLite database
 * souz.db. Its detail lines are added by another screen, keyed by the record id. The screen opens
 * picker activities for the customer, warehouse and payment mode, and receives their choices in
 * onActivityResult, which branches on result code. It lists the details stored under the record
 * id, recomputes the total, and counts unaudited records. On save it checks the required fields
 * and inserts the header row, then starts a background sync if a network is available.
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

import com.melmera.adapter.WithdrawDetailAdapter;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCustomer;
import com.melmera.comm.SelectWarehouse;
import com.melmera.comm.WithdrawAddProduct;
import com.melmera.form.Declare;
import com.melmera.form.WithdrawDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawAdd extends Activity {
	Button goback;
	/**
	 * Every database method opens souz.db under this directory and closes its own connection, so
	 * no connection outlives a single method call.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * Fixed when the activity instance is created: the user id followed by a short date-time
	 * string. The same value is the header ID, the wid of the detail rows and the start of
	 * KeysContent.
	 */
	String WDID=Declare.userid+DateUtil.getCurrentShortDateTimeString();
	private List<WithdrawDetails> withdrawdetails;
	private WithdrawDetailAdapter withdrawdetailAdapter;
	/**
	 * Name of the private preferences file that SynchorOperation reads the stored login values
	 * from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	private ListView listView;
	TextView waitauditquantity;
	TextView affichelist;
	EditText totalsum;
	Button add_save;
	EditText consignmentdate ;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_add);
		 
		EditText  id=(EditText) findViewById(R.id.id);
		id.setText(WDID);
		
		withdrawdetails=new ArrayList<WithdrawDetails>();
		// Detail rows may already exist under WDID, so they are loaded before the list is first
		// shown.
		withdrawdetails=listWithdrawDetail(WDID);
		exeWithdrawDetailAdapter(withdrawdetails);
		
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				WithdrawAdd.this.finish();
			}
		});
		
		LinearLayout waitaudit=(LinearLayout)findViewById(R.id.waitaudit);
		waitaudit.setOnClickListener(new View.OnClickListener() { //待审核单据
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(); 
				intent.putExtra("IsAudit","0");
			    intent.setClass(WithdrawAdd.this, WithdrawList.class);
			    WithdrawAdd.this.startActivity(intent);
			}
		});
		// The unaudited count is read only here, so it is not refreshed after a save on this
		// screen.
		getNoAuditWithdraw();
		//withdrawlist
		TextView withdrawlist=(TextView)findViewById(R.id.withdrawlist);
		withdrawlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(); 
				intent.putExtra("IsAudit","");
			    intent.setClass(WithdrawAdd.this, WithdrawList.class);
			    WithdrawAdd.this.startActivity(intent);
			}
		});
		
		//调用客户列表
		RelativeLayout select_customer=(RelativeLayout)findViewById(R.id.select_customer);
		select_customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent =new Intent(); 
			    intent.putExtra("Param", "60");
			    intent.setClass(WithdrawAdd.this, SelectCustomer.class);
                // Every picker is started with request code 0; onActivityResult tells them apart
                // by the result code each one returns.
                startActivityForResult(intent, 0); 
			}
		});
		
		//调用仓库列表
		RelativeLayout select_warehouse=(RelativeLayout)findViewById(R.id.select_warehouse);
		select_warehouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent =new Intent(); 
			    // The "Param" values 60 and 90 match the result codes that onActivityResult
			    // handles for customer and warehouse.
			    intent.putExtra("Param", "90");
			    intent.setClass(WithdrawAdd.this, SelectWarehouse.class);
                startActivityForResult(intent, 0); 
			}
		});
		
		//结款方式
		RelativeLayout select_payment=(RelativeLayout)findViewById(R.id.select_payment);
		select_payment.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
			    Intent intent =new Intent();
			    String tagname="PaymentMode";
			    intent.putExtra("tagname", tagname);
			    intent.setClass(WithdrawAdd.this, SelectBaseResource.class);
			    startActivityForResult(intent, 0);
			}

		});
		
		//增加产品
	    RelativeLayout withdraw_add_product=(RelativeLayout)findViewById(R.id.withdraw_add_product);
	    withdraw_add_product.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    Intent intent =new Intent();  
		    String tagname=WDID;
		    // The product screen receives the record id so the rows it adds are stored under this
		    // withdrawal's wid.
		    intent.putExtra("WDID",tagname); 
		    intent.setClass(WithdrawAdd.this, WithdrawAddProduct.class);
		    startActivityForResult(intent, 0); 
			}
		});
		
	    final TextView cid=(TextView)findViewById(R.id.cid);
		final TextView cname=(TextView)findViewById(R.id.cname);
		final TextView warehouseid=(TextView)findViewById(R.id.warehouseid);
		final TextView warehousename=(TextView)findViewById(R.id.warehousename);
		final TextView paymentmode=(TextView)findViewById(R.id.paymentmode);
		final TextView paymentmodename=(TextView)findViewById(R.id.paymentmodename);

		final EditText withdrawcause=(EditText) findViewById(R.id.withdrawcause);  
		// This local variable shadows the field of the same name, but both look up the same view
		// id, so the total filled in by listWithdrawDetail is the value read here.
		final EditText totalsum=(EditText) findViewById(R.id.totalsum);  
		
		//提交保存退库数据
		add_save=(Button)findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				// The checks run in this order: customer, payment mode, warehouse, at least one
				// detail row, then a non-blank total. Only the first failing check shows a toast.
				if(!cid.getText().toString().equals("")&&cid.getText().toString()!=null){
					if(!paymentmode.getText().toString().equals("")&&paymentmode.getText().toString()!=null){
						if(!warehouseid.getText().toString().equals("")&&warehouseid.getText().toString()!=null){
							listView = (ListView) findViewById(R.id.listView1);
							if(listView.getCount()>0){
								if((totalsum.getText().toString().trim().equals(""))||(totalsum.getText().toString()==null)){
									Toast.makeText(WithdrawAdd.this, "总金额不能为空！",Toast.LENGTH_LONG).show();
								}else{
									  String sql="";
									  SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
							          try{
									   sql="insert into withdraw(ID,CID,CName,WarehouseID,WarehouseName,TotalSum,PaymentMode,PaymentModeName,"
										      +"MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,WithdrawCause,"
										      +"IsAudit,IsAuditName,KeysContent,OrganID,IsDel,SynchroNO)"
										      +" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
										   // There are 20 values, one for each placeholder in
										   // column order. IsAudit is "0", which is the value that
										   // getNoAuditWithdraw counts. SynchroNO gets a fresh
										   // short timestamp taken at save time.
										   String[] parms={WDID,cid.getText().toString(),cname.getText().toString(),
												           warehouseid.getText().toString(),warehousename.getText().toString(),
										                   totalsum.getText().toString(),paymentmode.getText().toString(),paymentmodename.getText().toString(),
										                   Declare.makedeptid,Declare.makedeptname,Declare.userid,Declare.realname,
										                   DateUtil.getCurrentDateTime(),withdrawcause.getText().toString(),
										                   "0","未审核",
										                   WDID+""+cname.getText().toString(),Declare.organid,"0",DateUtil.getCurrentShortDateTimeString()};
										   db.execSQL(sql,parms);
										   Toast.makeText(WithdrawAdd.this, "操作完成，请等待仓库人员审核！",Toast.LENGTH_SHORT).show();
									       //网络连通 主动同步数据
											if(isNetworkConnected(getApplicationContext())){
												 // The sync runs on its own thread because Android
												 // rejects network calls on the main thread. The
												 // activity finishes right away while the thread
												 // carries on.
												 new Thread() {
											          @Override
											          public void run() {
											            SynchorOperation();
											          }
											        }.start();
											  }
									       // This line is reached only after a successful insert.
									       // If the insert throws, the exception is printed and
									       // the screen stays open.
									       WithdrawAdd.this.finish();
									   }catch(Exception e){
									       e.printStackTrace();
									  }finally{
									       if(db!=null)db.close();
									  }	
								}
							} else {
								Toast.makeText(WithdrawAdd.this, "你还没有添加商品！",Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(WithdrawAdd.this, "仓库不能为空！",Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(WithdrawAdd.this, "结款方式不能为空！",Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(WithdrawAdd.this, "客户不能为空！",Toast.LENGTH_LONG).show();
				}
			}
		});
		
	}

	/**
	 * Appends each row whose wid matches to the withdrawdetails field, so callers reset that field
	 * to a new list first. On any exception it returns null, after closing the cursor and
	 * database.
	 */
	public List listWithdrawDetail(String wdid){
		   totalsum=(EditText) findViewById(R.id.totalsum);
		   Cursor c=null;
		   SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		   String sql="select * from withdraw_detail where wid=? order by id ";
		   try{
			     c=db.rawQuery(sql,new String[]{wdid});
			     if(c!=null){
			    	 double dtotal=0;
				     while(c.moveToNext()){   
					 WithdrawDetails cs=new WithdrawDetails();
					 cs.setId(c.getString(c.getColumnIndex("ID")));
					 cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					 cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					 cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					 cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					 cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					 cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
					 // The total is rebuilt from quantity times unit price, not from the stored
					 // SubSum. For example, rows of 2 at 3.5 and 1 at 4 give 11.0.
					 dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
					 withdrawdetails.add(cs);
				    }
				    // The total field is filled in only when the cursor is non-null. With zero
				    // rows it shows the formatted 0.
				    totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
			     }
			     return withdrawdetails; 
			 }catch(Exception e){
			     e.printStackTrace();
			 }finally{
			     if (c!=null)c.close();
			     if (db!=null)db.close();
			 }
			    return null; 
	}
    
	
		 
	/**
	 * Builds a new adapter over the given list each time it is called. The delete handler captures
	 * this list, so positions refer to the list as it was when the adapter was built.
	 */
	public void exeWithdrawDetailAdapter(final List<WithdrawDetails> withdrawdetails){
		listView = (ListView) findViewById(R.id.listView1);
		withdrawdetailAdapter=new WithdrawDetailAdapter(this,withdrawdetails); 
		withdrawdetailAdapter.setmOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			//如果是删除按钮
			case R.id.delitem:
				// The row's position comes from the tag on the delete button, which is cast to
				// Integer.
				int pos=(Integer)v.getTag();
			    withdrawdetails.get(pos);
				delWithdrawDetail(String.valueOf(withdrawdetails.get(pos).id));
				// After the delete, the whole list is reread from the database, so the list and
				// the total stay in step with the stored rows.
				reloadWithdrawDetail();
			    break;
			}
		}});
		listView.setAdapter(withdrawdetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
		
	public void delWithdrawDetail(String id){ 
		 SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		 String sql="delete from withdraw_detail where id=? ";
		 String[] parms={id};
		 try{
			 db.execSQL(sql,parms);
		 }catch(Exception e){
			 e.printStackTrace();
		 }finally{
			 if(db!=null)db.close();
		 }		 
	}
	
	public void reloadWithdrawDetail(){ 
		withdrawdetails=new ArrayList<WithdrawDetails>();
		withdrawdetails=listWithdrawDetail(WDID);
		exeWithdrawDetailAdapter(withdrawdetails);  
	}  
	
	/**
	 * The list view's height is set to fit every row, so that all rows show without the list
	 * scrolling on its own.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) { 
	   WithdrawDetailAdapter listAdapter = (WithdrawDetailAdapter) listView.getAdapter();
	    if (listAdapter == null) {  
	        return;  
	    }  
	    int totalHeight = 0;  
	    int len = listAdapter.getCount();
	    for (int i = 0; i < len; i++) {  
		    // Each row view is built anew and measured with unspecified size specs (0, 0), so each
		    // height is the row's natural height.
		    View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0);  
	        totalHeight += listItem.getMeasuredHeight();  
	    }  
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // Adds one divider between each pair of rows. For example, 3 rows of 50 px with 1 px
	    // dividers give 150 + 2 = 152.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()-1));
	    listView.setLayoutParams(params);
	}
	
	public void getNoAuditWithdraw(){
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// A count query returns exactly one row, so the do-while body runs once.
		String sql="select count(*) as NoAudit from withdraw where IsAudit=0 and IsDel=0 ";
		Cursor c=null;
		try{
			c=db.rawQuery(sql, null);
			if(c.moveToFirst()){
				do{
					String count=c.getString(c.getColumnIndex("NoAudit")); 
					waitauditquantity=(TextView)findViewById(R.id.waitauditquantity);
					if(!count.equals("0")){
						// A non-zero count is shown in parentheses, for example "(3)".
						waitauditquantity.setText("("+count+")");
					}else{
						waitauditquantity.setText("(0)");
						waitauditquantity.setTextColor(000);
					}
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null)c.close();
			if(db!=null)db.close();
		}
	}
	

	/**
	 * Collects the device's android_id, the username, password and organid saved in the
	 * preferences file, and the configured server URL. It then passes them to
	 * HttpDataService.dealdata. Any exception is only printed, so a failed sync leaves the saved
	 * record as it is.
	 */
	protected void SynchorOperation(){		
		 String machno=Settings.Secure.
		 getString(getBaseContext().getContentResolver(), "android_id");
		 SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		 String usernameContent =sharedPreferences.getString("username", "");
		 String passwordContent = sharedPreferences.getString("password", "");
		 String organidContent = sharedPreferences.getString("organid","");
		 String http_url = getString(R.string.httpUrl);
		 try{
			  HttpDataService testClient=new HttpDataService(http_url);
		      testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
			} catch (Exception e) {
			   e.printStackTrace();
		}
	}
	
	 /**
	  * Returns false when there is no active network. Otherwise it returns that network's
	  * isAvailable result.
	  */
	 public boolean isNetworkConnected(Context context) {
		  ConnectivityManager mConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	 	  if (mNetworkInfo != null) {
		 	   return mNetworkInfo.isAvailable();
		 	 }
	 	return false;
	 } 
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data){
	    // Code 20 comes from the payment-mode picker, whose key and display value go into the
	    // paymentmode and paymentmodename views.
	    if(20==resultCode){//结款方式
	      String tagsubkey=data.getExtras().getString("TagSubKey");  
	      String tagsubvalue=data.getExtras().getString("TagSubValue");
	      TextView paymentmode=(TextView)findViewById(R.id.paymentmode);
	      paymentmode.setText(tagsubkey);
	      TextView paymentmodename=(TextView)findViewById(R.id.paymentmodename);
	      paymentmodename.setText(tagsubvalue);
	    }  
	    // Code 37 reads no extras. It only reloads the detail rows from the database, so rows
	    // added on the product screen appear along with the new total.
	    if(37==resultCode){//退库商品
			withdrawdetails=new ArrayList<WithdrawDetails>();
			withdrawdetails=listWithdrawDetail(WDID);
			exeWithdrawDetailAdapter(withdrawdetails);
		}
	    
		// The customer id filled in here is the field the save handler checks first.
		if(60==resultCode){//客户
			String CID=data.getExtras().getString("CID");  
			String CName=data.getExtras().getString("CName");
			TextView cid=(TextView)findViewById(R.id.cid);
			cid.setText(CID);
			TextView cname=(TextView)findViewById(R.id.cname);
			cname.setText(CName);
	    }
		if(90==resultCode){//仓库
			String WarehouseID=data.getExtras().getString("WarehouseID");  
			String WarehouseName=data.getExtras().getString("WarehouseName");
			TextView warehouseid=(TextView)findViewById(R.id.warehouseid);
			warehouseid.setText(WarehouseID);
			TextView warehousename=(TextView)findViewById(R.id.warehousename);
			warehousename.setText(WarehouseName);
	        
	    }
	    // The superclass call comes last, after every matching branch has updated the views.
	    super.onActivityResult(requestCode, resultCode, data);
	  }
}
