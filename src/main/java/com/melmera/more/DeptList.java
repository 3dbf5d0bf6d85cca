/*
 * Shows the department table as a paged, searchable list. initListDept reads one page of pagesize
 * rows, starting at offset tmplab and filtered by whereSql, and appends them to the shared
 * deptform list. The footer's load button advances tmplab and appends the next page, while typing
 * in the search box rebuilds whereSql, resets the offset and the count, and starts a new list and
 * adapter. getTotalCount keeps MaxDateNum in step with the filter so onScroll can drop the footer
 * once every matching row is shown. Tapping a row opens DeptEdit with its ID and closes this list.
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

import com.melmera.adapter.DeptAdapter;
import com.melmera.form.DeptForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class DeptList extends Activity implements AbsListView.OnScrollListener {

	Button goback,newadd;
	private ListView listView;
	private DeptAdapter deptAdapter;				
	private List<DeptForm> deptform;
	String dir = "/data/data/com.melmera.souz/databases";
	private View moreView;		
	private Button bt;
	private ProgressBar pg;			
	/**
	 * Position of the last visible row, updated on each onScroll call.
	 */
	private int lastVisibleIndex;			
	private Handler handler;		
	/**
	 * Rows per page; tmplab is the offset of the next page. Example: after two load clicks tmplab
	 * is 40, so the query uses "limit 40,20" and appends rows 41 to 60.
	 */
	int pagesize = 20;
	int tmplab = 0;
	/**
	 * Number of rows matching the current filter, compared with the list's item count in onScroll.
	 */
	private int MaxDateNum;	
	/**
	 * Filter appended after "from dept"; a single space means no filter, and otherwise searchDept
	 * sets a "where DeptName like" clause.
	 */
	String whereSql=" ";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dept_list);	
		
		MaxDateNum = getTotalCount(" ");
        
        moreView = getLayoutInflater().inflate(R.layout.moredata, null);
        bt = (Button) moreView.findViewById(R.id.bt_load);
        pg = (ProgressBar) moreView.findViewById(R.id.pg);
        
        handler = new Handler();
        deptform = new ArrayList<DeptForm>();
        // initListDept has to run before the footer is added, because it is the method that looks
        // up listView. It appends into the list just created and returns that same list.
        deptform = initListDept(whereSql);		
        
        listView.addFooterView(moreView);				
        listView.setOnScrollListener(this);        
        
        bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
	            bt.setVisibility(View.GONE);
	            // The page load is delayed by one second on the main-thread handler, with the
	            // progress bar shown in place of the button in the meantime.
	            handler.postDelayed(new Runnable() {
	                
	            	public void run() {
	            		// Appends the next page into the same deptform list the adapter already
	            		// holds, which is why notifyDataSetChanged is enough without building a
	            		// new adapter.
	            		tmplab += pagesize;	            		
	            		
	            		initListDept(whereSql);
						
	                    bt.setVisibility(View.VISIBLE);
	                    pg.setVisibility(View.GONE);						
	                    // 通知listview数据有改动
	                    deptAdapter.notifyDataSetChanged();
	                }
	            }, 1000);
			}
        });
		
		exeDeptAdapter(deptform); 
		
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new Button.OnClickListener(){
		    public void onClick(View arg0) {
		         finish();
		    }
		});
		
		newadd = (Button) findViewById(R.id.newadd);
		newadd.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();						
				it.setClass(DeptList.this,DeptAdd.class);
				startActivity(it);
			}
		});	
		
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher(){				
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}				

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}

			public void afterTextChanged(Editable s) {
				searchDept();
			}
		});
	}
	
	public void searchDept()
	{
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition);
		// Reset before each search, so an empty box brings back the unfiltered list.
		whereSql = "";
		
		String Condition = searchCondition.getText().toString();
		
		// quotes are doubled so the text stays inside the SQL literal
		if(!Condition.equals(""))
			whereSql = " where DeptName like '%" + Condition.replace("'", "''") + "%' ";
		
		// A new filter starts again at the first page and recounts the matching rows.
		tmplab = 0;
        MaxDateNum = getTotalCount(whereSql);
        
        deptform = new ArrayList<DeptForm>();
        deptform = initListDept(whereSql);  
        // onScroll may have removed the footer after the previous filter's last page, so it is
        // added back for the new result set.
        if(listView.getFooterViewsCount() == 0)
        	listView.addFooterView(moreView);
        exeDeptAdapter(deptform);
        
	}

	/**
	 * Builds a new adapter over the given list and attaches it. The click handler reads the tapped
	 * row's position from the view's Integer tag, sends that row's id to DeptEdit under "ID", and
	 * finishes this list.
	 */
	public void exeDeptAdapter(final List<DeptForm> deptform) {
		
		deptAdapter = new DeptAdapter(this, deptform);
		deptAdapter.setmOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.bsitem:
					int tag = (Integer) v.getTag();
					deptform.get(tag);
					
					Intent it = new Intent();						
					it.setClass(DeptList.this,DeptEdit.class);
					
					Bundle b = new Bundle(); //将数据保存在Bundle中
					b.putString("ID", deptform.get(tag).id);
					it.putExtras(b);
					
					startActivity(it);
					
					finish();
					
					break; 
				}

			}
		});

		listView.setAdapter(deptAdapter);
	}  
	
	/**
	 * Queries one page ordered by ID, using SQLite's "limit offset,count" form, appends each row
	 * to the deptform field and returns that field. It returns null if the query throws.
	 */
	public List initListDept(String whereSql)
	{
		listView = (ListView) findViewById(R.id.listView1);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        
        String sql = "select * from dept " + whereSql + " order by ID limit "+tmplab+","+pagesize+" ";
        Cursor c = null;
        try {  
        	c = db.rawQuery(sql,null);
            if(c!=null)
            {   
            	while (c.moveToNext()) {	            		
                    DeptForm cs = new DeptForm();
                    
                    cs.setId(c.getString(c.getColumnIndex("ID")));
                    cs.setDeptname(c.getString(c.getColumnIndex("DeptName")));                    
                    
                    deptform.add(cs);
            	} 
            }	
        	return deptform;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	if(c != null)
        		c.close();
            if(db != null)
            	db.close();		
        }
        return null;
	}   

		
	/**
	 * Runs Count(*) with the given condition and parses the TC column from its string form; it
	 * returns 0 if the query throws.
	 */
	public  int getTotalCount(String conditionSql) {
		
		int tc = 0;		
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		String sql = "select Count(*) as TC from dept " + conditionSql;
		Cursor c = null;
		
		try {  
        	c = db.rawQuery(sql,null);           	  
            if(c!=null)
            {	            
            	if (c.moveToFirst()) {
	            	do{
	            			tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
					}  while(c.moveToNext());
            	}
            }	
        	
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
        	if(c != null)
        		c.close();
            if(db != null)
            	db.close();
        }
        return tc;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;		
		// totalItemCount includes the footer, so the list is complete when it equals MaxDateNum
		// plus one. Example: 45 matching rows load as 20, then 40, then 45; with the footer that
		// makes 46, so the footer is removed. The removal is posted to the list instead of being
		// done inside the scroll callback.
		if(totalItemCount == MaxDateNum+1){
        	//已经加载了所有的数据，我们应该在这里隐藏更多的按钮   
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
        }
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == deptAdapter.getCount()) {
		}		
	}	  
}
