/*
 * Builds the purchase-management tab. Each of the supplier, purchase-income and purchase-return
 * tiles checks the user's permission before opening its screen, while the online-shop tile opens
 * with no check. When the view is created, it counts unaudited, undeleted purchase-income and
 * purchase-return rows in the local souz.db and shows each count as a badge, hiding the badge when
 * the count is zero. The refresh button starts SynchorOperation on a new thread, which passes the
 * device id and stored login values to HttpDataService.dealdata and then posts mUpdateResults to
 * synHandler. That runnable recounts both badges and re-enables the button, so the button stays
 * disabled until a sync attempt ends, whether it succeeds or throws.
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

public class MainPurchaseManage extends Fragment{
	/**
	 * SharedPreferences file that SynchorOperation reads the username, password and organid keys
	 * from.
	 */
	private static final String FILE_NAME="iSaleUserNamePwd";
	
	/**
	 * Badge for the pending purchase-income count; it is assigned inside getNoAuditPurchaseIncome
	 * on each call, not in onCreateView.
	 */
	TextView waitapprovepurchaseincome;	
    
    TextView waitapprovepurchasewithdraw;	
	/**
	 * Directory that both counting methods append "/souz.db" to when opening the local database.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.main_purchase_manage, container,false);
		
		//点击供应商控件，进入供应商
		RelativeLayout provider=(RelativeLayout)v.findViewById(R.id.provider);
		provider.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	// Only the exact string "0" blocks access; any other returned value, including an
		    	// empty string, opens the screen, and a null return would throw on equals.
		    	String temp=up.getPower(Declare.userid,"Provider");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent it=new Intent();
					it.setClass(getActivity(), com.melmera.souz.ProviderList.class);
					startActivity(it);
		    	}
			}
			
		});
		
		//点击采购入库控件，添加采购入库
		RelativeLayout purchaseincome=(RelativeLayout)v.findViewById(R.id.purchaseincome);
		purchaseincome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	String temp=up.getPower(Declare.userid,"PurchaseBill");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent it=new Intent();
					it.setClass(getActivity(), com.melmera.souz.PurchaseIncomeAdd.class);
					startActivity(it);
		    	}
			}
			
		});
		// Counting runs synchronously on the main thread while the view is built, so the badge is
		// correct from the first display.
		getNoAuditPurchaseIncome(v);
		
		//点击采购退货控件，添加采购退货
		RelativeLayout purchasewithdraw=(RelativeLayout)v.findViewById(R.id.purchasewithdraw);
		purchasewithdraw.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			   	UsersPower up=new UsersPower();
		    	String temp=up.getPower(Declare.userid,"PurchaseWithdraw");
		    	if(temp.equals("0")){
		    		Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
		    	}
		    	else{
					Intent it=new Intent();
					it.setClass(getActivity(), com.melmera.souz.PurchaseWithdrawAdd.class);
					startActivity(it);
		    	}
			}
			
		});
		getNoAuditPurchaseWithdraw(v);
		
		//点击网上商城控件，进入网上商城
		RelativeLayout onlineshop=(RelativeLayout)v.findViewById(R.id.onlineshop);
		onlineshop.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(getActivity(), com.melmera.souz.OnlineShop.class);
				startActivity(it);
			}
			
		});
	
		
		
		//点击更新按钮，获得服务器上的数据
		final Button shuaxindata=(Button)v.findViewById(R.id.shuaxindata);
		shuaxindata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The sync runs off the main thread because it does network work; the UI is
				// touched afterwards only through synHandler.
				Thread  t=new Thread(){
					@Override
					public void run(){
						SynchorOperation();
					}				
				};
		    	t.start();
		    	
		    	// Disabling the button prevents starting a second sync while one is running; only
		    	// mUpdateResults turns it back on.
		    	shuaxindata.setEnabled(false);
			}
			
		});

	
		
		
		return v;	
	}
	
	
	/**
	 * A count(*) query always returns exactly one row, so the loop body runs once. For example, a
	 * result of "3" sets the badge text to 3 and shows it, while "0" hides it. Any exception is
	 * printed and swallowed, which leaves the badge as it was. The finally block closes the cursor
	 * and the database on every path.
	 */
	public void getNoAuditPurchaseIncome(View v) {     
		String sqlstring = "";
		
        // openOrCreateDatabase creates an empty database if the file is missing; the query then
        // fails on the absent table, and the catch below absorbs that failure.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"
   			+ "souz.db", null);
        sqlstring="select count(*) as NoAudit from purchase_income where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
						
			c = db.rawQuery(sqlstring,null);
			
			if(c.moveToFirst()){
	            do{
	            	String count=c.getString(c.getColumnIndex("NoAudit"));
	            	waitapprovepurchaseincome=(TextView)v.findViewById(R.id.waitapprovepurchaseincome);
	            	if(!count.equals("0"))
	            	{
	            		waitapprovepurchaseincome.setText(count);
	            		waitapprovepurchaseincome.setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{
	            		waitapprovepurchaseincome.setVisibility(View.GONE);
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
	
	public void getNoAuditPurchaseWithdraw(View v) {     
		String sqlstring = "";
		
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"
   			+ "souz.db", null);
        sqlstring="select count(*) as NoAudit from purchase_withdraw where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
						
			c = db.rawQuery(sqlstring,null);
			
			if(c.moveToFirst()){
	            do{
	            	String count=c.getString(c.getColumnIndex("NoAudit"));
	            	waitapprovepurchasewithdraw=(TextView)v.findViewById(R.id.waitapprovepurchasewithdraw);
	            	if(!count.equals("0"))
	            	{
	            		waitapprovepurchasewithdraw.setText(count);
	            		waitapprovepurchasewithdraw.setVisibility(View.VISIBLE);
	            	}
	            	else
	            	{
	            		waitapprovepurchasewithdraw.setVisibility(View.GONE);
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
	
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * runnables posted from the sync thread run on that thread.
	 */
	final Handler synHandler = new Handler();
	final Runnable mUpdateResults=new Runnable(){
		public void run(){
		//刷新期间已切换到其他选项卡, 本页已不在界面上
		if(getActivity() == null) return;
		Toast.makeText(getActivity().getApplicationContext(), "数据已经刷新！", Toast.LENGTH_SHORT).show();
		
		// getView() is passed so both badges are looked up in this fragment's own layout.
		getNoAuditPurchaseIncome(getView());
		getNoAuditPurchaseWithdraw(getView());		
		
		// This lookup searches the activity's whole view hierarchy rather than this fragment's
		// view.
		Button shuaxindata=(Button)getActivity().findViewById(R.id.shuaxindata);
		shuaxindata.setEnabled(true);	
		}
	};	
	
	/**
	 * Runs on the worker thread. Missing preference keys become empty strings, and the server
	 * address comes from R.string.httpUrl. mUpdateResults is posted on both the success path and
	 * the exception path, so the UI is refreshed and the button re-enabled either way.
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
				// The post happens only after dealdata returns, so the recount reads whatever the
				// sync wrote.
				synHandler.post(mUpdateResults);  
		}catch(Exception ex){ex.printStackTrace();synHandler.post(mUpdateResults);  }
		
	}
	
}
