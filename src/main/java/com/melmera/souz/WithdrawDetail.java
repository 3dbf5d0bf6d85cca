/*
 * Shows one withdraw (return) bill from the local SQLite database souz.db: its header fields go
 * into text views and its items into a list sized to show every row, and the user can soft-delete
 * or audit the bill. onCreate first fills the header through getWithdrawDetail, then loads the
 * items into the withdrawdetails field, and then reads the audit flag back from the header view to
 * decide whether the buttons stay enabled. Auditing raises warehouse stock by each item's quantity
 * and books a negative receivable, all in one transaction. After either action, if a network is
 * available, SynchorOperation runs on a new thread and the screen closes.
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

import com.melmera.adapter.WithdrawDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.WithdrawDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WithdrawDetail extends Activity {
	private List<WithdrawDetails> withdrawdetails;
	private WithdrawDetailAdapter  withdrawdetailAdapter;
	Button goback;
	private ListView listView;
	/**
	 * Folder that holds souz.db. Every method opens its own connection from this path and closes
	 * it when done.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	Button newadd;
	/**
	 * SharedPreferences file that SynchorOperation reads for the stored username, password and
	 * organid.
	 */
	private static final String FILE_NAME="iSaleUserNamePwd";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_detail);

		Bundle extras = getIntent().getExtras();
		// WithdrawList puts the withdraw row's ID here. The header query matches it against
		// withdraw.ID, and the item query matches it against withdraw_detail.WID.
		final String id= extras.getString("ID");
		// Must run before the audit check below, because that check reads the isaudit view this
		// call fills. It also binds listView, which the adapter step needs.
		getWithdrawDetail(id);
		
		// listWithdrawDetail appends into this field rather than building its own list, so the
		// field must exist before the call.
		withdrawdetails = new ArrayList<WithdrawDetails>();
		withdrawdetails = listWithdrawDetail(id);
		
		exeWithdrawDetailAdapter(withdrawdetails);
		
		goback=(Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		});	
		
		Button del=(Button) findViewById(R.id.del);
		del.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				// Opens a new connection on each click, and the finally block closes it.
  				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
  				try 
  				{
  					// Soft delete: the row is kept with IsDel=1, which WithdrawList filters out.
  					// SynchroNO gets the current time stamp.
  					String sql="update withdraw set IsDel=1,SynchroNO=? where ID=? ";
  					String[] parms={DateUtil.getCurrentShortDateTimeString(),id};
  					db.execSQL(sql,parms);
  					
  					Toast.makeText(WithdrawDetail.this,"操作完成！请继续",Toast.LENGTH_LONG).show();
  					
  					//异步同步线程
  					if (isNetworkConnected(getApplicationContext()))
  					{
  						// The sync runs off the UI thread, and finish() below does not wait for
  						// it.
  						Thread t = new Thread()
  			            {
  			                public void run()
  			                {
  			                	SynchorOperation();
  			                }
  			            };
  			            t.start();
  					}             	
                	
  					finish();
  				}
  				catch (Exception e) 
  				{
  					e.printStackTrace();
  				} 
  				finally 
  				{					
  					if (db != null) 
  					{
  						db.close();
  					}
  				}
  			}
  		});	
		
		final  TextView warehouseid =(TextView) findViewById(R.id.warehouseid);
		final  TextView warehousename =(TextView) findViewById(R.id.warehousename);
		
		final Button audit=(Button) findViewById(R.id.audit);
		final TextView isaudit =(TextView) findViewById(R.id.isaudit);
		// "1" means the bill is already audited. Both actions are turned off, so stock cannot be
		// raised twice and an audited bill cannot be deleted.
		if(isaudit.getText().toString().equals("1"))
		{
			audit.setEnabled(false);
			del.setEnabled(false);
			del.setBackgroundResource(R.drawable.bg_btn_pink);
		}
		
		audit.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				
  				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
  				
  				// An approvepower of "0" only shows a toast and writes nothing.
  				if(Declare.approvepower.equals("0"))
  				{			
  					//没有审核权限时提示用户
  					Toast.makeText(WithdrawDetail.this,"对不起，您没有审核权限！",Toast.LENGTH_LONG).show();	
  				}
  				else
  				{
  					try 
  	  				{
  						//根据添加的明细，具体流出增长相关记录，包括 product_stockpile记录增长，应收款记录，操作人信息
  	  					//审核单据
  						db.beginTransaction();
  						String sql="update withdraw set IsAudit=1,IsAuditName='已审核',AuditID=?,AuditName=?,AuditDate=?,SynchroNO=? where ID=? ";
  						// parms holds only the time stamp. It is reused as SynchroNO in the header
  						// update and the receivable insert, so both rows from one audit share the
  						// same value.
  						String[] parms={DateUtil.getCurrentShortDateTimeString(),id};
  						String[] parms0={String.valueOf(Declare.userid),String.valueOf(Declare.realname),DateUtil.getCurrentDateTime(),parms[0],id};
  						db.execSQL(sql,parms0);
  	  					
	  					//stockinventory insert
  	  					//新的产品不存在，增加新的
	  					String sql1="insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) " +
								 "select pid.ProductID,pid.ProductName,pid.UnitName,?,?,0,0,0,? from withdraw_detail pid where pid.WID=? " +
								 "and not exists(select ps.id from product_stockpile ps where ps.ProductID=pid.ProductID and ps.WarehouseID=?)" ;
						// The warehouse ID and name come from the header views filled by
						// getWithdrawDetail. Each product in the bill that has no stock row in
						// that warehouse gets one starting at 0, so the update below has a row to
						// add to.
						String[] parms1={warehouseid.getText().toString(),warehousename.getText().toString(),String.valueOf(Declare.organid),id,warehouseid.getText().toString()};
						db.execSQL(sql1,parms1);
						
						//stockinventory update
						//原产品库存存在，增加记录
						String sql2="update product_stockpile set stockpile= stockpile+(select quantity from withdraw_detail wd where wd.WID=? and wd.ProductID=product_stockpile.ProductID) "+
						 	    "where WarehouseID=? and exists(select 1 from withdraw_detail wd  where product_stockpile.ProductID=wd.ProductID and wd.WID=?) ";
						String[] parms2={id,warehouseid.getText().toString(),id};
						// Must follow the insert. For example, if product P with quantity 5 has no
						// row in warehouse W, the insert creates one at 0 and this update makes it
						// 5; run first, it would skip P. The exists clause limits the update to
						// products in this bill, and an existing stockpile of 10 with quantity 3
						// becomes 13.
						db.execSQL(sql2,parms2);

						//现金退款流水账操作
						String sql4="insert into receivable(CID,CName,ReceivableSum,PaymentMode,PaymentModeName,BillNo,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) " +
								"select CID,CName,-TotalSum,PaymentMode,PaymentModeName,ID,'销售退款','0','0','未关闭',?,?,?,?,?,? from withdraw where ID=? ";
						String[] parms4={String.valueOf(Declare.userid),String.valueOf(Declare.realname),DateUtil.getCurrentDateString(),String.valueOf(Declare.makedeptid),String.valueOf(Declare.organid),parms[0],id};
						// TotalSum is negated so the refund is booked as a negative receivable;
						// for example, a TotalSum of 120 becomes a ReceivableSum of -120, with
						// BillNo set to the bill ID.
						db.execSQL(sql4, parms4);
						db.setTransactionSuccessful();
						// Ending here commits the writes, so the inTransaction check in the
						// finally block is false on the success path.
						db.endTransaction();

  	  					Toast.makeText(WithdrawDetail.this,"操作完成！请继续",Toast.LENGTH_LONG).show();
  	  					
  	  					//异步同步线程
  	  					if (isNetworkConnected(getApplicationContext()))
  	  					{
  	  						Thread t = new Thread()
  	  			            {
  	  			                public void run()
  	  			                {
  	  			                	SynchorOperation();
  	  			                }
  	  			            };
  	  			            t.start();
  	  					}

  	  					finish();
  	  				}
  	  				catch (Exception e) 
  	  				{
  	  					e.printStackTrace();
  	  					Toast.makeText(WithdrawDetail.this,"操作失败！",Toast.LENGTH_LONG).show();
  	  				} 
  	  				finally 
  	  				{					
  	  					if (db != null) 
  	  					{
  	  						// This is true only when an exception was thrown after
  	  						// beginTransaction. Ending the transaction here without
  	  						// setTransactionSuccessful rolls the writes back.
  	  						if (db.inTransaction())
  	  						{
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
	 * Copies the columns of the withdraw row with this ID into the header text views. If no row
	 * matches, the views keep their layout text; if several rows match, the last one wins. It also
	 * binds listView for exeWithdrawDetailAdapter.
	 */
	public  void getWithdrawDetail(final String id)
	{
		listView = (ListView)findViewById(R.id.listView1);	
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql;
		
		sql="select * from withdraw where ID=? ";
		String[] parms={id};
		Cursor c=null;
		try 
		{
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) 
			{
			    do { 
				    	TextView wdid =(TextView)findViewById(R.id.wdid);
				    	wdid.setText(c.getString(c.getColumnIndex("ID")));
				    	TextView cname =(TextView)findViewById(R.id.cname);
				    	cname.setText(c.getString(c.getColumnIndex("CName")));
				    	TextView warehouseid =(TextView)findViewById(R.id.warehouseid);
				    	warehouseid.setText(c.getString(c.getColumnIndex("WarehouseID")));
				    	TextView warehousename =(TextView)findViewById(R.id.warehousename);
				    	warehousename.setText(c.getString(c.getColumnIndex("WarehouseName")));
				    	TextView totalsum =(TextView)findViewById(R.id.totalsum);
				    	totalsum.setText(c.getString(c.getColumnIndex("TotalSum")));
				    	TextView paymentmodename =(TextView)findViewById(R.id.paymentmodename);
				    	paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));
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
				    	TextView withdrawcause =(TextView)findViewById(R.id.withdrawcause);
				    	withdrawcause.setText(c.getString(c.getColumnIndex("WithdrawCause")));
			    	}
			    	while (c.moveToNext());
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{		
			if (c != null) 
			{
				c.close();
			}
			
			if (db != null) 
			{
				db.close();
			}
		}
	}
	
	public void exeWithdrawDetailAdapter(List<WithdrawDetails> withdrawdetails)
	{
		// Needs listView, which getWithdrawDetail or listWithdrawDetail has already bound.
		withdrawdetailAdapter=new  WithdrawDetailAdapter (this,withdrawdetails);
		listView.setAdapter(withdrawdetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * Reads the bill's items in id order and keeps every value as a string. Each item is appended
	 * to the withdrawdetails field, and that same list is returned; on a query error the method
	 * returns null.
	 */
	public  List listWithdrawDetail(String wdid)
	{
    	listView = (ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql;
        
        //取该退货单的明细
        sql="select * from withdraw_detail where WID=? order by id ";
        String[] parms={String.valueOf(wdid)};
        Cursor c = null;
        try 
        {
        	c = db.rawQuery(sql, parms);
            if (c != null) 
            {
            	double dtotal = 0;
              	  while (c.moveToNext()) 
                  {
              		  WithdrawDetails cs = new WithdrawDetails();
              		  cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
              		  cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
              		  cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
              		  cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
              		  cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
              		  cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
              		  
              		  // Quantity and price are parsed as doubles. A malformed value is caught
              		  // here, so one bad row does not stop the rest from loading.
              		  try {
              			  dtotal += Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());  
              		  } catch (RuntimeException ex) {
              			  ex.printStackTrace();
              		  }
                	  withdrawdetails.add(cs); 
                  }
              	  
              	  
            }
        	return withdrawdetails;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally 
        { 			
        	if (c != null) 
        	{
        		c.close();
        	} 
        	if (db != null) 
        	{
        		db.close();
        	}
        }			
        return null;	
	}
	
	/**
	 * Measures each row with measure(0, 0), which passes UNSPECIFIED specs, and sets the list
	 * height to the sum of the row heights plus the dividers between them. For example, 3 rows of
	 * 60 px with a 2 px divider give 180 + 2 × 2 = 184.
	 */
	public void  setListViewHeightBasedOnChildren(ListView listView) 
    {  
        // 获取ListView对应的Adapter  
		WithdrawDetailAdapter listAdapter = (WithdrawDetailAdapter) listView.getAdapter();  
        if (listAdapter == null) 
        {  
            return;  
        }  
        int totalHeight = 0;  
        int len = listAdapter.getCount();  
        for (int i = 0; i < len; i++) 
        { // listAdapter.getCount()返回数据项的数目  
            View listItem = listAdapter.getView(i, null, listView);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
        }  
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight  
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }

	
 	/**
 	 * Runs on the worker thread started after delete or audit. It passes ANDROID_ID, the stored
 	 * login values and the server URL from the string resources to HttpDataService.dealdata;
 	 * failures are only logged.
 	 */
 	protected void SynchorOperation() 
 	{
  		//获取android机器码
	     String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
  		
	     SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, 
	                Context.MODE_PRIVATE);  
	     // 使用getString方法获得value，注意第2个参数是value的默认值  
	     String usernameContent =sharedPreferences.getString("username","");  
	     String passwordContent =sharedPreferences.getString("password","");
	     String organidContent =sharedPreferences.getString("organid","");        
  		String http_url=getString(R.string.httpUrl);		
  		HttpDataService testClient;
		try {
			testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 	
 	}
 	
	//测试网络是否连接
	public  boolean isNetworkConnected(Context context) 
	{
	    // Returns the active network's isAvailable(), or false when there is no active network.
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	    if (mNetworkInfo != null) 
	    {
	        return mNetworkInfo.isAvailable();
	    }
	    return false;
	}
}
