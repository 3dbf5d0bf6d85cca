/*
 * Shows one task row from the local SQLite database souz.db and lets its executor mark it executed
 * or completed. onCreate reads the "ID" extra, fills the screen through getTaskDetail, then wires
 * the buttons; the execute and complete buttons compare the executor id shown on screen with
 * Declare.userid, so getTaskDetail must run first. execTask and overTask update the row with the
 * typed memo and timestamps, then close the activity. When a network is available, they first
 * start a background thread that sends the device id and the saved login values to
 * HttpDataService.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

public class TaskDetail extends Activity{
    Button goback,newadd;
    private ListView listView;  
	/**
	 * Every method opens souz.db under this directory and closes it again in its own finally
	 * block, so no connection is held between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
    /**
     * Same preferences file that WifiPrintSet writes; SynchorOperation reads the username,
     * password and organid keys from it.
     */
    private static final String FILE_NAME = "iSaleUserNamePwd";      


	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);        
       setContentView(R.layout.task_detail);
       // The intent must carry an "ID" string extra, as TaskList puts it; getExtras() returns null
       // when the intent has no extras at all.
       String id = this.getIntent().getExtras().getString("ID");

       //获取任务详情
       getTaskDetail(id);

       //返回
       goback = (Button)findViewById(R.id.goback);
       goback.setOnClickListener(new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
		   finish();
		}
 	   });

       //执行任务
       Button exec = (Button)findViewById(R.id.exec);
       exec.setOnClickListener(new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
		       TextView executeid = (TextView)findViewById(R.id.executeid);
		       // The check reads the executeid TextView that getTaskDetail filled from the
		       // ExecuteID column. If no row matched, the view keeps its layout text and the check
		       // compares against that.
		       if(!executeid.getText().toString().equals(Declare.userid)){
		    	   Toast.makeText(TaskDetail.this, "您不是执行者不能执行此任务！", Toast.LENGTH_LONG).show();
		       }else{
		    	   execTask(id);
		       }
		}
 	   });

       //完成任务
       Button over = (Button)findViewById(R.id.over);
       over.setOnClickListener(new android.view.View.OnClickListener(){
		@Override
		public void onClick(View v) {
		       TextView executeid = (TextView)findViewById(R.id.executeid);
		       if(!executeid.getText().toString().equals(Declare.userid)){
		    	   Toast.makeText(TaskDetail.this, "您不是执行者不能完成此任务！", Toast.LENGTH_LONG).show();
		       }else{
		    	   overTask(id);
		       }
		}
 	   });

	}
	

	//获取任务详情
	public void getTaskDetail(String id) {
   	  
		listView = (ListView) findViewById(R.id.listView1); 
		// openOrCreateDatabase creates an empty file if none exists; the query on table task would
		// then throw and be caught below, leaving the screen unfilled.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select * from task where ID=? ";
		String parms[] = new String[1];
		parms[0] = id;
		Cursor c = null;
		try {
		  c = db.rawQuery(sql, parms);
		  // Each matching row overwrites the same views, so with duplicate IDs the last row shown
		  // wins.
		  if (c.moveToFirst()) {
            do {

  		   	  TextView tptitle = (TextView)findViewById(R.id.tptitle);
  		   	  tptitle.setText(c.getString(c.getColumnIndex("TPTitle")));

  		   	  TextView tpcontent = (TextView)findViewById(R.id.tpcontent);
  		   	  tpcontent.setText(c.getString(c.getColumnIndex("TPContent")));

   		   	  TextView begintime = (TextView)findViewById(R.id.begintime);
   		   	  begintime.setText(c.getString(c.getColumnIndex("BeginTime")));

   		   	  TextView endtime = (TextView)findViewById(R.id.endtime);
   		   	  endtime.setText(c.getString(c.getColumnIndex("EndTime")));

   		   	  TextView priorityname = (TextView)findViewById(R.id.priorityname);
  		   	  priorityname.setText(c.getString(c.getColumnIndex("PriorityName")));

   		   	  TextView makename = (TextView)findViewById(R.id.makename);
   		   	  makename.setText(c.getString(c.getColumnIndex("MakeName")));

   		   	  TextView executeid = (TextView)findViewById(R.id.executeid);
   		   	  executeid.setText(c.getString(c.getColumnIndex("ExecuteID")));

   		   	  TextView executename = (TextView)findViewById(R.id.executename);
   		   	  executename.setText(c.getString(c.getColumnIndex("ExecuteName")));

   		   	  TextView execstatusname = (TextView)findViewById(R.id.execstatusname);
   		   	  String execstatus=c.getString(c.getColumnIndex("ExecStatus"));
   		   	  // ExecStatus "0" (not executed) gets the red mark and any other value the green one.
   		   	  // A null column would throw here and skip every view filled after this point.
   		   	  if(execstatus.equals("0")){
   		   		  execstatusname.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_mark));
   		     	  execstatusname.setText(c.getString(c.getColumnIndex("ExecStatusName")));
   		   	  }else{
   		   		  execstatusname.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_mark));
   		     	  execstatusname.setText(c.getString(c.getColumnIndex("ExecStatusName")));
   		   	  }
   		   	  execstatusname.setText(c.getString(c.getColumnIndex("ExecStatusName")));

   		   	  TextView execmemo = (TextView)findViewById(R.id.execmemo);
   		   	  execmemo.setText(c.getString(c.getColumnIndex("ExecMemo")));

   		   	  TextView execdate = (TextView)findViewById(R.id.execdate);
   		   	  execdate.setText(c.getString(c.getColumnIndex("ExecDate")));

   		   	  TextView overstatusname = (TextView)findViewById(R.id.overstatusname);
  		   	  String overstatus=c.getString(c.getColumnIndex("OverStatus"));
   		   	  if(overstatus.equals("0")){
  		   		  overstatusname.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_mark));
  		     	  overstatusname.setText(c.getString(c.getColumnIndex("OverStatusName")));
  		   	  }else{
  		   		  overstatusname.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_mark));
  		     	  overstatusname.setText(c.getString(c.getColumnIndex("OverStatusName")));
  		   	  }
  		   	  overstatusname.setText(c.getString(c.getColumnIndex("OverStatusName")));

  		   	  TextView overmemo = (TextView)findViewById(R.id.overmemo);
  		   	  overmemo.setText(c.getString(c.getColumnIndex("OverMemo")));

  		   	  TextView makedate = (TextView)findViewById(R.id.makedate);
  		   	  makedate.setText(c.getString(c.getColumnIndex("MakeDate")));

  		   	  TextView overdate = (TextView)findViewById(R.id.overdate);
   		   	  overdate.setText(c.getString(c.getColumnIndex("OverDate")));
   		   	  
   		   	  RelativeLayout execbar = (RelativeLayout)findViewById(R.id.execbar);
   		   	  RelativeLayout overbar = (RelativeLayout)findViewById(R.id.overbar);
               // Only one action bar at most is visible: status 0/0 shows the execute bar, 1/0
               // shows the complete bar, and any other pair, e.g. OverStatus "1", hides both.
               if(execstatus.equals("0") && overstatus.equals("0")){
            	   execbar.setVisibility(View.VISIBLE);
            	   overbar.setVisibility(View.GONE);
               }else if(execstatus.equals("1") && overstatus.equals("0")){
            	   execbar.setVisibility(View.GONE);
            	   overbar.setVisibility(View.VISIBLE);
               }else{
            	   execbar.setVisibility(View.GONE);
            	   overbar.setVisibility(View.GONE);
               }

               
            } while (c.moveToNext());
		   }
		} catch (Exception e) {
		// Errors are only logged, so the views keep whatever was set before the failure.
		e.printStackTrace();
		} finally {
		if (c != null)
			c.close();
		if (db != null)
			db.close();
		}
		
	}

	//执行任务
	public void execTask(String id) {
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
      TextView inputexecmemo = (TextView)findViewById(R.id.inputexecmemo);     	  
      // ExecDate is spliced into the SQL text, while memo, SynchroNO and ID are bound to the three
      // ? placeholders in that order.
      String sql = "update task set ExecStatus=1,ExecStatusName='已执行',ExecMemo=?,ExecDate='"+DateUtil.getCurrentDateTime()+"',SynchroNO=? where ID=? ";
      String parms[] = new String[3];
      parms[0] = inputexecmemo.getText().toString();
      // SynchroNO receives the short date-time string taken at the moment of the update.
      parms[1] = DateUtil.getCurrentShortDateTimeString();
      parms[2] = id;
      try {
            db.execSQL(sql,parms);
            Toast.makeText(TaskDetail.this, "操作完成，请继续！", Toast.LENGTH_LONG).show();
	          
			//提交任务列表
			if(isNetworkConnected(getApplicationContext())){
		       	 // The HTTP work runs on its own thread because Android forbids network calls on
		       	 // the main thread; the thread keeps running after finish().
		       	 Thread t=new Thread(){
		       	     @Override
		       	     public void run() {
		       	    		 SynchorOperation();
		 	                 }
		       	 };
		       	  t.start();
		        }    
          // finish() is reached only when execSQL succeeded; on an exception the screen stays open
          // and the user sees no message.
          finish();
      } catch(Exception e){
            e.printStackTrace(); 
      }finally {
	    if (db != null)
		  db.close();
	  }
      
	}

	//完成任务
	public void overTask(String id) {
      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
      TextView inputovermemo = (TextView)findViewById(R.id.inputovermemo);     	  
      // Same steps as execTask, but it sets the Over* columns and reads the complete-memo field
      // instead.
      String sql = "update task set OverStatus=1,OverStatusName='已完成',OverMemo=?,OverDate='"+DateUtil.getCurrentDateTime()+"',SynchroNO=? where ID=? ";
      String parms[] = new String[3];
      parms[0] = inputovermemo.getText().toString();
      parms[1] = DateUtil.getCurrentShortDateTimeString();
      parms[2] = id;
      try {
            db.execSQL(sql,parms);
            Toast.makeText(TaskDetail.this, "操作完成，请继续！", Toast.LENGTH_LONG).show();
	          
			//提交任务列表
			if(isNetworkConnected(getApplicationContext())){
		       	 Thread t=new Thread(){
		       	     @Override
		       	     public void run() {
		       	    		 SynchorOperation();
		 	                 }
		       	 };
		       	  t.start();
		        }    
          finish();
      } catch(Exception e){
            e.printStackTrace(); 
      }finally {
	    if (db != null)
		  db.close();
	  }
      
	}
	
	//与服务器同步数据
	protected void SynchorOperation(){
		 // The device's ANDROID_ID is sent as the machine number.
		 String machno= Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID); ;
		 SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,  MODE_PRIVATE);
		 // Missing keys come back as empty strings, so the sync still runs with blanks when
		 // nothing has been saved.
		 String usernameContent = sharedPreferences.getString("username", "");
		 String passwordContent = sharedPreferences.getString("password", "");
		 String organidContent = sharedPreferences.getString("organid", "");

		 // The server address comes from the httpUrl string resource, not from preferences.
		 String http_url = getString(R.string.httpUrl);
		 try
		        {
			       HttpDataService testClient = new HttpDataService(http_url);
			       // Any failure inside dealdata is printed and dropped, so a failed sync is
			       // invisible to the user.
			       testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
			       
		        } 
	        catch (Exception e)
		        {
		          e.printStackTrace();
		        }
	}

    //判断网络是否可用
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which yields false
		// below.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}

}
