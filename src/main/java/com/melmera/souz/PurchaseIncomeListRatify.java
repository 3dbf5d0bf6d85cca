/*
 * Shows audited, non-deleted purchase income records from the local SQLite database in pages of
 * 20, with a footer button that appends the next page. A shared where clause drives both the row
 * count and the page query. The filter links, the search box and the load-more button therefore
 * all work on the same filter. Each filter change resets the offset, recounts, builds a fresh list
 * and sets a new adapter. Tapping a row opens the detail screen with that record's ID, and a
 * header label shows how many audited records still await ratification.
 */
package com.melmera.souz;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmera.adapter.PurchaseIncomeRatifyAdapter;
import com.melmera.form.PurchaseIncomeForm;

import java.util.ArrayList;
import java.util.List;

public class PurchaseIncomeListRatify extends Activity implements OnScrollListener {
	
	private PurchaseIncomeRatifyAdapter purchaseincomeratifyAdapter;
	/**
	 * Backing list for the adapter. initPurchaseIncomeList appends to this field, not to a
	 * parameter, so it must be replaced by a new list before a fresh query, or earlier rows stay
	 * in front.
	 */
	private List<PurchaseIncomeForm> purchaseincomeform;
	private ListView listView;
	
	String dir = "/data/data/com.melmera.souz/databases";
	/**
	 * pagesize is the page length, tmplab is the row offset of the next page, and MaxDateNum is
	 * the total number of matching rows for the current filter, which onScroll compares against to
	 * drop the footer.
	 */
	int pagesize = 20, tmplab = 0, MaxDateNum;
	/**
	 * The count query, the page query and the delayed load-more task all read this field, so every
	 * filter change writes it before recounting.
	 */
	String whereSql = " where IsAudit=1 and IsDel=0 ", IsAudit = "";
	Button goback, newadd;
	TextView waitratifyquantity;
	
	
	private View moreView;//加载更多主界面（包含按钮和进度条）
    private Button bt;//加载更多按钮（继续加载更多）
    private ProgressBar pg;//进度条（圆圈）
    private int lastVisibleIndex;//最后一行下标
    private Handler handler;//定义一个handler(用来延迟加载使用)
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_income_list_ratify);
		// Fills the pending-ratification label; it reads the database on its own and does not
		// depend on the list.
		getNoRatifyPurchaseIncome();
		
		MaxDateNum = getTotalCount(whereSql);
		
		/* 动态加载更多的部分 */
		moreView = getLayoutInflater().inflate(R.layout.moredata, null );
		bt = (Button)moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar)moreView.findViewById(R.id.pg);
        handler = new Handler();
		
		purchaseincomeform = new ArrayList<PurchaseIncomeForm>();
		// This call also looks up listView, so it has to run before addFooterView below, which
		// needs that view.
		purchaseincomeform = initPurchaseIncomeList(whereSql);
		
        listView.addFooterView(moreView);//给listView底部添加布局(也就是“加载更多”按钮和进度条)
		
		listView.setOnScrollListener(this);
        
        bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                // The one-second delay keeps the spinner visible. When the task runs, the offset
                // advances one page (0, 20, 40 ...). The next rows are appended to the list the
                // adapter already holds, so notifyDataSetChanged shows them without a new adapter.
                handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						tmplab += pagesize;
						initPurchaseIncomeList(whereSql);
						bt.setVisibility(View.VISIBLE);
		                pg.setVisibility(View.GONE);
		                //更新UI界面
		                purchaseincomeratifyAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
        /* 动态加载更多的部分 */
        
		exePurchaseIncomeAdapter(purchaseincomeform);
	
		
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener(){
		      public void onClick(View v) {
		    	  finish();
		      }
		});
		
		LinearLayout waitratify = (LinearLayout)findViewById(R.id.waitratify);
		waitratify.setOnClickListener(new OnClickListener(){
		      @Override
			public void onClick(View v) {
		          // Limits the list to unratified records. The offset goes back to 0 and the count
		          // is redone, so paging and footer removal follow the new filter.
		          whereSql = " where IsRatify=0 and IsAudit=1 and IsDel=0 ";
		          tmplab = 0;
		          MaxDateNum = getTotalCount(whereSql);
		          purchaseincomeform = new ArrayList<PurchaseIncomeForm>();
		          purchaseincomeform = initPurchaseIncomeList(whereSql);
		          
		          exePurchaseIncomeAdapter(purchaseincomeform);
			}
		});
		
		TextView purchaseincomelistall = (TextView)findViewById(R.id.purchaseincomelistall);
		purchaseincomelistall.setOnClickListener(new OnClickListener(){
		      @Override
			public void onClick(View v) {
		          // Restores the default audited filter with the same reset steps.
		          whereSql = " where IsAudit=1 and IsDel=0 ";
		          tmplab = 0;
		          MaxDateNum = getTotalCount(whereSql);
		          purchaseincomeform = new ArrayList<PurchaseIncomeForm>();
		          purchaseincomeform = initPurchaseIncomeList(whereSql);
		          
		          exePurchaseIncomeAdapter(purchaseincomeform);
			}
		});
		
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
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
                
                // Runs after every edit, so each keystroke reruns both the count and the
                // first-page query.
                searchPurchaseIncome();
            }
        });
	}
	
	public void searchPurchaseIncome(){
		EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		
		whereSql = " where IsAudit=1 and IsDel=0 ";
		String Condition = searchCondition.getText().toString();
		
		// An empty box falls back to the default filter. Otherwise the text may appear anywhere in
		// KeysContent: typing ab matches any value that contains ab.
		if (!Condition.equals("")) {
			// 单引号转义，防止拼接到SQL中出错
			whereSql = " where KeysContent like '%"+Condition.replace("'", "''")+"%' and IsAudit=1 and IsDel=0 ";
		}
		tmplab = 0;
		MaxDateNum = getTotalCount(whereSql);
		purchaseincomeform = new ArrayList<PurchaseIncomeForm>();
		purchaseincomeform = initPurchaseIncomeList(whereSql);
		
		exePurchaseIncomeAdapter(purchaseincomeform);
	}
	
    public void exePurchaseIncomeAdapter(List<PurchaseIncomeForm> purchaseincomeform){
    	//已审核
    	if(listView.getFooterViewsCount()==0){
    		listView.addFooterView(moreView);
    	}
    	purchaseincomeratifyAdapter = new PurchaseIncomeRatifyAdapter(this, purchaseincomeform);
    	purchaseincomeratifyAdapter.setmOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.piitem:
					// The adapter tags each row view with its position, which indexes the list
					// given to this method.
					int position = (Integer) v.getTag();
					purchaseincomeform.get(position);
					Intent it = new Intent();
					it.setClass(PurchaseIncomeListRatify.this,
							PurchaseIncomeDetailRatify.class);
					Bundle b = new Bundle();
					b.putString("ID", String.valueOf(purchaseincomeform.get(position).id));
					it.putExtras(b);
					startActivity(it);
					break;
				}
			}
		});
    	listView.setAdapter(purchaseincomeratifyAdapter);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes", "finally" })
	public List initPurchaseIncomeList(String whereSql) {
		//已审核
		listView=(ListView)findViewById(R.id.listView1);
		SQLiteDatabase db= SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		// SQLite reads LIMIT offset,count, so with tmplab 20 and pagesize 20 this returns rows 21
		// to 40, newest makedate first.
		String sql = "select * from purchase_income "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		PurchaseIncomeForm cs;

		Cursor c=null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {

				while (c.moveToNext()) {
					cs = new PurchaseIncomeForm();
					cs.setId(c.getString(c
							.getColumnIndex("ID")));
					cs.setProvidername(c.getString(c
							.getColumnIndex("ProviderName")));
					cs.setWarehousename(c.getString(c
							.getColumnIndex("WarehouseName")));
					cs.setPaymentmodename(c.getString(c
							.getColumnIndex("PaymentModeName")));
					cs.setIsratify(c.getString(c
							.getColumnIndex("IsRatify")));
					cs.setIsratifyname(c.getString(c
							.getColumnIndex("IsRatifyName")));
					cs.setMakename(c.getString(c
							.getColumnIndex("MakeName")));
					purchaseincomeform.add(cs);
				}
			}
			// The rows were added to the field list, which is returned. On an exception the method
			// instead reaches return null below, after finally has closed the cursor and database.
			return purchaseincomeform;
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
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		int tc = 0;
		String sql = "select Count(*) as TC from purchase_income "+conditionSql;
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				if(c.moveToFirst())
					do {
					// The count query yields a single row, so this reads TC once. An exception
					// leaves the method returning 0.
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
	
	/**滑动监听,当滑动到最近(上、下)的时候
     * 
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        //参数1：当前第一项显示的项的位置
        //参数2：当前屏幕显示的总共的项数
        //参数3：总共的项数
    	
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        
        
        //全部数据加载完后（总项数含底部布局），移除“加载更多”
        if (totalItemCount == MaxDateNum+1) {
            // totalItemCount includes the footer, hence the +1 above. With 45 matching rows, three
            // loaded pages give 46 items and the footer is removed. The removal is posted so it
            // runs after this scroll callback finishes.
            listView.post(new Runnable() {
                public void run() {
                    listView.removeFooterView(moreView);
                }
            });
        }
    }

    /**滚动监听,当状态改变的时候执行，手指滑动松手的时候
     * 状态参数 0：停接Stop  1：正滚动 Slide  2：飞滚 Fling
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        	purchaseincomeratifyAdapter.getCount();
        }
    }
    
	/**
	 * Counts audited, unratified, non-deleted records and shows the number in brackets, for
	 * example (3), or hides the label when the count is 0.
	 */
	public void getNoRatifyPurchaseIncome(){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select count(*) as NoRatify from purchase_income where IsAudit=1 and IsRatify=0 and IsDel=0 ";
		Cursor c = null;
    	try {
    		c = db.rawQuery(sql, null);
    		String count;
    		// The count query returns one row, so the label is set once.
    		if(c.moveToFirst())
    			do {
    				count = c.getString(c.getColumnIndex("NoRatify"));
    				waitratifyquantity = (TextView) findViewById(R.id.waitratifyquantity);
    				if(!count.equals("0"))
    					waitratifyquantity.setText("("+count+")");
    				else
    					waitratifyquantity.setVisibility(View.GONE);
    			} while (c.moveToNext());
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
	}
	
}
