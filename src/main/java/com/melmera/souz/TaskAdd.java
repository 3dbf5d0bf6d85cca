/*
 * Screen for creating a task row in the local souz.db task table. Both date fields share one
 * date-picker dialog, and priority and executor are chosen on separate picker screens whose
 * results land in onActivityResult as key fields plus display names. The save button checks that
 * each required field is filled, inserts one row, starts a background sync with the server when a
 * network is available, and closes the screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectUsers;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;

import java.util.Calendar;

public class TaskAdd extends Activity {
	/**
	 * Name of the SharedPreferences file that the sync step reads username, password and organid
	 * from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback,add_save;
	TextView tasklist;
	/**
	 * One dialog id serves both date fields; defdate records which field the chosen date goes
	 * into.
	 */
	private static final int DATE_DIALOG = 0;
	private Calendar cd = null;
	EditText begintime,endtime,defdate;
	private SelectBaseResource selectbaseResource;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_add);
		

        // Both back and the tasklist title open TaskList and close this screen, so it is not left
        // on the back stack.
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(TaskAdd.this, TaskList.class);
				
				startActivity(it);
				finish();

				
			}
		});
        
        tasklist = (TextView) findViewById(R.id.tasklist);
        tasklist.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(TaskAdd.this, TaskList.class);
				
				startActivity(it);
				finish();
				
			}
		});
        	  
        begintime = (EditText) findViewById(R.id.begintime); 
        begintime.setText(DateUtil.getCurrentDateString());
        // TYPE_NULL suppresses the soft keyboard, so the date can only change through the picker.
        begintime.setInputType(InputType.TYPE_NULL); 
    	begintime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // defdate is pointed at this field before the dialog opens; the listener writes
		        // into whichever field defdate holds at the moment a date is set.
		        defdate = begintime;
		        // showDialog creates the dialog through onCreateDialog on first use and reuses it
		        // afterwards, so its preset date is the one from the first opening.
		        showDialog(DATE_DIALOG);            
				
			}
		});
    	
    	
    	endtime = (EditText) findViewById(R.id.endtime); 
        endtime.setText(DateUtil.getCurrentDateString());
        endtime.setInputType(InputType.TYPE_NULL); 
    	endtime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        defdate = endtime;
		        showDialog(DATE_DIALOG);            
				
			}
		});  	
    	
        RelativeLayout select_priority = (RelativeLayout) findViewById(R.id.select_priority);
        select_priority.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	// The tagname extra tells SelectBaseResource which kind of base resource to list.
            	String tagname="Priority";
            	intent.putExtra("tagname", tagname);
                intent.setClass(TaskAdd.this, SelectBaseResource.class);
                // Request codes 0 and 1 are not checked on return; onActivityResult tells the
                // results apart by resultCode.
                startActivityForResult(intent, 0);

            }
        });      
   
        
        RelativeLayout select_execute = (RelativeLayout) findViewById(R.id.select_execute);
        select_execute.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
                intent.setClass(TaskAdd.this, SelectUsers.class);
                startActivityForResult(intent, 1);


            }
        });
               
        // Final locals are needed because the save listener reads them; begintime and endtime
        // below shadow the fields but find the same views.
        final EditText tptitle = (EditText) findViewById(R.id.tptitle); 
        final EditText tpcontent = (EditText) findViewById(R.id.tpcontent); 
		//起始时间    
		final TextView begintime = (TextView)findViewById(R.id.begintime);   
		//截至时间
		final TextView endtime = (TextView)findViewById(R.id.endtime);    		   
		//优先级
		final TextView priority = (TextView)findViewById(R.id.priority);   

		//优先级名称
		final TextView priorityname = (TextView)findViewById(R.id.priorityname);    
		//执行者ID
		final TextView executeid = (TextView)findViewById(R.id.executeid);      
		//执行者name
		final TextView executename = (TextView)findViewById(R.id.executename);   
 

		add_save = (Button) findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order, and the first empty field shows its toast and stops the
				// save; priority and executor stay empty until a picker returns a value.
				if(tptitle.getText().toString().equals("")||tptitle.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "标题不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(tpcontent.getText().toString().equals("")||tpcontent.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "内容不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
				if(begintime.getText().toString().equals("")||begintime.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "请选择开始时间！", Toast.LENGTH_LONG).show();
					return;
				}				
				if(endtime.getText().toString().equals("")||endtime.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "请选择绔束时间！", Toast.LENGTH_LONG).show();
					return;
				}				
				if(executeid.getText().toString().equals("")||executeid.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "请选择任务执行者！", Toast.LENGTH_LONG).show();
					return;
				}
				if(priority.getText().toString().equals("")||priority.getText().toString()==null){
					Toast.makeText(TaskAdd.this, "请选择任务优先级！", Toast.LENGTH_LONG).show();
					return;
				}				
				// The database is opened before the try and closed in finally, whether the insert
				// succeeds or throws.
				SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
				// The row ID is the user id followed by the current short date-time string.
				String id = Declare.userid+DateUtil.getCurrentShortDateTimeString();//生成唯一码
				try{
	    			//将此条信息加到任务表中
	    			String sql="insert into task(ID,TPTitle,TPContent,BeginTime,EndTime," +
	    					"Priority,PriorityName,OrganID,MakeDeptID,MakeID,MakeName," +
	    					"MakeDate,ExecuteID,ExecuteName,ExecStatus,ExecStatusName," +
	    					"ExecMemo,ExecDate,OverStatus,OverStatusName,OverMemo,OverDate,SynchroNO)" +
	    					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				    

							
    			    // 23 values in column order. Exec and over status start at code 0 with their
    			    // display names, their memo and date columns empty, and SynchroNO gets the
    			    // same short date-time string used in the ID.
    			    String parms[] = { 
    			    		id, 
    			    		tptitle.getText().toString(),
    			    		tpcontent.getText().toString(), 
    			    		begintime.getText().toString(), 
    			    		endtime.getText().toString(), 
    			    		priority.getText().toString(), 
    			    		priorityname.getText().toString(),  
    			    		Declare.organid, 
    			    		Declare.makedeptid, 
    			    		Declare.userid,
    			    		Declare.realname,  
    			    		DateUtil.getCurrentDateTime(),
    			    		executeid.getText().toString(),
    			    		executename.getText().toString(),
    			    		"0",
    			    		"未执行",
    			    		"",
    			    		"",
    			    		"0",
    			    		"未完成",
    			    		"","",
    			    		DateUtil.getCurrentShortDateTimeString()
    			    	};

    			    // Bound parameters keep the typed title and content out of the SQL text.
    			    db.execSQL(sql, parms);			
				    Toast.makeText(TaskAdd.this, "操作完成！请继续", Toast.LENGTH_SHORT).show();
				    
    				//立刻启动同步模式
					if(isNetworkConnected(getApplicationContext())){

						// The sync runs off the main thread because it talks to the server; the
						// activity finishes without waiting for it.
						Thread t; 
						t = new Thread(){
							public void run(){
							
								SynchorOperation();
							
							}
							}; 
							t.start();

					}
			
				    // Reached only after a successful insert; if anything above throws, the screen
				    // stays open.
				    finish();
				    
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
				finally
				{
					if (db != null)
					{
						db.close(); 
					}
				} 
			}
		});		
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG:
			// Preset the picker to the current year, month and day.
			cd = Calendar.getInstance();              
			dialog = new DatePickerDialog(TaskAdd.this,   
			new DatePickerDialog.OnDateSetListener() {   
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {   
				// 为了统一日期格式
				String strmonth = String.valueOf(month+1);
				strmonth = (month+1)<10?"0"+strmonth:strmonth;
				String strdayOfMonth = String.valueOf(dayOfMonth);
				strdayOfMonth = dayOfMonth<10?"0"+strdayOfMonth:strdayOfMonth;	
				
				defdate.setText(year+"-"+strmonth+"-"+strdayOfMonth);
				
			}   
			}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH), cd.get(Calendar.DATE));   
			break; 
		default:
		   break;
		}
		// Returns null for any id other than DATE_DIALOG.
		return dialog;

	}


	/**
	 * Sends the device's ANDROID_ID, the saved username, password and organid to
	 * HttpDataService.dealdata at the URL in the httpUrl string resource; values missing from
	 * preferences go as empty strings, and any failure is only printed.
	 */
	protected void SynchorOperation() {
        	String machno = Settings.Secure.getString(getBaseContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);

    		// 从SharedPreferences中读取用户名密码信息              
    		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);                
    		String usernameContent = sharedPreferences.getString("username", "");               
    		String passwordContent = sharedPreferences.getString("password", ""); 
    		String organidContent = sharedPreferences.getString("organid", ""); 
            
            String http_url = getString(R.string.httpUrl); 
            //与服务器同步数据

            try {
            	HttpDataService testClient = new HttpDataService(http_url); 
            	testClient.dealdata(machno, usernameContent, passwordContent, organidContent);
            } catch (Exception e) {
            	e.printStackTrace();
			}            

	}
	
	/**
	 * Returns false when there is no active network, otherwise whether that network reports itself
	 * available.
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

    /**
     * resultCode 10 carries UserID and RealName for the executor fields; 20 carries TagSubKey and
     * TagSubValue for priority. Any other code, such as a cancelled picker, leaves the fields
     * unchanged.
     */
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        //根据resultCode接收选择页面返回的数据
        if (10 == resultCode) { 

            //在里面接收数据。 
            String userid = data.getExtras().getString("UserID"); 
            String realname = data.getExtras().getString("RealName");
	        // 显示执行者ID
	        TextView executeid = (TextView) findViewById(R.id.executeid);
	        // executeid is the value the save handler checks and stores as ExecuteID.
	        executeid.setText(userid); 
	        // 显示执行者姓名
	        TextView executename = (TextView) findViewById(R.id.executename);
	        executename.setText(realname); 
        } 

        if (20 == resultCode) { 

            //在里面接收数据。 
            String tagsubkey = data.getExtras().getString("TagSubKey"); 
            String tagsubvalue = data.getExtras().getString("TagSubValue");
	        // 显示优先级
	        TextView priority = (TextView) findViewById(R.id.priority);
	        // The key is saved as Priority and the display name as PriorityName.
	        priority.setText(tagsubkey); 
	        // 显示优先级名称
	        TextView priorityname = (TextView) findViewById(R.id.priorityname); 
	        priorityname.setText(tagsubvalue); 
        } 

        super.onActivityResult(requestCode, resultCode, data); 
    }


}
