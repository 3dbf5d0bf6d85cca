/*
 * Collects a new customer record and inserts it into the local SQLite customer table, then returns
 * to CustomerList. Source and province/city/district are chosen in picker activities started with
 * startActivityForResult. Their replies come back to onActivityResult, which writes each code into
 * one TextView and its name into another, and the save handler later reads both. After a
 * successful insert, if a network is available, a worker thread calls SynchorOperation to run a
 * server exchange using credentials kept in shared preferences.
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
import com.melmera.comm.SelectCountryArea;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class CustomerAdd extends Activity {
	/**
	 * Directory of the app database; the save handler joins it with "souz.db".
	 */
	String dir="/data/data/com.melmera.souz/databases";
	Button goback;
	Button add_save;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_add);
        
        // Back returns to CustomerList and finishes, so this screen does not stay on the back
        // stack.
        goback=(Button)this.findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
           	 Intent it = new Intent();
           	 it.setClass(CustomerAdd.this,CustomerList.class);
           	 startActivity(it);
	         finish();
            }	
        });
        
        RelativeLayout select_source=(RelativeLayout)findViewById(R.id.select_source);
		select_source.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
		    {
				Intent intent=new Intent();
				// The "Source" tag is passed to SelectBaseResource; this screen handles the source
				// reply as result code 20, reading TagSubKey and TagSubValue.
				String tagname="Source";
				intent.putExtra("tagname",tagname);
				intent.setClass(CustomerAdd.this,SelectBaseResource.class);
				startActivityForResult(intent,0);
		    }	
		});
		
		// Captured as final locals so the anonymous listeners can read them; onActivityResult
		// looks the same views up again by id.
		final TextView province=(TextView)findViewById(R.id.province);
		final TextView provincename=(TextView)findViewById(R.id.provincename);
		final TextView city=(TextView)findViewById(R.id.city);
		final TextView cityname=(TextView)findViewById(R.id.cityname);
		final TextView areas=(TextView)findViewById(R.id.areas);
		final TextView areasname=(TextView)findViewById(R.id.areasname);
		
        RelativeLayout select_province=(RelativeLayout)findViewById(R.id.select_province);
		select_province.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
		    {
				Intent intent=new Intent();
				// Province level starts from parent ID "1"; the Param values 30, 31 and 32 match
				// the result codes onActivityResult handles for province, city and district.
				String ID="1";
				intent.putExtra("ID",ID);
				intent.putExtra("Param","30");
				intent.setClass(CustomerAdd.this,SelectCountryArea.class);
				startActivityForResult(intent,0);
		    }	
		});
		
		RelativeLayout select_city=(RelativeLayout)findViewById(R.id.select_city);
		select_city.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
		    {
				// The province TextView holds the chosen province code and stays empty until a
				// result-30 reply fills it; that code becomes the parent ID for the city picker.
				if(province.getText().toString().equals(""))
				{
				 Toast.makeText(CustomerAdd.this, "请先选择省份！",Toast.LENGTH_LONG).show();	
				}
				else
				{
				 Intent intent=new Intent();
				 String ID=province.getText().toString();
				 intent.putExtra("ID",ID);
				 intent.putExtra("Param","31");
				 intent.setClass(CustomerAdd.this,SelectCountryArea.class);
				 startActivityForResult(intent,0);
				}
		    }	
		});
        
		RelativeLayout select_areas=(RelativeLayout)findViewById(R.id.select_areas);
		select_areas.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
		    {
				// Same gate one level down: the city code from a result-31 reply is the parent ID
				// for the district picker.
				if(city.getText().toString().equals(""))
				{
				 Toast.makeText(CustomerAdd.this, "请先选择城市！",Toast.LENGTH_LONG).show();	
				}
				else
				{
				 Intent intent=new Intent();
				 String ID=city.getText().toString();
				 intent.putExtra("ID",ID);
				 intent.putExtra("Param","32");
				 intent.setClass(CustomerAdd.this,SelectCountryArea.class);
				 startActivityForResult(intent,0);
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
		
		//保存操作
        add_save=(Button)this.findViewById(R.id.add_save);
        add_save.setOnClickListener(new View.OnClickListener(){
           public void onClick(View arg0)
           {
				// Name and mobile are the only required fields; every other field is inserted as
				// whatever text it holds, empty strings included.
				if(cname.getText().toString().equals("")||cname.getText().toString()==null)
				{
				 Toast.makeText(CustomerAdd.this, "客户名称不能为空！",Toast.LENGTH_LONG).show();	
				}
				else if(mobile.getText().toString().equals("")||mobile.getText().toString()==null)
				{
				 Toast.makeText(CustomerAdd.this, "客户手机不能为空！",Toast.LENGTH_LONG).show();
				}
				else
				{	
					SQLiteDatabase db = null;
					// The database is opened on each save and closed in the finally block, whether
					// the insert succeeds or throws.
					db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+"souz.db", null);
					// The customer ID is the user id followed by the short date-time string, so
					// two saves by the same user get distinct IDs only if that string has changed.
					String cid=Declare.userid+DateUtil.getCurrentShortDateTimeString();
		    	
			    	try
				    {
					// There are 27 placeholders, bound by position to parms, so a column added
					// here needs a value at the same index below.
					String sql="insert into customer(CID,CName,Source,SourceName,Province,ProvinceName,City,CityName,Areas,AreasName,DetailAddr,PostCode,HomePage,Linkman,OfficeTel,Mobile,Fax,Email,MakeDeptID,Remark,OrganID,MakeID,MakeName,MakeDate,IsDel,KeysContent,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

					// Values follow the column order. IsDel starts at "0". KeysContent is the
					// PYCode sample code of the name followed by the name, mobile and address
					// text. SynchroNO reuses the short date-time string.
					String[] parms = new String[] { cid,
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
								  Declare.makedeptid,
								  remark.getText().toString(),
								  Declare.organid, 
								  Declare.userid,
								  Declare.realname,
								  DateUtil.getCurrentDateTime(),
								  "0",
					              PYCode.getSampCode(cname.getText().toString())
					              +cname.getText().toString()
					              +mobile.getText().toString()
					              +detailaddr.getText().toString(),
					              DateUtil.getCurrentShortDateTimeString()
							};

					// If execSQL throws, the catch only prints the trace: no toast, no sync and no
					// navigation, so the user stays on the filled-in form.
					db.execSQL(sql,parms);
					
					Toast.makeText(CustomerAdd.this, "操作完成！请继续",Toast.LENGTH_SHORT).show();
					
					// The sync is skipped offline. When it runs, it goes on its own thread because
					// it does network work, and navigation below proceeds without waiting for it.
					if(isNetworkConnected(getApplicationContext()))
					{
					Thread t = new Thread(){  
		            @Override  
	                public void run(){  
					   SynchorOperation();
		            }  
	                };  
                    t.start(); 
					}
					
					Intent it = new Intent();
          	        it.setClass(CustomerAdd.this,CustomerList.class);
          	        startActivity(it);
	                finish();
					}
				    catch(Exception e)
				    {
					 e.printStackTrace();
				    }
				    finally
				    {
				     // The sync thread does not use this database handle, so closing it here does
				     // not affect the sync.
				     if(db!= null) db.close();
				    }
				}
           }
        });
    }
    ////////////////////////////////////
    ///////同步
    //////////////////////////////////// 
	private static final String FILE_NAME="iSaleUserNamePwd";
	/**
	 * Runs on the worker thread started after a save. The device ANDROID_ID is the machine number,
	 * and the stored username, password and organid default to empty strings when never saved. The
	 * server URL comes from the httpUrl string resource. Any exception is printed and dropped, so
	 * a failed sync never reaches the user.
	 */
	protected void SynchorOperation() 
	{
	  	String machno=Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	  	
	  	String usernameContent = "";	
		String passwordContent = "";	
		String organidContent = "";
			
		SharedPreferences sharedPreferences = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		usernameContent= sharedPreferences.getString("username","");
		passwordContent= sharedPreferences.getString("password","");
		organidContent= sharedPreferences.getString("organid","");
        	
        String http_url =this.getString(R.string.httpUrl);
        	
        try 
		{
		 HttpDataService testClient = new HttpDataService(http_url);
		 testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		}
		catch (Exception e) 
		{
		e.printStackTrace();
		}
	}
	/**
	 * Returns false when there is no active network (getActiveNetworkInfo gives null); otherwise
	 * it returns that network's isAvailable flag.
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
     * Replies are told apart by resultCode, not requestCode, since every picker is started with
     * request code 0. A reply with any other code changes nothing here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
        final EditText detailaddr=(EditText)findViewById(R.id.detailaddr);
		// Source reply: the key goes to the source view, which is saved as Source, and the value
		// to sourcename.
		if(20 == resultCode)
		{  
			String tagsubkey = data.getExtras().getString("TagSubKey");
			String tagsubvalue = data.getExtras().getString("TagSubValue");
		    TextView source=(TextView)findViewById(R.id.source);	
			source.setText(tagsubkey);
			TextView sourcename=(TextView)findViewById(R.id.sourcename);
			sourcename.setText(tagsubvalue);
		}
		
		// A new province invalidates any earlier city and district, so their codes and names are
		// cleared. The address is reset to just the province name.
		if(30 == resultCode)
		{
			String id = data.getExtras().getString("ID");
			String areaname = data.getExtras().getString("AreaName");
		    TextView province=(TextView)findViewById(R.id.province);
		    province.setText(id);
			TextView provincename=(TextView)findViewById(R.id.provincename);
			provincename.setText(areaname);
			
			TextView city=(TextView)findViewById(R.id.city);
		    city.setText("");
			TextView cityname=(TextView)findViewById(R.id.cityname);
			cityname.setText("");
			
			TextView areas=(TextView)findViewById(R.id.areas);
		    areas.setText("");
			TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText("");
			
			detailaddr.setText(areaname);
		}
		
		// A new city clears the district and appends the city name to the address; for example,
		// province "P" then city "C" leaves "PC".
		if(31 == resultCode)
		{
			String id = data.getExtras().getString("ID");
			String areaname = data.getExtras().getString("AreaName");
		    TextView city=(TextView)findViewById(R.id.city);
		    city.setText(id);
			TextView cityname=(TextView)findViewById(R.id.cityname);
			cityname.setText(areaname);
			
			TextView areas=(TextView)findViewById(R.id.areas);
		    areas.setText("");
			TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText("");
			
			detailaddr.setText(detailaddr.getText().toString()+areaname);
		}
		
		// The district name is appended to whatever the address holds: after "PC", district "D"
		// gives "PCD".
		if(32 == resultCode)
		{
			String id = data.getExtras().getString("ID");
			String areaname = data.getExtras().getString("AreaName");
		    TextView areas=(TextView)findViewById(R.id.areas);
		    areas.setText(id);
			TextView areasname=(TextView)findViewById(R.id.areasname);
			areasname.setText(areaname);
			
			detailaddr.setText(detailaddr.getText().toString()+areaname);
		}
	    // Passed on to Activity after the local handling, so any superclass processing still
	    // happens.
	    super.onActivityResult(requestCode, resultCode, data);
	}
}
