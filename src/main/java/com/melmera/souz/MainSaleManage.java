/*
 * Builds the sales-management tab. Each of the customer, sale-order, sale-return and quick-sale
 * tiles checks a per-user permission before opening its screen. When the view is created, it
 * counts unaudited, undeleted sale_order and withdraw rows in the local souz.db and shows each
 * count as a badge, hiding the badge when the count is zero. The refresh button disables itself
 * and starts SynchorOperation on a new thread, which passes the device id and stored login values
 * to HttpDataService.dealdata. It then posts mUpdateResults back through synHandler to recount
 * both badges and re-enable the button.
 */
package com.melmera.souz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.UsersPower;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;

public class MainSaleManage extends Fragment{
	/**
	 * SharedPreferences file that SynchorOperation reads the username, password and organid keys
	 * from.
	 */
	private static final String FILE_NAME="iSaleUserNamePwd";
	
	/**
	 * Badge for the pending sale-order count; it is reassigned on every getNoAuditSaleOrder call.
	 */
	TextView waitapprovesaleorder;	
    
    TextView waitapprovewithdraw;	
	/**
	 * Directory that both counting methods append "/souz.db" to.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_sale_manage, container,false);
		
		//点击客户控件，进入客户
		RelativeLayout customer=(RelativeLayout)v.findViewById(R.id.customer);
		customer.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	// Only the exact string "0" denies access; any other value opens the screen, and a
		    	// null return would throw on equals.
		    	String temp= up.getPower(Declare.userid,"Customer");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent it=new Intent();
					it.setClass(getActivity(), com.melmera.souz.CustomerList.class);
					startActivity(it);
		    	}
			}
			
		});
		
		//点击销售订单控件，添加销售订单
		RelativeLayout saleorder=(RelativeLayout)v.findViewById(R.id.saleorder);
		saleorder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	String temp=up.getPower(Declare.userid,"SaleOrder");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent intent=new Intent();
					intent.setClass(getActivity(), com.melmera.souz.SaleOrderAdd.class);
					startActivity(intent);
		    	}
			}
			
		});
		// Counting runs synchronously on the main thread while the view is built, so the badge is
		// set before first display.
		getNoAuditSaleOrder(v);
		
		//点击销售退单控件，添加销售退单
		RelativeLayout salewithdraw=(RelativeLayout)v.findViewById(R.id.salewithdraw);
		salewithdraw.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	String temp=up.getPower(Declare.userid,"Withdraw");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent it=new Intent();
					it.setClass(getActivity(), com.melmera.souz.WithdrawAdd.class);
					startActivity(it);
		    	}
			}
			
		});
		getNoAuditWithdraw(v);
		
		//点击快速开单控件，添加快速开单
		RelativeLayout quicksale=(RelativeLayout)v.findViewById(R.id.quicksale);
		quicksale.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	// Quick sale is gated by the same "SaleOrder" permission as the sale-order tile,
		    	// not by a key of its own.
		    	String temp=up.getPower(Declare.userid,"SaleOrder");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent intent=new Intent();
					intent.setClass(getActivity(), com.melmera.souz.QuickSaleAdd.class);
					startActivity(intent);
		    	}
			}
			
		});
	
		//点击更新按钮，获得服务器上的数据
		final Button shuaxindata=(Button)v.findViewById(R.id.shuaxindata);
		shuaxindata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The network sync runs on a separate thread, and results reach the UI only
				// through synHandler.
				Thread  t=new Thread(){
					@Override
					public void run(){
						SynchorOperation();
					}				
				};
		    	t.start();
		    	
		    	// The button stays disabled until mUpdateResults runs, which stops overlapping
		    	// syncs started from this button.
		    	shuaxindata.setEnabled(false);
			}
			
		});
		
		return v;	
	}
	
	
	/**
	 * count(*) yields a single row, so the do-while body runs exactly once. For example, a result
	 * of "5" shows the badge with 5, while "0" hides it. Exceptions are printed and ignored, which
	 * leaves the badge unchanged. The cursor and database are closed in finally on every path.
	 */
	public void getNoAuditSaleOrder(View v) {     
		String sqlstring = "";
		
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"
   			+ "souz.db", null);
        sqlstring="select count(*) as NoAudit from sale_order where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
						
			c = db.rawQuery(sqlstring,null);
			
			if(c.moveToFirst()){
	            do{
	            	String count=c.getString(c.getColumnIndex("NoAudit"));
	            	waitapprovesaleorder=(TextView)v.findViewById(R.id.waitapprovesaleorder);
	            	if(!count.equals("0"))
	            	{
	            		waitapprovesaleorder.setText(count);
	            		waitapprovesaleorder.setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{
	            		waitapprovesaleorder.setVisibility(View.GONE);
	            	}
	            }while(c.moveToNext());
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
	
	public void getNoAuditWithdraw(View v) {     
		String sqlstring = "";
		
        // If souz.db does not exist it is created empty; the query then fails on the absent
        // withdraw table, and the catch handles that failure.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"
   			+ "souz.db", null);
        sqlstring="select count(*) as NoAudit from withdraw where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
						
			c = db.rawQuery(sqlstring,null);
			
			if(c.moveToFirst()){
	            do{
	            	String count=c.getString(c.getColumnIndex("NoAudit"));
	            	waitapprovewithdraw=(TextView)v.findViewById(R.id.waitapprovewithdraw);
	            	if(!count.equals("0"))
	            	{
	            		waitapprovewithdraw.setText(count);
	            		waitapprovewithdraw.setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{
	            		waitapprovewithdraw.setVisibility(View.GONE);
	            	}
	            }while(c.moveToNext());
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
	
	/*   刷新数据
	*/
	
	final Handler synHandler = new Handler();
	/**
	 * Posted after every sync attempt; it returns early when the fragment is detached, because
	 * getActivity() is then null.
	 */
	final Runnable mUpdateResults=new Runnable(){
		public void run(){
		//刷新期间已切换到其他选项卡, 本页已不在界面上
		if(getActivity() == null) return;
		Toast.makeText(getActivity().getApplicationContext(), "数据已经刷新！", Toast.LENGTH_SHORT).show();
		
		// Both counts are re-read from the database so the badges reflect rows written by the
		// sync.
		getNoAuditSaleOrder(getView());
		getNoAuditWithdraw(getView());		
		
		// The lookup goes through the activity's view hierarchy rather than this fragment's view.
		Button shuaxindata=(Button)getActivity().findViewById(R.id.shuaxindata);
		shuaxindata.setEnabled(true);	
		}
	};	
	
	/**
	 * Runs on the worker thread. Missing preference keys default to empty strings, and the server
	 * address comes from R.string.httpUrl. mUpdateResults is posted in both the try block and the
	 * catch block, so the UI is refreshed whether dealdata succeeds or throws.
	 */
	protected void SynchorOperation() {		
		String machno=Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(FILE_NAME, getActivity().MODE_PRIVATE);
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
		String http_url =getString(R.string.httpUrl);
		try{
			HttpDataService testClient =new HttpDataService(http_url);
				testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
				synHandler.post(mUpdateResults);  
		}catch(Exception ex){	ex.printStackTrace();synHandler.post(mUpdateResults);  }
	}
}
