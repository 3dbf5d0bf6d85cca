/*
 * Edits or deletes one base_resource row in the app's local souz.db SQLite database, picked by the
 * TagName and TagSubKey extras. onCreate loads the stored TagSubValue into the form through
 * getBaseResource, then wires two buttons. The save button updates the row. The delete button asks
 * for confirmation in a dialog before delBaseResource removes the row. After either write, if a
 * network is available, SynchorOperation runs on a new thread and pushes data through
 * HttpDataService using credentials kept in shared preferences. Each database method opens its own
 * connection and closes it in a finally block, so no connection is shared between calls.
 */
package com.melmera.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

public class BaseResourceEdit extends Activity{
	/**
	 * Holds the delete confirmation dialog, which is built anew on each press of the delete
	 * button.
	 */
	private Dialog noticeDialog;
  /**
   * Folder of the app's private databases; every query in this class appends "/souz.db" to it.
   */
  String dir="/data/data/com.melmera.souz/databases";
  /**
   * Read from the launching intent in onCreate; every select, update and delete here filters on
   * this together with TagSubKey.
   */
  String TagName;
  String TagSubKey;
  Button add_save;
  Button goback;
  /**
   * Name of the shared preferences file from which SynchorOperation reads username, password and
   * organid.
   */
  private static final String FILE_NAME = "iSaleUserNamePwd";//密码本
  
 
  public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.base_resource_add);
		 Intent intent=getIntent();
		 TagName=intent.getStringExtra("TagName");
		 TagSubKey=intent.getStringExtra("TagSubKey");
		 
		 TextView tv= (TextView) findViewById(R.id.baseresourcetitle);
		 tv.setText("编辑资源");
		 Button delbaseresource =(Button) findViewById(R.id.delbaseresource);
		 // The base_resource_add layout is reused for editing, and the delete button is made
		 // visible so an existing row can be removed.
		 delbaseresource.setVisibility(View.VISIBLE);
		 // Fills the value field before any listener is attached, using the key pair just read
		 // from the intent.
		 getBaseResource(TagName,TagSubKey);
		 
		//返回
		 goback=(Button)findViewById(R.id.goback);
		 goback.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View v) {
				 finish();
			 } 
	    });
		 
		  final EditText text =(EditText) findViewById(R.id.tagsubkey);
		  final EditText tagsubvalue=(EditText)  findViewById(R.id.tagsubvalue);
		  
		  add_save=(Button)findViewById(R.id.add_save);
		  add_save.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {

				  // Only the value field is validated and written; an empty value shows a toast
				  // and leaves the row untouched.
				  if(tagsubvalue.getText().toString().equals("")||tagsubvalue.getText().toString()==null)
				  {
				      Toast.makeText(BaseResourceEdit.this, "名称不能为空！", Toast.LENGTH_LONG).show();
				      
				     
				}else
                {
                
		         SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		         try {
		          //使用占位符形式
		          String sql="update  base_resource set TagSubValue=?,SynchroNO=? where TagName=? and TagSubKey=? ";
		          // SynchroNO is set to DateUtil's current short date-time string on every save.
		          // The WHERE clause uses the original key pair, so if no row matches, nothing
		          // changes and no error is raised.
		          String[] parms={tagsubvalue.getText().toString(),
		    		  DateUtil.getCurrentShortDateTimeString(),TagName,TagSubKey};
		          db.execSQL(sql,parms);
		   
				    Toast.makeText(BaseResourceEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
				    
				    // The sync runs on its own thread so the network call stays off the UI thread.
				    // It is skipped when isNetworkConnected reports no available network, and the
				    // activity finishes without waiting for it.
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
	   
	    delbaseresource.setOnClickListener(new View.OnClickListener() {
		   
		   public void onClick(View v) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(BaseResourceEdit.this);
		     builder.setTitle("删除资源");
		     builder.setMessage("你确定要删除此资源吗？");
		     // The row is deleted only from the confirm button; the cancel button just dismisses
		     // the dialog.
		     builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
			         dialog.dismiss();
			    
			         delBaseResource(TagName,TagSubKey);
		     }});  
		     builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			      
				   public void onClick(DialogInterface dialog, int which) {  
					   dialog.dismiss();
				      }  
			   });
		     noticeDialog = builder.create();
		     noticeDialog.show();
		     }
	     });
	   
	    
   }
  
  /**
   * Deletes the row matching both keys and starts the same background sync as save. It then opens
   * a fresh BaseResourceList for the same TagName, which is needed because the list finished
   * itself when it opened this screen. On failure the exception is printed and no navigation
   * happens.
   */
  public void delBaseResource(String TagName,String TagSubKey)
  {
      SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
      try {
       //使用占位符形式
       String sql="delete from  base_resource where TagName=? and TagSubKey=? ";
       String[] parms={TagName,TagSubKey};
       db.execSQL(sql,parms);
     	  Toast.makeText(this, "操作完成！请继续", Toast.LENGTH_LONG).show();
     	  
     	 if(isNetworkConnected(getApplicationContext()))
		     {
		      Thread t=new Thread(){
			      public void run() {
				       SynchorOperation();
                             };
              };
              t.start(); 
		         } 
     	  Intent it=new Intent();
	         it.setClass(this,BaseResourceList.class);
	         it.putExtra("TagName", TagName);
	         startActivity(it);  
		  finish();
		  
      } catch (Exception e) {
          e.printStackTrace();
      } finally {
	   if(db!=null)
	      db.close();
       }
  }
  
   /**
    * Puts TagSubValue for the key pair into the value field. The loop writes each matching row in
    * turn, so with duplicates the last row's value is shown; with no match the field keeps its
    * layout text.
    */
   public void getBaseResource(String TagName,String TagSubKey){ 
	      SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	      String sql="select * from base_resource where TagName=? and TagSubKey=?";
	      String[] parms={TagName,TagSubKey};
	      Cursor c=null;
	       try{
	      c=db.rawQuery(sql,parms);
	      if(c.moveToFirst())
	      {
	    	do
	         { 
	        	 EditText tagsubvalue=(EditText)  findViewById(R.id.tagsubvalue);
	        	 tagsubvalue.setText(c.getString(c.getColumnIndex("TagSubValue")));
		   
	          }while (c.moveToNext());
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
  	  
   }
   
   
   /**
    * Collects the device's ANDROID_ID and the username, password and organid saved in preferences,
    * each defaulting to an empty string. It passes them, with the httpUrl string resource, to
    * HttpDataService.dealdata. It is called off the UI thread after a save or delete, and any
    * exception is only printed.
    */
   protected void SynchorOperation() {
	String machno=Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    SharedPreferences sharedPreferences = getSharedPreferences(
				      FILE_NAME, Context.MODE_PRIVATE);
   	String usernameContent = sharedPreferences.getString("username", "");
     String passwordContent = sharedPreferences.getString("password", "");
     String organidContent = sharedPreferences.getString("organid", "");
     
     String http_url=BaseResourceEdit.this.getString(R.string.httpUrl);
		try {
		      HttpDataService testClient = new HttpDataService(http_url);
      		   testClient.dealdata(machno,usernameContent,
						passwordContent,organidContent);
		} catch (Exception e) {
		      e.printStackTrace();
		}
   }
  
   /**
    * Returns true only when an active network exists and reports itself available; with no active
    * network it returns false.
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
