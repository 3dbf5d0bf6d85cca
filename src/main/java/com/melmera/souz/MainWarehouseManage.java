/*
 * Shows the warehouse menu as a fragment, gating each tile behind a permission check and showing
 * badge counts of pending documents read from the local souz.db. Every tile asks
 * UsersPower.getPower for Declare.userid and a function key; the result "0" shows a denial toast,
 * and any other value opens the tile's activity. The refresh button runs SynchorOperation on a new
 * thread, which sends the device ID and stored login to HttpDataService.dealdata. It then posts
 * mUpdateResults to synHandler, which reruns the five count queries and re-enables the button.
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

/**
 * 仓库管理子界面
 */

public class MainWarehouseManage extends Fragment{
	

	/**
	 * Name of the SharedPreferences file from which SynchorOperation reads the username, password
	 * and organid keys.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Directory of souz.db. Each count method opens dir + "/souz.db" itself and closes it again
	 * before returning.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * Badge views, one per pending-count query. Each is looked up again inside its count method on
	 * every run, so a view passed in later replaces the stored reference.
	 */
	TextView waitapproveshipmentbill,waitratifypurchaseincome,waitapproveproductincome,
	waitauditstockcheck,waitapprovestockmove;
	
	/**
	 * Created with the fragment, so it binds to the Looper of the thread that constructed it. The
	 * sync thread posts mUpdateResults here so the view updates run on that thread and not on the
	 * worker.
	 */
	final android.os.Handler synHandler = new android.os.Handler();
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.main_warehouse_manage, group, false);
		
		RelativeLayout shipmentbill=(RelativeLayout)v.findViewById(R.id.shipmentbill);
		shipmentbill.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				// Permission values are compared as strings: only "0" blocks access, so an empty
				// or unexpected value still opens the screen, and a null result would throw on
				// equals.
				String na=up.getPower(Declare.userid, "ShipmentBill");
				if(na.equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), ShipmentBillList.class);
					startActivity(it);
					
				}
				
			}
		});
		
		// Counts are read synchronously during view creation, right after each tile is wired. A
		// slow database here delays the first draw of the page.
		getNoAuditShipmentBill(v);
		
		RelativeLayout purchaseincome=(RelativeLayout)v.findViewById(R.id.purchaseincome);
		purchaseincome.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				String na=up.getPower(Declare.userid, "PurchaseIncome");
				if(na.equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), PurchaseIncomeListRatify.class);
					startActivity(it);
					
				}
				
			}
			
		});
		getNoRatifyPurchaseIncome(v);
		RelativeLayout productincome=(RelativeLayout)v.findViewById(R.id.productincome);
		productincome.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				String name=up.getPower(Declare.userid, "ProductIncome");
				if(name.equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), ProductIncomeAdd.class);
					startActivity(it);
				}
			}
		});
		getNoRatifyProductIncome(v);
		RelativeLayout stockpile=(RelativeLayout)v.findViewById(R.id.stockpile);
		// The stockpile tile has no pending badge, so no count call follows its listener.
		stockpile.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				String name=up.getPower(Declare.userid, "ProductStockpile");
				if(name.equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), ProductStockpileList.class);
					startActivity(it);
				}
			}
		});
		RelativeLayout stockcheck=(RelativeLayout)v.findViewById(R.id.stockcheck);
		stockcheck.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				String name=up.getPower(Declare.userid, "StockCheck");
				if(name.equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), StockCheckReady.class);
					startActivity(it);
				}
				
			}
		});
		getNoRatifyStockCheck(v);
		RelativeLayout stockmove=(RelativeLayout)v.findViewById(R.id.stockmove);
		stockmove.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				UsersPower up=new UsersPower();
				String name=up.getPower(Declare.userid, "StockMove");
				if(name.equals("0")){
					
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！",Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.setClass(getActivity(), StockMoveAdd.class);
					startActivity(it);
				}
				
			}
		});
		getNoRatifyStockMove(v);
		//===================刷新==========================
		final Button shuaxindata=(Button)v.findViewById(R.id.shuaxindata);
		shuaxindata.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View view) {
				// The sync does network work, so it runs on a plain thread. Results come back only
				// through synHandler.
				Thread t = new Thread(){   
					public void run(){
						SynchorOperation();
					}
				};
			t.start();
			// Disabled after the thread starts, and re-enabled only by mUpdateResults. This keeps
			// a second tap from starting a parallel sync.
			shuaxindata.setEnabled(false);
			}
		});
		return v;
	}
	
		public void getNoAuditShipmentBill(View v){
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			// A count(*) query returns exactly one row, so the loop body runs once. For example,
			// with 3 rows where IsAudit=0 the badge shows "3"; with none it is set to GONE.
			String sql="select count(*) as NoAudit from shipment_bill where IsAudit=0 ";
			Cursor c = null;
			try {
				  c=db.rawQuery(sql, null);
				   if(c.moveToFirst()){
					   do{
						   // The count is read as text, and that text is what the "0" comparison
						   // below tests.
						   String count=c.getString(c.getColumnIndex("NoAudit")); 
						   waitapproveshipmentbill=(TextView)v.findViewById(R.id.waitapproveshipmentbill);
						   if (!count.equals("0")){
								waitapproveshipmentbill.setVisibility(View.VISIBLE);
								waitapproveshipmentbill.setText(count);
							}else{
								waitapproveshipmentbill.setVisibility(View.GONE);
							}
					   }while(c.moveToNext());
				   }
				
			} catch (Exception e) {
				// Any failure, such as a missing table in a freshly created empty database, is
				// only printed. The badge then keeps its previous visibility and text.
				e.printStackTrace();
			}finally{
				// The cursor is closed before its database; both null checks cover a failure
				// before assignment.
				if(c!=null){
					c.close();
				}
				if(db!=null){
					db.close();
				}
			}}
		
		public void getNoRatifyPurchaseIncome(View v){
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			// Counts purchase receipts that are already audited but not yet ratified or deleted.
			// This is the set the ratify list this tile opens is meant to work through.
			String sql="select count(*) as NoRatify from purchase_income where IsAudit=1 and IsRatify=0 and IsDel=0 ";
			Cursor c = null;
			try {
				  c=db.rawQuery(sql, null);
				   if(c.moveToFirst()){
					   do{
						   String count=c.getString(c.getColumnIndex("NoRatify")); 
						   waitratifypurchaseincome=(TextView)v.findViewById(R.id.waitratifypurchaseincome);
						   if (!count.equals("0")){
								waitratifypurchaseincome.setVisibility(View.VISIBLE);
								waitratifypurchaseincome.setText(count);
							}else{
								waitratifypurchaseincome.setVisibility(View.GONE);
							}
							
					   }while(c.moveToNext());
				   }
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if(db!=null){
					db.close();
				}
			}}
		
		public void getNoRatifyProductIncome(View v){
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			// Product receipts count while unaudited and not deleted, although the alias says
			// NoRatify.
			String sql="select count(*) as NoRatify from product_income where IsAudit=0 and IsDel=0 ";
			Cursor c = null;
			try {
				  c=db.rawQuery(sql, null);
				   if(c.moveToFirst()){
					   do{
						   String count=c.getString(c.getColumnIndex("NoRatify")); 
						   waitapproveproductincome=(TextView)v.findViewById(R.id.waitapproveproductincome);
						   if (!count.equals("0")){
								waitapproveproductincome.setVisibility(View.VISIBLE);
								waitapproveproductincome.setText(count);
							}else{
								waitapproveproductincome.setVisibility(View.GONE);
							}
					   }while(c.moveToNext());
				   }
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if(db!=null){
					db.close();
				}
			}}
		
		public void getNoRatifyStockCheck(View v){
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			// Stock checks that are neither audited nor deleted feed the stock-check badge.
			String sql="select count(*) as NoAudit from stock_check where IsAudit=0 and IsDel=0 ";
			Cursor c = null;
			try {
				  c=db.rawQuery(sql, null);
				   if(c.moveToFirst()){
					   do{
						   String count=c.getString(c.getColumnIndex("NoAudit")); 
						   waitauditstockcheck=(TextView)v.findViewById(R.id.waitauditstockcheck);
						   if (!count.equals("0")){
								waitauditstockcheck.setVisibility(View.VISIBLE);
								waitauditstockcheck.setText(count);
							}else{
								waitauditstockcheck.setVisibility(View.GONE);
							}
					   }while(c.moveToNext());
				   }
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if(db!=null){
					db.close();
				}
			}}
		
		public void getNoRatifyStockMove(View v){
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			// Stock moves follow the same unaudited, undeleted rule as stock checks.
			String sql="select count(*) as NoAudit from stock_move where IsAudit=0 and IsDel=0 ";
			Cursor c = null;
			try {
				  c=db.rawQuery(sql, null);
				   if(c.moveToFirst()){
					   do{
						   String count=c.getString(c.getColumnIndex("NoAudit")); 
						   waitapprovestockmove=(TextView)v.findViewById(R.id.waitapprovestockmove);
						   if (!count.equals("0")){
								waitapprovestockmove.setVisibility(View.VISIBLE);
								waitapprovestockmove.setText(count);
							}else{
								waitapprovestockmove.setVisibility(View.GONE);
							}
					   }while(c.moveToNext());
				   }
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if(db!=null){
					db.close();
				}
			}}
		
	/**
	 * 同步完成后刷新待处理单据数量
	 */
	final Runnable mUpdateResults = new Runnable() {
		// Runs on synHandler's thread after the sync finishes or fails.
		public void run() {
			//刷新期间已切换到其他选项卡, 本页已不在界面上
			if(getActivity() == null) return;
			Toast.makeText(getActivity().getApplicationContext(), "数据已经刷新！", 
					Toast.LENGTH_SHORT).show();
			// getView() is the root that onCreateView returned, so each method can find its badge
			// again under it.
			getNoAuditShipmentBill(getView());
			getNoRatifyPurchaseIncome(getView());
			getNoRatifyProductIncome(getView());
			getNoRatifyStockCheck(getView());
			getNoRatifyStockMove(getView());
			// The button is found through the activity rather than getView(); it must be present
			// in the activity's current view hierarchy.
			Button shuaxindata=(Button)getActivity().findViewById(R.id.shuaxindata);
			shuaxindata.setEnabled(true);
		}
	};
	
	protected void SynchorOperation() {
		// 1.获取本机的id号
		String machno=Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// 2.获取sharedPreferences中的用户名，密码，公司id
		SharedPreferences sharedPreferences= getActivity().getSharedPreferences(FILE_NAME, getActivity().MODE_PRIVATE);;
		String usernameContent = sharedPreferences.getString("username","");
		String passwordContent = sharedPreferences.getString("password","");
		String organidContent = sharedPreferences.getString("organid", "");
		// Base URL of the sync service, taken from the httpUrl string resource.
		String http_url =getString(R.string.httpUrl); 
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			 testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
			// Posted after dealdata returns normally.
			synHandler.post(mUpdateResults);
		} catch (Exception e) {
			// Also posted when dealdata throws, so the counts reload and the refresh button
			// becomes usable again even after a failed sync.
			synHandler.post(mUpdateResults);
			e.printStackTrace();
		}
	}
	
}
