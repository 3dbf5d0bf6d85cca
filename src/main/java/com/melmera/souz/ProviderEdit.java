/*
 * Edits one supplier row of the local souz.db provider table, identified by the PID extra the
 * activity is started with. onCreate loads the row into the form through getProvider, then wires
 * the region pickers, save and delete. Region picks go to SelectCountryArea and come back through
 * onActivityResult as codes plus names. Save and delete both write SynchroNO with the current time
 * and then return to ProviderList; save also starts SynchorOperation on a worker thread when a
 * network is up. Each database method opens and closes its own connection on the fixed path in
 * dir.
 */
package com.melmera.souz;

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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectCountryArea;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class ProviderEdit extends Activity {
	Button goback;
	Button add_save;
	/**
	 * Key of the row being edited, read once in onCreate and used as the WHERE key by load, save
	 * and delete.
	 */
	String PID;
	/**
	 * Absolute database directory; every method appends /souz.db, opens a fresh connection and
	 * closes it in finally.
	 */
	String dir= "/data/data/com.melmera.souz/databases";
	/**
	 * Most recent delete confirmation, replaced each time the delete button is clicked.
	 */
	private Dialog noticeDialog;
	 
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_add);        
        final Intent intent = getIntent(); 
        // getProvider must run after setContentView because it looks up the form's views; a
        // missing extra leaves PID null.
        PID = intent.getStringExtra("PID"); 
        getProvider(PID);
        
        goback = (Button)findViewById(R.id.goback); 
        // Back returns to the list without writing anything, and finish() drops this screen from
        // the back stack.
        goback.setOnClickListener(new OnClickListener() { 
        	public void onClick(View v) {
        		Intent it = new Intent();
	        	it.setClass(ProviderEdit.this, ProviderList.class);
	        	startActivity(it);
	        	ProviderEdit.this.finish();	        		        	
        	}
        });
        
    	// Each region level uses two views: the code view (province, city, areas) holds the ID
    	// returned by SelectCountryArea, and the name view holds its display text. Both are saved.
    	final TextView province = (TextView)findViewById(R.id.province); 
        final TextView provincename = (TextView)findViewById(R.id.provincename); 
        final TextView city = (TextView)findViewById(R.id.city); 
        final TextView cityname = (TextView)findViewById(R.id.cityname); 
        final TextView areas = (TextView)findViewById(R.id.areas); 
        final TextView areasname = (TextView)findViewById(R.id.areasname); 
        final RelativeLayout select_province = (RelativeLayout)findViewById(R.id.select_province);
        select_province.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
                Intent intent = new Intent();  
                // Param "30" with parent ID "1" opens the province level. The reply is routed by
                // result code 30 in onActivityResult, not by the request code, which is 0 for all
                // three pickers.
                String ID = "1";   
                intent.putExtra("ID", ID);   
                intent.putExtra("Param", "30");   
                intent.setClass(ProviderEdit.this, SelectCountryArea.class);  
                startActivityForResult(intent, 0);  
            }
		});
        
        final RelativeLayout select_city = (RelativeLayout)findViewById(R.id.select_city); 
        select_city.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// A city can be picked only under a chosen province, whose code is sent as the
        		// parent ID with Param "31".
        		if (province.getText().toString().equals("")){
        			Toast.makeText(ProviderEdit.this, "请先选择省份！",Toast.LENGTH_LONG).show();
        		}else{
	                Intent intent = new Intent();  
	                String ID = province.getText().toString();   
	                intent.putExtra("ID", ID);   
	                intent.putExtra("Param", "31");   
	                intent.setClass(ProviderEdit.this, SelectCountryArea.class);  
	                startActivityForResult(intent, 0); 
        		}
            }
		});
        
        final RelativeLayout select_areas = (RelativeLayout)findViewById(R.id.select_areas); 
        select_areas.setOnClickListener(new OnClickListener() {
        	@Override
            public void onClick(View v) {
        		// Areas need a city code as parent, sent with Param "32"; an empty city view stops
        		// here with a toast.
        		if (city.getText().toString().equals("")){
        			Toast.makeText(ProviderEdit.this, "请先选择城市！",Toast.LENGTH_LONG).show();
        		}else{	        		
	                Intent intent = new Intent();  
	                String ID = city.getText().toString();   
	                intent.putExtra("ID", ID);   
	                intent.putExtra("Param", "32");   
	                intent.setClass(ProviderEdit.this, SelectCountryArea.class);  
	                startActivityForResult(intent, 0); 
        		}
            }
		});
               
        final EditText pname = (EditText)findViewById(R.id.pname);        
        final EditText plinkman = (EditText)findViewById(R.id.plinkman);       
        final EditText tel = (EditText)findViewById(R.id.tel);       
        final EditText mobile = (EditText)findViewById(R.id.mobile);     
        final EditText fax = (EditText)findViewById(R.id.fax);
        final EditText email = (EditText)findViewById(R.id.email);
        final EditText detailaddr = (EditText)findViewById(R.id.detailaddr); 
        final EditText postcode = (EditText)findViewById(R.id.postcode);
        final EditText homepage = (EditText)findViewById(R.id.homepage);
        final EditText remark = (EditText)findViewById(R.id.remark);
                
        add_save = (Button)findViewById(R.id.add_save); 
        add_save.setOnClickListener(new OnClickListener()  {
        	public void onClick(View v){
     
                // Only name and mobile are required; every other field may be saved as an empty
                // string.
                if (pname.getText().toString().equals("") || pname.getText().toString() == null){		                	
                	 Toast.makeText(ProviderEdit.this, "供应商名称不能为空！",Toast.LENGTH_LONG).show(); 
                }else if (mobile.getText().toString().equals("") || mobile.getText().toString() == null){		                	
                	 Toast.makeText(ProviderEdit.this, "供应商手机不能为空！",Toast.LENGTH_LONG).show();		                	
                }else{ 
                    // Opened only after validation passes, so a rejected form never touches the
                    // database.
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
                    try {		                    
	                     // The 21 placeholders are bound by position, so parms must keep exactly
	                     // this column order. TaxCode and Corporation are not on this form and are
	                     // blanked on every save.
	                     String sql="update provider set PName=?,TaxCode=?,Corporation=?,PLinkman=?,Tel=?,Mobile=?,Fax=?,Email=?,PostCode=?,DetailAddr=?,HomePage=?,Province=?,ProvinceName=?,City=?,CityName=?,Areas=?,AreasName=?,Remark=?,KeysContent=?,SynchroNO=? where PID=? ";
	                     // KeysContent joins the result of PYCode.getSampCode on the name with the
	                     // name, mobile and street address. For example, name N, mobile 139 and
	                     // address X give getSampCode(N)+"N139X". SynchroNO gets the current short
	                     // date-time string.
	                     String[] parms =new String[] {pname.getText().toString(),"","",plinkman.getText().toString(),tel.getText().toString(),mobile.getText().toString(),fax.getText().toString(),email.getText().toString(),
	                    		 postcode.getText().toString(),detailaddr.getText().toString(),homepage.getText().toString(),province.getText().toString(),provincename.getText().toString(),city.getText().toString(),
	                    		 cityname.getText().toString(),areas.getText().toString(),areasname.getText().toString(),remark.getText().toString(),
	                    		 PYCode.getSampCode(pname.getText().toString())+pname.getText().toString()+mobile.getText().toString()+detailaddr.getText().toString(),
	                    		 DateUtil.getCurrentShortDateTimeString(),PID};		                     
		                 db.execSQL(sql, parms);	 	                    			                 
		                 Toast.makeText(ProviderEdit.this, "操作完成！请继续",Toast.LENGTH_LONG).show();
		                 
		                 //如果联网，则执行数据同步操作
		                 if(isNetworkConnected(getApplicationContext()))  {	
		        			// The sync runs on its own thread because it does network I/O, which
		        			// Android does not allow on the UI thread. The activity finishes
		        			// without waiting for it.
		        			Thread t=new Thread(){
		        	           public void run(){
		        	        	   SynchorOperation();
		        	           }
		        	        };
		        			t.start();      
		        		 }
		                 
		                 // Navigation sits inside the try, so if the update throws, the user stays
		                 // on the form with their input and only a stack trace is printed.
		                 Intent it = new Intent();
		                 it.setClass(ProviderEdit.this, ProviderList.class);
		                 startActivity(it);
		                 ProviderEdit.this.finish();	                 
	                } catch (Exception e){
	                    e.printStackTrace();
	                }finally{
	                	// Closed whether or not the update succeeded, so each save click opens and
	                	// releases its own connection.
	                	if(db!=null) db.close();
	                } 
                } 
        	}
        });
        
        final Button delprovider = (Button)findViewById(R.id.delprovider); 
        delprovider.setOnClickListener(new OnClickListener()  {
        	public void onClick(View v){
        		// Deletion needs confirmation. Only the positive button calls delProvider; the
        		// negative one just dismisses the dialog.
        		AlertDialog.Builder builder= new AlertDialog.Builder(ProviderEdit.this);  
        	    builder.setTitle("删除供应商资料");  
        	    builder.setMessage("你确定要删除此供应商吗？");  
        	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  
	    	        public void onClick(DialogInterface dialog, int i) { 
	    	        	dialog.dismiss();
	    	        	delProvider(PID);
	    	        }  
        	    });		        
        	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	    	        public void onClick(DialogInterface dialog,int i) {  
	    	        	dialog.dismiss();  
	    	        }  
        	    });  
        	    noticeDialog = builder.create();  
				noticeDialog.show();
        	}
        });
       
	}
	
	/**
	 * Soft-deletes the supplier: the row stays in provider with IsDel set to 1 and SynchroNO
	 * refreshed, then the screen returns to ProviderList. If the update throws, the stack trace is
	 * printed and the user remains on this screen.
	 */
	public void delProvider(String pid) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        try {             
        	String sql="update provider set IsDel=1,SynchroNO=? where PID=?";
        	String[] parms =new String[] {DateUtil.getCurrentShortDateTimeString(),pid};	 
        	db.execSQL(sql, parms);	 
        	
            Toast.makeText(ProviderEdit.this, "操作完成！请继续",Toast.LENGTH_LONG).show();
            
            Intent it = new Intent();
	        it.setClass(ProviderEdit.this, ProviderList.class);
	        startActivity(it);
            ProviderEdit.this.finish();	
            
            
        } catch (Exception e){
            e.printStackTrace();
        } finally{ 
        	if (db != null)		db.close();
        }
	}	
	
	/**
	 * Fills the form from the provider row whose PID equals strcid. Each matched row overwrites
	 * every field, so with duplicates the last row wins. With no match nothing is set, and the
	 * delete button's visibility and the title stay as the layout defines them.
	 */
	public void getProvider(String strcid){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
		
		String sql="select * from provider where PID=? ";
		String[] parms =new String[] {strcid};	
		Cursor c=null;
		try{	           
            c = db.rawQuery(sql, parms);
            if (c.moveToFirst() == true){            	 
                do {  	
                	final EditText pid = (EditText)findViewById(R.id.pid);  
                	pid.setText(c.getString(c.getColumnIndex("PID")));    
                	// The key is shown but disabled, so it cannot be edited; saves use the PID
                	// field instead.
                	pid.setEnabled(false);
                	
                	final EditText pname = (EditText)findViewById(R.id.pname);  
                	pname.setText(c.getString(c.getColumnIndex("PName")));        
                	final EditText plinkman = (EditText)findViewById(R.id.plinkman);  
                	plinkman.setText(c.getString(c.getColumnIndex("PLinkman")));   
                	
                	final EditText tel = (EditText)findViewById(R.id.tel);  
                	tel.setText(c.getString(c.getColumnIndex("Tel")));
                	final EditText mobile = (EditText)findViewById(R.id.mobile);  
                	mobile.setText(c.getString(c.getColumnIndex("Mobile")));      
                	final EditText fax = (EditText)findViewById(R.id.fax);  
                	fax.setText(c.getString(c.getColumnIndex("Fax")));   
                	final EditText email = (EditText)findViewById(R.id.email);  
                	email.setText(c.getString(c.getColumnIndex("Email"))); 
                	
                	final TextView province = (TextView)findViewById(R.id.province);  
                	province.setText(c.getString(c.getColumnIndex("Province")));
                	final TextView provincename = (TextView)findViewById(R.id.provincename);  
                	provincename.setText(c.getString(c.getColumnIndex("ProvinceName")));
                	final TextView city = (TextView)findViewById(R.id.city);  
                	city.setText(c.getString(c.getColumnIndex("City")));
                	final TextView cityname = (TextView)findViewById(R.id.cityname);  
                	cityname.setText(c.getString(c.getColumnIndex("CityName")));    
                	final TextView areas = (TextView)findViewById(R.id.areas);  
                	areas.setText(c.getString(c.getColumnIndex("Areas")));
                	final TextView areasname = (TextView)findViewById(R.id.areasname);  
                	areasname.setText(c.getString(c.getColumnIndex("AreasName")));      
                	final EditText detailaddr = (EditText)findViewById(R.id.detailaddr);  
                	detailaddr.setText(c.getString(c.getColumnIndex("DetailAddr")));   
                	final EditText postcode = (EditText)findViewById(R.id.postcode);  
                	postcode.setText(c.getString(c.getColumnIndex("PostCode"))); 
                	final EditText homepage = (EditText)findViewById(R.id.homepage);  
                	homepage.setText(c.getString(c.getColumnIndex("HomePage"))); 

                	final EditText remark = (EditText)findViewById(R.id.remark);  
                	remark.setText(c.getString(c.getColumnIndex("Remark"))); 
                	
                	// Reached only when a row was found, so delete is offered only for an existing
                	// supplier.
                	final Button delprovider = (Button)findViewById(R.id.delprovider); 
                	delprovider.setVisibility(View.VISIBLE);
                	final TextView customertitle = (TextView)findViewById(R.id.customertitle); 
                	customertitle.setText("编辑供应商");
                	
                } while (c.moveToNext());
            }            
		} catch (Exception e){
			e.printStackTrace();
		}  finally{ 
			// The cursor is closed before the database that produced it.
			if(c!=null) c.close();
        	if (db != null)		db.close();
        }		
	}
	
	/**
	 * Runs on the worker thread started by the save handler. It identifies the device by
	 * ANDROID_ID and passes the stored login (username, password and organid from the
	 * iSaleUserNamePwd preferences, each defaulting to "") to HttpDataService at the
	 * R.string.httpUrl address. Any exception is printed and swallowed, so a failed sync leaves
	 * the local edit in place.
	 */
	protected void SynchorOperation() {	
		String machno = Settings.Secure.getString(getBaseContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

		SharedPreferences sharedPreferences = getSharedPreferences("iSaleUserNamePwd",Context.MODE_PRIVATE);
		String usernameContent=sharedPreferences.getString("username", "");
		String passwordContent=sharedPreferences.getString("password", "");	 
		String organidContent=sharedPreferences.getString("organid", "");
		
		String http_url=getString(R.string.httpUrl); 
		try {		 
	        HttpDataService testClient = new HttpDataService(http_url);
	        testClient.dealdata(machno,usernameContent,passwordContent,organidContent); 
        } catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Reports whether an active network exists and is available. It returns false when there is no
	 * active network, and save then skips the sync.
	 */
	public boolean isNetworkConnected(Context context) {  		 
	    ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	    if (mNetworkInfo != null) {  
	        return mNetworkInfo.isAvailable();  
	    }
	    return false;  
	}
	
	private static final String FILE_NAME = "iSaleUserNamePwd";	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		final EditText detailaddr = (EditText)findViewById(R.id.detailaddr);  
		
		// A new province invalidates the lower levels, so city and area are cleared and the street
		// address restarts from the province name.
		if(30 == resultCode){  
            String id = data.getExtras().getString("ID");  
            String areaname = data.getExtras().getString("AreaName");
            TextView province = (TextView)findViewById(R.id.province);  
            province.setText(id);
            
			TextView provincename = (TextView)findViewById(R.id.provincename);  
            provincename.setText(areaname); 
            TextView city = (TextView)findViewById(R.id.city);  
            city.setText(""); 
            TextView cityname = (TextView)findViewById(R.id.cityname);  
            cityname.setText(""); 
            TextView areas = (TextView)findViewById(R.id.areas);  
            areas.setText(""); 
            TextView areasname = (TextView)findViewById(R.id.areasname);  
            areasname.setText(""); 
            
            detailaddr.setText(areaname); 
        } 
        // A new city clears only the area and appends its name to the address. For example,
        // province P then city C makes detailaddr "PC".
        if(31 == resultCode){  
            String id = data.getExtras().getString("ID"); 
            String areaname = data.getExtras().getString("AreaName");
            TextView city = (TextView)findViewById(R.id.city);  
            city.setText(id); 
            TextView cityname = (TextView)findViewById(R.id.cityname);  
            cityname.setText(areaname);  
            TextView areas = (TextView)findViewById(R.id.areas);  
            areas.setText(""); 
            TextView areasname = (TextView)findViewById(R.id.areasname);  
            areasname.setText(""); 
            
            detailaddr.setText(detailaddr.getText().toString()+areaname); 
        } 
        // Area is the lowest level, so nothing is cleared and its name is appended. Continuing the
        // example, area A turns "PC" into "PCA".
        if(32 == resultCode){  
            String id = data.getExtras().getString("ID");
            String areaname = data.getExtras().getString("AreaName");
            TextView areas = (TextView)findViewById(R.id.areas);  
            areas.setText(id);   
            TextView areasname = (TextView)findViewById(R.id.areasname);  
            areasname.setText(areaname);  
            
            detailaddr.setText(detailaddr.getText().toString()+areaname); 
        } 
        super.onActivityResult(requestCode, resultCode, data);  
    }  
	
}
