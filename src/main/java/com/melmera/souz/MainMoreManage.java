/*
 * Builds the management page: most rows open a screen only after a permission lookup for the user
 * in Declare.userid, where a result of "0" shows a refusal toast instead. While the view is built,
 * three count queries on the local souz.db fill the badges for open receivables, open payables and
 * users with Status 0. The sync row runs SynchorOperation on a worker thread, which posts its
 * outcome through synHandler to enable the row again. The clear-data row runs exeClareSQL, whose
 * clearFailed flag decides whether the stored login is wiped and the process ended.
 */
package com.melmera.souz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.UsersPower;
import com.melmera.form.Declare;
import com.melmera.more.AboutSoft;
import com.melmera.more.BaseSet;
import com.melmera.more.MoneyLogList;
import com.melmera.more.OrganDetail;
import com.melmera.more.PayableList;
import com.melmera.more.ProductList;
import com.melmera.more.PurchaseReport;
import com.melmera.more.ReceivableList;
import com.melmera.more.RoleList;
import com.melmera.more.SaleReport;
import com.melmera.more.SellWellReport;
import com.melmera.more.UpdatePassword;
import com.melmera.more.UsersList;
import com.melmera.service.HttpDataService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Each row listener follows the same shape, so a new gated row needs its own permission key string
 * and target activity.
 */
public class MainMoreManage extends Fragment{
	/**
	 * Badge views looked up inside the count methods from the view passed to them, not from the
	 * activity.
	 */
	TextView waitapprovereceivable,waitapprovepayable,waitapproveusers;
	/**
	 * Folder of the app database; the three count methods and exeClareSQL all open souz.db inside
	 * it.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * Preferences file that SynchorOperation reads the login from and that clear-data empties
	 * completely.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Holds the most recently built clear-data confirmation dialog.
	 */
	private Dialog noticeDialog;
	/**
	 * Written by exeClareSQL and read right after it by the confirm handler; false means every
	 * statement in the script ran.
	 */
	private boolean clearFailed;
	String line="";
	private String httpUrl;
	/**
	 * A Handler made with no arguments is bound to the looper of the thread that builds the
	 * fragment, so the sync results posted to it run there rather than on the worker thread.
	 */
	final Handler synHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the returned view is added to the container by the
		// fragment system.
		View v = inflater.inflate(R.layout.main_more_manage, container, false);
		//应收款
		final RelativeLayout receivable = (RelativeLayout) v.findViewById(R.id.receivable);
		receivable.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				// The permission is looked up again on each tap; any value other than "0" opens
				// the receivables list.
				if(up.getPower(Declare.userid,"Receivable").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), ReceivableList.class);
					startActivity(it);
				}
			}
			
		});
		// The badge is filled once here; nothing in this class refreshes it when the user comes
		// back from the list.
		getNoCloseReceivable(v);
		//应付款
		final RelativeLayout payable = (RelativeLayout) v.findViewById(R.id.payable);
		payable.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"Payable").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), PayableList.class);
					startActivity(it);
				}
			}
			
		});
		getNoClosePayable(v);
		//客户往来日志
		final RelativeLayout money_log=(RelativeLayout) v.findViewById(R.id.money_log);
		money_log.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				// The customer log is gated by the "Payable" key, so a user without payables
				// rights cannot open it either.
				if(up.getPower(Declare.userid,"Payable").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), MoneyLogList.class);
					startActivity(it);
				}
			}
			
		});
		//销售报表
		final RelativeLayout salereport=(RelativeLayout) v.findViewById(R.id.salereport);
		salereport.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"SaleOrderTotal").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), SaleReport.class);
					startActivity(it);
				}
			}
			
		});
		//采购报表
		final RelativeLayout purchasereport=(RelativeLayout) v.findViewById(R.id.purchasereport);
		purchasereport.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"PurchaseIncomeTotal").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), PurchaseReport.class);
					startActivity(it);
				}
			}
			
		});
		//畅销报表
		final RelativeLayout sellwellreport=(RelativeLayout) v.findViewById(R.id.sellwellreport);
		sellwellreport.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"ChangXiaoTotal").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), SellWellReport.class);
					startActivity(it);
				}	
			}
			
		});
		//基础设置
		final RelativeLayout baseset=(RelativeLayout) v.findViewById(R.id.baseset);
		baseset.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"BaseSet").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), BaseSet.class);
					startActivity(it);
				}
			}
			
		});
		//产品管理
		final RelativeLayout product=(RelativeLayout) v.findViewById(R.id.product);
		product.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"Product").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), ProductList.class);
					startActivity(it);
				}
			}
			
		});
		//用户管理
		final RelativeLayout usersmanage=(RelativeLayout) v.findViewById(R.id.usersmanage);
		usersmanage.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"UserManager").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), UsersList.class);
					startActivity(it);
				}
			}
			
		});
		// Fills the badge for users whose Status is 0.
		getNoUseUsers(v);
		/*角色管理*/
		final RelativeLayout role=(RelativeLayout) v.findViewById(R.id.role);
		role.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"Role").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), RoleList.class);
					startActivity(it);
				}
			}
			
		});
		/*
		 * 数据同步
		 */
		final RelativeLayout datasynchor=(RelativeLayout) v.findViewById(R.id.datasynchor);
		datasynchor.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// SynchorOperation waits on the network, so it runs on its own thread to keep the
				// UI responsive.
				final Thread t=new Thread(){
					public void run(){
						SynchorOperation();
					}
				};
				t.start();
				// The entry stays disabled so a second tap cannot start a parallel sync. It is
				// enabled again on the UI thread once the sync succeeds or fails.
				datasynchor.setEnabled(false);
			}
		});
		/*
		 * 清除数据
		 */
		final RelativeLayout claredata=(RelativeLayout) v.findViewById(R.id.claredata);
		claredata.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("清除数据");
				builder.setMessage("点击【确认】按钮，将清除该手机上的所有数据，不会清除服务器上的数据。");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Local tables are emptied before the stored login is cleared, and the
						// process then exits so the app has to be initialised again. Nothing else
						// happens if clearing the tables fails.
						exeClareSQL();
						// On failure the stored login is kept and the app keeps running, so the
						// user can retry.
						if(clearFailed) return;
						// clear() removes every key, so a later sync would read empty username,
						// password and organid.
						SharedPreferences sharedPreferences =getActivity().getSharedPreferences(MainMoreManage.FILE_NAME, getActivity().MODE_PRIVATE); 
						SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器   
						editor.clear(); 
						editor.commit();//提交修改
						//给予一定的延迟时间，一定要给予足够的时间
						new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(getActivity(), "数据清除成功，正在退出系统，请重新初始化！", Toast.LENGTH_SHORT).show();
								// Exiting the process drops all in-memory state, so the app must
								// be set up again on its next start.
								System.exit(0);
							}
						}, 1500);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				noticeDialog = builder.create();
				noticeDialog.show();
			}
			
		});
		/*
		 * 我的企业
		 */
		final RelativeLayout company=(RelativeLayout) v.findViewById(R.id.company);
		company.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//判断权限
				UsersPower up=new UsersPower();
				if(up.getPower(Declare.userid,"Organ").equals("0")){
					Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					Intent it=new Intent();
					it.setClass(getActivity(), OrganDetail.class);
					startActivity(it);
				}
			}
		});
		/*
		 * 更改密码
		 */
		final RelativeLayout changepwd=(RelativeLayout) v.findViewById(R.id.changepwd);
		changepwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(getActivity(), UpdatePassword.class);
				startActivity(it);
			}
		});
		/*
		 *关于本软件
		 */
		final RelativeLayout aboutsoft=(RelativeLayout) v.findViewById(R.id.aboutsoft);
		aboutsoft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.setClass(getActivity(), AboutSoft.class);
				startActivity(it);	
			}
		});
		return v;
	}

	
	/**
	 * Opens souz.db, counts receivables with IsClose 0 and shows the number on the receivables
	 * badge; the cursor and database are closed in finally on every path.
	 */
	public void getNoCloseReceivable(View v){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		Cursor c = null;
		String sql="select count(*) as NoClose from receivable where IsClose=0 ";
		try{
			c = db.rawQuery(sql, null);
			// count(*) always yields exactly one row, so the body runs once: a count of 3 sets the
			// badge text to "3", while 0 hides the badge.
			if(c.moveToFirst()){
				do{
					String count = c.getString(c.getColumnIndex("NoClose"));
					waitapprovereceivable = (TextView) v.findViewById(R.id.waitapprovereceivable);
					if(!count.equals("0")){
						waitapprovereceivable.setText(count);
					}else{
						waitapprovereceivable.setVisibility(View.GONE);
					}
				}while(c.moveToNext());
			}
		}catch (Exception ex) {
			ex.printStackTrace();
        }finally{
			if(c!=null){
				c.close();
			}
			
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * Same as getNoCloseReceivable, but counts payables with IsClose 0 and fills the payables
	 * badge.
	 */
	public void getNoClosePayable(View v){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		Cursor c = null;
		String sql="select count(*) as NoClose from payable where IsClose=0 ";
		try{
			c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				do{
					String count = c.getString(c.getColumnIndex("NoClose"));
					waitapprovepayable = (TextView) v.findViewById(R.id.waitapprovepayable);
					if(!count.equals("0")){
						waitapprovepayable.setText(count);
					}else{
						waitapprovepayable.setVisibility(View.GONE);
					}
				}while(c.moveToNext());
			}
		}catch (Exception ex) {
			ex.printStackTrace();
        }finally{
			if(c!=null){
				c.close();
			}
			
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**
	 * Same pattern again, counting users with Status 0 for the user-management badge.
	 */
	public void getNoUseUsers(View v){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		Cursor c = null;
		String sql="select count(*) as NoUse from users where Status=0 ";
		try{
			c = db.rawQuery(sql, null);
			if(c.moveToFirst()){
				do{
					String count = c.getString(c.getColumnIndex("NoUse"));
					waitapproveusers = (TextView) v.findViewById(R.id.waitapproveusers);
					if(!count.equals("0")){
						waitapproveusers.setText(count);
					}else{
						waitapproveusers.setVisibility(View.GONE);
					}
				}while(c.moveToNext());
			}
		}catch (Exception ex) {
			ex.printStackTrace();
        }finally{
			if(c!=null){
				c.close();
			}
			
			if(db!=null){
				db.close();
			}
		}
	}
	
	/*
	 * 数据同步
	 */
		final Runnable mUpdateResults = new Runnable() { 
			// Posted to synHandler only after a successful sync; it reports success and enables
			// the sync row again.
			public void run() { 
			    //刷新期间已切换到其他选项卡, 本页已不在界面上
			    if(getActivity() == null) return;
			    Toast.makeText(getActivity().getApplicationContext(),"数据同步已经完成。请继续使用！", Toast.LENGTH_SHORT).show();
			    RelativeLayout datasynchor=(RelativeLayout) getActivity().findViewById(R.id.datasynchor);
			    // The row is found through the activity rather than a saved reference, so it must
			    // still be in the activity's view tree.
			    datasynchor.setEnabled(true);
			} 
		}; 
	/**
	 * Runs on the worker thread started by the sync row and always ends by posting one of two
	 * runnables, success or failure, to synHandler.
	 */
	protected void SynchorOperation() {
		// ANDROID_ID identifies this device to the server along with the stored login.
		String machno=Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
		SharedPreferences sharedPreferences =getActivity().getSharedPreferences(FILE_NAME, getActivity().MODE_PRIVATE); 
		// Missing keys read as empty strings, which is the state left behind after clear-data.
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organid=sharedPreferences.getString("organid", "");
		// The server address comes from a string resource, not from the httpUrl field.
		String http_url = getString(R.string.httpUrl);
		try {
			 HttpDataService testClient = new HttpDataService(http_url);
			 testClient.dealdata(machno, usernameContent, passwordContent,organid);//传输数据
			 // Reached only if dealdata returns without throwing.
			 synHandler.post(mUpdateResults); 
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from building the client or from dealdata lands here, so the row is
			// enabled again after a failed sync as well.
			synHandler.post(new Runnable() {
				public void run() {
					if(getActivity() == null) return;
					Toast.makeText(getActivity().getApplicationContext(),"数据同步失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
					RelativeLayout datasynchor=(RelativeLayout) getActivity().findViewById(R.id.datasynchor);
					datasynchor.setEnabled(true);
				}
			});
		}
	}
	/**
	 * Runs the asset script clear_data.sql against souz.db, one line at a time, and records in
	 * clearFailed whether every line succeeded.
	 */
	public void exeClareSQL(){
		InputStream in;
		// Reset on each call so an earlier failure does not block a later successful clear.
		clearFailed = false;
		try {
			in = getActivity().getAssets().open("clear_data.sql");
			//逐行读取SQL文件并执行
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
			String sqlUpdate = "";
		    // Each non-empty line must hold one complete SQL statement; a statement split over
		    // several lines would run as fragments.
		    while((sqlUpdate = bufferedReader.readLine())!=null){      
		        if(TextUtils.isEmpty(sqlUpdate)){
		            continue;
		        }
		        // A failing statement stops the loop, and statements already run stay applied
		        // because no transaction wraps them.
		        database.execSQL(sqlUpdate);
		    }
			bufferedReader.close();
			in.close();
			// Shown before the confirm handler clears the login and schedules the exit.
			Toast.makeText(getActivity(), "数据清除成功，请退出系统进行初始化！", Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			// Setting the flag here makes the confirm handler return before touching the stored
			// login.
			clearFailed = true;
			e.printStackTrace();
			Toast.makeText(getActivity(), "数据清除失败，请重试！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
