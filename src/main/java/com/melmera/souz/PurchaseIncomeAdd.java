/*
 * Activity screen for creating one purchase income record in the local SQLite database and then
 * trying to sync it. Each instance gets a record ID, PIID, made from Declare.userid and a short
 * timestamp. That ID is shown on screen, filters the detail rows, goes to the add-product screen,
 * and is the key of the row inserted on save. Provider, warehouse, payment mode and products are
 * chosen in other activities, and onActivityResult dispatches on the returned result code (20, 37,
 * 61, 90) to fill fields or reload details. Every database method opens souz.db under dir itself
 * and closes it in its own finally block.
 */
package com.melmera.souz;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.PurchaseIncomeDetailAdapter;
import com.melmera.comm.PurchaseIncomeAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectProvider;
import com.melmera.comm.SelectWarehouse;
import com.melmera.form.Declare;
import com.melmera.form.PurchaseIncomeDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PurchaseIncomeAdd  extends Activity {
	
	Button add_save;
	Button goback;
	private ListView listView;
	/**
	 * Database directory; each database method appends "/souz.db" to it.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private PurchaseIncomeDetailAdapter purchaseincomedetailAdapter;
	private List<PurchaseIncomeDetails> purchaseincomedetails;
	TextView waitauditquantity;
	TextView affichelist;
	/**
	 * Evaluated once when the instance is built, so a recreated activity gets a new ID and will
	 * not list details stored under the previous one.
	 */
	String PIID = Declare.userid +  DateUtil.getCurrentShortDateTimeString();
	EditText incomedate;
	/**
	 * Target field for the date dialog; it must be set before showDialog, because onDateSet writes
	 * into whatever it points to at that moment.
	 */
	EditText defdate;
	private static final int DATE_DIALOG = 0;   //日期对话框
	private static final String FILE_NAME = "iSaleUserNamePwd";
    private Calendar cd = null;  
    EditText totalsum;
    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.purchase_income_add);		
		EditText id = (EditText) findViewById(R.id.id);
		id.setText(PIID);
		String curDate = DateUtil.getCurrentDateString();
		incomedate = (EditText) findViewById(R.id.incomedate);
		incomedate.setText(curDate);

		// Needed before the call: listPurchaseIncomeDetail appends into this field, and if the
		// field were null the add would throw, be caught, and the method would return null.
		purchaseincomedetails = new ArrayList<PurchaseIncomeDetails>();
		purchaseincomedetails=listPurchaseIncomeDetail(PIID);
		exePurchaseIncomeDetailAdapter(purchaseincomedetails);
		
	// 返回上级  	
		 goback = (Button) this.findViewById(R.id.goback);
	     goback.setOnClickListener(new View.OnClickListener() {          
	            @Override
	            public void onClick(View v) {
	            	PurchaseIncomeAdd.this.finish();
	            }
	        });
	     
	     // 查看理货单列表    	
		    LinearLayout waitaudit  = (LinearLayout)this.findViewById(R.id.waitaudit);
		    waitaudit.setOnClickListener(new View.OnClickListener() {           	   
	            @Override
	            public void onClick(View v) {
	            	Intent intent=new Intent();
/*
 	            	个人中心，未审理货单（IsAudit=0)，全部理货单（IsAudit="")
*/	            	
	            	intent.putExtra("IsAudit", "0");
	            	intent.setClass(PurchaseIncomeAdd.this,PurchaseIncomeList.class);
	            	startActivity(intent);
	            }
	        });  
/*
 	    	显示未审理货单数量。
*/	  
	    getNoAuditPurchaseIncome();
	    TextView purchaseincomelist  = (TextView)this.findViewById(R.id.purchaseincomelist);
		purchaseincomelist.setOnClickListener(new View.OnClickListener() {           	   
	            @Override
	            public void onClick(View v) {
	            	Intent intent=new Intent();
/*
 	            	个人中心，未审理货单（IsAudit=0)，全部理货单（IsAudit="")
 	            	
 	                isaudit =（""）  表示查询所有审核和未审核的理货单。
*/	            	
	            	intent.putExtra("IsAudit", "");
	            	intent.setClass(PurchaseIncomeAdd.this,PurchaseIncomeList.class);
	            	startActivity(intent);
	            }
	        });  		
	     
	     
	    // The Param "61" matches the result code that onActivityResult handles by filling the
	    // provider fields.
	    RelativeLayout select_provider = (RelativeLayout)this.findViewById(R.id.select_provider); 
	    select_provider.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
        	Intent intent=new Intent();
        	String selectParam = "61";        	
        	intent.putExtra("Param", selectParam);
        	intent.setClass(PurchaseIncomeAdd.this,SelectProvider.class);
        	startActivityForResult(intent, 0);      	
        }
      });  
	    RelativeLayout select_warehouse = (RelativeLayout)this.findViewById(R.id.select_warehouse); 
	    select_warehouse.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { 
        	Intent intent=new Intent();
        	// "90" matches the result code onActivityResult handles by filling the warehouse id
        	// and name.
        	String selectParam = "90";        	
        	intent.putExtra("Param", selectParam);
        	intent.setClass(PurchaseIncomeAdd.this,SelectWarehouse.class);
        	startActivityForResult(intent, 0);      	
        }
      }); 
	    
/*
 	   本身是一个EditText可以输入内容，所以要使这个EditText变为不可输入。
*/	   
     
      incomedate.setInputType(InputType.TYPE_NULL);//让键盘不可用
      incomedate.setOnClickListener(new View.OnClickListener() {            
          @Override
          public void onClick(View v) {
              // Points the shared dialog listener at the income date field before the dialog
              // opens.
              defdate=incomedate;
              showDialog(DATE_DIALOG); //日期对话框
              
          }
      });

   RelativeLayout select_payment = (RelativeLayout)this.findViewById(R.id.select_payment); 
 	    select_payment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { 
      	Intent intent=new Intent();
      	// SelectBaseResource is asked for the "PaymentMode" entries; the reply is handled in
      	// onActivityResult under result code 20 through the TagSubKey and TagSubValue extras.
      	String tagname = "PaymentMode";
        intent.putExtra("tagname",tagname);
        intent.setClass(PurchaseIncomeAdd.this,SelectBaseResource.class);
        startActivityForResult(intent, 0);      	
      }
    }); 
    
    RelativeLayout sale_order_add_product = (RelativeLayout)this.findViewById(R.id.sale_order_add_product); 
	    sale_order_add_product.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) { 
    	Intent intent=new Intent();
    	// Passing PIID lets the product screen store detail rows under this record; result code 37
    	// then reloads them.
    	String tagname = PIID;  
    	intent.putExtra("PIID",tagname);  	
    	intent.setClass(PurchaseIncomeAdd.this,PurchaseIncomeAddProduct.class);
    	startActivityForResult(intent, 0);      	
    }
   }); 
	    
       // Declared final so the save listener below can read them when it is clicked.
       final TextView pid = (TextView) findViewById(R.id.pid);
  final TextView pname = (TextView) findViewById(R.id.pname);
  final EditText plinkman = (EditText) findViewById(R.id.plinkman);
  final EditText mobile = (EditText) findViewById(R.id.mobile);
  final TextView paymentmode = (TextView) findViewById(R.id.paymentmode);
   final TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
 
   final TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
   final TextView warehousename = (TextView) findViewById(R.id.warehousename);
   final EditText remark = (EditText) findViewById(R.id.remark);
   totalsum = (EditText) findViewById(R.id.totalsum);
	add_save = (Button)this.findViewById(R.id.add_save);
	add_save.setOnClickListener(new View.OnClickListener() {           
	   
        @Override
        public void onClick(View v) {
        	// Provider, mobile, warehouse and payment mode are checked in that order; the first
        	// empty one shows its toast and nothing is saved.
        	if("".equals(pid.getText().toString()) ||(null ==pid.getText().toString()) )
        	{
        		Toast.makeText(PurchaseIncomeAdd.this, "供应商不能为空！", Toast.LENGTH_LONG).show();	
            }
        	else if("".equals(mobile.getText().toString()) ||(null ==mobile.getText().toString()) )
        	{
        		Toast.makeText(PurchaseIncomeAdd.this, "手机不能为空！", Toast.LENGTH_LONG).show();	
            }
            else if("".equals(warehouseid.getText().toString()) ||(null ==warehouseid.getText().toString()) )
            {
        		Toast.makeText(PurchaseIncomeAdd.this, "仓库不能为空！", Toast.LENGTH_LONG).show();	
            }
            else if("".equals(paymentmode.getText().toString()) ||(null ==paymentmode.getText().toString()) )
            {
        		Toast.makeText(PurchaseIncomeAdd.this, "结款方式不能为空！", Toast.LENGTH_LONG).show();	
            }
            else
            { 
            	 listView = (ListView) findViewById(R.id.listView1);	   
     	        // At least one detail row must be listed before saving.
     	        if(listView.getCount()<=0)
     	        {
     	    		Toast.makeText(PurchaseIncomeAdd.this, "你还没有添加商品！", Toast.LENGTH_LONG).show();	     	        	
     	        }
     	        else if("".equals(totalsum.getText().toString().trim()) ||(null ==totalsum.getText().toString()) )
     	        {
     	    		Toast.makeText(PurchaseIncomeAdd.this, "总金额不能为空！", Toast.LENGTH_LONG).show();	
     	        }
     	        else
     	        {
     	        	SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
     	        	try {   	                         
     	                String sql = " insert into purchase_income(ID,WarehouseID,WarehouseName,ProviderID,ProviderName,PLinkman,Mobile,PaymentMode"
     		   	      					+",PaymentModeName,IncomeDate,TotalSum,Remark,IsAudit,IsAuditName,AuditID,IsRatify,IsRatifyName,MakeDeptID,MakeDeptName"
     	                							+",MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";              	                      	        			 
     	        	 	// Positional parameters: the 26 values must stay in the same order as the
     	        	 	// 26 columns above. The record starts with IsAudit "0" and IsDel "0",
     	        	 	// which makes getNoAuditPurchaseIncome count it. KeysContent is PIID
     	        	 	// followed by the provider name.
     	        	 	Object[] parms = new Object[]{PIID,warehouseid.getText().toString(),warehousename.getText().toString(),pid.getText().toString(),pname.getText().toString(),
     			                                      plinkman.getText().toString(),mobile.getText().toString(),paymentmode.getText().toString(),paymentmodename.getText().toString(),
     			                                      incomedate.getText().toString(),totalsum.getText().toString(),remark.getText().toString(),
     			                                      "0","未审核",Declare.superuserid,"0","未入库",Declare.makedeptid,Declare.makedeptname,Declare.userid,Declare.realname,DateUtil.getCurrentDateTime(),
     			                                      PIID + pname.getText().toString(),Declare.organid,"0",DateUtil.getCurrentShortDateTimeString()};         
                   	        db.execSQL(sql, parms);   	      
                   	        Toast.makeText(PurchaseIncomeAdd.this, "操作完成，请等待审单人员审核！", Toast.LENGTH_LONG).show();	
                   	        
            	            // Sync is tried only when an active network reports itself available,
            	            // and it runs on a new thread so SynchorOperation does not block the
            	            // UI thread.
            	            if(isNetworkConnected(getApplicationContext()))           
        			 			{          
        			 			Thread t = new Thread()          
        			 			{          
        			 			@Override
        			 			public void run()          
        			 				{          
        			 					SynchorOperation();      
        			 					
        			 				}          
        			 			};          
        			 			t.start();        	
        			 			
        					    }          					           

                   	        
                   	        // Finishes straight after starting the thread; the sync is not waited
                   	        // for.
                   	        PurchaseIncomeAdd.this.finish();	               	                
                   	    }catch(Exception e) {
                   	        e.printStackTrace();  
                   	    }finally{
                   	     if(db!=null) db.close();
                   	     }             	  
     	        	}           	         	     
            }       		  					   	
	    
         }
    });
		
	}

	/**
	 * Appends matching rows to the field list rather than to a new list, and returns that field.
	 * The total is summed from Quantity × UnitPrice, not read from SubSum: rows 2 × 3.5 and 1 × 10
	 * give 17.0, which is formatted by DataFormat into totalsum. A non-numeric quantity or price
	 * throws, the method returns null, and the total is left unchanged.
	 */
	public List listPurchaseIncomeDetail(String piid)   
	 {
//  计算总金额
	    	totalsum = (EditText) findViewById(R.id.totalsum);

		PurchaseIncomeDetails cs;  
		SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
		String sql = "select * from purchase_income_detail where piid=? order by id ";  
		Cursor c=null;  
		try{  
		c=db.rawQuery(sql, new String[]{piid});  
		if(c != null){ 
			double   dtotal = 0;
			double   ddtotal = 0;
		while(c.moveToNext()){  
				cs=new PurchaseIncomeDetails();         
	      		cs.setId(c.getString(c.getColumnIndex("ID")));	
	      		cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
        		cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
        		cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
        		
                cs.setQuantity( c.getString(c.getColumnIndex("Quantity")));
                cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
                cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));
                
                ddtotal = (Double.valueOf(cs.getQuantity()) * Double.valueOf(cs.getUnitprice()) );
                dtotal += ddtotal;
                
                purchaseincomedetails.add(cs); 
			}
		// With no rows the loop adds nothing and the field shows the formatted zero.
		totalsum.setText(DataFormat.doubleFormatToStr(dtotal));             
		}  
		return purchaseincomedetails; 
		
		}catch(Exception e)  
		{  
		e.printStackTrace();   
		}finally{  
		if(c!=null) c.close();   
		if(db!=null) db.close();  
		}  
		// Reached only after an exception; callers then pass null on to the adapter.
		return null;  
	 }
	 
	 
	 /**
	  * Builds a new adapter on every call, so the delete listener always works on the list it was
	  * given.
	  */
	 public void exePurchaseIncomeDetailAdapter(List<PurchaseIncomeDetails> purchaseincomedetails)
	 {
		listView = (ListView) findViewById(R.id.listView1);
		purchaseincomedetailAdapter=new PurchaseIncomeDetailAdapter(this,purchaseincomedetails);
		purchaseincomedetailAdapter.setmOnClickListener(new View.OnClickListener()  
		{

			@Override
			public void onClick(View v) {
				int position =0;
				switch(v.getId()){
				
				case R.id.delitem:
				  //删除产品	
					 position =(Integer)v.getTag();
					 purchaseincomedetails.get(position);
					 delPurchaseIncomeDetail(String.valueOf(purchaseincomedetails.get(position).id));
					 // The reload rebuilds the list and the adapter and recomputes the total after
					 // the row is gone.
					 reloadPurchaseIncomeDetail();
				  break;
				default:
				}
			  }
			
		});	
		listView.setAdapter(purchaseincomedetailAdapter);  
		// Called again on every reload, so the view's height follows the current number of rows.
		setListViewHeightBasedOnChildren(listView);  
	}

////////////////  删除订单产品
	    public void delPurchaseIncomeDetail(String id)
	    {	    	
	    	SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	try {   	       
                String sql = "delete from purchase_income_detail where id=? ";  
                
                Object[] parms = new Object[]{id};           
    	        db.execSQL(sql, parms);           	      
    	    }catch(Exception e) {
    	        e.printStackTrace();  
    	    }finally{
    	     if(db!=null) db.close();
    	     }  	      		
	    }
	    
	    public void reloadPurchaseIncomeDetail()
	    {	    		    		
		    // A fresh list is required because listPurchaseIncomeDetail appends to this field;
		    // reusing the old list would show every row twice.
		    purchaseincomedetails = new ArrayList<PurchaseIncomeDetails>();
		    purchaseincomedetails=listPurchaseIncomeDetail(PIID);
			exePurchaseIncomeDetailAdapter(purchaseincomedetails);
	    }
	    
	    /**
	     * Sets the list height to the sum of the measured item heights plus the dividers between
	     * them: three items 100 px high with a 2 px divider give 300 + 2 × 2 = 304.
	     */
	    public void setListViewHeightBasedOnChildren(ListView listView) {  
	        // 获取ListView对应的Adapter  
	        PurchaseIncomeDetailAdapter listAdapter = (PurchaseIncomeDetailAdapter) listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }  
	  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);  
	            listItem.measure(0, 0); // 计算子项View 的宽高   
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   

	        }  
	  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
	        // listView.getDividerHeight()获取子项间分隔符占用的高度   
	        // params.height最后得到整个ListView完整显示需要的高度   
	        listView.setLayoutParams(params);  
	    } 	    
	    
			 public void getNoAuditPurchaseIncome()
			  {    
		        SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null); 
			    	// count(*) returns exactly one row, so the do/while body runs once.
			    	String sql = "select count(*) as NoAudit from purchase_income where IsAudit=0 and IsDel=0 ";  
			    	Cursor c=null; 
			    	try{  
			    	c=db.rawQuery(sql, null); 
			    	if (c.moveToFirst()) {
			    		do
			    	{	    		             
		            	String count = c.getString(c.getColumnIndex("NoAudit"));
		            	waitauditquantity = (TextView) findViewById(R.id.waitauditquantity);
		            	if (!count.equals("0"))
		            	{
		            		waitauditquantity.setText("(" + count +")");	
		            	}
		            	else
		            	{
		            		waitauditquantity.setText("(0)");	
		            		// Colour value 0 has zero alpha, so the "(0)" text is not visible.
		            		waitauditquantity.setTextColor(0);
		            	}
			    	}
			    	while (c.moveToNext());
			       }	    		
			      }catch(Exception e)  
			      {  
			    	  e.printStackTrace();   		      
			      }finally
			      {  	 
			        if(c!=null) c.close();   
			        if(db!=null) db.close();
			      }				
		}
	    
		/**
		 * The managed dialog is created once per id and reused by later showDialog calls, so its
		 * starting date is the day it was first opened.
		 */
		@Override
		protected Dialog onCreateDialog(int id)   //年月日对话框
	    {
	        Dialog dialog=null;
	        switch(id)
	        {
	        case DATE_DIALOG:
	            cd = Calendar.getInstance();  
	            dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
	                @Override    
	                public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

	                	String strmonth;
	                	// DatePicker months are zero-based. Month 2 becomes "03" and day 5 becomes
	                	// "05", so the text has the form year-03-05, matching a zero-padded
	                	// year-month-day layout.
	                	if ((month+1) < 10 )
	                	{
	                		strmonth = "0" + (month + 1); 		
	                	}
	                	else
	                	{
	                		strmonth = String.valueOf(month + 1);
	                	}  	
	                	String strdayOfMonth;
	                	if (dayOfMonth < 10 )
	                	{
	                		strdayOfMonth = "0" + dayOfMonth; 		
	                	}
	                	else
	                	{
	                		strdayOfMonth = String.valueOf(dayOfMonth);
	                	}   		                	
	                	defdate.setText(new StringBuilder().append(year)  
	                            .append("-").append(strmonth)   
	                            .append("-").append(strdayOfMonth)); 
	                }   
	            }
	                ,  
	            cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),  
	            cd.get(Calendar.DAY_OF_MONTH));          
	        break;
	        }                  
	        return dialog;        
	    }

		/**
		 * Runs on the background thread started by save. It sends the device's ANDROID_ID together
		 * with the login saved in the FILE_NAME preferences to the server at the httpUrl resource.
		 * Missing preference keys become empty strings, and any failure is only printed.
		 */
		protected void SynchorOperation()//数据同步方法   
	    {
			String http_url = getString( R.string.httpUrl);
			String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);		
		    SharedPreferences sharedPreferences=getSharedPreferences(FILE_NAME, 
		        Context.MODE_PRIVATE); 
			String usernameContent=sharedPreferences.getString("username","");  
			String passwordContent=sharedPreferences.getString("password", "");  
			String organidContent=sharedPreferences.getString("organid", "");			
		       
	        try {   
	            HttpDataService testClient = new  HttpDataService(http_url); 
	            testClient.dealdata(machno,usernameContent,passwordContent,organidContent); 
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    
		public boolean isNetworkConnected(Context context)          
		{          
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context          
		.getSystemService(Context.CONNECTIVITY_SERVICE);          
		// With no active network the result is null, which is treated as not connected.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();          
		if (mNetworkInfo != null)           
		{          
		return mNetworkInfo.isAvailable();          
		}          
		return false;          
		}            
	
	    /**
	     * Dispatches on resultCode alone, because every picker is started with request code 0.
	     * Codes 20, 61 and 90 read the returned extras, so those replies must carry data.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   

	    	if( 20 == resultCode  ) {	    		
	        	String tagsubkey = data.getExtras().getString("TagSubKey");
	        	String tagsubvalue = data.getExtras().getString("TagSubValue");
	        	final TextView paymentmode = (TextView) findViewById(R.id.paymentmode);
	        	paymentmode.setText(tagsubkey);
	        	final TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
	        	paymentmodename.setText(tagsubvalue);
	    		}
	    	
	    	if( 37 == resultCode  ) {
/*
	    	  重新加载入库商品明细。
*/	    		
			    purchaseincomedetails = new ArrayList<PurchaseIncomeDetails>();
			    purchaseincomedetails=listPurchaseIncomeDetail(PIID);
				exePurchaseIncomeDetailAdapter(purchaseincomedetails);	
				}
	    	
	    	if( 61 == resultCode  ) {	    		
	        	// The provider picker's extras fill the id, name, linkman and mobile fields that
	        	// save checks and inserts.
	        	String PID = data.getExtras().getString("PID");
	        	String PName = data.getExtras().getString("PName");
	        	String PLinkman = data.getExtras().getString("PLinkman");
	        	String Mobile = data.getExtras().getString("Mobile");
	        	String DetailAddr = data.getExtras().getString("DetailAddr");
	        	final TextView pid = (TextView) findViewById(R.id.pid);
	        	pid.setText(PID);
	        	final TextView pname = (TextView) findViewById(R.id.pname);
	        	pname.setText(PName);
	        	final EditText plinkman = (EditText) findViewById(R.id.plinkman);
	        	plinkman.setText(PLinkman);
	        	final TextView mobile = (TextView) findViewById(R.id.mobile);
	        	mobile.setText(Mobile);
	    		}
	    	if( 90 == resultCode  ) {	    		
	        	String WarehouseID = data.getExtras().getString("WarehouseID");
	        	String WarehouseName = data.getExtras().getString("WarehouseName");
	        	final TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
	        	warehouseid.setText(WarehouseID);
	        	final TextView warehousename = (TextView) findViewById(R.id.warehousename);
	        	warehousename.setText(WarehouseName);	        	
	    		}	
	    	
	    	super.onActivityResult(requestCode, resultCode, data);

	    }
}
