/*
 * Lists payable bills from the local SQLite table payable, twenty rows at a time, under a filter
 * held in whereSql: none, unclosed bills only, or a text search. Each filter change resets the
 * offset tmplab, recounts matching rows into MaxDateNum, and rebuilds both the list and a new
 * adapter. The footer button appends the next page to the same list. onScroll removes the footer
 * once every matching row is shown. Tapping a row opens PayableDetail with that row's BillNo, and
 * a header label shows how many bills are unclosed.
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

import com.melmera.adapter.PayableAdapter;
import com.melmera.form.PayableForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 所有应付账款列表*/
public class PayableList extends Activity implements OnScrollListener { 
	Button goback ;
	TextView waitclosequantity ;
	/**
	 * Directory of the app database; each query opens souz.db here and closes it before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	Button newadd;
	int pagesize = 20;
	private ListView listView;
	private List<PayableForm> payableform;
	private PayableAdapter payableAdapter;
	private View moreView; // 加载更多的底部视图
	private Button bt; // 手动获取更多数据
	private ProgressBar pg;
	private int lastVisibleIndex; // listView中最后一项索引
	private Handler handler;

	/**
	 * Row count for the current whereSql; onScroll compares it with the list size to decide when
	 * to drop the footer.
	 */
	private int MaxDateNum;// 最大数据量
	/**
	 * Row offset for the next LIMIT clause. It is 0 for the first page, grows by pagesize on each
	 * load-more, and goes back to 0 whenever the filter changes.
	 */
	int tmplab = 0; // 标记增量
	/**
	 * SQL fragment placed after the table name in both the page query and the count query, so it
	 * must be blank or start with a space.
	 */
	String whereSql=" ";
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payable_list);
		// Counted before the first page is loaded so that onScroll already has the total.
		MaxDateNum = getTotalCount(whereSql); // 加载最大量
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		payableform = new ArrayList<PayableForm>();
		// initPayableList also assigns listView, so this call must come before the footer and
		// scroll listener are set on it below. It appends to the list created above and returns
		// that same list.
		payableform=initPayableList(whereSql);
		listView.addFooterView(moreView);// 设置listView底部视图
		listView.setOnScrollListener(this);// 给listView设置滚动监听器
		bt.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The page is loaded on the main thread after a one-second delay, while the
				// progress bar stands in for the button.
				handler.postDelayed(new Runnable() { 

					@Override 
					public void run() {
						// 在已有的List往后追加一页数据
						tmplab +=pagesize;
						// With pagesize 20, the second tap runs LIMIT 40,20 and appends rows 41 to
						// 60 to payableform.
						initPayableList(whereSql); // 追加一页数据
						// 重置按钮﹑进度条
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						payableAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		exePayableAdapter(payableform);
		// The unclosed count is computed once, when the screen is created.
		getNoClosePayable();//获取未结清帐据
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayout waitclose = (LinearLayout) findViewById(R.id.waitclose);
		waitclose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Same reset as a search: set the filter, set the offset to 0, recount, and build
				// a fresh list and adapter.
				whereSql = " where IsClose=0 ";
				tmplab = 0;
				MaxDateNum=getTotalCount(whereSql);
				payableform = new ArrayList<PayableForm>();
				payableform=initPayableList(whereSql);
				exePayableAdapter(payableform);
			}
		});
		TextView payablelistall = (TextView)findViewById(R.id.payablelistall);
		payablelistall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				whereSql = " ";
				tmplab = 0;
				MaxDateNum=getTotalCount(whereSql);
				payableform = new ArrayList<PayableForm>();
				payableform=initPayableList(whereSql);
				exePayableAdapter(payableform);
			}
		});
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				searchPayable();
			}
		});
	}
	
	public void searchPayable(){
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		// The field whereSql is updated, so the load-more button pages with the search filter.
		whereSql="";
		String Condition=searchCondition.getText().toString();
		// An empty box clears the filter, so deleting the text shows all bills again. Joining
		// BillNo and ProviderName lets one LIKE pattern match either column: typing 12 finds bill
		// numbers or provider names that contain 12.
		if(!Condition.equals("")){
			// 转义单引号，避免拼接SQL被注入
			whereSql=" where BillNo||ProviderName like '%"+Condition.replace("'", "''")+"%' ";
		}
		tmplab = 0;
		MaxDateNum=getTotalCount(whereSql);
		payableform = new ArrayList<PayableForm>();
		payableform=initPayableList(whereSql);
		exePayableAdapter(payableform);
	}
	
	public void exePayableAdapter(List<PayableForm> payableform){
		// A new adapter is built at creation and on every filter change; the click listener below
		// reads the list passed in here.
		payableAdapter = new PayableAdapter(PayableList.this,payableform);
		payableAdapter.setmOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.piitem:
					//在这里写了按钮的响应事件
					int position = (Integer)v.getTag();
					PayableForm payablevalue = payableform.get(position);
					Intent it=new Intent();
					it.setClass( PayableList.this,PayableDetail.class);
					final Bundle b=new Bundle();
					b.putString("BillNo", String.valueOf((payableform.get(position)).billno));
					it.putExtras(b);
					startActivity(it);
					break;
				default:
					break;
				}
			}
		});
		
		// onScroll removes the footer after the last page. A new filter may have more rows, so the
		// footer is put back here before the adapter is set.
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		listView.setAdapter(payableAdapter);	
	}
	
	/** 分页，将每次加载的数据插入到List集合中 */
	public List initPayableList(String whereSql) {
		// listView is looked up on every call, and onCreate relies on this for its first
		// assignment.
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// SQLite LIMIT offset,count: with tmplab 20 and pagesize 20 this reads rows 21 to 40,
		// highest BillNo first.
		String sql = "select * from payable "+whereSql+" order by BillNo desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try{
			c=db.rawQuery(sql, null);
			if(c!=null){
				while(c.moveToNext()){
					PayableForm cs = new PayableForm();
					cs.setBillno(c.getString(c.getColumnIndex("BillNo")));
					cs.setPname(c.getString(c.getColumnIndex("ProviderName")));
					cs.setPayablesum(c.getString(c.getColumnIndex("PayableSum")));
					cs.setPaymentmodename(c.getString(c.getColumnIndex("PaymentModeName")));
					cs.setAlreadysum(c.getString(c.getColumnIndex("AlreadySum")));
					cs.setIsclose(c.getString(c.getColumnIndex("IsClose")));
					cs.setIsclosename(c.getString(c.getColumnIndex("IsCloseName")));
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
					// Rows go into the field list rather than a local one; this is how load-more
					// grows the data on screen.
					payableform.add(cs);
				}
			}
			return payableform;
		}catch(Exception e){
			e.printStackTrace();
			// On any exception, rows already added stay in the field list and null is returned.
			return null;
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**获取数据总数*/
	public int getTotalCount(String conditionSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Uses the same filter fragment as the page query, so the total matches what paging can
		// reach.
		String sql = "select Count(*) as TC from payable "+conditionSql;
		Cursor c=null;
		int tc=0;
		try{
			c=db.rawQuery(sql, null);
			if(c!=null && c.moveToFirst()){
				do{
					// The count query yields a single row; on any exception the method returns 0.
					tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
				}while(c.moveToNext());
			}
			return tc;
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	
	/**获取未结清账款数*/
	public void getNoClosePayable(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// Counted without the current filter.
		String sql = "select count(*) as NoClose from payable where IsClose=0 ";
		Cursor c=null;
		try{
			c=db.rawQuery(sql, null);
			if(c.moveToFirst()){
				do{
					String count = c.getString(c.getColumnIndex("NoClose"));
					waitclosequantity = (TextView)findViewById(R.id.waitclosequantity);
					if(!count.equals("0")){
						waitclosequantity.setText("("+count+")");					
					}else{
						waitclosequantity.setText("(0)");
						// A colour int of 0 is fully transparent, so a zero count is not visible.
						waitclosequantity.setTextColor(0);
					}
				}while(c.moveToNext());
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(c!=null){
				c.close();
			}
			if(db!=null){
				db.close();
			}
		}
	}
	@Override 
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem  + visibleItemCount - 1;
		// The +1 is the footer row. With 45 matching bills, pages of 20, 20 and 5 give 45 items
		// plus the footer, 46, and the footer is removed. The removal is posted so that it runs
		// after this scroll callback returns.
		if(totalItemCount == MaxDateNum + 1){
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}

	@Override 
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			int itemsLastIndex = payableAdapter.getCount() - 1; // 数据集最后一项的索引
		}
	}
}
