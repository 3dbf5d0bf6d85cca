/*
 * Lists product income bills from the local souz.db, newest MakeDate first, in pages of 20 rows.
 * The query text whereSql is shared by the first load, the load-more footer and the search box, so
 * each later page uses the filter of the last search. tmplab holds the row offset and MaxDateNum
 * the matching total. Each load appends to the list the adapter already shows, and the footer is
 * removed once every matching row is listed. Tapping a bill opens ProductIncomeDetail with its id;
 * the new-bill button opens ProductIncomeAdd and closes this screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

import com.melmera.adapter.ProductIncomeAdapter;
import com.melmera.form.ProductIncomeForm;

import java.util.ArrayList;
import java.util.List;

public class ProductIncomeList extends Activity implements AbsListView.OnScrollListener{
	//创建或打开的数据库名称
	String dir="/data/data/com.melmera.souz/databases";
	Button goback;
	Button newadd;
	private List<ProductIncomeForm> productincomeform;
	private ListView listView;
	private ProductIncomeAdapter productincomeAdapter;
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private int lastVisibleIndex;
	/**
	 * Total number of rows matching whereSql; onScroll compares it with the list length to tell
	 * when everything is loaded.
	 */
	private int MaxDateNum;
	private Handler handler;
	int pagesize=20;//每页显示条数
	int tmplab=0;//已加载的起始行偏移
	/**
	 * Filter appended to every query; by default it hides deleted bills.
	 */
	String whereSql = "where IsDel=0 ";
	String IsAudit = "";
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_income_list);
		
		IsAudit = getIntent().getStringExtra("IsAudit");
		// A non-empty IsAudit extra restricts the list to bills in that audit state;
		// sqlEscapeString quotes the value as a SQL literal.
		if(!IsAudit.equals("")){
			whereSql =" where IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" and IsDel=0 ";
		}
	
		MaxDateNum=getTotalCount(whereSql);
		
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt =(Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler=new Handler();
		
		productincomeform=new ArrayList<ProductIncomeForm>();
		// Also assigns listView, so it must run before the footer and scroll listener are
		// attached. It appends into the list created on the previous line and returns that same
		// list.
		productincomeform=initProductIncomeList(whereSql);		
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() 
						{		
							@Override
							public void onClick(View view) {
								pg.setVisibility(View.VISIBLE);
								bt.setVisibility(View.GONE);
								// 延迟执行的处理方法
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										// Moves the offset one page on and appends the next page
										// to the list the adapter holds; notifyDataSetChanged then
										// redraws it. Example: after the first page, tmplab goes
										// from 0 to 20 and rows 21–40 are added.
										tmplab=tmplab+pagesize;
										initProductIncomeList(whereSql);
										bt.setVisibility(View.VISIBLE);
	                                    pg.setVisibility(View.GONE);
										productincomeAdapter.notifyDataSetChanged();
									}
								}, 1000);
							}
						});
		exeProductIncomeAdapter(productincomeform);
		goback=(Button)findViewById(R.id.goback);
	    goback.setOnClickListener(new View.OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});	

	    newadd=(Button)findViewById(R.id.newadd);
	    newadd.setOnClickListener(new View.OnClickListener() {//新增入库单
			@Override
			public void onClick(View v) {
				Intent it = new Intent() ;  
				it.setClass(ProductIncomeList.this, ProductIncomeAdd.class) ;  
				startActivity(it) ;  
				finish();
			}
		});	
	    final EditText searchCondition =(EditText)findViewById(R.id.searchCondition); 
	    searchCondition.addTextChangedListener(new TextWatcher(){//搜索条件  
	    	public void onTextChanged (CharSequence s,int start,int before,int count){
	    	}
	    	public void beforeTextChanged (CharSequence s,int start,int count,int after){
	    	}
	    	// Every edit re-runs the search from the first page.
	    	public void afterTextChanged(Editable str){
	    		searchProductIncome();	
	    	}
	    });      
	}	
	public void searchProductIncome(){
		EditText searchCondition= (EditText)findViewById(R.id.searchCondition);
		// This sets the field, so load-more uses the same filter as the search. An
		// empty condition lists every bill that is not deleted, in the audit state opened with.
		String auditSql = IsAudit.equals("") ? "" : " and IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" ";
		whereSql =" where IsDel=0 "+auditSql;
		String Condition =searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Single quotes in the typed text are doubled so it stays inside the SQL string
			// literal; a bill matches when the text appears anywhere in KeysContent.
			whereSql = " where KeysContent like '%"+Condition.replace("'", "''")+"%' and IsDel=0 "+auditSql;
		}
		// A new search restarts at offset 0 with a fresh count and a new list, and puts the footer
		// back if onScroll had removed it.
		tmplab=0;
		MaxDateNum=getTotalCount(whereSql);
		productincomeform=new ArrayList<ProductIncomeForm>();
		productincomeform=initProductIncomeList(whereSql);		
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(moreView);
		}
		exeProductIncomeAdapter(productincomeform);
	}
	public void exeProductIncomeAdapter(List<ProductIncomeForm> productincomeform){
		productincomeAdapter =new ProductIncomeAdapter(this, productincomeform);
		// Each row view carries its list position as its tag. A tap on R.id.piitem uses that
		// position to find the bill and passes the bill's id as the "ID" extra.
		productincomeAdapter.setmOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				switch (v.getId()) {  
		            case R.id.piitem:  
		         	    int position = (Integer) v.getTag();	//item list位置
		            	productincomeform.get(position);
		                Intent it = new Intent();  
		                it.setClass(ProductIncomeList.this, ProductIncomeDetail.class);  
		                Bundle b = new Bundle();  
		                b.putString("ID",String.valueOf(productincomeform.get(position).id)); 
		                it.putExtras(b); 
		                startActivity(it);

		        }
			}
		});	
		listView.setAdapter(productincomeAdapter);
	
	}
	/**
	 * Loads one page: LIMIT tmplab,pagesize skips tmplab rows and takes up to 20, so tmplab 40
	 * gives rows 41–60. Rows are appended to the productincomeform field, which is returned; a
	 * query error returns null.
	 */
	public List initProductIncomeList(String whereSql) 
	{//展示
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select * from product_income "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()){
					ProductIncomeForm cs = new ProductIncomeForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));
					cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
					cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
					productincomeform.add(cs);
				}
			}
			
			return productincomeform;
		} catch (Exception e) {
			e.printStackTrace();
		}	finally {
			if(null != c){
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	/**
	 * Counts the product_income rows matching the given WHERE clause; any error yields 0.
	 */
	public int getTotalCount(String conditionSql) 
	{//取得总条数
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql = "select Count(*) as TC from product_income "+conditionSql;
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				if (c.moveToFirst()) {
				  do{
					tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
				  }while(c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}finally{			
			if(null != c)
				c.close();
			if (db != null) 
		    {db.close();}
					
		}
		return tc;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Index of the last visible item; for example, a first visible item of 10 with 5 items
		// visible gives 14.
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
		// The footer counts as one item, so the list holds every matching bill when the total
		// equals MaxDateNum + 1. Example: 45 bills after three pages give 45 + 1 = 46 items. The
		// removal is posted so that it runs after the current scroll callback.
		if(totalItemCount==MaxDateNum+1){
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	       && lastVisibleIndex==productincomeAdapter.getCount()){ 
		}
	}
}
