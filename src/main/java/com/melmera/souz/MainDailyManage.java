/*
 * Builds the internal-management tab, where the notice, task and work-report rows open their lists
 * when UsersPower allows the current Declare.userid. A badge beside each row shows how many unread
 * notices, unfinished tasks and unapproved reports souz.db holds. The badges are filled in
 * onCreateView and again after every refresh. The refresh button starts a thread running
 * SynchorOperation, which sends the device id and the saved login to HttpDataService.dealdata. It
 * then posts mUpdateResults to synHandler, so the badges are recounted and the button re-enabled
 * on the main thread.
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
 * @描述： 内部管理功能模块
 */
public class MainDailyManage extends Fragment{
	    
    /**
     * Folder holding souz.db; each badge method opens and closes its own connection from here.
     */
    String dir = "/data/data/com.melmera.souz/databases";    
    TextView waitapproveaffiche,waitapprovetask,waitapproveworkreport;
    /**
     * Created along with the fragment, normally on the main thread, so runnables posted from the
     * sync thread run there and may touch views.
     */
    final Handler synHandler = new Handler();
    /**
     * Same preferences file IsaleLogin writes after a successful login.
     */
    private static final String FILE_NAME = "iSaleUserNamePwd";
    
    // 刷新完成后更新界面
    final Runnable mUpdateResults = new Runnable() {  
     	@Override  
     	public void run() {  
     		    //刷新期间已切换到其他选项卡, 本页已不在界面上
     		    if(getActivity() == null) return;
     		    // The toast appears whether the sync succeeded or threw, because SynchorOperation
     		    // posts this runnable in both cases.
     		    Toast.makeText(getActivity().getApplicationContext(), "数据已经刷新！", Toast.LENGTH_SHORT).show(); 
     		    //查看客户端软件上面统计的数据再返回统计数据给软件
     		    getNoBrowseAffiche(getView());
  	            getNoOverTask(getView());
  	            getNoApproveWorkReprt(getView());
  	            // The button is looked up through the activity and re-enabled only if found,
  	            // undoing the disable done when the refresh started.
  	            Button shuaxindata = (Button) getActivity().findViewById(R.id.shuaxindata);
  	            if(shuaxindata != null) shuaxindata.setEnabled(true);    	  	 
    		}   
	}; 
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View v = inflater.inflate(R.layout.main_daily_manage, container, false);                
         //点击公告事件
         RelativeLayout affiche = (RelativeLayout) v.findViewById(R.id.affiche);
         affiche.setOnClickListener(new View.OnClickListener() {
 			 @Override
  			 public void onClick(View v) {  
 				 UsersPower up = new UsersPower();
 				 // A permission value of "0" blocks the feature with a toast and any other value
 				 // opens the list; the task and work-report rows use the same check with the keys
 				 // Task and WorkReport.
 				 if(up.getPower(Declare.userid,"Affiche").equals("0")){
 			 	 	Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
 			  	 }else{
 			  	    Intent it = new Intent();
 			        it.setClass(getActivity(), AfficheList.class);
 			        startActivity(it);
 			  	 }
        	 }       	
         });
         //显示未查看的公告
         getNoBrowseAffiche(v);
        
         //点击任务事件
		 RelativeLayout task = (RelativeLayout) v.findViewById(R.id.task);
		 task.setOnClickListener(new View.OnClickListener() {
	 	     @Override
		     public void onClick(View v) {  
				  UsersPower up = new UsersPower();
				  if(up.getPower(Declare.userid,"Task").equals("0")){
			 	 	 Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
			  	  }else{
			 		  Intent it = new Intent();
			  	      it.setClass(getActivity(), TaskList.class);
			  	      startActivity(it);
			  	  }
	  		}
		});		           		 
		 //显示未结束的任务
	     getNoOverTask(v);
	    
         //点击工作汇报事件
         RelativeLayout workreport = (RelativeLayout) v.findViewById(R.id.workreport);
         workreport.setOnClickListener(new View.OnClickListener() {
 		     @Override
 			 public void onClick(View v) {  
 				 UsersPower up = new UsersPower();
			     if(up.getPower(Declare.userid,"WorkReport").equals("0")){
			 	 	Toast.makeText(getActivity(), "对不起，您没有权限操作此功能！", Toast.LENGTH_SHORT).show();
			  	 }else{
 				     Intent it = new Intent();
 			         it.setClass(getActivity(), WorkReportList.class);
 			         startActivity(it);
			     }	 
 	      }
		 });		
		//统计需要审批的日志
	    getNoApproveWorkReprt(v);
	    
         //点击在线签到
         RelativeLayout onlinesignin = (RelativeLayout) v.findViewById(R.id.onlinesignin);
         onlinesignin.setOnClickListener(new View.OnClickListener() {
 	     @Override
 		 public void onClick(View v) {  
 	 	       // Sign-in only shows a no-hardware toast and starts nothing.
 	 	       Toast.makeText(getActivity(), "对不起，没有找到支持硬件！", Toast.LENGTH_SHORT).show();         	
        }
     });
         
     //刷新离线数据事件
     final Button shuaxindata = (Button) v.findViewById(R.id.shuaxindata);
     shuaxindata.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {  
        	Thread t = new Thread(){
		         @Override
		         public void run() {
		        	 // The network sync runs off the main thread; results come back only through
		        	 // synHandler.
		        	 SynchorOperation();
		         }
		    };
		    t.start();
		    // Disabled right after the thread starts, so a second sync cannot begin until
		    // mUpdateResults re-enables it.
		    shuaxindata.setEnabled(false);
        }         	
      });
        return v;
    }
    
    //显示未查看的公告
    public void getNoBrowseAffiche(View v){
    	// count(*) always returns exactly one row, so the loop body runs once: three rows with
    	// IsBrowse=0 show a badge reading 3, and none hides it. v is the freshly inflated root
    	// during onCreateView and getView() after a refresh.
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
  		String sql = "select count(*) as NoBrowse from affiche where IsBrowse=0 ";
  		Cursor c = null;
  		try {
  			c = db.rawQuery(sql, null);  			
  			if(c.moveToFirst()) {
			    do {			  				 
				    String count = c.getString(c.getColumnIndex("NoBrowse"));				  
				    waitapproveaffiche = (TextView) v.findViewById(R.id.waitapproveaffiche);				    
				    if(!count.equals("0")){
				        waitapproveaffiche.setText(count);
				        waitapproveaffiche.setVisibility(View.VISIBLE);
  				    }else{
  				    	waitapproveaffiche.setVisibility(View.GONE);
  				    }
				} while(c.moveToNext());
			}				
    	} catch(Exception e){			
			// A failure such as a missing affiche table is only printed and leaves the badge as it
			// was.
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}		
    }	    
    
    //显示未结束的任务
    public void getNoOverTask(View v){
    	// Same pattern as the notice badge, counting task rows whose OverStatus is 0.
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
  		String sql = "select count(*) as NoOver from task where OverStatus=0 ";
  		Cursor c = null;
  		try {
  			c = db.rawQuery(sql, null);  			
  			if(c.moveToFirst()) {
			    do {			  				 
				    String count = c.getString(c.getColumnIndex("NoOver"));				  
				    waitapprovetask = (TextView) v.findViewById(R.id.waitapprovetask);				    
				    if(!count.equals("0")){
				        waitapprovetask.setText(count);
				        waitapprovetask.setVisibility(View.VISIBLE);
  				    }else{
  				    	waitapprovetask.setVisibility(View.GONE);
  				    }
				} while(c.moveToNext());
			}				
    	} catch(Exception e){			
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}		
    }
    
    //显示未审批的日志
    public void getNoApproveWorkReprt(View v){
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
  		// The count is aliased NoOver here too, and the column lookup below must use that same
  		// alias.
  		String sql = "select count(*) as NoOver from work_report where IsApprove=0 ";
  		Cursor c = null;
  		try {
  			c = db.rawQuery(sql, null);  			
  			if(c.moveToFirst()) {
			    do {			  				 
				    String count = c.getString(c.getColumnIndex("NoOver"));				  
				    waitapproveworkreport = (TextView) v.findViewById(R.id.waitapproveworkreport);				    
				    if(!count.equals("0")){
				    	waitapproveworkreport.setText(count);
				    	waitapproveworkreport.setVisibility(View.VISIBLE);
  				    }else{
  				    	waitapproveworkreport.setVisibility(View.GONE);
  				    }
				} while(c.moveToNext());
			}				
    	} catch(Exception e){			
			e.printStackTrace();
		} finally {
			if(c != null) c.close();
			if(db != null) db.close();
		}		
    }
    
	//刷新所有数据	
	protected void SynchorOperation() {	
    	// 获取设备号，用户名，密码，WebServer地址
        String machno= Settings.Secure.getString(getActivity().getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
      	SharedPreferences sharedPreferences = getActivity().getSharedPreferences(FILE_NAME, 0);
      	String usernameContent = sharedPreferences.getString("username", "");
        String passwordContent = Declare.password;
        // The password from this session's login is preferred; if Declare.password is empty, the
        // remembered one from preferences is used, and that is also empty when the remember box
        // was unticked.
        if(passwordContent == null || "".equals(passwordContent)){
        	passwordContent = sharedPreferences.getString("password", "");
        }
        String organidContent = sharedPreferences.getString("organid", ""); 
    	// The web service address comes from the httpUrl string resource.
    	String http_url = getString(R.string.httpUrl);
        try {
        	HttpDataService testClient = new HttpDataService(http_url);
        	//处理未处理数据
        	testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
            // 操作更新展示
            synHandler.post(mUpdateResults); 
		} catch (Exception e) {
			e.printStackTrace();
			// Posting on failure too means the button always comes back, and the badges show
			// whatever the database now holds.
			synHandler.post(mUpdateResults);
		}		        
    } 
}
