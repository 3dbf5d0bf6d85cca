/*
 * Shows product structure records from the local SQLite database in a paged list that can be
 * filtered on SortName. initListProductStruct appends one page of rows to the shared list
 * productstructform, which the adapter displays. The page is picked by the shared offset tmplab
 * and the filter whereSql. The footer button moves the offset on and appends the next page.
 * getTotalCount supplies MaxDateNum, so onScroll can drop the footer once every matching row is
 * loaded. Each edit of the search box resets the offset, recounts, and builds a fresh list and
 * adapter.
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

import com.melmera.adapter.ProductStructAdapter;
import com.melmera.form.ProductStructForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class ProductStructList extends Activity implements AbsListView.OnScrollListener{
	Button goback,newadd;
	private ListView listView;
	private ProductStructAdapter productstructAdapter;
	String dir="/data/data/com.melmera.souz/databases";
 //列表底部视图中的控件
 private View moreView;
 private Button bt;
 private ProgressBar pg;
 private Handler handler;
	private List<ProductStructForm> productstructform;

	/**
	 * Rows fetched per page; also the step the footer button adds to tmplab.
	 */
	int pagesize=20;
	
	private int lastVisibleIndex;
	/**
	 * Number of rows matching the current filter, compared with the list's item count in onScroll.
	 */
	private int MaxDateNum;
	
	int tmplab=0;    //分页变量，即起始地址
	String whereSql=" ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_struct_list);
		
		// A single space means no filter, so the count covers the whole table.
		MaxDateNum=getTotalCount(" ");
		
		//构建底部视图
		moreView=getLayoutInflater().inflate(R.layout.moredata, null);
		bt=(Button)moreView.findViewById(R.id.bt_load);
		pg=(ProgressBar)moreView.findViewById(R.id.pg);
		
		handler=new Handler();
		productstructform=new ArrayList<ProductStructForm>();
		// initListProductStruct also assigns listView, so it must run before the footer and scroll
		// listener are attached below.
		productstructform=initListProductStruct(whereSql);
		
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// After a one-second delay the offset moves on by one page, e.g. from 0 to 20. The
				// next query then reads "limit 20,20" (rows 21 to 40) and appends them to the list
				// the current adapter already holds.
				handler.postDelayed(new Runnable() {
					public void run() {
						tmplab+=pagesize;
						initListProductStruct(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						productstructAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		

		exeProductStructAdapter(productstructform);
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ProductStructList.this.finish();
			}
		});
		
		newadd=(Button)findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){   
				Intent it=new Intent();
				it.setClass(ProductStructList.this,ProductStructAdd.class);
				startActivity(it);
				
			}
		});	
		EditText searchCondition=(EditText)findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, so each keystroke re-queries from the first page.
				searchProductStruct();
			}
		});
	}
	
	public void searchProductStruct(){
		EditText searchCondition=(EditText)findViewById(R.id.searchCondition);
		whereSql="";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			// single quotes are doubled so the text stays inside the SQL literal
			whereSql=" where SortName like '%"+Condition.replace("'", "''")+"%' ";
		}
		// Back to the first page, and the total is recounted under the new filter so that footer
		// removal in onScroll matches it.
		tmplab=0;
		MaxDateNum=getTotalCount(whereSql);
		productstructform=new ArrayList<ProductStructForm>();
		productstructform=initListProductStruct(whereSql);
		// onScroll may have removed the footer for the previous filter.
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		exeProductStructAdapter(productstructform);
	}
	
	
	public void exeProductStructAdapter(List<ProductStructForm> productstructform){
		productstructAdapter=new ProductStructAdapter(ProductStructList.this,productstructform);
		
		// Each item view carries its list position as its tag, and that position indexes the list
		// passed in here.
		productstructAdapter.setmOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  switch(v.getId()){
				  case R.id.bsitem:
					  final int position=(Integer) v.getTag();
					  ProductStructForm psf=productstructform.get(position);
					  
					  Intent it=new Intent();
					  
					  it.setClass(ProductStructList.this, ProductStructEdit.class);
					  Bundle b=new Bundle(); 
					  b.putString("StructCode", productstructform.get(position).structcode);
					  it.putExtras(b);
					  startActivity(it);
					  // This list screen is closed once the editor is opened.
					  ProductStructList.this.finish();						  
			  		  break;
                }

			  }
		  });
		listView.setAdapter(productstructAdapter);
	}
	public List initListProductStruct(String whereSql){
			listView=(ListView)findViewById(R.id.listView1);

			
			SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
			
			// With tmplab 40 and pagesize 20 the clause is "limit 40,20", which skips 40 rows and
			// returns up to 20. Ordering by Structcode keeps the pages in a stable sequence.
			String sql="select * from product_struct "+whereSql+" order by Structcode limit "+tmplab+","+pagesize+" ";

			Cursor c = null;
			try{
				c=db.rawQuery(sql, null);
				if(c!=null){
					while(c.moveToNext()){
						ProductStructForm cs=new ProductStructForm();
						cs.setId(c.getString(c.getColumnIndex("ID")));
						cs.setStructcode(c.getString(c.getColumnIndex("StructCode")));
						cs.setSortname(c.getString(c.getColumnIndex("SortName")));
						productstructform.add(cs);
					}
				}
				// Returns the same field list with the new rows appended to what it already held;
				// if the query throws, the method returns null instead.
				return productstructform;
			}catch(Exception  e ){
			  e.printStackTrace();
			} finally{
			  if(c!=null) c.close();
			  if(db!=null) db.close();
			}
			return null;
		}
	   //获得记录总数
	   public int getTotalCount(String conditionSql){
		int tc=0;
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		String sql="select Count(*) as TC from product_struct "+conditionSql;
		
		Cursor c = null;
		try{
			c=db.rawQuery(sql, null);
			if(c!=null&&c.moveToFirst()){
				do{
					// Count(*) yields a single row; its TC column is read as text and parsed.
					tc=Integer.valueOf(c.getString(c.getColumnIndex("TC")));
				}while(c.moveToNext());
			}
		}catch(Exception  e ){
		  e.printStackTrace();
		  // A failed count reports 0.
		  return 0;
		} finally{
		  if(c!=null) c.close();
		  if(db!=null) db.close();
		}
		return tc;
	}
	   
	   
	   
 @Override
 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
  // totalItemCount includes the footer, so with 45 matching rows the footer is removed once 46
  // items are in the list. The removal is posted so it runs after the current scroll callback.
  if(totalItemCount==MaxDateNum+1){
   listView.post(new Runnable() {
       public void run() {
           listView.removeFooterView(moreView);
       }
   });
  }
 }

 public void onScrollStateChanged(AbsListView view, int scrollState) {
  if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==productstructAdapter.getCount()) {
  }
 }
 }
