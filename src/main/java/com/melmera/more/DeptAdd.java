/*
 * Form that adds one dept row to souz.db. Saving a non-empty name inserts it with an ID from
 * getDeptID, the organisation ID held in Declare.organid, and the current date-time as SynchroNO.
 * If a network is available, SynchorOperation then sends data through HttpDataService on a new
 * thread, and the form closes. Each database step opens and closes its own connection.
 */
package com.melmera.more;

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
import android.widget.EditText;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

public class DeptAdd extends Activity {
	   String dir="/data/data/com.melmera.souz/databases";
	   Button add_save;
	   Button goback;
	   /**
	    * Name of the shared preferences file that SynchorOperation reads username, password and
	    * organid from.
	    */
	   private static final String FILE_NAME = "iSaleUserNamePwd";//密码本
	  
	 
	  public void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 setContentView(R.layout.dept_add);
			 
			//返回
			 goback=(Button)findViewById(R.id.goback);
			 goback.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
					 finish();
				 } 
			 });
			 
			 final EditText deptname =(EditText) findViewById(R.id.deptname);
			  
			  add_save=(Button)findViewById(R.id.add_save);
			  add_save.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {

					  // An empty name shows a toast and nothing is written.
					  if(deptname.getText().toString().equals("")||deptname.getText().toString()==null)
					  {
					      Toast.makeText(DeptAdd.this, "部门名称不能为空！", Toast.LENGTH_LONG).show();
					}else
	                 {
	                
			          SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
			          // The ID is worked out before the insert from the current table contents,
			          // over a separate connection.
			          String id=getDeptID();
			          try {
			          //使用占位符形式
			          String sql="insert into dept(ID,DeptName,OrganID,SynchroNO) values(?,?,?,?)";
			          // OrganID comes from Declare.organid here, while SynchorOperation reads
			          // organid from preferences instead.
			          String[] parms={id,deptname.getText().toString(),
			    		  Declare.organid,DateUtil.getCurrentShortDateTimeString()};
			          db.execSQL(sql,parms);
			   
					    Toast.makeText(DeptAdd.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					    
					    // The sync stays off the UI thread and is skipped when no network is
					    // available; the form closes without waiting for it.
					    if(isNetworkConnected(getApplicationContext()))
		       		     {
					      Thread t=new Thread(){
						      public void run() {
							       SynchorOperation();
		                                    };
		                      };
		                      t.start(); 
		       		         }  
					    finish();
			         } catch (Exception e) {
				      e.printStackTrace();
			             } finally {
				        if(db!=null)
					   db.close();
			                    }
	                 }
			     }
		    });
		   
	    
	   }
	   
	    // next ID is the highest existing ID plus one, or "1" for an empty table
	    public String getDeptID()
	    {
	       String strid="1";
	       SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	       // Only the row with the highest id is read; if it holds ID "7", the method returns "8".
	       String sql="select * from dept order by id desc limit 1  ";
	       Cursor c=null;
	        try{
	          c=db.rawQuery(sql, null);
	          if(c.moveToFirst())
	          {
		    do
		    {
	        	   strid=c.getString(c.getColumnIndex("ID"));
		       }while (c.moveToNext());
	           int iid=Integer.valueOf(strid).intValue();
		   iid+=1;   
	           strid=String.valueOf(iid);
	          }      
	        }catch(Exception e)
	        {
		      e.printStackTrace();
	        }finally
	           {
		           if(c!=null)
			      c.close();
		           if(db!=null)
			      db.close(); 
	           }
	       return strid;	
	    }
	   
	   /**
	    * Gathers the ANDROID_ID plus the saved username, password and organid (empty strings when
	    * absent). It passes them, with the httpUrl resource, to HttpDataService.dealdata; errors
	    * are only printed.
	    */
	   protected void SynchorOperation() {
		String machno=Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    SharedPreferences sharedPreferences = getSharedPreferences(
					      FILE_NAME, Context.MODE_PRIVATE);
	   	String usernameContent = sharedPreferences.getString("username", "");
	     String passwordContent = sharedPreferences.getString("password", "");
	     String organidContent = sharedPreferences.getString("organid", "");
	     
	     String http_url=DeptAdd.this.getString(R.string.httpUrl);
			try {
			      HttpDataService testClient = new HttpDataService(http_url);
	      		   testClient.dealdata(machno,usernameContent,
							passwordContent,organidContent);
			} catch (Exception e) {
			      e.printStackTrace();
			}
	   }
	  
	   /**
	    * Returns true only when an active network exists and is available.
	    */
	   public boolean isNetworkConnected(Context context) {   
	     ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	    		.getSystemService(Context.CONNECTIVITY_SERVICE);  
	     NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();   
	     if (mNetworkInfo != null) {   
	    	        return mNetworkInfo.isAvailable();   
	     }   
	  	return false;   
	   }

}
