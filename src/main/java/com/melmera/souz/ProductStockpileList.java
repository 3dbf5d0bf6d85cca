/*
 * Shows the product_stockpile table in a paged list with a search box. onCreate counts the
 * matching rows, loads the first page, attaches a "load more" footer and binds an adapter. The
 * button appends the next page to the same list and refreshes it. onScroll removes the footer once
 * every matching row is shown. Typing in the search box rebuilds the WHERE clause, resets paging
 * and rebinds a new adapter. Each query opens and closes its own connection to souz.db under dir.
 */
package com.melmera.souz;

import android.app.Activity;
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

import com.melmera.adapter.ProductStockpileAdapter;
import com.melmera.form.ProductStockpileForm;

import java.util.ArrayList;
import java.util.List;

public class ProductStockpileList extends Activity  implements AbsListView.OnScrollListener {
	String  dir="/data/data/com.melmera.souz/databases";
	private ListView listView;
	
	
	private List<ProductStockpileForm> productstockpileform;
	private ProductStockpileAdapter productstockpileAdapter;
	Button goback,newadd;
	
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private Handler handler;
	
	private int lastVisibleIndex;

	/**
	 * Row count for the current whereSql, set by getTotalCount; onScroll compares the list size
	 * against it.
	 */
	private int MaxDateNum;
	
	int pagesize=20;
	
	/**
	 * Row offset of the next page; it grows by pagesize on each "load more" and goes back to 0 on
	 * a new search.
	 */
	int tmplab = 0;
	
	String whereSql="";
	
	@Override

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		

		setContentView(R.layout.product_stockpile_list);
		
		
		MaxDateNum = getTotalCount(whereSql);
		
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		
		bt = (Button) moreView.findViewById(R.id.bt_load);

		

		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		

		handler = new Handler();
		// Must be an empty list before the call, because initProductStockpileList appends into
		// this field rather than building its own list.
		productstockpileform = new ArrayList<ProductStockpileForm>();
		// This call also sets listView, so it has to run before the listView calls below.
		productstockpileform = initProductStockpileList(whereSql);
		
		listView.addFooterView(moreView);// 设置列表底部视图

		

		listView.setOnScrollListener(this);

		
		bt.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
				    pg.setVisibility(View.VISIBLE);

					bt.setVisibility(View.GONE);

					handler.postDelayed(new Runnable() {

						public void run() {

							
							// Moves the offset one page on: with pagesize 20, the second load
							// reads rows 21–40.
							tmplab = tmplab + pagesize;
							// The return value is not used: the new rows are added to the field
							// list that was passed to the adapter, and the adapter is then
							// notified.
							initProductStockpileList(whereSql);


							bt.setVisibility(View.VISIBLE);

							pg.setVisibility(View.GONE);

							productstockpileAdapter.notifyDataSetChanged();

						}

					}, 1000);
			   }
		});

		exeProductStockpileAdapter(productstockpileform);
		
		//返回键的监听事件
		goback = (Button)this.findViewById(R.id.goback);	
		goback.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
							finish();
			}
		});
		
		//产品查询
		EditText searchCondition=(EditText)findViewById(R.id.searchCondition);
       
		searchCondition.addTextChangedListener(new TextWatcher() {  
			
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
            }  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
            @Override  
            public void afterTextChanged(Editable s) {  
                  searchProductStockpile();
            }  
        });  
		
	}
	
	//搜索符合条件的产品库存
	public void searchProductStockpile(){
    	EditText searchCondition=(EditText)findViewById(R.id.searchCondition);	
    	  
		String  Condition=searchCondition.getText().toString();
    		whereSql="";
    		// An empty search leaves whereSql empty, so the count and the page queries cover every
    		// row.
    		if(!Condition.equals("")){
    			//转义单引号
    			Condition=Condition.replace("'", "''");
    			whereSql=" where ProductID like '%"+Condition+"%' or ProductName like '%"+Condition+"%' or WarehouseName like '%"+Condition+"%' ";
    		}
    		
    		
    		//初始化查询条件
    	  
    	    tmplab = 0 ; 
    		
    		MaxDateNum = getTotalCount(whereSql);
    		
    	    productstockpileform = new ArrayList<ProductStockpileForm>();		 
    		productstockpileform = initProductStockpileList(whereSql);
    		// onScroll may have removed the footer after a full load; a new search may have more
    		// rows again, so the footer is put back.
    		if (listView.getFooterViewsCount() == 0) {
    			listView.addFooterView(moreView);
    		}
    		exeProductStockpileAdapter(productstockpileform);
    }
		
    //生成产品库存表单(install和refresh共用)
    public void exeProductStockpileAdapter(List<ProductStockpileForm> productstockpileform){
    	productstockpileAdapter = new ProductStockpileAdapter(this,productstockpileform); 
    	listView.setAdapter(productstockpileAdapter);
    }
    
	//初始化产品库存列表
 	public List initProductStockpileList(String whereSql){
 			listView=(ListView)this.findViewById(R.id.listView1);
 		   
 			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
 			
 			
 			
 			// SQLite's "limit offset,count" form: with tmplab 40 and pagesize 20 this reads rows
 			// 41–60, newest ProductID first.
 			String sql = "select * from product_stockpile "+whereSql+" order by ProductID desc limit "+tmplab+","+pagesize+" ";
 			Cursor c = null;
 			
			
 			try {
 				
 				c = db.rawQuery(sql, null);
				
				if (c != null) {
					while (c.moveToNext()) {
						ProductStockpileForm  cs = new ProductStockpileForm ();
						cs.setId(c.getString(c.getColumnIndex("ID")));
						cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
						cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
						cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
						cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));
						cs.setStockpile(c.getString(c.getColumnIndex("Stockpile")));
						
						productstockpileform.add(cs); 
					}
				}
				// Returns the field list, which now holds the earlier pages plus this one.
				return productstockpileform;
				
			} catch (Exception e) {

				e.printStackTrace();
			
			}finally{
				if (c != null)c.close();
				if (db != null)db.close();
				
			} 
			return null;	
 			
 		
 	}
	
	/*
	 *ListView生成前的准备数据,取得记录总数 
	 */
	public int getTotalCount(String conditionSql) {
			int tc = 0;
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);

			String sql = "select Count(*) as TC from product_stockpile "+conditionSql;
			
			Cursor c = null;

			try {

				c = db.rawQuery(sql, null);

				if (c != null) {

					// The count query yields one row, so the loop reads TC once.
					if (c.moveToFirst()) {

						do {

							tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));

						} while (c.moveToNext());

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

				// A failed query counts as zero rows.
				return 0;
			}finally{
				if (c != null)c.close();
				if (db != null)db.close();
			}

			return tc;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With firstVisibleItem 10 and 8 rows visible, the last visible index is 17.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		
		// totalItemCount includes the footer row, so with 45 matching rows the footer is removed
		// once the list holds 46 items. The removal is posted rather than done at once because
		// this runs inside the list's own scroll callback.
		if(totalItemCount == MaxDateNum+1){
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
		
		
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {


		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE

				&& lastVisibleIndex == productstockpileAdapter.getCount()) {
			

		}

	}
}
