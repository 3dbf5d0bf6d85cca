/*
 * Lists tasks from the local souz.db in pages of 20, newest makedate first, optionally filtered by
 * a title substring typed into the search box. onCreate counts the matching rows, loads the first
 * page and adds a "load more" footer. Each click on the footer advances the offset after a
 * one-second delay and appends the next page to the same list the adapter holds. onScroll removes
 * the footer once every row is loaded. searchTask resets the offset and count for the new filter,
 * and tapping an item opens TaskDetail with that task's ID.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.TaskAdapter;
import com.melmera.form.TaskForm;

import java.util.ArrayList;
import java.util.List;

public class TaskList extends Activity implements AbsListView.OnScrollListener{
    /**
     * Shared between initTaskList, which appends rows to this field, and the adapter built over
     * it, so a notifyDataSetChanged after appending shows the new page.
     */
    private List<TaskForm> taskform;
	private TaskAdapter taskAdapter;
	private ListView listView;
    Button goback,newadd;
	private View moreView;//加载更多页面，布局文件
	private Handler handler;//因为要使用postDelayed()方法，这里用Handler
	private int lastVisibleIndex;//记录最后一条记录的位置
	private Button bt;
	private ProgressBar pg;
	/**
	 * Count of rows matching the current whereSql; onScroll compares it with the list size to know
	 * when everything is loaded.
	 */
	private int MaxDateNum;//最后项目总记录
    String dir = "/data/data/com.melmera.souz/databases";
	int pagesize=20;
	/**
	 * Row offset of the next page; it grows by pagesize per "load more" click and resets to 0 on
	 * each search.
	 */
	int tmplab=0;
	/**
	 * Empty means no filter; otherwise a full " where ..." clause spliced into both the count and
	 * the page queries.
	 */
	String whereSql="";

	public void onCreate(Bundle savedInstanceState) {
		       super.onCreate(savedInstanceState);        
		       setContentView(R.layout.task_list);

		       //获取任务的个数 
		       MaxDateNum = getTotalCount(whereSql);

		       //more数据按钮
		       moreView = getLayoutInflater().inflate(R.layout.moredata,null);
		       bt=(Button) moreView.findViewById(R.id.bt_load);
		       pg=(ProgressBar) moreView.findViewById(R.id.pg);
		       handler = new Handler();
		       
		       //获取任务列
		       taskform = new ArrayList<TaskForm>();
		       // initTaskList also assigns listView, which the footer and scroll-listener lines
		       // below depend on, so it must run first.
		       taskform =initTaskList(whereSql);

		       //初使化 适配器
		       listView.addFooterView(moreView);
		       listView.setOnScrollListener(this);
		       
		       bt.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
					//显示进度条，隐藏"加载更多"按钮
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);
					
					//因为要实现延迟1秒出现结果的效果，所以要使用Handler
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							   // The offset is advanced before the query, e.g. the first click
							   // moves 0 to 20 and fetches rows 21–40 with "limit 20,20".
							   tmplab+=pagesize; 
							   // The return value is not needed because the rows are appended to
							   // the taskform field the adapter already holds.
							   initTaskList(whereSql);
						       
							   //显示按钮，隐藏进度条
							   bt.setVisibility(View.VISIBLE);
							   pg.setVisibility(View.GONE);
							   
							   //提醒listview更新
							   taskAdapter.notifyDataSetChanged();
						}
					}, 1000);
				}
				});
		       
		       //显示任务
		       exeTaskAdapter(taskform);

		       //返回
		       goback = (Button)findViewById(R.id.goback);
		       goback.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
				   finish();
				}

		     	});

		       //新加
		       newadd = (Button)findViewById(R.id.newadd);
		       newadd.setOnClickListener(new android.view.View.OnClickListener(){
				@Override
				public void onClick(View v) {
		            Intent it = new Intent();
					it.setClass(TaskList.this,TaskAdd.class);
		            startActivity(it);
		            // The list closes when the add screen opens, so returning from TaskAdd does
		            // not come back to this list.
		            finish();
		            	  
				}
		     	});
			
		    	//搜索文本初始化
		        EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		        searchCondition.addTextChangedListener(new TextWatcher() {
		            public void onTextChanged(CharSequence s, int start, int before, int count) {}
		            public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		            public void afterTextChanged(Editable s) {
		            	// Each edit re-queries from scratch and replaces the adapter.
		            	searchTask();
		            }
		        });

	}

	public void searchTask() {

        EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
		whereSql="";
        String Condition=searchCondition.getText().toString();
        if(!Condition.equals("")){
        	//单引号转义，避免拼接SQL出错
        	whereSql=" where TPTitle like '%"+Condition.replace("'", "''")+"%' ";
        }
        
        //获取任务的个数 
        tmplab=0;
        MaxDateNum = getTotalCount(whereSql);
       
        //获取任务列
        taskform = new ArrayList<TaskForm>();
        taskform = initTaskList(whereSql);

        // onScroll may have removed the footer once the previous result was fully loaded; a new
        // result starts with it again.
        if(listView.getFooterViewsCount()==0){
        	listView.addFooterView(moreView);
        }

        //显示
        exeTaskAdapter(taskform);

	}
	
	//执行任务适配器
	public void exeTaskAdapter(List<TaskForm> taskform) {
        taskAdapter = new TaskAdapter(this,taskform);
		taskAdapter.setmOnClickListener(new android.view.View.OnClickListener(){
			@Override
			public void onClick(View v) {
			   switch(v.getId()){
			   case R.id.taskitem:
                   // The clicked view's Integer tag is read as an index into taskform.
                   int position = (Integer)v.getTag();
                   TaskForm cs=taskform.get(position);
    		       
    		       //进入任务详情
		           Intent it = new Intent();
				   it.setClass(TaskList.this,TaskDetail.class);
		           Bundle b = new Bundle();
				   // The id travels as the "ID" string extra that TaskDetail.onCreate reads.
				   b.putString("ID", String.valueOf(cs.id));
		           it.putExtras(b);
		           startActivity(it);

			   break;
			   }
			}

	     	});

		listView.setAdapter(taskAdapter); 

	}


	//初始化任务列表，获取任务列表
	public List initTaskList(String whereSql) {
   	  
		listView = (ListView) findViewById(R.id.listView1); 
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		// SQLite "limit offset,count" form, e.g. tmplab 40 gives "limit 40,20".
		String sql = "select * from task "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		Cursor c = null;
		try {
		  c = db.rawQuery(sql, null);
		  if (c != null) {
              while (c.moveToNext()) {
            	  TaskForm cs=new TaskForm();
            	  cs.setId(c.getString(c.getColumnIndex("ID")));
            	  cs.setTptitle(c.getString(c.getColumnIndex("TPTitle")));
            	  cs.setTpcontent(c.getString(c.getColumnIndex("TPContent")));
            	  cs.setBegintime(c.getString(c.getColumnIndex("BeginTime")));
            	  cs.setEndtime(c.getString(c.getColumnIndex("EndTime")));
            	  cs.setOverstatus(c.getString(c.getColumnIndex("OverStatus")));
            	  cs.setOverstatusname(c.getString(c.getColumnIndex("OverStatusName")));
            	  cs.setMakename(c.getString(c.getColumnIndex("MakeName")));
		          taskform.add(cs);
		          
              }
		   }
		   return taskform;
		} catch (Exception e) {
		   e.printStackTrace();
		} finally {
		   if (c != null)
			   c.close();
		   if (db != null)
			   db.close();
		}
		// Reached only after an exception; onCreate and searchTask then hold a null list.
		return null;
		
	}
	
	//获取最后的总记录
	public int getTotalCount(String conditionSql) {
		int tc=0;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select Count(*) as TC from task "+conditionSql;
		Cursor c = null;
		try {
		  c = db.rawQuery(sql, null);
		  if (c != null) {
              if (c.moveToFirst()) {
            	  do {
    		   	  // Count(*) yields a single row, so this loop runs once and reads its TC column.
    		   	  tc=Integer.valueOf(c.getString(c.getColumnIndex("TC"))); 
    		   	  } while (c.moveToNext());
		      }
		   }
		 
		} catch (Exception e) {
		   e.printStackTrace();
		   // A failed count gives 0; with only the footer in the list, onScroll's check (1 == 0+1)
		   // then removes the footer.
		   return 0;
		} finally {
		   if (c != null)
			   c.close();
		   if (db != null)
			   db.close();
		}

		return tc;
	}

	//滚屏事件
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			//lastVisibleIndex为当前屏幕可见item中最后一条记录的position	
			//totalItemCount不是一个屏幕所能放下的item数量，getCount()是指适配器所加载的item总数
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;//由于position从0开始的
			//如果所有的记录选项等于数据集的条数，则移除列表底部视图 
			if(totalItemCount == MaxDateNum+1){
				listView.post(new Runnable() {
					public void run() {
						listView.removeFooterView(moreView);
					}
				});
			}
		
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
				
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			taskAdapter.getCount();
		}
	
 
	}
}
