/*
 * Lists work reports from the local database, newest first and twenty at a time, with a footer
 * button that loads the next page and a search box that filters on report content.
 * initWorkReportList appends each page to the workreportform field, the same list handed to the
 * adapter, so loading more only needs notifyDataSetChanged. A search instead resets the offset,
 * builds a new list and a new adapter. getTotalCount supplies MaxDateNum, which onScroll compares
 * with the list length to drop the footer once every row is shown.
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

import com.melmera.adapter.WorkReportAdapter;
import com.melmera.form.WorkReportForm;

import java.util.ArrayList;
import java.util.List;

public class WorkReportList extends Activity  implements AbsListView.OnScrollListener{
	Button goback,newadd;
	String dir = "/data/data/com.melmera.souz/databases";
	private Button bt;
	/**
	 * pagesize is the number of rows per page; tmplab is the row offset of the next page to read,
	 * 0 for the first.
	 */
	int pagesize = 20,tmplab = 0;
	/**
	 * Where clause shared by the count query and the page query; empty means all rows.
	 */
	String whereSql = "";
	private Handler handler;
	private ProgressBar pg;
	private ListView listView;
	private View moreView;
	private int lastVisibleIndex; 
	/**
	 * Row count for the current filter, used to tell when every row has been loaded.
	 */
	private int MaxDateNum;
	private List<WorkReportForm> workreportform;
	private WorkReportAdapter workreportAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_report_list);
		// Counted before the first page loads, so onScroll can compare against it from the first
		// layout.
		MaxDateNum = getTotalCount(whereSql);	
		
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);   
		bt = (Button) this.moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar)this.moreView.findViewById(R.id.pg);
		handler = new Handler();            
		workreportform = new ArrayList<WorkReportForm>();
		// initWorkReportList also looks up listView, so it must run before addFooterView and
		// setOnScrollListener use that view.
		workreportform = initWorkReportList(whereSql);
		listView.addFooterView(moreView);
		
		listView.setOnScrollListener(this);
		bt.setOnClickListener(new View.OnClickListener(){  

		@Override
			public void onClick(View v) {  
				 pg.setVisibility(View.VISIBLE);  
				 bt.setVisibility(View.GONE);  
						 // The one-second delay keeps the progress bar showing before the next
						 // page is read.
						 handler.postDelayed(new Runnable() {  
					 @Override  
					public void run() {  
							 // Moves the offset on by one page, e.g. from 0 to 20, so the query
							 // returns rows 21 to 40, which are appended to the current list.
							 tmplab = tmplab + pagesize;							 
							 initWorkReportList(whereSql);   
							 bt.setVisibility(View.VISIBLE);  									         
							 pg.setVisibility(View.GONE);							 		    	 			 
							 workreportAdapter.notifyDataSetChanged();								
										    	  
									   }  
								  }, 1000);  
					 }  
		 });					
		 exeWorkReportAdapter(workreportform);				
		 goback = (Button) findViewById(R.id.goback);  
		 goback.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {	                
		          	finish();
	            }  
	        });
		 
		 newadd = (Button) findViewById(R.id.newadd);  
		 newadd.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {	                
	            	Intent it = new Intent();
		          	it.setClass(WorkReportList.this, WorkReportAdd.class);
		          	startActivity(it);
		          	finish();
	            }  
	        });	
		 
		 
		 EditText searchCondition = (EditText) findViewById(R.id.searchCondition); 
		 searchCondition.addTextChangedListener(new TextWatcher(){
				
				public void afterTextChanged(Editable s) {    		 
					// Runs on every text change, so each keystroke recounts the rows and reloads
					// the first page.
					searchWorkReport();
		    	}
		    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    	}
		    	public void onTextChanged(CharSequence s, int start, int before, int count) {		
		    	}	
		 });
	}
	
	public void searchWorkReport(){
		EditText searchCondition = (EditText) findViewById(R.id.searchCondition); 
		  
		whereSql = "";
		
		String Condition = searchCondition.getText().toString();
		if(!Condition.equals("")){
			// Single quotes are doubled so the typed text stays inside the SQL string literal,
			// e.g. it's becomes it''s; the % on both sides matches the text anywhere in
			// ReportContent.
			whereSql = " where ReportContent like '%"+Condition.replace("'", "''")+"%' ";
		}
		
		tmplab = 0;
				
		MaxDateNum = getTotalCount(whereSql);	
		workreportform = new ArrayList<WorkReportForm>();
		workreportform = initWorkReportList(whereSql);	
		// onScroll may have removed the footer once the previous filter showed all rows, so it is
		// put back for the new result.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		exeWorkReportAdapter(workreportform);
	}
	
	
	public void exeWorkReportAdapter(final List<WorkReportForm> workreportform)
	{
		workreportAdapter = new WorkReportAdapter(WorkReportList.this, workreportform);
		workreportAdapter.setmOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.workreportitem:
						// The clicked view's tag holds the row position, used to pick the form
						// whose ID is sent to the detail screen.
						int position= (Integer) v.getTag();	        					
						workreportform.get(position);
						
						Intent it = new Intent();
	    				it.setClass(WorkReportList.this, WorkReportDetail.class);			
						Bundle  b = new  Bundle(); //建立Bundle
						b.putString("ID", String.valueOf(workreportform.get(position).id));
						it.putExtras(b);//把Bundle传递到下一个Activity 
	    				startActivity(it);	        					
	        			break;
	            }
			}
		});
		listView.setAdapter(workreportAdapter); 
	}
	
	/**
	 * Reads one page with SQLite's LIMIT offset,count using tmplab and pagesize, appends one
	 * WorkReportForm per row to the workreportform field and returns that field; if the query
	 * throws, the exception is printed and null is returned.
	 */
	public List initWorkReportList(String whereSql){
		
		listView = (ListView) findViewById(R.id.listView1);  
			
		SQLiteDatabase db = null;	
		 db =  SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
	     
	     // With tmplab 40 and no filter, the query ends in order by makedate desc limit 40,20.
	     String sql = "select * from work_report "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
		 Cursor c = null;
		 try{						
			 c = db.rawQuery(sql, null); 
			 if (c != null) {
				 while (c.moveToNext()) {
					 WorkReportForm cs = new WorkReportForm();
					 
					 cs.setId(c.getString(c.getColumnIndex("ID"))); 
					 cs.setReportsortname(c.getString(c.getColumnIndex("ReportSortName"))); 
					 cs.setReportcontent(c.getString(c.getColumnIndex("ReportContent"))); 
					 cs.setIsapprove(c.getString(c.getColumnIndex("IsApprove"))); 
					 cs.setIsapprovename(c.getString(c.getColumnIndex("IsApproveName"))); 
					 cs.setMakedate(c.getString(c.getColumnIndex("MakeDate"))); 
					 cs.setMakename(c.getString(c.getColumnIndex("MakeName"))); 
					 workreportform.add(cs); 
				 }
	         }
		   return workreportform;
	     }catch(Exception e){
		     e.printStackTrace();
		 }finally{
		     if(c != null){
			     c.close();
			 }
			 if(db != null){
			     db.close();
			 }
		 }	
		return null;
	}
	
	/**
	 * Counts the rows matching conditionSql, which is a where clause or empty; any failure gives
	 * 0.
	 */
	public int getTotalCount(String conditionSql)
	{
    	int tc=0;
		SQLiteDatabase db = null;	
		 db =  SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db",null);
	     String sql = "select Count(*) as TC from work_report "+conditionSql;
	     Cursor c = null;
	     try{						
	    	 c = db.rawQuery(sql, null); 
    	  
	    	 if (c != null) {  
	    		 if (c.moveToFirst()) {
	    			 do {
	    				 tc = Integer.valueOf(c.getString(c.getColumnIndex("TC")));
	    			 } while (c.moveToNext());
	    		 }
	    	 } 
	      }	  
	      catch(Exception e){
	    	  e.printStackTrace();	
	    	  tc=0;
	      }	
	      finally {
	    	  if(c != null){
	    		  c.close();
	    	  }
	    	  if(db != null){
	    		  db.close();
	    	  }
	      }
	      return tc;
	  } 
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {			
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		
		// totalItemCount includes the footer, so MaxDateNum + 1 means every row is loaded. With 45
		// rows, the list holds 20, 40, then 45 rows, and at 46 items counting the footer, the
		// footer is removed. The removal is posted to run after this callback rather than inside
		// it.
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
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			workreportAdapter.getCount();									
		}
	}
}
