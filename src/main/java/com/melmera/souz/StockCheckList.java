/*
 * Shows stock-check documents from the local souz.db SQLite file in a paged list, twenty rows at a
 * time, with a footer button that loads the next page. onCreate builds a WHERE clause from the
 * IsAudit extra and counts matching rows with getTotalCount. It then fills the list with
 * initStockCheckList and binds it through exeStockCheckAdapter; searchStockCheck repeats that path
 * whenever the keyword box changes. The fields whereSql, tmplab (row offset), MaxDateNum (row
 * total) and stockcheckform (rows loaded so far) carry state between these calls, and onScroll
 * drops the footer once every counted row is shown.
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

import com.melmera.adapter.StockCheckAdapter;
import com.melmera.form.StockCheckForm;

import java.util.ArrayList;
import java.util.List;

public class StockCheckList extends Activity implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private View moreView;
	private Button bt;
	private ProgressBar pg;
	private StockCheckAdapter stockcheckAdapter;
	private List<StockCheckForm> stockcheckform;
	private Handler handler;
	private int lastVisibleIndex;
	/**
	 * Total rows matching whereSql; onScroll compares it with the list's item count to decide when
	 * the footer can go.
	 */
	private int MaxDateNum;
	Button goback;
	Button newadd;
	String dir = "/data/data/com.melmera.souz/databases";
	int pagesize = 20;
	/**
	 * Row offset for the next LIMIT clause; it grows by pagesize on each load-more click and is
	 * reset to 0 by a new search.
	 */
	int tmplab = 0;
	/**
	 * Default filter when no audit state is given: only rows not marked deleted.
	 */
	String whereSql = "where IsDel=0 ";
	String IsAudit = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stock_check_list);

		// 待审核单据过来的
		IsAudit = this.getIntent().getStringExtra("IsAudit");
		// An empty IsAudit extra keeps the default filter; any other value, such as "0" from the
		// pending-documents entry, is quoted with sqlEscapeString and added as an audit-state
		// condition.
		if (!IsAudit.equals("")) {
			whereSql = " where IsAudit=" + DatabaseUtils.sqlEscapeString(IsAudit) + " and IsDel=0 ";
		}
		MaxDateNum = getTotalCount(whereSql);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();

		// 实例化集合，获取集合数据
		stockcheckform = new ArrayList<StockCheckForm>();
		// initStockCheckList appends to the field and returns that same list, so this assignment
		// keeps the list just filled; the call also looks up listView, which must happen before
		// the footer is added below.
		stockcheckform = this.initStockCheckList(whereSql);

		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 首先使按钮不可见
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// After a one-second delay the offset moves forward one page and the next rows are
				// appended to the list the adapter already wraps, so notifyDataSetChanged is
				// enough to show them; e.g. the second click queries LIMIT 40,20.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						tmplab += pagesize;
						initStockCheckList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						stockcheckAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		// adapter数据填充
		this.exeStockCheckAdapter(stockcheckform);

		// 返回
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// 新单
		newadd = (Button) findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(StockCheckList.this, StockCheckReady.class);
				startActivity(it);
				finish();

			}

		});
		// 关键字查询
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition); // 关键字查询
		searchCondition
				.addTextChangedListener(new android.text.TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Every edit reruns the whole search, rebuilding filter, count and adapter
						// from the first page.
						searchStockCheck();
					}
				});
	}

	// 查询
	public void searchStockCheck() {
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		// 条件处理
		String auditSql = IsAudit.equals("") ? "" : " and IsAudit="
				+ DatabaseUtils.sqlEscapeString(IsAudit) + " ";
		whereSql = " where IsDel=0 " + auditSql;
		String Condition = searchCondition.getText().toString();
		// An empty box falls back to the plain filter; otherwise KeysContent must contain the
		// typed text.
		if (!Condition.equals("")) {
			// 转义单引号，防止拼接SQL出错
			whereSql = " where KeysContent like '%" + Condition.replace("'", "''")
					+ "%' and IsDel=0 " + auditSql;
		}

		// 查询得数据重新追加
		tmplab = 0;
		// The offset was just reset, so counting and loading start again from the first page of
		// the new filter.
		MaxDateNum = getTotalCount(whereSql);
		// A fresh list is needed because initStockCheckList appends; reusing the old one would
		// keep the previous results.
		stockcheckform = new ArrayList<StockCheckForm>();
		stockcheckform = this.initStockCheckList(whereSql);
		// onScroll may have removed the footer once the earlier result was fully shown, so it is
		// restored for the new result.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}

		// adapter数据填充
		this.exeStockCheckAdapter(stockcheckform);
	}

	// adapter填充
	public void exeStockCheckAdapter(final List<StockCheckForm> stockcheckform) {
		// A new adapter is built on each call around the given list; the load-more path relies on
		// later appends going into this same list.
		stockcheckAdapter = new StockCheckAdapter(StockCheckList.this,
				stockcheckform);
		stockcheckAdapter.setmOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.piitem:
					// The tag is cast to Integer and used as an index into the list, so each row
					// view must carry its position as its tag; the record's ID is then sent to the
					// detail screen.
					int position = (Integer) view.getTag();
					stockcheckform.get(position);
					Intent it = new Intent();
					it.setClass(StockCheckList.this, StockCheckDetail.class);
					Bundle b = new Bundle();
					b.putString("ID", String.valueOf(stockcheckform.get(
							position).id));
					it.putExtras(b);
					startActivity(it);
					break;
				default:
					break;
				}
			}
		});
		// 设置Adapter适配器
		listView.setAdapter(stockcheckAdapter);
	}

	public List initStockCheckList(String whereSql) {
		// 获取listview
		listView = (ListView) findViewById(R.id.listView1);
		// 数据库操作
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		// Rows come newest make date first, then by audit state, and SQLite's LIMIT offset,count
		// form takes pagesize rows starting at tmplab; e.g. tmplab 20 gives LIMIT 20,20, rows 21
		// to 40.
		String sql = "select * from stock_check " + whereSql
				+ " order by makedate desc,isaudit limit " + tmplab + ","
				+ pagesize + " ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					StockCheckForm cs = new StockCheckForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));// ID
					cs.setWarehousename(c.getString(c
							.getColumnIndex("WarehouseName")));// 仓库名称
					cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));// 审核
					cs.setIsauditname(c.getString(c
							.getColumnIndex("IsAuditName")));// 审核状态名称
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));// 做单人
					cs.setMakedate(c.getString(c.getColumnIndex("MakeDate")));// 做单时间

					// Rows go into the shared field rather than a local list, so successive pages
					// accumulate.
					stockcheckform.add(cs);
				}
			}
			return stockcheckform;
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
		// Reached only when the query throws; callers then receive null.
		return null;
	}

	/**
	 * Counts stock_check rows under the given WHERE clause, opening and closing the database for
	 * this one query; returns 0 if the query fails.
	 */
	public int getTotalCount(String conditionSql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		String sql = "select Count(*) as TC from stock_check " + conditionSql;
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null && c.moveToFirst()) {
				// The count query yields a single row, so TC is read once.
				do {
					tc = Integer.valueOf(c.getString(c
							.getColumnIndex("TC")));

				} while (c.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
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

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// The list counts the footer as an extra item, so every row is loaded when the total
		// equals MaxDateNum plus one; e.g. with 45 matching rows the list grows to 20, 40, then 45
		// rows, and at 46 items the footer is removed.
		if (totalItemCount == MaxDateNum + 1) {
			// Posting defers the removal to a later pass of the UI thread instead of changing the
			// list inside this scroll callback.
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			stockcheckAdapter.getCount();
		}
	}

}
