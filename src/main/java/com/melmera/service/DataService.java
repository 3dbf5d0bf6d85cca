/*
 * Runs a background thread that, every 30 seconds while the started flag is set, passes the
 * device's ANDROID_ID and the username, password and organid saved in the iSaleUserNamePwd
 * preferences to a new HttpDataService built on the httpUrl string resource. Clients that bind get
 * a ServiceBinder whose start and stop switch that flag. onCreate calls start itself, so syncing
 * begins at once. onDestroy sets threadDisable, which ends the loop the next time it is checked.
 */
package com.melmera.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.melmera.souz.R;

public class DataService extends Service {  

    private boolean threadDisable = false;
    private static final String FILE_NAME = "iSaleUserNamePwd"; 
    /**
     * Written by the ServiceBinder methods and read by the sync thread on each pass.
     */
    private boolean started;
    private ServiceBinder serviceBinder = new ServiceBinder();  
    
    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        final String machno = Settings.Secure.getString(getBaseContext().getContentResolver(),   
        		  Settings.Secure.ANDROID_ID); 
		// The saved values are read only once, here, so later changes to them reach the thread
		// only after the service is created again.
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, 0);  
		final String usernameContent = sharedPreferences.getString("username", "");  
	    final String passwordContent = sharedPreferences.getString("password", ""); 
	    final String organidContent = sharedPreferences.getString("organid", "");
	    final String http_url = getString(R.string.httpUrl);
	    serviceBinder.start();
        /*  
         * 此处启动一个线程，每30秒同步一次数据  
         */  
        Thread thread = new Thread(){   
            public void run() {   
            	Log.e("E","COME IN");   
                while (!threadDisable) {   
                	Log.e("E","GO======z.."+started); 
                    try {   
                        // While stopped, the loop still wakes every 30 seconds and only skips the
                        // send.
                        if(started){   
                        	Log.d("data.service", "send data....");  
                        	HttpDataService testClient = new HttpDataService(http_url);
                        	testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
                        } 
                        // An exception from dealdata jumps past this sleep to the catch, so the
                        // next attempt follows straight away.
                        Thread.sleep(30000);   
                    } catch (Exception e) {   
                        e.printStackTrace();   
                    }   
                }
            }   
        };   
        thread.start();   
          
        Log.d("sms.service", "sms service created.");   
    }   
  
    @Override   
    public void onDestroy() {   
        super.onDestroy();  
        // The thread is not interrupted, so it can keep sleeping for up to 30 seconds before it
        // sees this flag and ends.
        this.threadDisable = true;  
          
        Log.d("sms.service", "sms service shutdown.");   
    }   
      
    /**
     * Returned from onBind; its methods act on the outer service's started field.
     */
    public class ServiceBinder extends Binder implements IDataService{     
      
    	@Override   
        public boolean isStarted() {   
            return started;   
        }   
  
        @Override   
        public void start() {   
        	started = true;   
            Log.d("data.service", "data service started.");   
        }   
          
        @Override
		public void stop() {
			started = false;   
	        Log.d("data.service", "data service stopped.");   
			
		}
    }
}
