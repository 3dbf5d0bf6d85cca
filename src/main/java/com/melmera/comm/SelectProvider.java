/*
 * Lets the user pick a supplier from the provider table in souz.db and sends the chosen row back
 * to the screen that started it. onCreate counts the rows, loads the first 20 into the providers
 * list and binds that list through exeProviderAdapter. The footer button then appends further
 * pages to the same list, and every edit of the search box runs searchProvider, which rebuilds the
 * filter, count, list and adapter. The fields tmplab, pagesize, whereSql and MaxDateNum hold the
 * paging state that all of these share. Tapping a row puts its fields into an Intent and finishes
 * with the result code read from the "Param" extra.
 */
package com.melmera.comm;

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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.ProviderAdapter;
import com.melmera.form.Providers;
import com.melmera.souz.ProviderAdd;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectProvider extends Activity implements OnScrollListener{
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private ProviderAdapter providerAdapter;
	private List<Providers> providers;
	private Button bt;
	private ProgressBar pg;
	/**
	 * Result code passed to setResult; onCreate replaces this default with the integer parsed from
	 * the "Param" extra.
	 */
	private int Param = 30;
	/**
	 * Row count for the current filter; onScroll compares it with the list's item count to decide
	 * when the footer can go.
	 */
	private int MaxDateNum;
	private View moreView;
	int pagesize=20;
	/**
	 * Row offset of the next page and the first LIMIT argument; it grows by pagesize on each load
	 * and goes back to 0 on each search.
	 */
	int tmplab=0;
	/**
	 * Either empty or a full WHERE clause from searchProvider, appended to both the page query and
	 * the count query.
	 */
	String whereSql="";
	private int lastVisibleIndex;
	private Handler handler;
	Button goback;
	Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_provider);
		
		Param = Integer.valueOf(getIntent().getStringExtra("Param"));//从调用页面获取进入状态
		
        listView = (ListView) findViewById(R.id.listView1);// 实例化ListView对象 
        
        MaxDateNum = getTotalCount("");
        
   		moreView = getLayoutInflater().inflate(R.layout.moredata,null);
   		bt = (Button) moreView.findViewById(R.id.bt_load);
   		pg = (ProgressBar) moreView.findViewById(R.id.pg);
        
        handler = new Handler();

        providers = new ArrayList<Providers>(); 
        // initProviderList appends into the providers field and returns that same list, so the
        // fresh ArrayList above is the one that gets filled.
        providers = initProviderList(whereSql);// 初始化供应商列表
        
        //为底部加载更多按钮添加事件
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);//为ListView添加滚动事件
        bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The next page is queried one second later on this Handler's thread, while the
				// progress bar stands in for the button.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//在这里查询下一页的数据
						tmplab = tmplab + pagesize;
						// The return value is not kept because rows are appended in place to the
						// providers list the adapter was built with, so notifying the adapter is
						// enough. With 20 rows per page, the first click sets the offset to 20 and
						// fetches rows 21–40.
						initProviderList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						providerAdapter.notifyDataSetChanged(); 
					}
				}, 1000);
			}
        });
        exeProviderAdapter(providers);
        
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		SelectProvider.this.finish();
        	}
        });
        
        newadd = (Button) findViewById(R.id.newadd);
        newadd.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		// Opens the add screen and closes this one without calling setResult, so no
        		// supplier is returned.
        		Intent it = new Intent();
				it.setClass(SelectProvider.this, ProviderAdd.class);
				SelectProvider.this.startActivity(it);
				SelectProvider.this.finish();
        	}
        });
        
        EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
        searchCondition.addTextChangedListener(new TextWatcher() {  
            
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {                  
            }                
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
              
            }                    
            @Override  
            public void afterTextChanged(Editable s) {
            	// Runs after every change, including clearing the box, so each keystroke reruns
            	// the count and first-page query.
            	searchProvider();
            }
        });
        
	}
	/** 设置列表适配器 */
	public void exeProviderAdapter(List<Providers> providers) {
		providerAdapter = new ProviderAdapter(SelectProvider.this, providers);
		providerAdapter.setmOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            //按钮的事件处理
	            switch(v.getId()) {
		            case R.id.provideritem:
		            	// The row index is read from the clicked view's tag and indexes providers,
		            	// which holds every page loaded so far.
		            	int position = (Integer) v.getTag();
		                //在这里通过position，可以获得用户点击的是哪一行  
		            	providers.get(position);
		                
		            	Intent data = new Intent();

		            	data.putExtra("PID", String.valueOf(providers.get(position).pid));
		            	data.putExtra("PName", String.valueOf(providers.get(position).pname));
		            	data.putExtra("PLinkman", String.valueOf(providers.get(position).plinkman));
		            	data.putExtra("Mobile", String.valueOf(providers.get(position).mobile));
		            	data.putExtra("DetailAddr", String.valueOf(providers.get(position).detailaddr));
		            	setResult(Param, data);
		            	SelectProvider.this.finish();//结束自身
		            	break;
		            default:
		            	break;
	            }
	         }
	     });
		listView.setAdapter(providerAdapter);
	}
	
	/** 供应商搜索 */
	public void searchProvider() {
		EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
		whereSql= "";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Single quotes are doubled so the text stays inside the SQL literal, and the percent
			// signs make it a substring match; for example, ab'c becomes like '%ab''c%'.
			whereSql= " where KeysContent like '%" + Condition.replace("'", "''") + "%' ";
		}
		this.tmplab = 0;
		this.MaxDateNum = this.getTotalCount(whereSql);
		this.providers = new ArrayList<Providers>(); 
	    this.providers = this.initProviderList(whereSql);// 初始化供应商列表
	    // onScroll may have removed the footer once the previous filter was fully loaded, so it is
	    // re-attached before the new adapter is set.
	    if (listView.getFooterViewsCount() == 0) {
	    	listView.addFooterView(moreView);
	    }
	    this.exeProviderAdapter(this.providers); 
	}
	
	/** 初始份列表数据函数 */
	public List initProviderList(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		
		// SQLite's LIMIT offset,count form: with tmplab 20 and pagesize 20 this reads rows 21–40
		// in descending pid order.
		String sql = "select * from provider "+whereSql+" order by pid desc limit " + this.tmplab + "," + this.pagesize + " ";
		
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					Providers cs = new Providers();							
					cs.setPid(c.getString(c.getColumnIndex("PID")));
					cs.setPname(c.getString(c.getColumnIndex("PName")));
					cs.setPlinkman(c.getString(c.getColumnIndex("PLinkman")));
					cs.setMobile(c.getString(c.getColumnIndex("Mobile")));
					cs.setDetailaddr(c.getString(c.getColumnIndex("DetailAddr")));
					
					providers.add(cs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any query or column error is printed and returns null instead of a list.
			return null;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return providers;
	}
	
	/** 获得总共条数 */
	public int getTotalCount(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		String sql = "select Count(*) as TC from provider "+whereSql+" ";
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				// COUNT(*) yields one row, and the loop keeps the last value read; tc stays 0 if
				// no row comes back.
				if(c.moveToFirst()){
					do {
						tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
					} while (c.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return tc;
	}

	/** 列表滚动 */ 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position of the last row on screen; for example, a first visible row of 15 with 6 rows
		// visible gives 20.
		this.lastVisibleIndex = firstVisibleItem+ visibleItemCount - 1;
		// 所有的条目已经和最大条数相等，则移除底部的View
		if (totalItemCount == this.MaxDateNum + 1) {
			// The removal is posted so that it runs after this scroll callback returns, rather
			// than changing the list from inside it.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
			return;
		}
	}

	/** 滑动状态改变 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& this.providerAdapter.getCount() == this.lastVisibleIndex + 1) {
		}
	}

}
