/*
 * Form for adding a supplier. Province, city and area are picked in cascade by starting
 * SelectCountryArea with Param 30, 31 or 32; onActivityResult takes the matching result code and
 * fills the code and name fields. Each higher pick clears the lower levels, and the address field
 * is built up from the picked names. Saving checks the name and mobile fields, inserts one
 * provider row, starts a background sync when a network is available, then opens ProviderList and
 * closes this screen.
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

import com.melmera.comm.SelectCountryArea;
import com.melmera.form.Declare;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DateUtil;
import com.melmera.tools.PYCode;

public class ProviderAdd extends Activity {
	
	String  dir="/data/data/com.melmera.souz/databases";
	
	Button add_save;
	
	Button goback;
	
	/**
	 * SharedPreferences file that SynchorOperation reads the stored username, password and organid
	 * from.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";

	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		
		setContentView(R.layout.provider_add);
		
		//返回键的监听事件
		goback = (Button)this.findViewById(R.id.goback);	
		goback.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Back opens ProviderList explicitly instead of only finishing.
				Intent it = new Intent();
				it.setClass(ProviderAdd.this, ProviderList.class);
			    ProviderAdd.this.startActivity(it);	
			    
				ProviderAdd.this.finish();
			}
		});
		
		//省份选择页面
		final TextView province= (TextView)this.findViewById(R.id.province);
		final TextView provincename= (TextView)this.findViewById(R.id.provincename);
		final TextView city= (TextView)this.findViewById(R.id.city);
		final TextView cityname= (TextView)this.findViewById(R.id.cityname);
		final TextView areas= (TextView)this.findViewById(R.id.areas);
		final TextView areasname= (TextView)this.findViewById(R.id.areasname);
		
		RelativeLayout select_province = (RelativeLayout)this.findViewById(R.id.select_province);
		select_province.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
			    
			    // The province list is requested with ID "1"; the city and area pickers pass the
			    // code of the parent level instead.
			    String id="1";
			    intent.putExtra("ID",id);
			    
			    intent.putExtra("Param","30");
			    
			    intent.setClass(ProviderAdd.this, SelectCountryArea.class);
			    // All three pickers use request code 0, so onActivityResult tells them apart only
			    // by the result code.
			    startActivityForResult(intent, 0);
			}
		});
		
		
		
		
		RelativeLayout select_city = (RelativeLayout)this.findViewById(R.id.select_city);
		select_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A city can only be picked after a province has been chosen, because the province
				// code is the picker's ID.
				if(province.getText().toString().equals("")){
        			Toast.makeText(ProviderAdd.this, "请先选择省份！", Toast.LENGTH_LONG).show();
        		}else{
        			
					 Intent intent = new Intent();
				    
				    String id=province.getText().toString();
				    intent.putExtra("ID",id);
				    
				    intent.putExtra("Param","31");
				    
				    intent.setClass(ProviderAdd.this, SelectCountryArea.class);
				    startActivityForResult(intent, 0);
				    
        			
        		  }   
			}
		});
		
		
		
		RelativeLayout select_areas = (RelativeLayout)this.findViewById(R.id.select_areas);
		select_areas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(city.getText().toString().equals("")){
        			Toast.makeText(ProviderAdd.this, "请先选择城市！", Toast.LENGTH_LONG).show();
        		}else{
        			
					 Intent intent = new Intent();
				    
				    String id=city.getText().toString();
				    intent.putExtra("ID",id);
				    
				    intent.putExtra("Param","32");
				    
				    intent.setClass(ProviderAdd.this, SelectCountryArea.class);
				    startActivityForResult(intent, 0);
				    
        			
        		  }   
			}
		});
		
		
		//供应商名称
		final EditText pname= (EditText)findViewById(R.id.pname);
		//联系人
		final EditText plinkman= (EditText)findViewById(R.id.plinkman);
		//电话
		final EditText tel= (EditText)findViewById(R.id.tel);
		//手机
		final EditText mobile= (EditText)findViewById(R.id.mobile);		
		//传真
		final EditText fax= (EditText)findViewById(R.id.fax);
		//email
		final EditText email= (EditText)findViewById(R.id.email);				
		//详细地址
		final EditText detailaddr= (EditText)findViewById(R.id.detailaddr);
		//邮编
		final EditText postcode= (EditText)findViewById(R.id.postcode);
		//网址
		final EditText homepage= (EditText)findViewById(R.id.homepage);		
		//备注
		final EditText remark= (EditText)findViewById(R.id.remark);
		//保存按钮的监听事件
		add_save = (Button)this.findViewById(R.id.add_save);	
		add_save.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
 
				// Name and mobile are checked in that order, so only the first missing one is
				// reported.
				if(pname.getText().toString().equals("") || pname.getText().toString() == null){
					Toast.makeText(ProviderAdd.this, "供应商名称不能为空！", Toast.LENGTH_LONG).show();
				}else if(mobile.getText().toString().equals("") || mobile.getText().toString() == null){
					Toast.makeText(ProviderAdd.this, "供应商手机不能为空！", Toast.LENGTH_LONG).show();
				}else{
					 SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);	
					 
					 // The new PID is the current user id followed by the short date-time string.
					 String cid=Declare.userid+DateUtil.getCurrentShortDateTimeString(); 
			    	 try{    		    		
			    			 
	       				     // 28 columns, matched by position to the 28 values in parms below;
	       				     // TaxCode and Corporation are saved empty.
	       				     String sql ="insert into provider(PID,PName,TaxCode,Corporation,Province,ProvinceName,City,CityName,Areas,AreasName,DetailAddr,PostCode,HomePage,PLinkman,Tel,Mobile,Fax,Email,Remark,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,IsDel,KeysContent,OrganID,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";	
				    	     Object[] parms = new Object[]{
				    			 cid,
				    			 pname.getText().toString(),
				    			 "",
				    			 "",
				    			 province.getText().toString(),
				    			 provincename.getText().toString(),
				    			 city.getText().toString(),
				    			 cityname.getText().toString(),
				    			 areas.getText().toString(),
				    			 areasname.getText().toString(),
				    			 detailaddr.getText().toString(),
				    			 postcode.getText().toString(),
				    			 homepage.getText().toString(),
				    			 plinkman.getText().toString(),
				    			 tel.getText().toString(),
				    			 mobile.getText().toString(),
				    			 fax.getText().toString(),
				    			 email.getText().toString(),
				    			 remark.getText().toString(),
				    			 Declare.makedeptid,
				    			 Declare.makedeptname,
				    			 Declare.userid,
				    			 Declare.realname,
				    			 DateUtil.getCurrentDateTime(),
				    			 "0",
				    			 (PYCode.getSampCode(pname.getText().toString())+pname.getText().toString()+mobile.getText().toString()+detailaddr.getText().toString()),
				    			 Declare.organid,
				    			 DateUtil.getCurrentShortDateTimeString()
				    	     };
				    	     db.execSQL(sql,parms);
			    	    
				    	     Toast.makeText(ProviderAdd.this, "操作完成！请继续", Toast.LENGTH_LONG).show();
				    	     
				    	     /* start 同步数据 */
				    	 		if(isNetworkConnected(getApplicationContext())){
				    	 			//同步数据  
				    	 			Thread t = new Thread(){  
				    	 	            @Override  
				    	 	            public void run() {  
				    	 	            	SynchorOperation();
				    	 	           }  
				    	 	        };  
				    	 	        t.start(); 

				    	 		}	
				    	 	/* end 同步数据 */
				    	     
				    	     Intent it = new Intent();
			    	      it.setClass(ProviderAdd.this, ProviderList.class);
			    		  ProviderAdd.this.startActivity(it);		
			    		  
			    		  //完成后退出
			    		  ProviderAdd.this.finish();
			    		  
				    	
				     }catch (Exception e){ 
				    	  e.printStackTrace(); 
				     }finally{
				    	 if (db != null)db.close();
				     }
				     
					 
					 
					
				}
				  
			}
		});
		
		
		
		

	}
	
	//同步操作
	protected void SynchorOperation(){
	   	// The device's ANDROID_ID is sent with the sync.
	   	String  machno = Settings.Secure.getString(getBaseContext().getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	   	
			SharedPreferences sharedPreferences= getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE); 
			// A missing preference is read as an empty string.
			String  usernameContent=sharedPreferences.getString("username","");
			String  passwordContent=sharedPreferences.getString("password","");
			String  organidContent=sharedPreferences.getString("organid","");
 		
	 	
	 	
	 	// The server address comes from the httpUrl string resource.
	 	String httpUrl = this.getString(R.string.httpUrl);
	 	

		try {
			HttpDataService testClient = new HttpDataService(httpUrl);	
			testClient.dealdata(machno, usernameContent, passwordContent,organidContent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
		
	 }	
	 
	//判断是否进行了网络连接
	public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
         
        return false;
	}     
	/**
	 * 进行后返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final EditText detailaddr= (EditText)findViewById(R.id.detailaddr);
		// A new province clears the city and area, and the address field is reset to the province
		// name.
		if(30==resultCode ){
			String id = data.getExtras().getString("ID");	
			String areaname = data.getExtras().getString("AreaName");
			
			TextView province= (TextView)this.findViewById(R.id.province);
		    province.setText(id);		
		    
		    TextView provincename= (TextView)this.findViewById(R.id.provincename);
			provincename.setText(areaname);
			
			TextView city= (TextView)this.findViewById(R.id.city);
		    city.setText("");		
		    
		    TextView cityname= (TextView)this.findViewById(R.id.cityname);
			cityname.setText("");  
			
			TextView areas= (TextView)this.findViewById(R.id.areas);
		    areas.setText("");		
		    
		    TextView areasname= (TextView)this.findViewById(R.id.areasname);
			areasname.setText("");
			
			detailaddr.setText(areaname);
				
		}
		// A new city clears the area and appends its name to the address, so province, city and
		// area picks in turn give the three names joined.
		if(31==resultCode ){
			String id = data.getExtras().getString("ID");	
			String areaname = data.getExtras().getString("AreaName");
			
			TextView city= (TextView)this.findViewById(R.id.city);
		    city.setText(id);		
		    
		    TextView cityname= (TextView)this.findViewById(R.id.cityname);
		    cityname.setText(areaname);
		    
		    TextView areas= (TextView)this.findViewById(R.id.areas);
		    areas.setText("");		
		    
		    TextView areasname= (TextView)this.findViewById(R.id.areasname);
			areasname.setText("");	
		
			detailaddr.setText(detailaddr.getText().toString()+areaname);
		}
		// The area keeps the higher levels and appends its name to the address.
		if(32==resultCode ){
			
			String id = data.getExtras().getString("ID");	
			String areaname = data.getExtras().getString("AreaName");
			
			TextView areas= (TextView)this.findViewById(R.id.areas);
			areas.setText(id);
		    
		    TextView areasname= (TextView)this.findViewById(R.id.areasname);
			areasname.setText(areaname);
			
			detailaddr.setText(detailaddr.getText().toString()+areaname);
			
		}

		

		super.onActivityResult(requestCode, resultCode, data);
	}
	 

}
