/*
 * Shows the customer table from the local SQLite file souz.db as a paged list, with a footer
 * button that loads twenty more rows per tap, filtered live by the search box. whereSql, tmplab
 * and customers are shared state. getTotalCount and initListCustomer both read whereSql, and each
 * page query uses tmplab as its offset. Every page is appended to the same customers list the
 * adapter was built on. onScroll drops the footer once every matching row is in the list, and
 * tapping a row opens a popup to dial, text or edit that customer.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.melmera.adapter.CustomerAdapter;
import com.melmera.form.Customers;

import java.util.ArrayList;
import java.util.List;

public class CustomerList extends Activity implements OnScrollListener{
    private PopupWindow popupWindow;
    private CustomerAdapter customerAdapter;
    private List<Customers> customers;
    /**
     * Directory holding souz.db; every query opens the file from here and closes it again when
     * done.
     */
    String dir="/data/data/com.melmera.souz/databases";
    Button goback;
    Button newadd;
    private ListView listView;
    private View moreView;//视图
    private Button bt;
    /**
     * Rows per page; together with tmplab it forms the "limit offset,count" of each page query.
     */
    int pagesize=20;
    /**
     * Offset of the next page; it grows by pagesize on each footer tap and goes back to 0 on a new
     * search.
     */
    int tmplab=0;
    private int MaxDateNum;//查询数据库中总的数据条数
    /**
     * Filter shared by the count query and the page queries, so both see the same rows;
     * searchCustomer rebuilds it.
     */
    String whereSql=" where IsDel=0 ";
    private Handler handler;//创建handler对象，为了使用它里面的postDelayed();
    private int lastVisibleIndex;//表示的当前页的最后一个索引
    private ProgressBar pg;//进度条
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_list);
        //得到该数据库的总记录数
        MaxDateNum=getTotalCount(whereSql);
        moreView = getLayoutInflater().inflate(R.layout.moredata,null);
        bt=(Button) moreView.findViewById(R.id.bt_load);
        pg=(ProgressBar) moreView.findViewById(R.id.pg);
        handler=new Handler();
        // A fresh list is needed first because initListCustomer appends to this field instead of
        // building its own list.
        customers = new ArrayList<Customers>();
        // Besides loading the first page, this call assigns listView, so it must come before the
        // footer and scroll listener are attached below.
        customers=initListCustomer(whereSql);
        //将加载进来的视图添加到下面
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);//注册AbsListView.OnScrollListener接口
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);//进度条可见
                bt.setVisibility(View.GONE);//按钮不可见
                /* 设置数据加载时间 */
                handler.postDelayed(new Runnable() { 
                    public void run() {
                        // The offset moves before the query runs: the first page used 0 (rows
                        // 1–20), the first tap gives 20 (rows 21–40) and the second gives 40 (rows
                        // 41–60).
                        tmplab=tmplab+pagesize;
                        // The return value isn't needed, because the new rows are appended to the
                        // list the adapter already holds and notifying it below is enough.
                        initListCustomer(whereSql);
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                        customerAdapter.notifyDataSetChanged();
                    }
                }, 1000);
           }});
        
         // Binds the adapter to the list the first page filled; later pages grow this same list.
         this.exeCustomerAdapter(customers);

        goback=(Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener(){
         	public void onClick(View v) {
         	finish();
         	}
        });
        newadd=(Button) findViewById(R.id.newadd);
        newadd.setOnClickListener(new View.OnClickListener(){
         	public void onClick(View v) {
         	Intent it = new Intent();
         	it.setClass(CustomerList.this, CustomerAdd.class);
         	startActivity(it);
         	// The list is finished, so it is not left behind the add screen.
         	finish();
         	}
        });
        EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
        // Every edit reruns the search, so the list follows the box keystroke by keystroke.
        searchCondition.addTextChangedListener(new TextWatcher(){  
                @Override  
                public void onTextChanged(CharSequence s, int start, int before,int count) {}  
                @Override  
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {}  
                @Override  
                public void afterTextChanged(Editable s) {  
                	searchCustomer();
                	}  
          });
               
    };
    public void searchCustomer(){
        EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
        // Starts from the unfiltered clause, so clearing the box shows all rows with IsDel=0
        // again.
        whereSql=" where IsDel=0 ";
        String Condition=searchCondition.getText().toString();
        if(!Condition.equals("")){
        	// Doubling single quotes keeps the typed text inside the SQL string literal; e.g. a'b
        	// becomes like '%a''b%'.
        	whereSql=" where KeysContent like '%"+Condition.replace("'", "''")+"%' and IsDel=0 ";
            
        }else{
        }
        // Paging restarts at the first row, and the total is recounted so that onScroll compares
        // against the filtered count.
        tmplab=0;
        MaxDateNum=getTotalCount(whereSql);
        
        // Replacing the list, rather than appending to it, drops the previous results before the
        // first filtered page loads.
        customers = new ArrayList<Customers>();
        customers=initListCustomer(whereSql);
        // onScroll may have removed the footer once the earlier result was fully loaded; it is
        // restored so the new result can page.
        if(listView.getFooterViewsCount()==0){
            listView.addFooterView(moreView);
        }
         this.exeCustomerAdapter(customers);
        	
    }
    
    /**
     * Builds a new adapter over the given list and installs it. The row click listener indexes
     * into that same list, so rows appended later by paging stay reachable by position.
     */
    public void exeCustomerAdapter(List<Customers> customers){
    	customerAdapter = new CustomerAdapter(this,customers);
        customerAdapter.setmOnClickListener(new OnClickListener(){
        	
            public void onClick(View v) {
            switch(v.getId()){
			     case R.id.customeritem:
			    	// The row view's tag is read as its index into customers.
			    	int position=(Integer)v.getTag();
			    	Customers curcustomers=customers.get(position);
			    	
			    	//获取屏幕的宽和高，用于调整弹出框的显示  
			    	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();  
			    	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();  
			    	// Any popup still open is dismissed, and a new one is built for this
			    	// customer's cid and mobile.
			    	getPopupWindow(customers.get(position).cid,customers.get(position).mobile);
			    	// The popup is as wide as the screen, so the x offset works out to 0, e.g.
			    	// (1080-1080)/2.
			    	popupWindow.showAsDropDown(v,(screenWidth-popupWindow.getWidth())/2,0);   
			    break;  
			    
			} 
            }  
            });
        listView.setAdapter(customerAdapter);
    }
    
    
    
    
    
    /**
     * Appends one page of matching customers, newest cid first, to the customers field and returns
     * that same list. For example, tmplab 40 with pagesize 20 gives limit 40,20, i.e. rows 41–60.
     * It returns null if the query throws; the cursor and database are closed either way.
     */
    public List initListCustomer(String whereSql){
    	// listView is first assigned here, so this method has to run before anything else uses
    	// listView.
    	listView=(ListView)findViewById(R.id.listView1);
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	String sql="select * from customer " +whereSql +" order by cid desc limit "+tmplab+","+pagesize+" ";
    	Cursor  c=null;
    	try{
    	  c=db.rawQuery(sql,null);
    	  if(c!=null){	  
    	    while(c.moveToNext()){
    	      Customers cs=new Customers();
    	      cs.setCid(c.getString(c.getColumnIndex("CID")));
    	      cs.setCname(c.getString(c.getColumnIndex("CName")));
    	      cs.setLinkman(c.getString(c.getColumnIndex("Linkman")));
    	      cs.setMobile(c.getString(c.getColumnIndex("Mobile")));
    	      cs.setDetailaddr(c.getString(c.getColumnIndex("DetailAddr")));
    	      customers.add(cs);
    	    }
	  }
         return customers;
    	 }catch(Exception e){
    		 e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if (db!=null){
					db.close();
				}
			}
    	return null;
    }
   
    /**
     * Builds a focusable popup over customer_pop that is as wide as the screen and 115 pixels
     * tall. Its three buttons dial, text or edit the given customer, and each one dismisses the
     * popup after acting.
     */
    protected void initPopuptWindow(final String cid,final String mobile) {  
        /** 
         * 参数：弹出窗视图、宽度、高度、是否可获得焦点
         */  
        View popupWindow_view = getLayoutInflater().inflate(R.layout.customer_pop, null, false);  
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();     
        popupWindow = new PopupWindow(popupWindow_view,  
                screenWidth, 115, true);  
       
        //触摸弹出窗时关闭弹出窗
        popupWindow_view.setOnTouchListener(new OnTouchListener() {        
            public boolean onTouch(View v, MotionEvent event) {  
                // Any touch on the popup's view closes it and clears the field, so getPopupWindow
                // won't dismiss it again; returning false leaves the event unconsumed.
                if(popupWindow!=null && popupWindow.isShowing()){  
                    popupWindow.dismiss();  //隐藏弹出窗  
                    popupWindow=null;  
                }  
                return false;          
            }  
        });  
       
        //弹出窗按钮
        Button tel = (Button) popupWindow_view.findViewById(R.id.tel);  
        Button msg = (Button) popupWindow_view.findViewById(R.id.msg);  
        Button edit = (Button) popupWindow_view.findViewById(R.id.edit);  
        //针对弹起的窗口内容进行事件绑定
        tel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		 String phone_number = mobile;
                 if (null != phone_number) {
                     phone_number = phone_number.trim();// 去掉空格
                 }
                 // Because the number was trimmed first, a mobile of only spaces counts as empty
                 // and no dial screen opens; the popup is dismissed either way.
                 if (null != phone_number && !phone_number.equals("")) {
                     // 用intent启动拨打电话
                     Intent intent = new Intent(Intent.ACTION_DIAL,
                                     Uri.parse("tel:" + phone_number));
                     startActivity(intent);
                 }
                 popupWindow.dismiss();
        	}
        });
        msg.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		 String phone_number = mobile;
                 // Opens a message composer addressed to mobile as stored, without trimming.
                 Intent intent = new Intent(Intent.ACTION_SENDTO,
                                 Uri.parse("smsto:" + phone_number));
                 startActivity(intent);
                 popupWindow.dismiss();
        	}
        });
        edit.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        		 Intent intent = new Intent();  
				 // CID tells the edit screen which customer to load; this list activity finishes
				 // before leaving.
				 intent.putExtra("CID",cid);  
				 intent.setClass(CustomerList.this,  
				 CustomerEdit.class);  
				 CustomerList.this.startActivity(intent);
				 finish();
				 popupWindow.dismiss();
        	}
        });
    }  
   
    /**
     * 获得PopupWindow 
     */
    private void getPopupWindow(String cid,String mobile) {  
        // Only one popup is kept: the old one is dismissed before the field is overwritten.
        if(null != popupWindow){   
            popupWindow.dismiss();   
        }
        initPopuptWindow(cid,mobile);   
    } 
    
    
    /**
     * Returns the number of customer rows matching conditionSql, read from the TC alias of a
     * Count(*) query. It gives 0 when the query yields no row or throws.
     */
    public int getTotalCount(String conditionSql){
    	SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	String sql="select Count(*) as TC from customer "+ conditionSql;
    	Cursor  c=null;
    	int tc=0;
    	try{
    		c=db.rawQuery(sql,null);
        	if(c!=null&&c.moveToFirst()){
            do{
            tc=Integer.valueOf(c.getString(c.getColumnIndex("TC")));
            //----------------一条一条读取查询到的信息
             }while(c.moveToNext());
             return tc;
            }
    	    
    	 }catch(Exception e){
    		 e.printStackTrace();
    		 return 0;
			}finally{
				if(c!=null){
					c.close();
				}
				if (db!=null){
					db.close();
				}
			}
			return tc;
    }
    

 
    
   
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	lastVisibleIndex = firstVisibleItem + visibleItemCount- 1;//减1是因为上面加了个addFooterView(moreView)
    	// The footer counts as an item, so all rows are loaded when totalItemCount is one more
    	// than MaxDateNum. For example, 45 matches paged in as 20, 40 and then 45 give 46 here.
    	if(totalItemCount == MaxDateNum+1){//数据全部加载完，隐藏‘点击加载’Button按钮
    		// Removal is posted so it runs after this scroll callback returns, instead of changing
    		// the list's footers from inside it.
    		listView.post(new Runnable() {
    			public void run() {
    				listView.removeFooterView(moreView);//移除
    			}
    		});
           }
    }
 
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            customerAdapter.getCount();
        }
    }
}
