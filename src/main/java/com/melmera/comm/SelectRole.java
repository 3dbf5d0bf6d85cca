/*
 * Lets the user choose a role from the role table in souz.db and returns its ID and RoleName to
 * the screen that started it. Paging follows a single shared state: tmplab is the offset, pagesize
 * is the page length, whereSql is the filter and MaxDateNum is the filtered total. onCreate loads
 * the first page and binds it. The footer button appends the next page to the roles list already
 * held by the adapter, and search-box edits restart from offset 0 with a new list and adapter.
 * onScroll drops the footer once every matching role is in the list.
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
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.RoleFormAdapter;
import com.melmera.form.Roles;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectRole extends Activity implements OnScrollListener{
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private RoleFormAdapter roleformAdapter;
	private List<Roles> roles;
	private Button bt;
	private ProgressBar pg;
	/**
	 * Default result code, overwritten in onCreate by the parsed "Param" extra and later handed to
	 * setResult.
	 */
	private int Param = 90;
	private int MaxDateNum;
	private View moreView;
	int pagesize=20;
	int tmplab=0;
	String whereSql="";
	private int lastVisibleIndex;
	private Handler handler;
	Button goback;
	Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_role);
		
		Param = Integer.valueOf(getIntent().getStringExtra("Param"));//从调用页面获取进入状态
		
        listView = (ListView) findViewById(R.id.listView1);// 实例化ListView对象  
        
        // The unfiltered total is counted before any page is loaded, so the footer check in
        // onScroll has a target from the first scroll event.
        MaxDateNum = getTotalCount("");
        moreView = getLayoutInflater().inflate(R.layout.moredata,null);
   		bt = (Button) moreView.findViewById(R.id.bt_load);
   		pg = (ProgressBar) moreView.findViewById(R.id.pg);
        handler = new Handler();
   		
        roles = new ArrayList<Roles>(); 
        // initRoleList fills the roles field in place and returns it, so this assignment keeps the
        // list that was just created.
        roles = initRoleList(whereSql);// 初始化角色列表
        
        //为底部加载更多按钮添加事件
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);//为ListView添加滚动事件
        bt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The delayed Runnable runs one second later and shows the spinner until then; the
				// query itself runs on the thread that owns this Handler.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//在这里查询下一页的数据
						tmplab = tmplab + pagesize;
						// Rows land in the roles field that roleformAdapter already wraps, so only
						// notifyDataSetChanged is needed. Each click moves the offset by 20, so
						// the third click reads rows 61–80.
						initRoleList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						roleformAdapter.notifyDataSetChanged(); 
					}
				}, 1000);
			}
        });
        
        exeRoleAdapter(roles); 
        
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		SelectRole.this.finish();
        	}
        });
        
        EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
        searchCondition.addTextChangedListener(new TextWatcher() {  
            
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {                  
            }                
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                    
              
            }                    
            @Override  
            public void afterTextChanged(Editable s) {
            	// Every edit triggers a full recount and reload, including when the box becomes
            	// empty and the filter is cleared.
            	searchRole();
            }
        });
        
	}
	/** 设置列表适配器 */
	public void exeRoleAdapter(List<Roles> roles) {
		roleformAdapter = new RoleFormAdapter(SelectRole.this, roles);
		roleformAdapter.setmOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	            //按钮的事件处理
	            switch(v.getId()) {
		            case R.id.bsitem:
		            	// The tag on the clicked view gives the row index into roles, which spans
		            	// all pages loaded so far.
		            	int position = (Integer) v.getTag();
		                //在这里通过position，可以获得用户点击的是哪一行  
		                roles.get(position);
		                
		                Intent data = new Intent();
		                data.putExtra("ID", String.valueOf(roles.get(position).id));
		                data.putExtra("RoleName", String.valueOf(roles.get(position).rolename));
		                // The caller gets the Param code with the extras ID and RoleName, and the
		                // screen closes at once.
		                setResult(Param, data);
		                SelectRole.this.finish();//结束自身
		                break;
		            default:
		            	break;
	            }
	         }
	     });
		listView.setAdapter(roleformAdapter);
	}
	
	/** 角色搜索 */
	public void searchRole() {
		EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
		whereSql= "";
		String Condition=searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Doubling single quotes keeps the typed text inside the quoted SQL literal, and the
			// surrounding % turns it into a substring match on RoleName.
			whereSql= " where RoleName like '%" + Condition.replace("'", "''") + "%' ";
		}
		// The offset is reset before counting and loading so that the new filter starts from its
		// first page.
		this.tmplab = 0;
		this.MaxDateNum = this.getTotalCount(whereSql);
		this.roles = new ArrayList<Roles>(); 
		this.roles = this.initRoleList(whereSql);// 初始化角色列表
		// onScroll may already have removed the footer under the previous filter, so it is
		// re-added before setAdapter runs in exeRoleAdapter.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		this.exeRoleAdapter(this.roles); 
	}
	
	/** 初始份列表数据函数 */
	public List initRoleList(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		// Ascending ID order with LIMIT offset,count; with tmplab 40 and pagesize 20, this returns
		// the 41st to 60th roles.
		String sql = "select * from role "+whereSql+" order by ID limit " + this.tmplab + "," + this.pagesize + " ";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				while (c.moveToNext()) {
					Roles cs = new Roles();							
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setRolename(c.getString(c.getColumnIndex("RoleName")));
					
					roles.add(cs);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Errors are printed, and the method returns null rather than a partial list.
			return null;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return roles;
	}
	
	/** 获得总共条数 */
	public int getTotalCount(String whereSql){
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		String sql = "select Count(*) as TC from role "+whereSql+" ";
		Cursor c = null;
		int tc = 0;
		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				if(c.moveToFirst()){
					do {
						// The count arrives as text and is parsed; if no row is read or the query
						// throws, the method returns 0.
						tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
					} while (c.moveToNext());
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return tc;
	}

	/** 列表滚动 */ 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row; rows 0–9 on screen give 9.
		this.lastVisibleIndex = firstVisibleItem+ visibleItemCount - 1;
		// 所有的条目已经和最大条数相等，则移除底部的View
		if (totalItemCount == this.MaxDateNum + 1) {
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
			return;
		}
	}

	/** 滑动状态改变 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& this.roleformAdapter.getCount() == this.lastVisibleIndex + 1) {
		}
	}

}
