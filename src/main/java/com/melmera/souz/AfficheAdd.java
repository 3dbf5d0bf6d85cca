/*
 * Screen for writing a new notice: the user enters a title and content and picks an importance
 * level through SelectBaseResource. Saving inserts one row into the affiche table of the local
 * souz.db. After a successful insert it shows a toast, starts a background upload through
 * HttpDataService when a network is available, and closes itself. The chosen importance comes back
 * through onActivityResult, which fills the two ponderance text views that the save handler reads.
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
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

public class AfficheAdd extends Activity {

	Button add_save,goback;
	TextView affichelist;
	/**
	 * Name of the private preferences file from which SynchorOperation reads the stored username,
	 * password and organid for the upload.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
    private SelectBaseResource selectbaseResource;
    
    /**
     * Fixed path of the app's database folder; each database access in these screens opens souz.db
     * under it and closes it again when done.
     */
    String dir="/data/data/com.melmera.souz/databases";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affiche_add);
        
        goback=(Button)findViewById(R.id.goback);
        // Going back reopens the list rather than only finishing, because AfficheList finished
        // itself when it opened this screen; the rebuilt list then shows the current rows.
        goback.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) { 
		    	  Intent it = new Intent();  
		    	  it.setClass(AfficheAdd.this,AfficheList.class);  
		    	  AfficheAdd.this.startActivity(it);
		    	  AfficheAdd.this.finish();
		      }  			
        }); 
        
        affichelist=(TextView)findViewById(R.id.affichelist);
        // Same navigation as the back button, so both exits lead to a freshly built list.
        affichelist.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) { 
		    	  Intent it = new Intent();  
		    	  it.setClass(AfficheAdd.this,AfficheList.class);  
		    	  AfficheAdd.this.startActivity(it);
		    	  AfficheAdd.this.finish();
		      }  			
        });         
        
        
		RelativeLayout select_ponderance = (RelativeLayout) findViewById(R.id.select_ponderance);
		select_ponderance.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Asks the picker for the Ponderance category with request code 0;
				// onActivityResult does not check the request code and reacts only to result code
				// 20.
				Intent intent = new Intent();
				String tagname="Ponderance";
				intent.putExtra("tagname", tagname);  
				intent.setClass(AfficheAdd.this, SelectBaseResource.class);
				startActivityForResult(intent, 0);
									
			}
		});	
        
        
        final EditText affichetitle=(EditText)findViewById(R.id.affichetitle);
        final EditText affichecontent=(EditText)findViewById(R.id.affichecontent);
        final TextView ponderance=(TextView)findViewById(R.id.ponderance);
        final TextView ponderancename=(TextView)findViewById(R.id.ponderancename);
      
        add_save=(Button)findViewById(R.id.add_save);
        add_save.setOnClickListener(new View.OnClickListener(){
		      public void onClick(View v) {        
		    	// Title, then content, then importance are checked in that order, and the first
		    	// empty one gets its own long toast; nothing is written unless all three hold
		    	// text. In this class, importance is filled in only by the picker result.
		    	if (!affichetitle.getText().toString().equals("")&&affichetitle.getText().toString()!=null){	
		    		if (!affichecontent.getText().toString().equals("")&&affichecontent.getText().toString()!=null){	
		    			if (!ponderance.getText().toString().equals("")&&ponderance.getText().toString()!=null){				    		
              
		    			    SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db",null);
		    			    // The row key is the current user id followed by a compact timestamp
		    			    // from DateUtil.
		    			    String id=Declare.userid+DateUtil.getCurrentShortDateTimeString();
		    			    try {
		    			    	
		    			    	// The fourteen placeholders are bound in order from parms.
		    			    	// IsBrowse starts as 0, and AfficheDetail sets it to 1 when the
		    			    	// notice is opened. Organisation, department and author come from
		    			    	// the static Declare fields, so these columns take whatever values
		    			    	// Declare holds at save time.
		    			    	String sql="insert into affiche(ID,AfficheTitle,AfficheContent,Ponderance,PonderanceName,IsBrowse,OrganID,OrganName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";  		    			    			    			        
		    			    	String[] parms={id,affichetitle.getText().toString(),affichecontent.getText().toString(),ponderance.getText().toString(),ponderancename.getText().toString(),"0",Declare.organid,Declare.organname,Declare.makedeptid,Declare.makedeptname,Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),DateUtil.getCurrentShortDateTimeString()
		    			    						};
		    			    	db.execSQL(sql,parms);
		    	         	    Toast.makeText(AfficheAdd.this, "操作完成！请继续", Toast.LENGTH_SHORT).show(); 
		    	         	   // 有网络时在后台线程同步数据
		    	         	   if (isNetworkConnected(getApplicationContext())){
									// The upload is network I/O, so it runs on a separate thread,
									// and finish() below does not wait for it to end.
									Thread t = new Thread(){	     									 
									 	 public void run(){
									 		 SynchorOperation();											 	
									 	 }   												  	 
									};	
									t.start();
		    	        		}
		    	         	   
		    	         	    // Reached only when the insert did not throw. On a failure the
		    	         	    // exception is printed, no toast shows, and the screen stays open
		    	         	    // with the user's input.
		    	         	    AfficheAdd.this.finish();
		    	         	   			    	  
		    			    } catch (Exception e) {
		    			        e.printStackTrace();
		    			    } finally {
		    			        if (db != null) {
		    			            db.close();
		    			        }
		    			    }       	
				    	}
			    		else{     
			              	Toast.makeText(AfficheAdd.this, "重要性不能为空！", Toast.LENGTH_LONG).show();			              	
			             }
	           
		          }
			    	else{     
	                  	Toast.makeText(AfficheAdd.this, "通知内容不能为空！", Toast.LENGTH_LONG).show();			              	
	                }
		    	}
		    	else{     
	              	Toast.makeText(AfficheAdd.this, "通知标题不能为空！", Toast.LENGTH_LONG).show();			              	
		        }
		      }
        }); 
        
    }   
	
	
	/**
	 * Sends data to the server at the httpUrl string resource, identifying the device by its
	 * ANDROID_ID and the user by the saved credentials; missing preferences default to empty
	 * strings. Any exception is printed and swallowed, so a failed upload leaves the local row in
	 * place and the user gets no message.
	 */
	protected void SynchorOperation() {
		String machno = Settings.Secure.getString(getBaseContext().getContentResolver(),    	        
	            Settings.Secure.ANDROID_ID);
			
	        SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	        String usernameContent = sharedPreferences.getString("username","");
	        String passwordContent = sharedPreferences.getString("password","");
			String organidContent = sharedPreferences.getString("organid","");
	        			
			String http_url=getString(R.string.httpUrl);
			try {
		 		HttpDataService testClient = new HttpDataService(http_url);
		 		testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
		 	} catch (Exception e) {
		 		e.printStackTrace();
		 	}	
	     }		
	
	 /**
	  * Returns true only when there is an active network that reports itself available. With no
	  * active network, such as in airplane mode, getActiveNetworkInfo gives null and the result is
	  * false.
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
	
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	 // 选择重要性后返回
	    	 if (20==resultCode){
        		  // Result code 20 carries the picked entry: TagSubKey fills ponderance, which the
        		  // save check requires and stores in Ponderance, and TagSubValue fills
        		  // ponderancename, stored in PonderanceName. Any other result code, such as a
        		  // cancelled pick, leaves both fields unchanged.
        		  String tagsubkey=data.getExtras().getString("TagSubKey");
        		  String tagsubvalue=data.getExtras().getString("TagSubValue");    		  	  
	    		  TextView ponderance=(TextView)findViewById(R.id.ponderance);
	    		  ponderance.setText(tagsubkey);
	    		  TextView ponderancename=(TextView)findViewById(R.id.ponderancename);
	    		  ponderancename.setText(tagsubvalue);    		  
            }
	    	super.onActivityResult(requestCode, resultCode, data);
	    }	 
	
}
