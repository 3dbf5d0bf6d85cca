/*
 * Shows stock_move rows from the local SQLite file souz.db in a paged ListView, 20 rows per page,
 * newest MakeDate first. onCreate builds a WHERE clause from the IsAudit or IsComplete extras,
 * counts the matching rows, loads the first page and installs the adapter. The footer button
 * appends the next page, typing in the search box rebuilds the clause and restarts at page one,
 * and onScroll drops the footer once every counted row is shown. whereSql, tmplab and MaxDateNum
 * are shared by these paths, and searchStockMove resets all three together.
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

import com.melmera.adapter.StockMoveAdapter;
import com.melmera.form.StockMoveForm;

import java.util.ArrayList;
import java.util.List;

public class StockMoveList extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Each query opens souz.db under this folder and closes it again before returning, so no
	 * connection stays open between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private StockMoveAdapter stockmoveAdapter;
	private List<StockMoveForm> stockmoveform;

	/** 显示数据的最后索引 */
	private int lastVisibleIndex;

	/** 数据总条数 */
	private int MaxDateNum;
	/**
	 * Footer row holding the load-more button and its spinner; it is removed when all rows are
	 * loaded and re-added by a new search.
	 */
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private Handler handler;
	Button goback, newadd;

	/**
	 * tmplab is the row offset of the next page; with pagesize 20, pages start at 0, 20, 40 and so
	 * on.
	 */
	int pagesize = 20;
	int tmplab = 0;
	/**
	 * Default filter hides deleted rows; onCreate and searchStockMove replace it before any page
	 * is queried.
	 */
	String whereSql = " where IsDel=0 ";
	String IsAudit="", IsComplete="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_move_list);

		Intent intent=this.getIntent();
		IsAudit = intent.getStringExtra("IsAudit");
		IsComplete = intent.getStringExtra("IsComplete");

		// The extras are escaped as SQL literals. When both are non-empty, the IsComplete clause
		// replaces the IsAudit one because it is assigned second.
		if(!IsAudit.equals(""))	whereSql=" where IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" and IsDel=0 ";
		if(!IsComplete.equals(""))	whereSql=" where IsComplete="+DatabaseUtils.sqlEscapeString(IsComplete)+" and IsDel=0 ";

		// onScroll compares against this count to remove the footer, so it must use the same
		// clause as the page query.
		MaxDateNum = getTotalCount(whereSql);
		// 进度条处理
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		stockmoveform = new ArrayList<StockMoveForm>();
		// 必须在setAdapter之前添加FooterView
		stockmoveform = initStockMoveList(whereSql);
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);

				// The one-second delay keeps the spinner visible; the runnable runs on the main
				// thread, where the views may be touched.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						// Advance the offset before querying: after the first press the query asks
						// for LIMIT 20,20, i.e. rows 21 to 40, appended to the list object that
						// was handed to the adapter.
						tmplab += pagesize;
						initStockMoveList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						stockmoveAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		exeStockMoveAdapter(stockmoveform);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();

			}
		});

		newadd = (Button) findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent it = new Intent();
				it.setClass(StockMoveList.this, StockMoveAdd.class);

				startActivity(it);
				finish();

			}
		});

		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher() {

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
				// Every edit reruns the count and the first-page query.
				searchStockMove();

			}

		});
		
	}

	public void searchStockMove() {
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		// The search filter is kept in the field, so the load-more button keeps paging with it.
		// It keeps the IsAudit or IsComplete filter that the list was opened with.
		String stateSql = IsAudit.equals("") ? "" : " and IsAudit=" + DatabaseUtils.sqlEscapeString(IsAudit) + " ";
		if (!IsComplete.equals("")) stateSql = " and IsComplete=" + DatabaseUtils.sqlEscapeString(IsComplete) + " ";
		whereSql = " where IsDel=0 " + stateSql;
		String Condition = searchCondition.getText().toString();
		// For input ab'c the pattern becomes '%ab''c%', matched against KeysContent.
		if (!Condition.equals("")) {
			// 转义单引号，防止拼接SQL出错
			whereSql = " where KeysContent like '%" + Condition.replace("'", "''")
					+ "%' and IsDel=0 " + stateSql;

		}

		// Restart paging and recount, since the old offset and total belong to the previous
		// filter.
		tmplab = 0;
		MaxDateNum = getTotalCount(whereSql);
		stockmoveform = new ArrayList<StockMoveForm>();
		stockmoveform = initStockMoveList(whereSql);
		// onScroll may have removed the footer after the last page of the previous search; it is
		// put back so the new result can page.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		
		exeStockMoveAdapter(stockmoveform);
		
	}

	/**
	 * A fresh adapter is built on every call and replaces the previous one on the list view.
	 */
	public void exeStockMoveAdapter(List<StockMoveForm> stockmoveform) {
		stockmoveAdapter = new StockMoveAdapter(this, stockmoveform);
		
		 stockmoveAdapter.setmOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                switch (v.getId()) {
		               
		                	case R.id.piitem:
		                		//获取详细
		                		int position = (Integer) v.getTag();
		                		StockMoveForm stockmove = (StockMoveForm)(stockmoveform.get(position));

		                		Intent it = new Intent();
		                		it.setClass(StockMoveList.this, StockMoveDetail.class);
		                		Bundle b = new Bundle();
		                	    b.putString("ID", String.valueOf(stockmove.id));
		                	    it.putExtras(b);
		                		StockMoveList.this.startActivity(it);
		                		break;
	                   
		                }
		            }
		        });
		listView.setAdapter(stockmoveAdapter);
	}
	/**
	 * Runs one page query at the current tmplab offset, appends each row to the stockmoveform
	 * field and returns that same list, or null if the query throws. Callers wanting a fresh
	 * result replace the field first.
	 */
	public List initStockMoveList(String whereSql) {

		listView = (ListView) findViewById(R.id.listView1);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",
				null);

		// SQLite's LIMIT offset,count form: tmplab 40 gives LIMIT 40,20.
		String sql = "select * from stock_move " + whereSql
				+ " order by makedate desc limit " + tmplab + "," + pagesize
				+ " ";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					StockMoveForm cs = new StockMoveForm();

					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setOutwarehousename(c.getString(c.getColumnIndex("OutWarehouseName")));
					cs.setInwarehousename(c.getString(c.getColumnIndex("InWarehouseName")));
					cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
					cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
					cs.setIscomplete(c.getString(c.getColumnIndex("IsComplete")));
					cs.setIscompletename(c.getString(c.getColumnIndex("IsCompleteName")));
					cs.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));

					stockmoveform.add(cs);
				}

			}
			return stockmoveform;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}

	/**
	 * Counts rows matching the clause; returns 0 when the query throws or yields no row.
	 */
	public int getTotalCount(String conditionSql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",
				null);

		String sql = "select Count(*) as TC from stock_move " + conditionSql;

		int tc = 0;
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				do {

					// A count query returns one row, so the loop body runs once.
					tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));

				} while (c.moveToNext());

			}
			return tc;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	/***
	 * 数据全部加载后移除底部的加载更多视图
	 * 
	 * */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer, so all rows are loaded when it equals MaxDateNum +
		// 1; with 45 matching rows that is after the third page, at 46 items.
		if (totalItemCount == MaxDateNum + 1) {
			// Removal is posted so the list changes after the scroll callback returns rather than
			// during it.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);// 进度条
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			stockmoveAdapter.getCount();
		}
	}

}
