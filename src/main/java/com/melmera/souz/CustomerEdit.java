/*
 * Loads one customer row from the local SQLite file souz.db by the CID passed in the starting
 * intent, shows it in an editable form, and lets the user either save edits or mark the customer
 * deleted. Source and province/city/district values come from picker activities: each picker is
 * started with request code 0, and onActivityResult routes its reply by resultCode (20, 30, 31,
 * 32) into pairs of id and name TextViews. Saving and deleting each open the database, run one
 * UPDATE stamped with a fresh SynchroNO, and close it again. If a network is available, a
 * background thread then runs SynchorOperation with the stored login values, and the screen
 * returns to CustomerList. The id TextViews act as shared state: the pickers read them as parent
 * ids, and the UPDATE writes them back.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCountryArea;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class CustomerEdit extends Activity{
	/**
	 * Every database method opens souz.db under this directory itself and closes it in a finally
	 * block, so no handle outlives a call.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	Button add_save;
	Button goback;
	/**
	 * Filled from the "CID" extra in onCreate; it is the key for loading, updating and deleting
	 * the row.
	 */
	String CID;
	
	/**
	 * Kept only so the delete confirmation can be built and shown.
	 */
	private Dialog noticeDialog;//删除客户
	
	/**
	 * Private SharedPreferences file from which SynchorOperation reads username, password and
	 * organid.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";//登录信息
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The add layout is reused; getCustomer turns it into an edit form by changing the title
		// and showing the delete button when a row is found.
		setContentView(R.layout.customer_add);
		
		Intent intent = getIntent();
		CID=intent.getStringExtra("CID");
		// Must run after setContentView, since getCustomer looks up the views it fills.
		getCustomer(CID);
		
		
		//********************************返回********************************
		goback=(Button)findViewById(R.id.goback);
		// finish() removes this form from the back stack, so Back from the list does not return
		// here.
		goback.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		Intent it = new Intent();
        		it.setClass(CustomerEdit.this, CustomerList.class);
        		startActivity(it);
        		finish();
            }
        });
        
		//********************************来源********************************
		RelativeLayout select_source=(RelativeLayout)findViewById(R.id.select_source);
		// All pickers use request code 0, so onActivityResult tells replies apart only by
		// resultCode; the source picker answers with 20.
		select_source.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent();
	        	String tagname="Source";
				intent.putExtra("tagname", tagname );
				intent.setClass(CustomerEdit.this, SelectBaseResource.class);
				startActivityForResult(intent, 0);
            }
        });
        
        //********************************省市区********************************
		final TextView province=(TextView)findViewById(R.id.province);
		final TextView provincename=(TextView)findViewById(R.id.provincename);
		final TextView city=(TextView)findViewById(R.id.city);
		final TextView cityname=(TextView)findViewById(R.id.cityname);
		final TextView areas=(TextView)findViewById(R.id.areas);
		final TextView areasname=(TextView)findViewById(R.id.areasname);
		
        RelativeLayout select_province=(RelativeLayout)findViewById(R.id.select_province);
        select_province.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		Intent intent = new Intent();
	        	// "1" is the parent id for the top level. Param tells SelectCountryArea which
	        	// level to list, and the same number comes back as resultCode.
	        	String ID="1";	//省份
				intent.putExtra("ID", ID );
				intent.putExtra("Param", "30" ); //30:省份，31:城市，32:城区
				intent.setClass(CustomerEdit.this, SelectCountryArea.class);
				startActivityForResult(intent, 0);
            }
        });
        
		//选择城市
		RelativeLayout select_city=(RelativeLayout)findViewById(R.id.select_city);
		select_city.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		// A city can be chosen only under a province id; an empty id shows a toast and
        		// starts no picker.
        		if(province.getText().toString().equals("")){
			    	Toast.makeText(CustomerEdit.this, "请先选择省份！", Toast.LENGTH_LONG).show(); 
        		}else{
	        		Intent intent = new Intent();
		        	String ID=province.getText().toString();	//省份id
					intent.putExtra("ID", ID );
					intent.putExtra("Param", "31" ); //30:省份，31:城市，32:城区
					intent.setClass(CustomerEdit.this, SelectCountryArea.class);
					startActivityForResult(intent, 0);
        		}
            }
        });
        
		//选择城区
		RelativeLayout select_area=(RelativeLayout)findViewById(R.id.select_areas);
		select_area.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
        		// A district likewise needs a city id first.
        		if(city.getText().toString().equals("")){
			    	Toast.makeText(CustomerEdit.this, "请先选择城市！", Toast.LENGTH_LONG).show(); 
        		}else{
	        		Intent intent = new Intent();
		        	String ID=city.getText().toString();	//城市id
					intent.putExtra("ID", ID );
					intent.putExtra("Param", "32" ); //30:省份，31:城市，32:城区
					intent.setClass(CustomerEdit.this, SelectCountryArea.class);
					startActivityForResult(intent, 0);
        		}
            }
        });
		
		final EditText cname=(EditText)findViewById(R.id.cname);
		final TextView source=(TextView)findViewById(R.id.source);
		final TextView sourcename=(TextView)findViewById(R.id.sourcename);

		final EditText linkman=(EditText)findViewById(R.id.linkman);
		final EditText officetel=(EditText)findViewById(R.id.officetel);
		final EditText mobile=(EditText)findViewById(R.id.mobile);
		final EditText fax=(EditText)findViewById(R.id.fax);
		final EditText email=(EditText)findViewById(R.id.email);


	
		final EditText detailaddr=(EditText)findViewById(R.id.detailaddr);
		final EditText postcode=(EditText)findViewById(R.id.postcode);
		final EditText homepage=(EditText)findViewById(R.id.homepage);
		final EditText remark=(EditText)findViewById(R.id.remark);

		add_save = (Button) findViewById(R.id.add_save); 
		add_save.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

				// Name and mobile are required. If either is empty, a toast is shown and nothing
				// is written.
				if(cname.getText().toString().equals("")||cname.getText().toString() ==null){
			    	Toast.makeText(CustomerEdit.this, "客户名称不能为空！", Toast.LENGTH_LONG).show();        		
				}else if(mobile.getText().toString().equals("")||mobile.getText().toString() ==null){
			    	Toast.makeText(CustomerEdit.this, "客户手机不能为空！", Toast.LENGTH_LONG).show();        							
				}else{

					// The database is opened per save and closed in the finally block below, even
					// when execSQL throws.
					SQLiteDatabase db1 =SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try {
						// Twenty SET columns plus CID in the WHERE clause make 21 placeholders.
						// The param array must list values in exactly this order, with CID last.
						final String sql = "update customer set CName=?,Source=?,SourceName=?,Province=?,ProvinceName=?,City=?,CityName=?,Areas=?,AreasName=?," +
						"DetailAddr=?,PostCode=?,HomePage=?,Linkman=?,OfficeTel=?,Mobile=?,Fax=?,Email=?,Remark=?,KeysContent=?,SynchroNO=? where CID=? ";
				        // KeysContent is PYCode.getSampCode(name) followed by name, mobile and
				        // detail address, concatenated. SynchroNO is the current short date-time
				        // string from DateUtil.
				        Object[] param = {
				        		cname.getText().toString(),
				        		source.getText().toString(),
				        		sourcename.getText().toString(),
				        		province.getText().toString(),
				        		provincename.getText().toString(),
				        		city.getText().toString(),
				        		cityname.getText().toString(),
				        		areas.getText().toString(),
				        		areasname.getText().toString(),
				        		detailaddr.getText().toString(),
				        		postcode.getText().toString(),
				        		homepage.getText().toString(),
	    	
				        		linkman.getText().toString(),
				        		officetel.getText().toString(),
				        		mobile.getText().toString(),
				        		fax.getText().toString(),
	    	
				        		email.getText().toString(),
				        		remark.getText().toString(),
	    	
				        		PYCode.getSampCode(cname.getText().toString())+cname.getText().toString()+mobile.getText().toString()+detailaddr.getText().toString(),
				        		DateUtil.getCurrentShortDateTimeString(),
				        		CID
						};
				        // If no row has this CID, the UPDATE changes nothing and raises no error,
				        // so the success toast still appears.
				        db1.execSQL(sql, param);					  
				        Toast.makeText(CustomerEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
						//********************************如果网络OK同步********************************
				        if(isNetworkConnected(getApplicationContext())){
				        	// The upload runs on a plain thread that is never joined, so this
				        	// activity finishes while the upload may still be running.
				        	Thread t = new Thread(){
								public void run(){
									SynchorOperation();
								}
							};
							t.start();
				        }

						//********************************调转********************************
				        Intent it = new Intent();
		        		it.setClass(CustomerEdit.this, CustomerList.class);
		        		startActivity(it);
		        		finish();

					} catch (Exception e) {
						// Failures are only printed; the user gets no message.
						e.printStackTrace();
					}finally{
						if(db1 != null ){
							db1.close();
						} 	
					} 	
				}
			}
		});
				
		final Button delcustomer=(Button)findViewById(R.id.delcustomer);
		delcustomer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	// Only the positive button leads to delCustomer; the negative button just closes
            	// the dialog.
            	AlertDialog.Builder builder = new AlertDialog.Builder(CustomerEdit.this);
    			builder.setTitle("删除客户资料");
    			builder.setMessage("你确定要删除此客户吗？");

    			builder.setPositiveButton("确认",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog,
    								int which) {
    							dialog.dismiss();
    							// The dialog is dismissed before delCustomer, because delCustomer
    							// finishes this activity.
    							delCustomer(CID);	
    						}
    					});
    			builder.setNegativeButton("取消",
    					new android.content.DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(DialogInterface dialog,
    								int which) {
    							dialog.dismiss();
    						}
    					});

    			noticeDialog = builder.create();
    			noticeDialog.show();  
            }
        });		

	}

	//********************************删除客户********************************
	public void delCustomer(String strcid) {	
	    // The row is not removed. It is flagged IsDel=1 and given a fresh SynchroNO, then the same
	    // sync-and-return steps as saving follow.
	    SQLiteDatabase db1 =SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		try {
			final String sql1 = "update customer set IsDel=1,SynchroNO=? where CID=?";
	        Object[] param1 = {
	        		DateUtil.getCurrentShortDateTimeString(),
	        		strcid
			};
	        db1.execSQL(sql1, param1);					  
	        // As with saving, this toast appears even if no row matched strcid.
	        Toast.makeText(CustomerEdit.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
			//********************************如果网络OK同步********************************
	        if(isNetworkConnected(getApplicationContext())){
	        	// Runs SynchorOperation off the UI thread; the activity finishes right after
	        	// without waiting for it.
	        	Thread t = new Thread(){
					public void run(){
						SynchorOperation();
					}
				};
				t.start();
	        }

			//********************************调转********************************
	        Intent it = new Intent();
    		it.setClass(CustomerEdit.this, CustomerList.class);
    		startActivity(it);
    		finish();

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(db1 != null ){
				db1.close();
			} 	
		} 	

		
	}	
	
	//********************************加载客户********************************
	public void getCustomer(String strcid) {	
		// Fills every form field from the customer row whose CID equals strcid.
		SQLiteDatabase db =SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql ="select * from customer where CID=? ";
		String[] ss = new String[]{strcid};				
		Cursor c = null; 
		try {
  			// The do-while visits every matching row, each one overwriting the fields, so with
  			// duplicate CIDs the last row wins. With no match, the form stays blank and the delete
  			// button is not made visible here.
  			c = db.rawQuery(sql, ss);
			if(c.moveToFirst()){
				do{
				final EditText cid=(EditText)findViewById(R.id.cid);
				cid.setText(c.getString(c.getColumnIndex("CID")));
				// The key field is disabled, since CID is the WHERE key for both save and delete.
				cid.setEnabled(false);
				final EditText cname=(EditText)findViewById(R.id.cname);
				cname.setText(c.getString(c.getColumnIndex("CName")));
				final TextView source=(TextView)findViewById(R.id.source);
				source.setText(c.getString(c.getColumnIndex("Source")));
				final TextView sourcename=(TextView)findViewById(R.id.sourcename);
				sourcename.setText(c.getString(c.getColumnIndex("SourceName")));

				final TextView province=(TextView)findViewById(R.id.province);
				province.setText(c.getString(c.getColumnIndex("Province")));
				final TextView provincename=(TextView)findViewById(R.id.provincename);
				provincename.setText(c.getString(c.getColumnIndex("ProvinceName")));
				final TextView city=(TextView)findViewById(R.id.city);
				city.setText(c.getString(c.getColumnIndex("City")));
				final TextView cityname=(TextView)findViewById(R.id.cityname);
				cityname.setText(c.getString(c.getColumnIndex("CityName")));
				final TextView areas=(TextView)findViewById(R.id.areas);
				areas.setText(c.getString(c.getColumnIndex("Areas")));
				final TextView areasname=(TextView)findViewById(R.id.areasname);
				areasname.setText(c.getString(c.getColumnIndex("AreasName")));

				final EditText detailaddr=(EditText)findViewById(R.id.detailaddr);
				detailaddr.setText(c.getString(c.getColumnIndex("DetailAddr")));
				final EditText postcode=(EditText)findViewById(R.id.postcode);
				postcode.setText(c.getString(c.getColumnIndex("PostCode")));
				final EditText homepage=(EditText)findViewById(R.id.homepage);
				homepage.setText(c.getString(c.getColumnIndex("HomePage")));


				final EditText linkman=(EditText)findViewById(R.id.linkman);
				linkman.setText(c.getString(c.getColumnIndex("Linkman")));
				final EditText officetel=(EditText)findViewById(R.id.officetel);
				officetel.setText(c.getString(c.getColumnIndex("OfficeTel")));
				final EditText mobile=(EditText)findViewById(R.id.mobile);
				mobile.setText(c.getString(c.getColumnIndex("Mobile")));
				final EditText fax=(EditText)findViewById(R.id.fax);
				fax.setText(c.getString(c.getColumnIndex("Fax")));
				final EditText email=(EditText)findViewById(R.id.email);
				email.setText(c.getString(c.getColumnIndex("Email")));
				final EditText remark=(EditText)findViewById(R.id.remark);
				remark.setText(c.getString(c.getColumnIndex("Remark")));
				
				final Button delcustomer=(Button)findViewById(R.id.delcustomer);
				// Reached only when a row was found, so delete is offered only for an existing
				// customer.
				delcustomer.setVisibility(View.VISIBLE);
				TextView customertitle=(TextView)findViewById(R.id.customertitle);
				customertitle.setText("编辑客户");
				
				}while(c.moveToNext());
       		}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The cursor is closed before its database.
			if(c != null ){
				c.close();
			}
			if(db != null ){
				db.close();
			} 	
		} 	

		
	}
	
	//SynchorOperation上传同步
	protected void SynchorOperation() {
        // ANDROID_ID serves as the machine number passed to the server.
        String machno= Settings.Secure.getString( getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID );
        
        SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE); //私有数据
		// Each value falls back to an empty string when it has not been stored.
		String usernameContent = sharedPreferences.getString("username", "");
		String passwordContent = sharedPreferences.getString("password", "");
		String organidContent = sharedPreferences.getString("organid", "");
        
        // The server address comes from a string resource.
        String http_url = getString(R.string.httpUrl);
		try {
			// dealdata receives the machine id and the stored login values; any failure is only
			// printed.
			HttpDataService testClient = new HttpDataService(http_url);
			testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
		
	/**
	 * Returns true only when an active network exists and reports itself available; no active
	 * network gives false.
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

	//********************************来源、省市区选择结果********************************
	@Override  
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent data) {
        // The province, city and district branches below build detailaddr from the chosen names.
        final EditText detailaddr=(EditText)findViewById(R.id.detailaddr);
	    
		// A cancelled picker returns resultCode 0 (RESULT_CANCELED), which matches no branch, so a
		// null data is never read.
		if(20 == resultCode) {
	       	String tagsubkey = data.getExtras().getString("TagSubKey"); 
	       	String tagsubvalue = data.getExtras().getString("TagSubValue"); 
			final TextView source=(TextView)findViewById(R.id.source);
			source.setText(tagsubkey);     				
			final TextView sourcename=(TextView)findViewById(R.id.sourcename);
			sourcename.setText(tagsubvalue);     				

       	}            

		// A new province clears the city and district, which belonged to the old one, and resets
		// detailaddr to the province name. For example, choosing province P gives "P".
		if(30 == resultCode) {
	       	String id = data.getExtras().getString("ID"); 
	       	String areaname = data.getExtras().getString("AreaName");
			final TextView province=(TextView)findViewById(R.id.province);
			province.setText(id);     				
			final TextView provincename=(TextView)findViewById(R.id.provincename);
			provincename.setText(areaname);
			final TextView city=(TextView)findViewById(R.id.city);
			city.setText("");     				
			final TextView cityname=(TextView)findViewById(R.id.cityname);
			cityname.setText("");
			final TextView areas=(TextView)findViewById(R.id.areas);
			areas.setText("");     				
			final TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText("");
			
			detailaddr.setText(areaname);
       	}   
		// Clears the district and appends the city name to the address. After province P, city C
		// gives "PC"; choosing city D afterwards gives "PCD", because nothing is reset here.
		if(31 == resultCode) {
	       	String id = data.getExtras().getString("ID"); 
	       	String areaname = data.getExtras().getString("AreaName"); 
			final TextView city=(TextView)findViewById(R.id.city);
			city.setText(id);     				
			final TextView cityname=(TextView)findViewById(R.id.cityname);
			cityname.setText(areaname);
			final TextView areas=(TextView)findViewById(R.id.areas);
			areas.setText("");     				
			final TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText("");
			
			detailaddr.setText(detailaddr.getText().toString()+areaname);
       	}             
       	
       	// Appends the district name. For example, after "PC", district Z gives "PCZ".
       	if(32 == resultCode) {
	       	String id = data.getExtras().getString("ID"); 
	       	String areaname = data.getExtras().getString("AreaName"); 

			final TextView areas=(TextView)findViewById(R.id.areas);
			areas.setText(id);     				
			final TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText(areaname);
			
			detailaddr.setText(detailaddr.getText().toString()+areaname);
       	}             
       	
		// Called after the routing, so the base Activity still sees every result.
		super.onActivityResult(requestCode, resultCode, data); 
	}	       

        
}
