/*
 * Lists rows of the warehouse table from the local SQLite file souz.db in a ListView, one page of
 * 20 rows at a time, with a footer button that loads the next page after a one second delay.
 * Typing in the search box builds a LIKE filter on WarehouseName, recounts the matching rows and
 * starts again from the first page. The fields whereSql, tmplab and MaxDateNum hold the current
 * filter, offset and total. initListWarehouse appends each page to the shared warehouses list, and
 * onScroll removes the footer once every matching row is on screen. Tapping a row opens
 * WarehouseEdit with that row's ID.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.WarehouseAdapter;
import com.melmera.form.Warehouses;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class WarehouseList extends Activity implements AbsListView.OnScrollListener{

	/**
	 * The list the adapter is built on; initListWarehouse adds each new page to this same object,
	 * so it must be replaced before a fresh first load.
	 */
	private List <Warehouses> warehouses;
	private WarehouseAdapter warehouseAdapter;
	private Handler handler;
	private View moreView;
	private ListView listView;
	private Button bt;
	private ProgressBar pg;
	private int lastVisibleIndex;
	Button goback,newadd;
	/**
	 * Number of rows that match whereSql, from getTotalCount; onScroll compares it with the list
	 * size to know when to drop the footer.
	 */
	private int MaxDateNum;
	String dir = "/data/data/com.melmera.souz/databases";
	int pagesize = 20;
	/**
	 * Row offset of the next page; it grows by pagesize on each footer click and goes back to 0 on
	 * a new search.
	 */
	int tmplab = 0;
	/**
	 * Text put after the table name in both queries: a single space when there is no filter,
	 * otherwise a where clause built by searchWarehouse.
	 */
	String whereSql = " ";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warehouse_list);
		MaxDateNum=getTotalCount(whereSql);
		moreView =getLayoutInflater().inflate(R.layout.moredata, null);
		bt= (Button) moreView.findViewById(R.id.bt_load);
		pg= (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		// The fresh list has to be in the field before initListWarehouse runs, because that method
		// adds rows to the field, not to a local list.
		warehouses = new ArrayList<Warehouses>();
		warehouses = this.initListWarehouse(whereSql);
		// listView is only set inside initListWarehouse, so these calls depend on that load having
		// run first.
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The next page loads one second after the click, on the UI thread, while the
				// progress bar is shown in place of the button.
				handler.postDelayed(new Runnable() {
					public void run() {
						// With pagesize 20, the offsets go 0, 20, 40, so the third click asks for
						// rows 61 to 80.
						tmplab=tmplab+pagesize;
						initListWarehouse(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						warehouseAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		exeWarehouseAdapter(warehouses);
		goback =  (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
//****************返回上个页面******************
				finish();
			}
		});
		newadd =  (Button) findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
//****************进入新增页面******************
				Intent it = new Intent();
				
				it.setClass(WarehouseList.this, WarehouseAdd.class);
				startActivity(it);
			}
		});
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);

		searchCondition.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void afterTextChanged(Editable s) {
				//****************搜索信息******************
				searchWarehouse();
			}
		});
	}
	/**
	 * Runs after every edit of the search box, so each keystroke recounts and reloads from the
	 * first page.
	 */
	public void searchWarehouse(){
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		String whereSql = "";
		String Condition = searchCondition.getText().toString();
		if (!Condition.equals("")) {
			// Doubling each single quote keeps the typed text inside the SQL string literal, so
			// "a'b" becomes like '%a''b%'.
			whereSql = " where WarehouseName like '%"+Condition.replace("'", "''")+"%' ";
		}	
		this.whereSql = whereSql;
		tmplab = 0;
		MaxDateNum=getTotalCount(whereSql);
		warehouses = new ArrayList<Warehouses>();
		warehouses = this.initListWarehouse(whereSql);
		// onScroll may have removed the footer for the last filter, so it is put back when the new
		// result may have more pages.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		exeWarehouseAdapter(warehouses);
	}
	/**
	 * Builds a new adapter on the given list and sets it on listView, so the list scrolls back to
	 * the first row.
	 */
	public  void exeWarehouseAdapter(final List<Warehouses> warehouses){
        
        warehouseAdapter = new WarehouseAdapter(this,warehouses);
        
 		warehouseAdapter.setmOnClickListener(new View.OnClickListener (){
  			public void onClick(View v) {
  				switch (v.getId()) {
  	                // The row view's tag holds its position in warehouses; the chosen WarehouseID
  	                // goes to WarehouseEdit and this list is closed with finish().
  	                case R.id.warehouseitem:
//****************查看详细******************
  				    	int position = (Integer) v.getTag();
  						warehouses.get(position);
  						Intent it = new Intent();
					    it.setClass(WarehouseList.this, WarehouseEdit.class);
	 			        Bundle b = new Bundle();  
	  			        b.putString("WarehouseID",warehouses.get(position).warehouseid);  
	  			        it.putExtras(b);
  					    startActivity(it);
  					    finish();
  					    break;
  					    
  	                default:
  	                    break;
  	                }
  	        }
 				
 		});
 		listView.setAdapter(warehouseAdapter);

	}
	/**
	 * Sets listView, opens the database, appends one page of matching rows to the warehouses field
	 * and returns that field; the database is closed on every path, and any error is printed and
	 * null is returned.
	 */
	public List initListWarehouse(String whereSql) {
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null); 
		// SQLite reads "limit offset,count", so with tmplab 40 and pagesize 20 this returns rows
		// 41 to 60 in WarehouseID order.
		String sql = "select * from warehouse "+whereSql+" order by WarehouseID limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					Warehouses cs = new Warehouses();
					cs.setWarehouseid(c.getString(c.getColumnIndex("WarehouseID")));// 编号
					cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));// 显示名称
					cs.setWarehouseaddr(c.getString(c.getColumnIndex("WarehouseAddr")));// 地址

					warehouses.add(cs);
				}
			}
			return warehouses;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return null;
	}
	/**
	 * Counts the rows matching the condition; if the query fails or gives no row, the result is 0.
	 */
	public int getTotalCount(String conditionSql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null); 
		String sql = "select Count(*) as TC from warehouse "+conditionSql;
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				do {
					tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
				} while (c.moveToNext());
			}
			return tc;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return 0;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		// The footer counts as one list item, so with 45 matching rows it is removed when the list
		// holds 46 items, after three pages of 20, 20 and 5 rows.
		if(totalItemCount==MaxDateNum+1){
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
    }
	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		if(scrollState==SCROLL_STATE_IDLE){
			warehouseAdapter.getCount();
		}
	}
}
