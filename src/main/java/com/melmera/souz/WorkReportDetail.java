/*
 * Shows one work report, read from the local database by the ID passed in the starting intent, and
 * lets that report's approver sign it. onCreate loads the row first, which fills the approver-id
 * field that the approve handler later compares with the logged-in user. A successful approval
 * updates the row, starts a background sync if a network is available, and closes the screen.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

public class WorkReportDetail extends Activity{
	Button goback,newadd;
	/**
	 * Database folder; each method opens souz.db here and closes it before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private final static String FILE_NAME = "iSaleUserNamePwd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_detail);

		Intent md = getIntent();
		// The ID extra is the one WorkReportList puts into the intent when a row is tapped.
		final String id = md.getExtras().getString("ID");
		// Loaded before the handlers are set up, so approveid already holds the row's approver
		// when the approve button is pressed.
		getWorkReportDetail(id);
		
		 goback = (Button) findViewById(R.id.goback);  
		 goback.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {	                
		          	// Only finishes, returning to the list underneath, since WorkReportList stays
		          	// open when it starts this screen.
		          	finish();
	            }  
	        });
		 
		 final EditText inputapprovecontent = (EditText) findViewById(R.id.inputapprovecontent);
		 Button affirmapprove = (Button) findViewById(R.id.affirmapprove); 
		 affirmapprove.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {	                
		          	 TextView approveid = (TextView)findViewById(R.id.approveid);
		          	 
		          	 // Only the user whose id matches the ApproveID shown from the row may
		          	 // approve; anyone else gets a refusing toast and nothing is written.
		          	 if(!approveid.getText().toString().equals(Declare.userid)){	        	        	
	 		    		Toast.makeText(WorkReportDetail.this, ",您不是该日志审批者，不能签署审批意见！", Toast.LENGTH_LONG).show();       		       		
			    	}else{
			    		 SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
			    		 
			  	    	 try{
			  			     // Every value is a bound parameter. Approving again overwrites the
			  			     // earlier approval, since IsApprove is not checked.
			  			     String sql = "update work_report set IsApprove=1,IsApproveName='已审批',ApproveID=?,ApproveName=?,ApproveDate=?,ApproveContent=?,SynchroNO=? where ID=? ";
			  			     // Order matches the placeholders: approver id and name from Declare,
			  			     // approval time, the typed opinion, a new SynchroNO timestamp, then
			  			     // the report ID for the where clause.
			  			     String[] parms={Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),inputapprovecontent.getText().toString(),DateUtil.getCurrentShortDateTimeString(),id};			
			  			     db.execSQL(sql, parms); 
			  			     
			  			     // Sync and finish happen only if the update did not throw; on an
			  			     // exception the screen stays open with the typed opinion.
			  			     if(isNetworkConnected(getApplicationContext())){
			  			    	 //同步操作
			  			    	 Thread t = new Thread()   
			  				        {                                        
				  				      public void run()   
				  				      {                                              
				  				            // Runs off the UI thread and keeps running after
				  				            // finish() closes the screen.
				  				            SynchorOperation();   								           
				  				      }   
				  				  };   
				  				t.start();
			  			     }	  						  						
			  			     finish();			
				
			  	    	 }catch(Exception e){
			  		        	e.printStackTrace();
			  		    	}finally{
			  		    		if(db != null){
			      					db.close();
			      				}
			  		}		
			    }
	            }  
		 });	
	}
	
	/**
	 * Fills every detail TextView from the work_report row whose ID matches; with no match the
	 * views keep their layout contents, and if several rows matched, the last row's values would
	 * remain.
	 */
	public void getWorkReportDetail(String id){
		
		SQLiteDatabase db = null;	
		 db =  SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
	     
	     String sql = "select * from work_report where ID=? ";
		 String[] parms={id};

		 Cursor c = null;
		 try{						
			 c = db.rawQuery(sql,parms);
			 if(c.moveToFirst()){
				 do {
					 TextView reportcontent = (TextView) findViewById(R.id.reportcontent); 
					 reportcontent.setText(c.getString(c.getColumnIndex("ReportContent")));
					 
					 TextView reportplan = (TextView) findViewById(R.id.reportplan); 
					 reportplan.setText(c.getString(c.getColumnIndex("ReportPlan")));
					 
					 TextView reportsortname = (TextView) findViewById(R.id.reportsortname); 
					 reportsortname.setText(c.getString(c.getColumnIndex("ReportSortName")));
					 
					 TextView approve = (TextView) findViewById(R.id.approve);
					 String isapprove = c.getString(c.getColumnIndex("IsApprove"));
					 
					 // IsApprove "0" means unapproved and gets the red mark; any other value, such
					 // as the 1 written by the approve handler, gets green. Both branches take the
					 // label text from IsApproveName.
					 if(isapprove.equals("0")){
						 approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_mark));
						 approve.setText(c.getString(c.getColumnIndex("IsApproveName")));
					 }else{
						 approve.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_mark));
						 approve.setText(c.getString(c.getColumnIndex("IsApproveName")));
					 }
					 
					 TextView approveid = (TextView) findViewById(R.id.approveid); 
					 approveid.setText(c.getString(c.getColumnIndex("ApproveID")));
					 
					 TextView approvename = (TextView) findViewById(R.id.approvename); 
					 approvename.setText(c.getString(c.getColumnIndex("ApproveName")));
					 
					 TextView approvedate = (TextView) findViewById(R.id.approvedate); 
					 approvedate.setText(c.getString(c.getColumnIndex("ApproveDate")));
					 
					 TextView approvecontent = (TextView) findViewById(R.id.approvecontent); 
					 approvecontent.setText(c.getString(c.getColumnIndex("ApproveContent")));
					 
					 TextView makedeptname = (TextView) findViewById(R.id.makedeptname); 
					 makedeptname.setText(c.getString(c.getColumnIndex("MakeDeptName")));
					 
					 TextView makename = (TextView) findViewById(R.id.makename); 
					 makename.setText(c.getString(c.getColumnIndex("MakeName")));
					 
					 TextView makedate = (TextView) findViewById(R.id.makedate); 
					 makedate.setText(c.getString(c.getColumnIndex("MakeDate")));					 
				
				 } while (c.moveToNext());
			 }
	     }catch(Exception e){
		     e.printStackTrace();
		 }finally{
		     // Cursor and database are closed even when reading throws, so the file is not left
		     // open by this screen.
		     if(c != null){
			     c.close();
			 }
			 if(db != null){
			     db.close();
			 }
		 }	
	}
	
	/**
	 * Same steps as in WorkReportAdd: the device's ANDROID_ID and the credentials saved in the
	 * iSaleUserNamePwd preferences go to HttpDataService.dealdata at the httpUrl resource, and
	 * failures are only printed.
	 */
	protected void SynchorOperation() {
			
			String http_url;
			String machno =Settings.Secure.getString(   
				   getBaseContext().getContentResolver(),   
				   Settings.Secure.ANDROID_ID);
			
			SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Activity.MODE_PRIVATE);
			String usernameContent=sharedPreferences.getString("username", "");
			String passwordContent=sharedPreferences.getString("password", "");
			String organidContent=sharedPreferences.getString("organid", "");
			
			http_url = getString(R.string.httpUrl);
			try {
				HttpDataService testClient = new HttpDataService(http_url);
				testClient.dealdata(machno, usernameContent, passwordContent, organidContent);	            
		        } catch (Exception e) {
		           e.printStackTrace();
		        }
		}
	
	//手机网络连接是否可用
    public boolean isNetworkConnected(Context context) {
        // True only when an active network exists and reports itself available.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
}
