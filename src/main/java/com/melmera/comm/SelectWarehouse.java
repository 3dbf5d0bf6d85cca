/*
 * Lets the user select a warehouse from the warehouse table in souz.db and returns its ID, name
 * and address to the screen that started it. State shared across methods drives paging: tmplab is
 * the offset, pagesize is the page size, whereSql is the filter and MaxDateNum is the filtered
 * total. onCreate loads the first 20 rows and binds them. The footer button appends later pages to
 * the warehouses list the adapter holds, and each search-box edit runs searchWarehouse, which
 * starts over with a new filter, count, list and adapter. onScroll removes the footer when
 * everything matching is loaded.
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

import com.melmera.adapter.WarehouseAdapter;
import com.melmera.form.Warehouses;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectWarehouse extends Activity implements OnScrollListener{
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private WarehouseAdapter warehouseAdapter;
	private List<Warehouses> warehouses;
	private Button bt;
	private ProgressBar pg;
	/**
	 * Result code for setResult; onCreate overwrites this default with the integer parsed from the
	 * "Param" extra.
	 */
	private int Param = 90;
	/**
	 * Total rows matching whereSql; it is used only in onScroll to tell when every row is loaded.
	 */
	private int MaxDateNum;
	private View moreView;
	int pagesize=20;
	/**
	 * Current page offset; load-more adds pagesize to it, and searchWarehouse resets it to 0.
	 */
	int tmplab=0;
	String whereSql="";
	private int lastVisibleIndex;
	private Handler handler;
	Button goback;
	Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_warehouse);
		
		Param = Integer.valueOf(getIntent().getStringExtra("Param"));//从调用页面获取进入状态
		
        listView = (ListView) findViewById(R.id.listView1);// 实例化ListView对象  
        
        // The unfiltered count is taken first, so MaxDateNum is set before any scroll event
        // arrives.
        MaxDateNum = getTotalCount("");
        moreView = getLayoutInflater().inflate(R.layout.moredata,null);
   		bt = (Button) moreView.findViewById(R.id.bt_load);
   		pg = (ProgressBar) moreView.findViewById(R.id.pg);
        handler = new Handler();
       
        warehouses = new ArrayList<Warehouses>(); 
        // The method appends into the warehouses field and returns it, so this line keeps the same
        // list object.
        warehouses = initWarehouseList(whereSql);// 初始化仓库列表
        
        
        //为底部加载更多按钮添加事件
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);//为ListView添加滚动事件
        bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// After a one-second delay the next page is queried on the Handler's thread, with
				// the progress bar shown in place of the button.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//在这里查询下一页的数据
						tmplab = tmplab + pagesize;
						// The returned list is the same warehouses field, already extended in
						// place, so notifying the adapter shows the new rows. The first click sets
						// tmplab to 20 and loads rows 21–40.
						initWarehouseList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						warehouseAdapter.notifyDataSetChanged(); 
					}
				}, 1000);
			}
        });
        
        exeWarehouseAdapter(warehouses);
        
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		SelectWarehouse.this.finish();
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
            	// Runs on every edit, so typing or deleting a character refreshes the count and
            	// the first page under the new filter.
            	searchWarehouse();
            }
        });
        
	}
	/** 设置列表适配器 */
	public void exeWarehouseAdapter(List<Warehouses> warehouses) {
		warehouseAdapter = new WarehouseAdapter(SelectWarehouse.this, warehouses);
		warehouseAdapter.setmOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            //按钮的事件处理
	            switch(v.getId()) {
		            case R.id.warehouseitem:
		            	// Row index from the clicked view's tag, used to read from warehouses,
		            	// which includes all pages loaded so far.
		            	int position = (Integer) v.getTag();
		                //在这里通过position，可以获得用户点击的是哪一行  
		                warehouses.get(position);
		                
		                Intent data = new Intent();

		            	data.putExtra("WarehouseID", String.valueOf(warehouses.get(position).warehouseid));
		            	data.putExtra("WarehouseName", String.valueOf(warehouses.get(position).warehousename));
		            	data.putExtra("WarehouseAddr", String.valueOf(warehouses.get(position).warehouseaddr));
		            	// Returns WarehouseID, WarehouseName and WarehouseAddr as string extras
		            	// under the Param result code, then closes.
		            	setResult(Param, data);
		            	SelectWarehouse.this.finish();//结束自身
		            	break;
		            default:
		            	break;
	            }
	         }
	     });
		listView.setAdapter(warehouseAdapter);
	}
	
	/** 仓库搜索 */
	public void searchWarehouse() {
		EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
		whereSql= "";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Quotes are doubled so the input cannot end the SQL literal early; for example, an
			// input of x'y yields like '%x''y%', a substring match on WarehouseName.
			whereSql= " where WarehouseName like '%" + Condition.replace("'", "''") + "%' ";
		}
		this.tmplab = 0;
		this.MaxDateNum = this.getTotalCount(whereSql);
		this.warehouses = new ArrayList<Warehouses>(); 
		this.warehouses = this.initWarehouseList(whereSql);// 初始化仓库列表
		// The footer is re-attached if onScroll removed it under the previous filter, and this
		// happens before the new adapter is set.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		this.exeWarehouseAdapter(this.warehouses); 
	}
	
	/** 初始份列表数据函数 */
	public List initWarehouseList(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		// Pages go in ascending WarehouseID order; LIMIT 0,20 gives the first twenty rows and
		// LIMIT 20,20 the next twenty.
		String sql = "select * from warehouse "+whereSql+" order by WarehouseID limit " + this.tmplab + "," + this.pagesize + " ";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					Warehouses cs = new Warehouses();							
					cs.setWarehouseid(c.getString(c.getColumnIndex("WarehouseID")));
					cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));
					cs.setWarehouseaddr(c.getString(c.getColumnIndex("WarehouseAddr")));
					
					warehouses.add(cs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On any exception the trace is printed and the method returns null.
			return null;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return warehouses;
	}
	
	/** 获得总共条数 */
	public int getTotalCount(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		String sql = "select Count(*) as TC from warehouse "+whereSql+" ";
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				if(c.moveToFirst()){
					do {
						// COUNT(*) returns a single row whose TC text is parsed to an int, and 0
						// is the result if nothing is read or the query fails.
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
		// Last visible row position; the first visible row at 3 with 8 rows showing gives 10.
		this.lastVisibleIndex = firstVisibleItem+ visibleItemCount - 1;
		// 所有的条目已经和最大条数相等，则移除底部的View
		if (totalItemCount == this.MaxDateNum + 1) {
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
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& this.warehouseAdapter.getCount() == this.lastVisibleIndex + 1) {
		}
	}

}
