/*
 * Shows a form for a new work report, fills the category and approver fields from two picker
 * activities, and on save inserts one unapproved row into the local work_report table. The pickers
 * are started with startActivityForResult, and their answers arrive in onActivityResult, which
 * writes a key and a name into paired TextViews. The save handler later reads and validates those
 * TextViews. After the insert, if a network is available, a background thread runs
 * SynchorOperation with the login saved in shared preferences, and the activity finishes without
 * waiting for it.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectUsers;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

public class WorkReportAdd extends Activity{
	Button goback,add_save;
	/**
	 * Folder of the app's SQLite file; each save opens souz.db here, creating it if absent, and
	 * closes it in the finally block.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * Name of the shared preferences file that SynchorOperation reads the saved username, password
	 * and organ id from.
	 */
	private final static String FILE_NAME = "iSaleUserNamePwd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_add);
		
		 goback = (Button) findViewById(R.id.goback);  
		 goback.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {	                
	            	// Starts a fresh report list before finishing, because WorkReportList finishes
	            	// itself when it opens this form, so no list is left underneath to return to.
	            	Intent it = new Intent();
		          	it.setClass(WorkReportAdd.this, WorkReportList.class);
		          	startActivity(it);
		          	finish();
	            }  
	        });
		 
		 RelativeLayout select_reportsort = (RelativeLayout)findViewById(R.id.select_reportsort);		     
		 select_reportsort.setOnClickListener(new View.OnClickListener(){
				 
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Tag sent to SelectBaseResource, whose reply carries result code 20 and is
				// handled in onActivityResult.
				String tagname="ReportSort";
	     	 	intent.putExtra("tagname", tagname);
				intent.setClass(WorkReportAdd.this,SelectBaseResource.class);
				startActivityForResult(intent,0);
			}
		}); 
		
		 
		 RelativeLayout select_approvename = (RelativeLayout)findViewById(R.id.select_approvename);		     
		 select_approvename.setOnClickListener(new View.OnClickListener(){
				 
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// SelectUsers replies with result code 10; request code 1 plays no part in routing
				// the reply.
				intent.setClass(WorkReportAdd.this,SelectUsers.class);
				startActivityForResult(intent,1);
			}
		});
		 
		 final EditText reportcontent = (EditText) findViewById(R.id.reportcontent);
		 final EditText reportplan = (EditText) findViewById(R.id.reportplan);
		 // reportsort and approveid receive the picked keys, which are validated and stored; the
		 // paired name fields are only shown and copied into the row.
		 final TextView reportsort = (TextView) findViewById(R.id.reportsort);
		 final TextView reportsortname = (TextView) findViewById(R.id.reportsortname);
		 final TextView approveid = (TextView) findViewById(R.id.approveid);
		 final TextView approvename = (TextView) findViewById(R.id.approvename);
		 
		 add_save = (Button) findViewById(R.id.add_save);  
		 add_save.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {
	            	// Checks run in order and stop at the first empty field, with one toast for
	            	// it: category, then content, then plan, then approver.
	            	if(reportsort.getText().toString().equals("") || reportsort.getText().toString()==null){
	            		Toast.makeText(WorkReportAdd.this, "请选择报告分类！", Toast.LENGTH_LONG).show();
	            	}else if(reportcontent.getText().toString().equals("") || reportcontent.getText().toString()==null){
	            		Toast.makeText(WorkReportAdd.this, "日志内容不能为空！", Toast.LENGTH_LONG).show(); 
	            	}else if(reportplan.getText().toString().equals("") || reportplan.getText().toString()==null){
	            		Toast.makeText(WorkReportAdd.this, "计划不能为空！", Toast.LENGTH_LONG).show(); 
	            	}else if(approveid.getText().toString().equals("") || approveid.getText().toString()==null){
	            		Toast.makeText(WorkReportAdd.this, "审批者不能为空！", Toast.LENGTH_LONG).show(); 
	            	}else{
	            		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
	            		// Row key is the current user id followed by the short date-time string,
	            		// so two saves by the same user that get the same timestamp string produce
	            		// the same ID.
	            		String id = Declare.userid + DateUtil.getCurrentShortDateTimeString();
	   		         
	  	        		try{
	  						String sql = "insert into work_report(ID,ReportContent,ReportPlan,ReportSort,ReportSortName,IsApprove,IsApproveName,ApproveID,ApproveName,OrganID,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	  						// Values bind to the sixteen placeholders in column order; IsApprove
	  						// starts as "0" with the not-approved label, the maker fields come
	  						// from the logged-in user held in Declare, and SynchroNO reuses the
	  						// short timestamp.
	  						String[] parms={id,reportcontent.getText().toString(),reportplan.getText().toString(),reportsort.getText().toString(),reportsortname.getText().toString(),"0","未审批",approveid.getText().toString(),approvename.getText().toString(),Declare.organid,Declare.makedeptid,Declare.makedeptname,Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),DateUtil.getCurrentShortDateTimeString()};			
	  						db.execSQL(sql, parms); 
	  						
	  						Toast.makeText(WorkReportAdd.this, "操作完成，请继续！", Toast.LENGTH_LONG).show();
	  						
	  						// Reached only if execSQL did not throw; an exception skips the sync
	  						// and finish(), leaving the form open with its input.
	  						if(isNetworkConnected(getApplicationContext())){
	  							//同步操作
	  							Thread t = new Thread()   
		  				        {                                        
			  				      public void run()   
			  				      {                                              
			  				            // Runs on its own thread so the UI thread is not blocked;
			  				            // the activity finishes right after start, and the thread
			  				            // keeps running past it.
			  				            SynchorOperation();   								           
			  				      }   
			  				  };   
			  				  t.start();
	  						}							
	  						finish();					
						}
						catch(Exception e){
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
	 * Builds an HttpDataService for the URL in the httpUrl string resource and passes it the
	 * device's ANDROID_ID plus the saved username, password and organ id, each an empty string if
	 * never saved; any exception is only printed.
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
        // Returns true only when there is an active network and it reports itself available; no
        // active network gives false.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }
    
	/*
	 * 处理选择审批者(10)和报告分类(20)返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	   // Routing is by resultCode alone, so a reply carrying 10 or 20 fills its fields whichever
	   // request started it, and any other code, such as a cancelled picker, changes nothing.
	   if(resultCode == 10)
	   {
		  String userid=data.getExtras().getString("UserID");
		  String realname = data.getExtras().getString("RealName");
		  
		  TextView approveid = (TextView)findViewById(R.id.approveid);
		  approveid.setText(userid);
		  TextView approvename = (TextView)findViewById(R.id.approvename);
		  approvename.setText(realname);
	      
	   }	
	   if(resultCode == 20)
	   {
		  String tagsubkey=data.getExtras().getString("TagSubKey");
		  String tagsubvalue = data.getExtras().getString("TagSubValue");
		  
		  TextView reportsort = (TextView)findViewById(R.id.reportsort);
		  reportsort.setText(tagsubkey);
		  TextView reportsortname = (TextView)findViewById(R.id.reportsortname);
		  reportsortname.setText(tagsubvalue);
	      
	   }
	   super.onActivityResult(requestCode, resultCode, data);
	}
	
}
