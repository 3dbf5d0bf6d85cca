/*
 * Shows receivables from the local SQLite table receivable in a paged ListView, twenty rows a
 * page, newest bill number first. The filter text in whereSql is shared by the count query, the
 * page query and the load-more button. Switching to "unsettled", "all" or a typed search resets
 * the page offset tmplab, recounts MaxDateNum, rebuilds the row list and binds a fresh adapter.
 * The footer button appends the next page to the same list after a one-second delay, and the
 * scroll callback drops the footer once every counted row is listed. Tapping a row opens its
 * detail screen by bill number.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmera.adapter.ReceivableAdapter;
import com.melmera.form.ReceivableForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

/**应收款列表*/
public class ReceivableList extends Activity implements OnScrollListener{	
	private ListView listView;
	private List<ReceivableForm> receivableform;
	private ReceivableAdapter receivableAdapter;
	Button goback;
	String dir = "/data/data/com.melmera.souz/databases";	
	/**
	 * Rows fetched per query, and also the step added to tmplab by each load-more.
	 */
	int pagesize=20;
	/**
	 * Row offset of the next page to read; reset to 0 whenever the filter changes.
	 */
	int tmplab=0;	
	private int lastVisibleIndex;
	/**
	 * Row count for the current filter, compared with the list size in onScroll to decide when to
	 * drop the footer.
	 */
	private int MaxDateNum;
	private View moreView;//加载更多页面	
	private Handler handler;//滑动事件	
	private Button bt;
	private ProgressBar pg;
	/**
	 * SQL fragment appended after the table name in both the count and page queries; " " means no
	 * filter.
	 */
	String whereSql=" ";//查询条件
	TextView waitclosequantity;//待结清数量
	Button newadd;
    @Override  
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable_list);
        // Counted before the first page so onScroll can compare against it from the start.
        MaxDateNum = getTotalCount(whereSql);
    	//***** 加载显示更多数据	
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button)moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar)moreView.findViewById(R.id.pg);
		handler = new Handler();//使用Handler来推迟运行
        //*****        
        
        receivableform=new ArrayList<ReceivableForm>();
		// initReceivableList appends to the field list and also looks up listView, so it must run
		// before the footer is added on the next line.
		receivableform=initReceivableList(whereSql);//加载数据
		// The footer is added before the adapter is set; exeReceivableAdapter checks the footer
		// count, so it is not added twice.
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);//注册滑动监听事件
		bt.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				//显示进度条，隐藏按钮
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				//延迟1秒执行，加载下一页数据并添加到集合中，然后通知数据适配器改变
				handler.postDelayed(new Runnable(){
					@Override
					public void run()
					{							
					 	// Advances the offset one page; e.g. from 20 to 40, the next query reads
					 	// rows 41 to 60.
					 	tmplab=tmplab+pagesize;
						// The result isn't needed here: rows are appended to the same list object
						// the current adapter holds, so notifyDataSetChanged shows them.
						initReceivableList(whereSql);//继续加载数据						
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						receivableAdapter.notifyDataSetChanged();							
					}
				}, 1000);						
			}		
		});				
		
		exeReceivableAdapter(receivableform);//绑定到数据适配器
		getNoCloseReceivable();//待结清数量
		
        //****************返回****************//		
        goback = (Button) findViewById(R.id.goback);		
		goback.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				finish();
  			}		
		});
	    //****************模块操作开始****************//		
        LinearLayout waitclose = (LinearLayout) findViewById(R.id.waitclose);		
        waitclose.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				// Unsettled receivables only; load-more keeps this filter because it reads the
				// field.
				whereSql=" where IsClose=0 ";
				tmplab=0;
				MaxDateNum = getTotalCount(whereSql);
				// A new list must be in the field before initReceivableList runs, because that
				// method appends to the field rather than to a list it creates.
				receivableform=new ArrayList<ReceivableForm>();
				receivableform=initReceivableList(whereSql);
				exeReceivableAdapter(receivableform);//绑定到数据适配器
  			}		
		});
        TextView receivablelistall = (TextView) findViewById(R.id.receivablelistall);		
        receivablelistall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {			
				whereSql=" ";
			    tmplab=0;
				MaxDateNum = getTotalCount(whereSql);
				receivableform=new ArrayList<ReceivableForm>();
				receivableform=initReceivableList(whereSql);
				exeReceivableAdapter(receivableform);//绑定到数据适配器
  			}		
		});
		
		//**************** 搜索 ****************//
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){    
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s){    				
				// Each edit reruns the search and restarts paging from the first page.
				searchReceivable();
            }
        });
		
    }     
  //***** 搜索操作*****//
	@SuppressWarnings("unused")
	public void searchReceivable(){
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		// Assigns the field, so load-more keeps using the search condition.
		whereSql = "";
		String Condition = searchCondition.getText().toString();
		if(!(Condition.equals(""))){
			//转义单引号，避免破坏SQL语句
			whereSql = " where BillNo||CName like '%"+ Condition.replace("'", "''") +"%' ";
		}
		tmplab=0;
		MaxDateNum = getTotalCount(whereSql);
		receivableform=new ArrayList<ReceivableForm>();
		receivableform=initReceivableList(whereSql);
		exeReceivableAdapter(receivableform);//绑定到数据适配器
		
	}
	
	
	
    //**  查询数据，绑定数据适配器  *****//
	public void exeReceivableAdapter(final List<ReceivableForm> receivableform){		
		// A new adapter is built on each call, so a filter change replaces the rows. The click
		// listener reads the list passed in, which is the same list that later pages are appended
		// to.
		this.receivableAdapter = new ReceivableAdapter(this,receivableform);
		receivableAdapter.setmOnClickListener(new OnClickListener() {  	
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.piitem:
					// The clicked item view carries its row position as its tag; the bill number
					// at that position is passed to the detail screen.
					int position = (Integer)v.getTag();
					ReceivableForm receivableforms = receivableform.get(position);	
				    Intent it=new Intent();
				    it.setClass(ReceivableList.this, ReceivableDetail.class);
				    Bundle b = new Bundle();
                    b.putString("BillNo",  String.valueOf(receivableform.get(position).billno));
					it.putExtras(b);
					startActivity(it);				
					break;
				default:
					break;
				}												
			}				
	  	});
		// onScroll removes the footer once all rows are loaded; re-adding it here gives a new
		// filter its load-more button back.
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		listView.setAdapter(receivableAdapter);//为ListView绑定适配器			
	}	
	//**  加载应收款数据  *****//
	public List initReceivableList(String whereSql){
		// listView is first assigned here, not in onCreate, so every path calls this method before
		// using listView.
		listView=(ListView)findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// SQLite reads "limit offset,count": with tmplab 40 and pagesize 20 this returns rows 41
		// to 60 of the filtered set, ordered by BillNo descending.
		String sql="select * from receivable "+whereSql+" order by BillNo desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;		
		try {
			c = db.rawQuery(sql, null);
			if (c != null) { 
	    	   while (c.moveToNext()) {
	    		   ReceivableForm cs = new ReceivableForm();
	    		   cs.setBillno(c.getString(c.getColumnIndex("BillNo")));
	    		   cs.setCname(c.getString(c.getColumnIndex("CName")));
	    		   cs.setReceivablesum(c.getString(c.getColumnIndex("ReceivableSum")));
	    		   cs.setPaymentmodename(c.getString(c.getColumnIndex("PaymentModeName")));
	    		   cs.setAlreadysum(c.getString(c.getColumnIndex("AlreadySum")));	
	    		   cs.setIsclose(c.getString(c.getColumnIndex("IsClose")));	
	    		   cs.setIsclosename(c.getString(c.getColumnIndex("IsCloseName")));	
	    		   cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
		    	   receivableform.add(cs);	
	    	   } 
			}
	       // Returns the field list after appending; on an exception the method falls through to
	       // return null.
	       return receivableform;
		}catch (Exception e) { 
	      e.printStackTrace();
		}finally {
	       if(c != null){
	    	   c.close(); 
	       }
	       if(db != null){
	          db.close();
	       } 
		}
		return null; 
    }
    //***** 获取数据总数的方法，需要的时候，调用即可；
	public int getTotalCount(String conditionSql){ 
	   int tc=0; 
	   SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);	   
	   // Uses the same filter text as the page query, so MaxDateNum matches what paging can reach.
	   String sql="select Count(*) as TC from receivable "+conditionSql;
	   Cursor c = null;
	   try { 
    	   c = db.rawQuery(sql, null);  
           if (c != null && c.moveToFirst()) {
        	   do{
        		   // The count comes back as one row, read as a string and parsed to an int; any
        		   // failure makes the method return 0.
        		   tc=Integer.valueOf(c.getString(c.getColumnIndex("TC")));
        	   }while (c.moveToNext()); 
    	   } 
		}catch (Exception e) {
		   e.printStackTrace();
		   return 0;
		} finally {
	       if(c != null){
	    	   c.close(); 
	       }
	       if(db != null){
	          db.close();
	       } 
		}		
	    return tc; 
    } 
	//***** 待结清数量；
	public void getNoCloseReceivable(){ 
		   SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);	   
		   // Counts unsettled rows regardless of the current filter; this is called only from
		   // onCreate, so filter changes do not refresh the badge.
		   String sql="select count(*) as NoClose from receivable where IsClose=0 ";
		   Cursor c = null; 
		   try { 
	    	   c = db.rawQuery(sql, null);  
	           if (c.moveToFirst()) {
	        	   do{
	        		  String count=c.getString(c.getColumnIndex("NoClose"));
		     	      waitclosequantity = (TextView)findViewById(R.id.waitclosequantity);
	        		  if(!(count.equals("0"))){
		        		 waitclosequantity.setText("("+count+")");
	        		  }else{
		        		 waitclosequantity.setText("(0)");
		        		 // A zero count keeps the "(0)" text but makes it transparent, so the
		        		 // badge holds its space without showing.
		        		 waitclosequantity.setTextColor(android.graphics.Color.TRANSPARENT);
	        		  }
	        	   }while (c.moveToNext()); 
	    	   } 
			}catch (Exception e) {
			   e.printStackTrace(); 
			} finally {
		       if(c != null){
		    	   c.close(); 
		       }
		       if(db != null){
		          db.close();
		       } 
			}		   
		    	 
	    } 
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last item on screen, e.g. first item 5 with 8 visible gives 12; the footer
		// counts as an item.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		//这个方法在滚动前调用一次，一调用后很快又终止，传入的参数，firstVisibleItem：当前屏幕显示的最顶部的item的position
		//visibleItemCount：当前能够看见的item总数（结果有1的误差）  ,totalItemCount：数据集总的数量
		if(totalItemCount==MaxDateNum+1){//限制ListView滑动刷新(加载数据总数达到最大值)
			// The removal is posted to run after the current scroll callback returns.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);//移除页脚
				}
			});
		}		
	}
  
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		//状态改变时触发,该方法在滚动状态发生改变时被调用，传入的参数中的scrollState为当前滚动条的状态，共有三种，
        //1：（SCROLL_STATE_TOUCH_SCROLL）正在滚动时回调；  //0：（SCROLL_STATE_IDLE）停止滚动时回调
        //2：（SCROLL_STATE_FLING）用户手指离开时但ListView还在继续滚动时的回调
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& lastVisibleIndex == receivableAdapter.getCount()){
		}
	 }    
	
}
