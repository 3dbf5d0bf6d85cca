/*
 * Lists the rows of the local SQLite users table in a ListView, twenty at a time. A footer button
 * loads the next page, and a text box filters the list by RealName. The count of matching rows
 * (MaxDateNum), the read offset (tmplab) and the filter clause (whereSql) are shared state that
 * searchUsers resets together. initListUsers appends each page into the one usersform list, which
 * the adapter also displays. onScroll removes the footer once every matching row is shown. Tapping
 * a row opens UsersEdit for that user.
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

import com.melmera.adapter.UsersAdapter;
import com.melmera.form.UsersForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

//从sqlite数据库查询所有的用户记录。
public class UsersList extends Activity implements AbsListView.OnScrollListener {
	String dir = "/data/data/com.melmera.souz/databases";
	Button goback;//返回
	private Button bt;//加载更多
	private int lastVisibleIndex;//最后显示的顺序Index，滚动ListView时有用
	private List<UsersForm> usersform;
    private UsersAdapter usersAdapter;
	/**
	 * Row count for the current filter. onScroll compares it with the list's item count, which
	 * includes the footer, to decide when every page has loaded.
	 */
	private int MaxDateNum;//最大的数据条目数
	private View moreView;
	private Handler handler;
	private ListView listView;
	private ProgressBar pg;
	int pagesize=20;//页面容纳的数量
	/**
	 * OFFSET for the next LIMIT query. Each load-more adds pagesize, so after two presses it is 40
	 * and the query reads rows 41 to 60. searchUsers sets it back to 0.
	 */
	int tmplab=0;//从数据库读取的起始条目
	
	/**
	 * Either a single space for no filter or a where clause built by searchUsers. Both queries
	 * paste it directly after the table name.
	 */
	String whereSql=" ";//查询条件语句
	Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users_list);		
		//獲取記錄的總條數
		MaxDateNum=getTotalCount(" ");
		//修改显示布局文件，一刷新就出現“正在加載”等
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load); 
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		// The list must exist before initListUsers runs, because that method appends to this
		// field. It also looks up listView, so the footer and scroll listener below depend on that
		// call coming first.
		usersform=new ArrayList<UsersForm>();
		//初始化listview
		usersform=initListUsers(whereSql);
		//为上面的初始化的ListView添加底层布局
		listView.addFooterView(moreView); 
		listView.setOnScrollListener(this); 

		//加载更多
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The page load runs on the main thread after a one-second delay, while the
				// progress bar stands in for the button.
				handler.postDelayed(new Runnable() {
					public void run() {
					  // The returned list is not needed here. The new page is appended into the
					  // same list the adapter already holds, so notifyDataSetChanged is enough to
					  // show it.
					  tmplab=tmplab+pagesize;
					  initListUsers(whereSql);//加载数据库记录
					  bt.setVisibility(View.VISIBLE);
					  pg.setVisibility(View.GONE);
					  usersAdapter.notifyDataSetChanged();
					}
				  } , 1000);
 		    }
 		});
		//添加数据
		exeUsersAdapter(usersform);
		//返回
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}
		}); 
		//新增
		newadd=(Button)this.findViewById(R.id.newadd);
		// The add screen is opened and this list is closed, so backing out of the add screen does
		// not return here.
		newadd.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				Intent it=new Intent();
				it.setClass(UsersList.this, UsersAdd.class);
				startActivity(it);
				finish();
			}
		});
		//输入筛选查询条件
		final EditText searchCondition=(EditText)this.findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                
            }  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
                
            }  
            // Every edit of the text reruns the search from the first page.
            public void afterTextChanged(Editable s) { 
            	searchUsers();
            }  
        }); 
	}

	/**
	 * 根据条件重新加载数据
	 */
	public void searchUsers(){
		EditText searchCondition=(EditText)this.findViewById(R.id.searchCondition);
		// An empty box leaves whereSql empty, so both queries run unfiltered.
		whereSql="";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			//转义单引号，防止拼接SQL出错
			whereSql=" where RealName like '%"+Condition.replace("'", "''")+"%' ";
		}
		// The offset and total are reset before reloading, so paging and footer removal apply to
		// the new filtered result.
		tmplab=0;
		MaxDateNum=getTotalCount(whereSql);
		// A fresh list is needed because initListUsers appends into this field rather than
		// replacing it.
		usersform = new ArrayList<UsersForm>();
		usersform=initListUsers(whereSql);
		// onScroll may have removed the footer when the previous result was fully loaded. Adding
		// it back makes load-more available for the new result.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		exeUsersAdapter(usersform);
	}
	
	
	/**
	 * listview适配器
	 * @param usersform 数据列表
	 */
	public void exeUsersAdapter(List<UsersForm> usersform){
		// A new adapter is built each time, over whichever list is passed in.
		usersAdapter = new UsersAdapter(UsersList.this,usersform);//初始化适配器
		usersAdapter.setmOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bsitem:
					// The clicked view's tag is read as the row index into the usersform
					// parameter, the same list handed to the adapter.
					int position = (Integer) v.getTag();
					usersform.get(position);
					Intent it = new Intent();
					//页面跳转,设置界面跳转
					it.setClass(UsersList.this, UsersEdit.class);
					Bundle b=new Bundle();
					// Only the UserID is passed on, under the key UserID.
					b.putString("UserID", usersform.get(position).userid);//向下一个界面传递用户ID
					it.putExtras(b);
					startActivity(it);
					finish();
					break;
				default:
					break;
				}
			}
		});					
		listView.setAdapter(usersAdapter);
	}
	

	
	
/*
 分页查询用户信息。
*/
public List initListUsers(String whereSql){
		listView = (ListView) this.findViewById(R.id.listView1);			
	 SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	    // With no filter, tmplab 20 and pagesize 20, the query ends limit 20,20, which SQLite
	    // reads as skip 20 and return up to 20, giving rows 21 to 40.
	    String sql="select * from users "+whereSql+" order by UserID limit "+ tmplab+","+pagesize+" ";
	    Cursor c = null;
    try {
    	c = db.rawQuery(sql, null);
    	
			if (c != null) {
				while (c.moveToNext()) {
					 UsersForm  cs=new UsersForm();
					 cs.setUserid(c.getString(c.getColumnIndex("UserID")));	
					 cs.setLoginname(c.getString(c.getColumnIndex("LoginName")));	
					 cs.setRealname(c.getString(c.getColumnIndex("RealName")));	
					 cs.setStatus(c.getString(c.getColumnIndex("Status")));
					 cs.setStatusname(c.getString(c.getColumnIndex("StatusName")));

					 // Rows go into the shared field, so successive pages accumulate in one list.
					 usersform.add(cs);

				}
			}
			return usersform;
			
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			if (c!=null) {
				c.close();
			}
			if (db!=null) {
				db.close();
			}
		}
	// Reached only when the query or a column read throws.
	return null;
}
/**
 * 获取此条件下的所有记录
 * @param conditionSql
 * @return
 */
public int getTotalCount(String conditionSql){
	int tc=0;
	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
    // With conditionSql of a single space, every user is counted.
    String sql="select Count(*) as TC from users "+conditionSql;
    Cursor c = null;
	try {
    	c = db.rawQuery(sql, null);
    	if (c != null) {
            // Count(*) returns one row, so the loop assigns tc once.
            if (c.moveToFirst()) {
            	do {
        		tc= Integer.valueOf(c.getString(c.getColumnIndex("TC")));
                
            		} while (c.moveToNext());
            }
			}
	} catch (Exception e) {
			e.printStackTrace();
			// A failed count is reported as zero rows.
			return 0;
	} finally {
			if (c!=null) {
				c.close();
				}
			if (db!=null) {
				db.close();
			}
	}
	return tc;
	}
		//無論滾動多少次，因為Footer一加，count就多1.所以多一個
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 45 matching users load as 20, 40 and then 45 rows. With the footer, the list
		// reports 46, which equals MaxDateNum plus one, so the footer is removed and no further
		// page can be requested.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		//多一條Footer
		if (totalItemCount == MaxDateNum + 1) {
			//只要資料加載完成就刪除listview 的bottom
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}  
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			usersAdapter.getCount();
		}
	}
}
