/*
 * Shows one organ record, chosen by the static Declare.organid, and lets the user edit its Empower
 * value. Saving writes Empower plus the current short date-time into SynchroNO, then, if a network
 * is active, starts a background thread that sends the device id and stored login values to an
 * HTTP service, and closes the screen. Every database access opens souz.db for that call and
 * closes it in a finally block.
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
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

public class OrganDetail extends Activity {
	
	/**
	 * Preferences file from which SynchorOperation reads username, password and organid, each
	 * defaulting to an empty string when absent.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	String dir = "/data/data/com.melmera.souz/databases";
    Button goback;
    Button tosave;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organ_detail);        
		// Final so the save listener can capture it for the update's where clause.
		final String OrganID = Declare.organid;
        getOrganDetail(OrganID);

        goback =(Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
        final EditText empower = (EditText) findViewById(R.id.empower); 
        tosave = (Button) findViewById(R.id.tosave);
        tosave.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) { 
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
				try {					
					// All three values are bound as parameters, so the typed text is never parsed
					// as SQL.
					String sql = "update organ set Empower=?,SynchroNO=? where OrganID=? ";
					String[] parms = {empower.getText().toString(),
							          DateUtil.getCurrentShortDateTimeString(),
							          OrganID};  
					db.execSQL(sql, parms);					
					// Reached only if execSQL succeeds; on an exception the catch skips the toast,
					// the sync and finish, and the screen stays open.
					Toast.makeText(OrganDetail.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
					if (isNetworkConnected(getApplicationContext())) {
						// The network call runs on its own thread because Android disallows
						// network access on the main thread; finish does not wait for it.
						Thread t = new Thread() {
				            public void run() {
				            	SynchorOperation();
				            }  
				        };  
				        t.start();
					}	
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null){db.close();}
				}
			}
		});        
    } 
      
    public void getOrganDetail(String OrganID) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from organ where OrganID=? ";
		String[] parms = {OrganID}; 
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			// With no matching row the views keep their layout contents; with several rows the
			// last row's values remain.
			if(c.moveToFirst()){
				do{
		    	TextView empowername = (TextView) findViewById(R.id.organid);
		    	empowername.setText(c.getString(c.getColumnIndex("OrganID")));    	
		    	TextView organname = (TextView) findViewById(R.id.organname);
		    	organname.setText(c.getString(c.getColumnIndex("OrganName")));
		    	EditText empower = (EditText) findViewById(R.id.empower);
		    	empower.setText(c.getString(c.getColumnIndex("Empower")));
		    	TextView status = (TextView) findViewById(R.id.status);
		    	status.setText(c.getString(c.getColumnIndex("StatusName")));	    	
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c!=null){c.close();}
			if (db != null){db.close();}
		} 	
	}	 
    
    protected void SynchorOperation(){    	
  		// The device's ANDROID_ID is sent to the service with the stored login values.
  		String machno = Settings.Secure.getString(getBaseContext().getContentResolver(),Settings.Secure.ANDROID_ID);
  		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
  		String usernameContent = sharedPreferences.getString("username", "");
  		String passwordContent = sharedPreferences.getString("password", "");
  		String organidContent = sharedPreferences.getString("organid", "");		
  		
  		// Endpoint comes from a string resource; any exception from the service is only printed,
  		// so the user sees no failure.
  		String http_url=getString(R.string.httpUrl);
		try {
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
  	}
    
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	    // No active network yields false; otherwise the result is that network's availability.
	    if (mNetworkInfo != null) {
	        return mNetworkInfo.isAvailable();
	    }
	    return false;
	}
    
}
