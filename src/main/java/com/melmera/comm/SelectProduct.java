/*
 * Shows a searchable product list from the local SQLite database, one page at a time, and hands
 * the chosen product back to the calling screen. onCreate counts the matching rows, loads the
 * first page of 20 into the shared products list and attaches the adapter. The footer button
 * appends the next page to that list, and the search box rebuilds the count, the list and the
 * adapter. Every query reads tmplab, pagesize, whereSql and MaxDateNum, so these must be set
 * before reloading. A tapped row goes back as ProductID, ProductName, UnitName and SalePrice
 * extras under the result code from "Param".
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.ProductAdapter;
import com.melmera.form.Products;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择产品列表
 */
public class SelectProduct extends Activity implements AbsListView.OnScrollListener {
	String dir="/data/data/com.melmera.souz/databases";
	Button goback; //返回按钮
	private Button bt;
	private ListView listView;
	private List<Products> products;
	private ProductAdapter productAdapter;
	private int lastVisibleIndex; // 最后可见条目
	private ProgressBar pg;
	/**
	 * Row count for the current filter; onScroll uses it to decide when the footer goes.
	 */
	private int MaxDateNum; // 总数据条目
	private View moreView; // 底部布局
	private Handler handler;
	private int Param=30; //参数
	int pagesize=20; //每页数量
	/**
	 * Row offset for the next LIMIT; it grows by pagesize per load and resets to 0 on search.
	 */
	int tmplab=0; //当前起始位置
	String whereSql=""; //sql条件
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_product);
		Intent it=getIntent();
		// "Param" must be a numeric string; otherwise Integer.valueOf throws and the screen fails
		// to open.
		Param=Integer.valueOf(it.getStringExtra("Param"));
		listView = (ListView) this.findViewById(R.id.listView1);
		MaxDateNum=getTotalCount("");
		
		moreView =getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		// Must be non-null first, because initProductList appends to this field and returns it.
		products = new ArrayList<Products>();
		products = initProductList(whereSql);
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) { // 按钮的点击事件
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					public void run() {
						// Example: the first click moves the offset from 0 to 20, so rows 21–40
						// are appended after the first 20.
						tmplab+=pagesize;
						initProductList(whereSql);
						bt.setVisibility(View.VISIBLE); // 恢复显示点击按钮
						pg.setVisibility(View.GONE); // 进度条隐藏
						productAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});

		
		exeProductAdapter(products);

		//返回按钮
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new android.view.View.OnClickListener(){
            public void onClick(View v) {
            	finish();
            	}});
		//搜索
        EditText searchCondition=(EditText)this.findViewById(R.id.searchCondition);
        searchCondition.addTextChangedListener(new TextWatcher(){
    		@Override
    		public void afterTextChanged(Editable s) {
    			// Every keystroke recounts and reloads from the first page.
    			searchProduct();
    		}
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    		}
    		@Override
    		public void onTextChanged(CharSequence s, int start, int before,int count) {      
    		}
        });
	}
	//执行自定义界面的适配器类
	public void exeProductAdapter(List<Products> products){
		productAdapter=new ProductAdapter(this, products); //重新实例化适配器，否则搜索之后过后过的还是之前的适配器的状态
		productAdapter.setmOnClickListener(new View.OnClickListener(){ //j监听Adapter中的按钮（或者其他控件）的点击事件
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.productitem:
					// The tag holds the row position; it indexes the same list that loading more
					// appends to.
					int position = (Integer) v.getTag();
	                products.get(position);
					Intent it=new Intent();
					it.putExtra("ProductID" , String.valueOf(products.get(position).productid));
					it.putExtra("ProductName" , String.valueOf(products.get(position).productname));
					it.putExtra("UnitName" , String.valueOf(products.get(position).unitname));
					it.putExtra("SalePrice" , String.valueOf(products.get(position).saleprice));
					// Param is the result code, so the caller identifies this picker by that code.
					SelectProduct.this.setResult(Param, it);
					finish();
			}
			
		}});
		listView.setAdapter(productAdapter);
	}
	//根据搜索条件过滤产品列表
	public void searchProduct(){
		EditText searchCondition=(EditText)this.findViewById(R.id.searchCondition);
		whereSql="";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Doubling single quotes keeps the typed text inside the SQL literal; 5'x becomes like
			// '%5''x%' on KeysContent.
			whereSql=" where KeysContent like '%"+Condition.replace("'", "''")+"%' ";
		}
		tmplab=0;
		MaxDateNum=getTotalCount(whereSql);
		// A fresh list is required, because the loader appends to the field.
		products=new ArrayList<Products>();
		products = initProductList(whereSql);
		// Restores the footer if onScroll removed it after the last page of the previous search.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		exeProductAdapter(products);
	}
	
	/**
	 * 填充产品列表，SQLite数据库操作规范
	 * 查询结果追加到当前的产品列表中（供加载更多使用），出错时返回null
	 */
	public List initProductList(String whereSql) {
		List list=null;
		/**
		 * 方法SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+dbName,
		 null)，功能：
		 * 打开或者创建一个SQLLite数据库，第二个参数是数据库的打开操作的一些选项，
		 * 这里我们参数为null，表示使用默认选项。
		 * 如果没有这个数据库，系统要生成，
		 * 如果有了，系统就不会处理了。
		 */
		String dbDir =dir;
		String dbName = "souz.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+dbName,null);
		
		// Example: with no filter and tmplab 20 this reads "limit 20,20", the second page, highest
		// productid first.
		String sql="select * from product "+whereSql+" order by productid desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if(c!=null){
				while(c.moveToNext()){
					Products cs=new Products();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setSaleprice(c.getString(c.getColumnIndex("SalePrice")));
					products.add(cs);
				}
				}
			return products;
		} catch (Exception e) {
			e.printStackTrace();
			// On failure null is returned instead of the list.
			return list;
		} finally {
			/**
			 * 不论
			 * try-catch中的程序是否发生异常，
			 * 都应该关闭Cursor对象和SQLiteDatabase对象。
			 */
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 统计台账总书目，SQLite数据库操作规范
	 */
	public int getTotalCount(String whereSql) {
		String dbDir =dir;
		String dbName = "souz.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+dbName,null);
		
		// Uses the same filter as the page query so the count matches the list.
		String sql="select Count(*) as TC from product "+whereSql+" ";
		Cursor c = null;
		int tc=0;
		try {
			c = db.rawQuery(sql, null);
			if(c!=null){
					if (c.moveToFirst()) {
						do {
							tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
						} while (c.moveToNext());
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			// Any query error counts as zero rows.
			return 0;
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return tc;
	}
	//滚动监听主程序
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1; // 后移第一可见+可见-1
		// totalItemCount includes the footer, so MaxDateNum + 1 means every row is loaded; 30
		// products give 31 and the footer is removed.
		if (totalItemCount == MaxDateNum + 1) {
			// Posted so the footer is removed after this scroll callback returns.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}
	//滚动监听
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) { // 滚动监听
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 停下时
				&& (lastVisibleIndex == productAdapter.getCount())) { // 后移一页
		}
	}
}
