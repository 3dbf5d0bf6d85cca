/*
 * Lists money_log rows from the local SQLite database in pages, newest makedate first, with a
 * footer button that loads the next page. The fields whereSql (current filter), tmplab (offset)
 * and MaxDateNum (total for that filter) are shared by every path. The receipt, payment and all
 * buttons and the search box reset the offset, recount, reload the first page and bind a new
 * adapter. The footer button advances the offset and appends to the current list. onScroll removes
 * the footer once all counted rows are shown. initMoneyLogList also looks up listView, so it must
 * run before listView is used.
 */
package com.melmera.more;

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
import android.widget.TextView;

import com.melmera.adapter.MoneyLogAdapter;
import com.melmera.form.MoneyLogForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class MoneyLogList extends Activity implements AbsListView.OnScrollListener {
	
	/**
	 * Database folder; each query opens souz.db here and closes it in its finally block, so no
	 * connection is held between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private int lastVisibleIndex; // 最后一个可见项索引
	private List<MoneyLogForm> moneylogform;
	private ListView listView;
	private MoneyLogAdapter moneylogAdapter;
	private View moreView; // 底部视图
	private Button bt; // 底部"加载更多"按钮
	private ProgressBar pg; // 底部进度条
	private Handler handler;
    /**
     * Row count for the current whereSql, recomputed whenever the filter changes, and compared
     * with the list size to decide when the footer goes away.
     */
    private int MaxDateNum; // 查询结果的最大数值
    /**
     * pagesize is the row count per page and tmplab the SQL offset of the page last loaded.
     */
    int pagesize = 20; // 翻页
    int tmplab = 0; // 起始序号
    /**
     * Inserted verbatim after the table name in both the list and count queries; empty or blank
     * means no filter, and non-empty clauses begin with a space so they join to the text before
     * them.
     */
    String whereSql = "";
    Button goback;
    Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_log_list);

		// Counted before the first page so onScroll already has the total when its first callback
		// arrives.
		MaxDateNum = getTotalCount(whereSql);

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();

		moneylogform = new ArrayList<MoneyLogForm>();
		// initMoneyLogList appends into the field list and returns that same list, so the new list
		// must be assigned first; it also binds listView, which is why the footer is added only
		// after this call.
		moneylogform = initMoneyLogList(whereSql);
		// exeMoneyLogAdapter adds the footer only when none is present, so it is not doubled here.
		listView.addFooterView(moreView);
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The delay keeps the progress bar visible for about a second before the next page
				// is queried on the main thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example: with pagesize 20, the first click sets tmplab to 20 and the
						// query uses limit 20,20 (rows 21-40), appended to the list the adapter
						// already holds, so notifyDataSetChanged is enough to show them.
						tmplab = tmplab + pagesize;
						initMoneyLogList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						moneylogAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		exeMoneyLogAdapter(moneylogform);	
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});	
		
		
		TextView rlog = (TextView) findViewById(R.id.rlog);
		rlog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each filter resets the offset and recount, then builds a fresh list and adapter
				// so rows from the previous filter are dropped.
				whereSql = " where MLSort='收款' ";
				tmplab = 0;
				MaxDateNum = getTotalCount(whereSql);
				moneylogform = new ArrayList<MoneyLogForm>();
				moneylogform = initMoneyLogList(whereSql);
				exeMoneyLogAdapter(moneylogform);
			}
		});	

		TextView plog = (TextView) findViewById(R.id.plog);
		plog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				whereSql = " where MLSort='付款' ";
				tmplab = 0;
				MaxDateNum = getTotalCount(whereSql);
				moneylogform = new ArrayList<MoneyLogForm>();
				moneylogform = initMoneyLogList(whereSql);
				exeMoneyLogAdapter(moneylogform);
			}
		});			

		TextView selectall = (TextView) findViewById(R.id.selectall);
		selectall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A single-space clause applies no filter, selecting all rows.
				whereSql = " ";
				tmplab = 0;
				MaxDateNum = getTotalCount(whereSql);
				moneylogform = new ArrayList<MoneyLogForm>();
				moneylogform = initMoneyLogList(whereSql);
				exeMoneyLogAdapter(moneylogform);
			}
		});			
		
		// 搜索
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
        searchCondition.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	// Runs on every edit, so each keystroke requeries the count and the first page.
		    	searchMoneyLog();
		    }
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });	
	}
	
	// 搜索条件
	public void searchMoneyLog() {
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		// Cleared first, so empty search text leaves no filter and shows all rows.
		whereSql = "";	
		String Condition = searchCondition.getText().toString();
		if (!Condition.equals("")) { 
			// 转义单引号，避免拼接进 SQL 时破坏语句
			Condition = Condition.replace("'", "''");
			// The text may match anywhere inside any of the three columns.
			whereSql = " where BillNO like '%" + Condition + "%' or ObjID like '%" + Condition + "%' or ObjName like '%" + Condition + "%' "; 
		}
		tmplab = 0;
		MaxDateNum = getTotalCount(whereSql);
		moneylogform = new ArrayList<MoneyLogForm>();
		moneylogform = initMoneyLogList(whereSql);
		exeMoneyLogAdapter(moneylogform);
	}
	
	/**
	 * A new adapter is built on every call; restoring the footer here brings the load button back
	 * after onScroll removed it.
	 */
	public void exeMoneyLogAdapter(List<MoneyLogForm> moneylogform) {
		moneylogAdapter = new MoneyLogAdapter(this, moneylogform);
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		listView.setAdapter(moneylogAdapter);
	}	
	
	public List initMoneyLogList(String whereSql) {
		listView = (ListView) findViewById(R.id.listView1);		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// SQLite limit offset,count; e.g. tmplab 40 and pagesize 20 give rows 41-60 in
		// makedate-descending order.
		String sql = "select * from money_log "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if(c != null){
				while (c.moveToNext()) {
					MoneyLogForm cs = new MoneyLogForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setMlsort(c.getString(c.getColumnIndex("MLSort")));
					cs.setObjname(c.getString(c.getColumnIndex("ObjName")));
					cs.setBillno(c.getString(c.getColumnIndex("BillNO")));
					cs.setMoneysum(c.getDouble(c.getColumnIndex("MoneySum")));
					cs.setMemo(c.getString(c.getColumnIndex("Memo")));
					cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
					cs.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
					moneylogform.add(cs);
				}
			}
			// The finally block still closes cursor and database after this return; on an
			// exception control falls through to return null.
			return moneylogform;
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

	public int getTotalCount(String conditionSql) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// The same clause as the list query is appended, so the total matches the rows that paging
		// can reach.
		String sql = "select Count(*) as TC from money_log "+conditionSql;
		Cursor c = null;
		int tc = 0;		
		try {
			c = db.rawQuery(sql, null);
			if(c != null){
				if (c.moveToFirst()) {
					do {
						// A count query yields one row; TC is read as text and parsed to an int.
						tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
					} while (c.moveToNext());
				}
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
		// Index of the last visible item, counting the footer.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount includes the footer, so it equals MaxDateNum + 1 once every row is
		// loaded: with 45 rows, the third page gives 45 items plus footer = 46. The removal is
		// posted so it runs after this scroll callback returns.
		if (totalItemCount == MaxDateNum + 1) {
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& moneylogAdapter.getCount() == lastVisibleIndex + 1) {
		}
	}

}
