/*
 * Pages through in-use products from the local SQLite database into a list with a "load more"
 * footer, 20 rows at a time. whereSql, tmplab (the row offset) and MaxDateNum (the matching row
 * count) are shared state. onCreate, and each search, reset them and rebuild the list through
 * initListProduct and exeProductAdapter. The footer button appends the next page to the same list
 * after a one second delay. onScroll removes the footer once every matching row is on screen.
 * Tapping a row opens ProductEdit for that product and closes this screen.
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

import com.melmera.adapter.ProductAdapter;
import com.melmera.form.Products;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class ProductList extends Activity implements AbsListView.OnScrollListener{
	
	/**
	 * Opens ProductAdd and closes this list.
	 */
	Button goback;
	Button newadd;
	/**
	 * Rows loaded so far. initListProduct appends to this field and returns it, so the list grows
	 * by one page per load.
	 */
	private List<Products> products;
	String dir="/data/data/com.melmera.souz/databases"; 
	int pagesize=20;
	/**
	 * Row offset of the next page. It is 0 for the first page and grows by pagesize on each "load
	 * more".
	 */
	int tmplab = 0;
	String whereSql = " where UseFlag=1 " ;
	
	private  View moreView; //加载更多页面
    private Button bt; //加载更多按钮
    private ListView listView; 
    private ProgressBar pg;
    private int lastVisibleIndex ;  //最后显示条目的索引
    private ProductAdapter productAdapter;
    private int MaxDateNum;     //最大记录数
    private Handler handler;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.product_list);
		
		// Counts matching rows before anything is listed, so onScroll can tell when the last page
		// is showing.
		MaxDateNum=this.getTotalCount(" where UseFlag=1 ");
		
		moreView = getLayoutInflater().inflate(R.layout.moredata,null);
	    bt = (Button) moreView.findViewById(R.id.bt_load);
	    pg = (ProgressBar) moreView.findViewById(R.id.pg);
	    handler = new Handler();
	    
	    products= new ArrayList<Products>();
		
		// initListProduct also looks up listView, so it has to run before the footer is attached
		// on the next lines.
		products = this.initListProduct(whereSql);
		
		//加载更多数据
        listView.addFooterView(moreView);   //设置列表底部视图
        listView.setOnScrollListener(this);  //ListView绑定滑动事件
        //按钮的监听器
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);   //动态显示加载
                bt.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {   //延迟1秒后加载下一页
                    @Override
                    public void run() {
                    	// Moves the offset one page on, for example from 20 to 40, so the query
                    	// reads rows 41–60 of the filtered, newest-first order.
                    	tmplab = tmplab + pagesize;
                    	// Appends into the same products list the adapter was built from, and
                    	// notifyDataSetChanged then redraws the list with the added rows.
                    	initListProduct(whereSql);
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                        productAdapter.notifyDataSetChanged();
                    }
                },1000 );
            }
        });
        
		// Builds the adapter over the first page and attaches it. The footer was added earlier,
		// before setAdapter.
		this.exeProductAdapter(products);
		
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        
		});
		
		Button inputxls = (Button)findViewById(R.id.inputxls);
		inputxls.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
        
		});
		
		
		newadd = (Button)findViewById(R.id.newadd);
		newadd.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ProductList.this, ProductAdd.class);
				startActivity(it);
				finish();
			}
        
		});
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count)
            {  
            	
            }           
        
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count,int after)
           {              
        	   
           }           
           @Override
           public void afterTextChanged(Editable s)
           {
        	   // Each edit to the search box re-runs the query from the first page.
        	   searchProduct();
           }           
        });//end addTextChangedListener
		
	}
	
	/**
	 * Rebuilds the list for the search text. Empty text keeps only UseFlag=1, so both the count
	 * and the list cover every product in use. A quote is doubled, so O'Neil becomes O''Neil.
	 */
	public void searchProduct(){
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		whereSql = " where UseFlag=1 ";
		String Condition = searchCondition.getText().toString();
		if(!Condition.equals("")){
			// 转义单引号，避免拼接SQL出错
			whereSql = " where KeysContent like '%"+Condition.replace("'", "''")+"%' and UseFlag=1 " ;
		}
		this.tmplab =0;
		MaxDateNum=this.getTotalCount(whereSql);
		// A fresh empty list keeps rows from the previous search out, because initListProduct
		// appends to this field.
		products= new ArrayList<Products>();
		products=this.initListProduct(whereSql);
		// 新的搜索结果需要重新显示加载更多栏目
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		this.exeProductAdapter(products);
	}
	    
	    /**
	     * Builds a new adapter over the given list and routes row clicks to ProductEdit.
	     */
	    public void exeProductAdapter(final List<Products> products){
	    	productAdapter   = new ProductAdapter(ProductList.this, products);
			productAdapter.setmOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
		            switch (v.getId()) {
		            	case R.id.productitem:
		            		// The clicked view's tag is read as the row's index in products. It
		            		// picks the product whose ProductID is passed to ProductEdit as a
		            		// string extra.
		            		Integer pi = (Integer)v.getTag();
		            		products.get(pi);
		            		Intent it = new Intent();
		    				it.setClass(ProductList.this, ProductEdit.class);
		    				Bundle b = new Bundle();
		    				b.putString("ProductID", String.valueOf(products.get(pi).productid));
		    				it.putExtras(b);
		    				startActivity(it);
		    				finish();
		    				
		            	break;
		            }
				}
				
			});

			listView.setAdapter(productAdapter);
	    }
	    
	 /**
	  * Runs one page of the product query and returns the grown products list. On any exception it
	  * prints the trace and returns null. The cursor and database are closed in every case.
	  */
	 public List  initListProduct(String whereSql){
		 //数据库中数据显示到listview中
		listView = (ListView)findViewById(R.id.listView1);
	 	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
	 	// SQLite's "limit offset,count" form. With tmplab 40 and pagesize 20 this reads rows 41 to
	 	// 60, highest productid first.
	 	String sql = "select * from product "+whereSql+" order by productid desc limit "+tmplab+","+pagesize+" " ;
	 	Cursor c = null;  
		try {
			c=(Cursor) db.rawQuery(sql,null);
	        if(c != null)  {  
	        	while (c.moveToNext()){
	        		Products cs = new Products();
	    			cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
	    			cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
	    			cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setSaleprice(c.getString(c.getColumnIndex("SalePrice")));
		    		products.add(cs);
		        }//end while
	        }//end if
	        return products;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c!=null) c.close();
			if(db!=null) db.close();
		}
		return null;
	 }
	 
	 /**
	  * Returns the number of product rows matching conditionSql, or 0 if the query fails.
	  */
	 public int getTotalCount(String conditionSql){
		 //统计符合条件的商品数
		 	int tc=0;
		 	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		 	String sql = "select Count(*) as TC from product "+conditionSql ;
		 	Cursor c = null;  
			try {
				c=(Cursor) db.rawQuery(sql,null);
		        if(c != null && c.moveToFirst())  {  
		        	do{
		        		// Count(*) yields a single row, so the loop body runs once. The value is
		        		// read as text and parsed.
		        		tc= Integer.valueOf(c.getString(c.getColumnIndex("TC")));
		        	}while(c.moveToNext());
		        }//end if
		        return tc;
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(c!=null) c.close();
				if(db!=null) db.close();
			}
			return 0;
		 }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount -1;	//减1是去掉底部的加载更多
		
		// totalItemCount includes the footer. With MaxDateNum 45, it reaches 46 once all 45 rows
		// are loaded, and the footer is then removed.
		if(totalItemCount==(MaxDateNum+1)){			//当最后一页数据的加载显示出来时，移除加载更多栏目。
			// The removal is posted to run after this scroll callback returns, not during it.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);	//(MaxDateNum+1)是加上加载更多控件的的数目
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
        	productAdapter.getCount();
        }
        
	}
}
