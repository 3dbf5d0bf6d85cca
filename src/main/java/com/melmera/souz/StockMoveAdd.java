/*
 * Builds a new stock transfer form: the user picks a source and a target warehouse, adds product
 * lines in another screen, and saves the header to the local SQLite database "souz.db". Every
 * line, and the header, is keyed by SMID, which is generated once per activity instance. Detail
 * lines are read back through listStockMoveDetail, which also recomputes the total, then shown
 * through StockMoveDetailAdapter. Child screens report back only through result codes handled in
 * onActivityResult. After a successful insert, an upload runs on a background thread when a
 * network is available, and the screen closes.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.StockMoveDetailAdapter;
import com.melmera.comm.SelectWarehouse;
import com.melmera.comm.StockMoveAddProduct;
import com.melmera.form.Declare;
import com.melmera.form.StockMoveDetails;
import com.melmera.service.HttpDataService;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;

import java.util.ArrayList;
import java.util.List;

/** 
 *调拨单表单处理
 **/
public class StockMoveAdd extends Activity {
    /**
     * Name of the private preferences file that SynchorOperation reads the stored username,
     * password and organid from.
     */
    private static final String FILE_NAME = "iSaleUserNamePwd";
	Button goback ;
	Button add_save ;	
	TextView waitauditquantity ;
	TextView waitcompletequantity ;
	EditText totalsum ;	
	/**
	 * Fixed path to the app's databases folder; every query here opens "souz.db" under it and
	 * closes it again in the same method.
	 */
	String dir = "/data/data/com.melmera.souz/databases"; //手机数据库存放路径
	/**
	 * Computed once when the activity is created, from the user id plus a short timestamp. It
	 * serves as the header ID, the smid filter for detail rows, KeysContent, and the key passed to
	 * the add-product screen, so it must stay unchanged for the life of this form.
	 */
	String SMID = Declare.userid +  DateUtil.getCurrentShortDateTimeString() ;
    private List <StockMoveDetails> stockmovedetails ;
	private StockMoveDetailAdapter stockmovedetailAdapter ;
	private ListView listView ;	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_move_add);
		
		EditText id = (EditText)findViewById(R.id.id);
		id.setText(SMID);
        //执行明细SQL 
        stockmovedetails = new ArrayList();   		
    	// listStockMoveDetail appends to the stockmovedetails field, so the field is replaced with
    	// an empty list first; otherwise rows would be added twice. It also assigns listView,
    	// which exeStockMoveDetailAdapter needs on the next line.
    	stockmovedetails = listStockMoveDetail(SMID);     	        	        
        //启动数据适配
        exeStockMoveDetailAdapter(stockmovedetails);     
    

		
		//返回
		goback = (Button)findViewById(R.id.goback);		
		goback.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  StockMoveAdd.this.finish();
		   }		
		});
		//待审单据
		LinearLayout waitaudit = (LinearLayout)findViewById(R.id.waitaudit);		
		waitaudit.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent();
			  intent.putExtra("IsAudit", "0");
			  intent.putExtra("IsComplete", "");
			  intent.setClass(StockMoveAdd.this,StockMoveList.class);
              startActivity(intent);
		   }		
		});
		// Fills the pending-audit counter badge right after its click handler is set.
		this.getNoAuditStockMove();
		//待完成
		LinearLayout waitcomplete = (LinearLayout)findViewById(R.id.waitcomplete);		
		waitcomplete.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent();
			  intent.putExtra("IsAudit", "");
			  intent.putExtra("IsComplete", "0");
			  intent.setClass(StockMoveAdd.this,StockMoveList.class);
              startActivity(intent);
		   }		
		});
		this.getNoCompleteStockMove();
		//全部
		TextView stockmovelist = (TextView)findViewById(R.id.stockmovelist);		
		stockmovelist.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent();
			  intent.putExtra("IsAudit", "");
			  intent.putExtra("IsComplete", "");
			  intent.setClass(StockMoveAdd.this,StockMoveList.class);
              startActivity(intent);
		   }		
		});
		//转出仓库
		RelativeLayout select_outwarehouse = (RelativeLayout)findViewById(R.id.select_outwarehouse);		
		select_outwarehouse.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent(); 
			  // The same number is sent as Param and is also the resultCode that onActivityResult
			  // treats as the outgoing warehouse; 91 below matches the incoming one.
			  intent.putExtra("Param", "90");
			  intent.setClass(StockMoveAdd.this,SelectWarehouse.class);
			  startActivityForResult(intent,0);
		   }		
		});			

		//转入仓库
		RelativeLayout select_inwarehouse = (RelativeLayout)findViewById(R.id.select_inwarehouse);		
		select_inwarehouse.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent(); 
			  intent.putExtra("Param", "91");
			  intent.setClass(StockMoveAdd.this,SelectWarehouse.class);
			  startActivityForResult(intent,0);
		   }		
		});	
		
		RelativeLayout sale_order_add_product = (RelativeLayout)findViewById(R.id.sale_order_add_product);		
		sale_order_add_product.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  Intent intent=new Intent(); 
			  String tagname = SMID;
			  intent.putExtra("SMID", tagname);
			  intent.setClass(StockMoveAdd.this,StockMoveAddProduct.class);
			  // Request code 0 is used for every child screen, so onActivityResult tells replies
			  // apart only by resultCode; 37 triggers a reload of the lines.
			  startActivityForResult(intent,0);
		   }		
		});
		
		final TextView outwarehouseid = (TextView)findViewById(R.id.outwarehouseid);
		final TextView outwarehousename = (TextView)findViewById(R.id.outwarehousename); 
		final TextView inwarehouseid = (TextView)findViewById(R.id.inwarehouseid);
		final TextView inwarehousename = (TextView)findViewById(R.id.inwarehousename);
		final EditText remark = (EditText)findViewById(R.id.remark);			
		final EditText totalsum = (EditText)findViewById(R.id.totalsum); 		
		
		//新建	
		add_save = (Button)findViewById(R.id.add_save);
		add_save.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			// Checks run in order and stop at the first failure: source warehouse, target
			// warehouse, at least one list row, then a non-blank total.
			if(outwarehouseid.getText().toString().equals("") || outwarehouseid.getText().toString()==null){
				Toast.makeText(StockMoveAdd.this,"转出仓库不能为空！",Toast.LENGTH_LONG).show();
			}else if(inwarehouseid.getText().toString().equals("") || inwarehouseid.getText().toString()==null){
				Toast.makeText(StockMoveAdd.this,"转入仓库不能为空！",Toast.LENGTH_LONG).show();
			}else{
				 listView = (ListView)findViewById(R.id.listView1);
				 // An empty list means no detail rows exist yet for this SMID.
				 if (listView.getCount() <= 0){
					Toast.makeText(StockMoveAdd.this,"你还没有添加商品！",Toast.LENGTH_LONG).show();
				 }else if (totalsum.getText().toString().trim().equals("") || totalsum.getText().toString()==null){
						Toast.makeText(StockMoveAdd.this,"总金额不能为空！",Toast.LENGTH_LONG).show();					
				 }else{ 
					
	            	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
	            	try{
	        		// Twenty-one columns and twenty-one placeholders, bound in the same order by
	        		// parms.
	        		String sql = "insert into stock_move(ID,OutWarehouseID,OutWarehouseName,InWarehouseID,InWarehouseName,TotalSum," +
	           			         "Remark,IsAudit,IsAuditName,AuditID,IsComplete,IsCompleteName,MakeDeptID,MakeDeptName,MakeID,"+
	           			         "MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;
	        		// IsAudit and IsComplete are stored as "0", so the new form is counted by both
	        		// getNoAuditStockMove and getNoCompleteStockMove. SynchroNO gets a fresh short
	        		// timestamp, while ID and KeysContent both reuse SMID.
	        		String[] parms = {SMID, outwarehouseid.getText().toString(),outwarehousename.getText().toString(),
	        				          inwarehouseid.getText().toString(), inwarehousename.getText().toString(),
	        				          totalsum.getText().toString(),remark.getText().toString(),"0",
	        				          "未审核",Declare.superuserid,"0","未完成",Declare.makedeptid,Declare.makedeptname,
	        				          Declare.userid, Declare.realname, DateUtil.getCurrentDateTime(), SMID,Declare.organid,"0",
	        				          DateUtil.getCurrentShortDateTimeString()};  
	        		db.execSQL(sql,parms);	            		        	  
	            	  Toast.makeText(StockMoveAdd.this,"操作完成，请等待审单人员审核！",Toast.LENGTH_LONG).show();	            	  
					  //执行数据上传
					  if (isNetworkConnected(getApplicationContext())) {
						  // The upload runs off the UI thread, because Android forbids network
						  // calls on the main thread. The activity finishes right away and does
						  // not wait for the thread.
						  Thread t = new Thread() {
						        public void run() {
						        	SynchorOperation();
						        }
						  };	  
						  t.start();
					  } 
					  
					  StockMoveAdd.this.finish();
					  
	            		        	  
	        	  }catch(Exception e){
	        		  // Any insert failure is only printed; no toast is shown and the screen stays
	        		  // open.
	        		  e.printStackTrace();
	        	  }finally{
	        		  if(db!=null)
	        			  db.close();
	        	  }
				 }
			}
			
						
		   }		
		});		
		
		
	}
	
    //执行调拨单明细查询    
    public List listStockMoveDetail(String piid) {    	
    	// Looks up the list view and the total field here, so exeStockMoveDetailAdapter can use
    	// listView without calling findViewById again.
    	listView = (ListView)findViewById(R.id.listView1);
    	totalsum = (EditText)findViewById(R.id.totalsum);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
        String sql = "select * from stock_move_detail where smid=? order by id ";
        Cursor c=null;
        double dtotal=0.0; 
        try{
            // Rows come back ordered by id, so the list shows lines in the order they were added.
            c=db.rawQuery(sql,new String[]{String.valueOf(piid)});
            if(c!=null){
                while(c.moveToNext()){
                	StockMoveDetails cs=new StockMoveDetails();
                	cs.setId(c.getString(c.getColumnIndex("ID")));
                	cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
	                cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
	                cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
	                cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
	                cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
	                cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));  
	                // The total is recomputed as quantity times unit price rather than read from
	                // SubSum; e.g. 3 × 2.5 plus 2 × 4 gives 15.5. A non-numeric value throws, is
	                // caught below, and the method then returns null.
	                dtotal+=Double.valueOf(cs.getQuantity())*Double.valueOf(cs.getUnitprice());
	                stockmovedetails.add(cs);	
                }    
                // Runs after the loop, so with no rows the total is written as the formatted 0.0.
                totalsum.setText(DataFormat.doubleFormatToStr(dtotal));
            }
            // The finally block still closes the cursor and database after this return.
            return stockmovedetails;    
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c!=null) {
				c.close();
			}
            if(db!=null) {
				db.close();
			}
        }
        return null;
    }
	
	/**
	 * Creates a new adapter each time it is called and attaches it to listView, so listView must
	 * already be set by listStockMoveDetail.
	 */
	public void exeStockMoveDetailAdapter(List<StockMoveDetails> stockmovedetails) {
	 	stockmovedetailAdapter = new StockMoveDetailAdapter(this,stockmovedetails) ;
		stockmovedetailAdapter.setmOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.delitem:
				   // The delete button's tag carries the Integer row position, which indexes the
				   // same list passed to the adapter.
				   int position = (Integer)v.getTag();
				   stockmovedetails.get(position);
				   // Deletes by the row's id, then rebuilds the whole list, which refreshes the
				   // total as well.
				   delStockMoveDetail(String.valueOf(stockmovedetails.get(position).id));
				   reloadStockMoveDetail();
				   break;
				}
			}
		});
		listView.setAdapter(stockmovedetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
	//删除调拨单明细
	public void delStockMoveDetail(String id){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
   	   	try{
   	   		String sql = "delete from stock_move_detail where id=? "; 
        	String[] parms = {id};
        	db.execSQL(sql,parms);
        }catch(Exception e){
		  e.printStackTrace();
		}finally{
		  if(db!=null){
			 db.close();
		  }
		}	
   	}
	

	
	//刷新调拨单明细
	public void reloadStockMoveDetail() {
    	//启动明细SQL 
        stockmovedetails = new ArrayList();   		
    	// Same reset-then-load order as in onCreate, since loading appends to the field.
    	stockmovedetails = listStockMoveDetail(SMID);     	        	        
        //启动数据适配
        exeStockMoveDetailAdapter(stockmovedetails);					
	}
	
	//修正ListView height
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// The cast assumes the list holds a StockMoveDetailAdapter, which
		// exeStockMoveDetailAdapter always sets before calling this.
		StockMoveDetailAdapter listAdapter = (StockMoveDetailAdapter) listView.getAdapter();
		if (listAdapter == null) {
		      return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			// Each row is inflated and measured with unspecified size (0, 0), so the height is the
			// row's natural content height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows; e.g. three 60 px rows with a 1 px divider
		// give 180 + 2 = 182 px. This lets the list show in full inside a scrolling parent.
		params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
	
	//待审单据count
	public void getNoAuditStockMove() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
        // Counts headers not yet audited, leaving out deleted ones; count(*) always returns
        // exactly one row.
        String sql = "select count(*) as NoAudit from stock_move where IsAudit=0 and IsDel=0 ";
        Cursor c=null;
        try{
            c=db.rawQuery(sql,null);
            if (c.moveToFirst()) {
            	do{    		    
    		       String count = c.getString(c.getColumnIndex("NoAudit"));	    		    
                   waitauditquantity = (TextView)findViewById(R.id.waitauditquantity); 		
                   // A non-zero count is shown in parentheses, such as "(4)"; a zero count shows
                   // "(0)" and also changes the text color.
                   if(!count.equals("0")){
                	   waitauditquantity.setText("(" + count + ")");
                   }else {
                	   waitauditquantity.setText("(0)");
                	   waitauditquantity.setTextColor(0x000000);
                   }
           	  			
    		  }while (c.moveToNext());    
    	    }
	    }catch(Exception e){
		  e.printStackTrace();
	    }finally{
		  if(c!=null) {
			  c.close();
		  }
		  if(db!=null) {
			  db.close();
		  }
	    }
    }
	
	
	//待完成count
	public void getNoCompleteStockMove() {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/" + "souz.db", null);
        // Same pattern as the audit counter, but filtered on IsComplete.
        String sql = "select count(*) as NoComplete from stock_move where IsComplete=0 and IsDel=0 ";
        Cursor c=null;
        try{
            c=db.rawQuery(sql,null);
            if (c.moveToFirst()) {
                do{    		    
		          String count = c.getString(c.getColumnIndex("NoComplete"));	    		    
                  waitcompletequantity = (TextView)findViewById(R.id.waitcompletequantity); 		
                  if(!count.equals("0")){
                	  waitcompletequantity.setText("(" + count + ")");
                  }else {
                	  waitcompletequantity.setText("(0)");
                	  waitcompletequantity.setTextColor(0x000000);
                  }
	  			
		      }while (c.moveToNext());    
	        }
        }catch(Exception e){
	      e.printStackTrace();
        }finally{
	      if(c!=null) {
			  c.close();
		  }
	      if(db!=null) {
			  db.close();
		  }
        }
    }
	
	
	//数据同步
	protected void SynchorOperation() {
		// ANDROID_ID is sent as the device identifier together with the stored login.
		String machno = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	    SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME, MODE_PRIVATE);			
	    String usernameContent = sharedPreferences.getString("username", "");
	    // Missing preference values default to empty strings and are passed on as they are.
	    String passwordContent = sharedPreferences.getString("password", "");
     	String organidContent = sharedPreferences.getString("organid", "");
	    
		//读取配置文件，获取httpurl地址
		String http_url = this.getString(R.string.httpUrl);
		try{
		   HttpDataService testClient = new HttpDataService(http_url);
		   testClient.dealdata(machno,usernameContent,passwordContent,organidContent);
		}catch(Exception e){
		   e.printStackTrace();
		}
	}	
	
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which makes this
        // return false.
        NetworkInfo mNetworkInfo  = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isAvailable();
        }
        return false;
    }		
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Code 20 fills the paymentmode fields from the TagSubKey and TagSubValue extras.
		if(20==resultCode){
			String tagsubkey = data.getExtras().getString("TagSubKey");
		    String tagsubvalue = data.getExtras().getString("TagSubValue");	
		    TextView paymentmode = (TextView)findViewById(R.id.paymentmode);
		    paymentmode.setText(tagsubkey);
		    TextView paymentmodename = (TextView)findViewById(R.id.paymentmodename); 
		    paymentmodename.setText(tagsubvalue);	
		}
		// Code 37 reloads the lines from the database, so rows added in the product screen appear
		// along with the new total.
		if(37==resultCode){//刷新	
			 
	     	//启动明细SQL 
	        stockmovedetails = new ArrayList();   		
	    	stockmovedetails = listStockMoveDetail(SMID);     	        	        
	        //启动数据适配
	        exeStockMoveDetailAdapter(stockmovedetails);					
		}
		
		// Code 90 sets the outgoing warehouse id and name; code 91 below sets the incoming pair.
		// The id fields are what the save validation checks.
		if(90==resultCode){
			String WarehouseID = data.getExtras().getString("WarehouseID");
		    String WarehouseName = data.getExtras().getString("WarehouseName");	
		    TextView outwarehouseid = (TextView)findViewById(R.id.outwarehouseid);
		    outwarehouseid.setText(WarehouseID);
		    TextView outwarehousename = (TextView)findViewById(R.id.outwarehousename); 
		    outwarehousename.setText(WarehouseName);	
		}
		
		if(91==resultCode){
			String WarehouseID = data.getExtras().getString("WarehouseID");
		    String WarehouseName = data.getExtras().getString("WarehouseName");	
		    TextView inwarehouseid= (TextView)findViewById(R.id.inwarehouseid);
		    inwarehouseid.setText(WarehouseID);
		    TextView inwarehousename = (TextView)findViewById(R.id.inwarehousename); 
		    inwarehousename.setText(WarehouseName);	
		}
		
		// Passes every result to the base class after the custom handling.
		super.onActivityResult(requestCode, resultCode, data);		
	}     
    

}
