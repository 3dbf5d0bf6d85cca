/*
 * Shows roles from the role table of the local souz.db in a paged list. onCreate counts the
 * matching rows, loads the first page and binds an adapter. A footer button then appends further
 * pages into the same list the adapter holds. Typing in the search box rebuilds the filter, count,
 * list and adapter from the first page. The fields whereSql, tmplab and MaxDateNum carry the
 * current filter, page offset and total between these paths, and tapping a role opens
 * RolePowerList with that role's ID.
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

import com.melmera.adapter.RoleAdapter;
import com.melmera.form.RoleForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class RoleList extends Activity implements AbsListView.OnScrollListener {

	private Handler handler;
	private View moreView;
	private Button bt;
	private ProgressBar pg;//进度条
	private  int lastVisibleIndex;
	private RoleAdapter roleAdapter;
	private List<RoleForm> roleform;
	
	private ListView listView;
	/**
	 * Total rows matching whereSql; onScroll compares it with the list's item count to tell when
	 * the last page is in.
	 */
	private int MaxDateNum;
	Button goback; 
	Button newadd;
	String dir = "/data/data/com.melmera.souz/databases";
    int pagesize=20;//每页显示条数，一页的长度
    int tmplab=0;//当前读取数据，若从开头读，值为0，若从第三页读，值为：（3—1）*pagesize=40,我们读下一页时，读后+pageSize
    String whereSql = " ";
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.role_list);
	    MaxDateNum = getTotalCount(whereSql);
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler = new Handler();
		roleform = new ArrayList<RoleForm>();
		// initListUsers also looks up listView, so it must run before the footer and scroll
		// listener are attached below. It appends to the roleform field, which is why the list is
		// created first.
		roleform = this.initListUsers(whereSql);//加调条件
		listView.addFooterView(moreView);//设置列表底部视图
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The page is loaded in place: initListUsers appends to the same roleform list the
				// adapter was built on, so only notifyDataSetChanged is needed and the return
				// value can be ignored. With pagesize 20, a second click moves tmplab from 20 to
				// 40 and fetches rows 41 to 60.
				handler.postDelayed(new Runnable() {
					public void run() {
						tmplab=tmplab+pagesize;
						initListUsers(whereSql);// 在date调入下一页数据
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						roleAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		
		exeRoleAdapter(roleform);

		goback = (Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {//退出
			public void onClick(View v) {
				finish();
			}
		});  
		
		newadd = (Button) this.findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener() {//新增角色
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(RoleList.this, RoleAdd.class);
				startActivity(it);
				finish();
			}
		});  
		  
		final EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);//角色名查询条件
		searchCondition.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,int before, int count) {}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				// Every edit reruns the whole search, so the list restarts at the first page on
				// each keystroke.
				public void afterTextChanged(Editable s) {
					searchUsers();
				}
	    });
	}

	//查询信息
	  public void searchUsers(){
		  EditText searchCondition = (EditText) this.findViewById(R.id.searchCondition);
		  whereSql = "";
		  String Condition = searchCondition.getText().toString();
		  // Single quotes are doubled so the typed text stays inside the LIKE string literal; an
		  // empty box leaves no filter at all.
		  if(!(Condition.equals(""))){
		      whereSql = " where RoleName like '%"+Condition.replace("'", "''")+"%' ";
		  }
		  tmplab=0;
		  // onScroll may have removed the footer for an earlier, shorter result, so it is put back
		  // before reloading.
		  if(listView.getFooterViewsCount()==0){
			  listView.addFooterView(moreView);
		  }
		  MaxDateNum = getTotalCount(whereSql);
		  // A fresh list is assigned before the call because initListUsers appends to this field
		  // rather than building its own.
		  roleform = new ArrayList<RoleForm>();
		  roleform = this.initListUsers(whereSql);//加查询条件
		  this.exeRoleAdapter(roleform);
	  }	 
	
	 //adapter及其点击事件
	  public void exeRoleAdapter(List<RoleForm> roleform){
		  // A new adapter replaces the old one. The click handler reads the role from the list
		  // passed in, using the row position stored in the clicked view's tag.
		  roleAdapter = new RoleAdapter(this,roleform);
			roleAdapter.setmOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch(v.getId()){
					  case R.id.bsitem:
						  int position = (Integer)v.getTag();
						  Intent it = new Intent();
						  it.setClass(RoleList.this, RolePowerList.class);
						  Bundle b = new Bundle();
						  b.putString("RoleID",((RoleForm) roleform.get(position)).id);
						  it.putExtras(b);
						  startActivity(it);
						  break;
					 default:
					    break;
					}
				}});
				listView.setAdapter(roleAdapter);
	  }
	  
	 //读取角色信息 
	  public List initListUsers(String whereSql){
		  listView = (ListView) this.findViewById(R.id.listView1);
		  SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null);
			// In LIMIT offset,count, tmplab is the number of rows already shown, so tmplab 40 with
			// pagesize 20 returns the 41st through 60th role in ID order.
			String sql = "select * from role " + whereSql + " order by ID limit "+tmplab+","+pagesize+" ";
			Cursor c = null;
			try{
			    c = db.rawQuery(sql, null);
				if (c != null){
				while(c.moveToNext()){
					RoleForm cs = new RoleForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setRolename(c.getString(c.getColumnIndex("RoleName")));
					roleform.add(cs);
				 }
				}
				// Returns the roleform field with the new rows appended; on a query error, rows
				// read so far stay in it and null is returned.
				return roleform;
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
			if (c != null) {
			    c.close();
			}
		    if (db != null){
		    	db.close();
		    }
		   } 
		  return null;
	  }
	  
	  //下面就是关于分页的方法了
	  public int getTotalCount(String conditionSql) {
	       SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null);
		   String sql = "select Count(*) as TC from role "+ conditionSql;
		   Cursor c = null;
		   int tc = 0;
		   try{
		      c = db.rawQuery(sql, null);
			  if (c != null) {
				 if (c.moveToFirst()) {
				 	do{
				 	   // Count(*) yields a single row and the loop keeps the last value read; any
				 	   // error gives 0.
				 	   tc = Integer.valueOf((c.getString(c.getColumnIndex("TC"))));
				    }while(c.moveToNext());
				 }
			  }
		   }catch (Exception e) {
			    e.printStackTrace();
			    return 0;
		   }finally{
	        if (c != null) {
	          c.close();
	        }
	        if (db != null){
	    	  db.close();
	        }
		  } 
	    return tc;
	  }
			
	  //用于判断是否滑动到底部
	  //firstVisibleItem：表示在当前屏幕显示的第一个listItem在整个listView中的位置（下标从0开始）
	  //visibleItemCount：表示在现时屏幕可以见到的ListItem（部分显示的ListItem也算）总数
	  //totalItemCount：表示ListView的ListItem总数
	  //lastVisibleIndex ：表示在现时屏幕最后一个ListItem(最后ListItem要完全显示出来才有效)在整个ListView中的位置（下标从0开始）
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
		// totalItemCount includes the footer, so with 45 matching roles the footer goes once 46
		// items are listed, after the third page (20+20+5 rows).
		if(totalItemCount==this.MaxDateNum+1){//最后一个加1显示的是footview
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);//移除底部，否则一直显示最后一个数据,这个不能放在上面
				}
			});
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // IDEL_STATE则指示当前为空闲
	     // TOUCH_SCROLL 为正处于滚动的状态
	     // FLING 为视图已经松开,而且因为惯性而进一步的滚动的状态
		  if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
		   if(lastVisibleIndex==roleAdapter.getCount()){
		      // 这里判断是否还有更多，是根据实际业务来确定的  
		   }
		  }
	}	  
}
