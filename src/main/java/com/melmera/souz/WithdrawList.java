/*
 * Lists withdraw bills that are not soft-deleted, newest make date first, 20 at a time, with a
 * footer button that loads the next page and a search box that filters on KeysContent. whereSql,
 * tmplab (the row offset) and MaxDateNum (the matching row count) are shared. initWithdrawList
 * appends a page to withdrawform, onScroll removes the footer once every row is loaded, and
 * searchWithdraw resets all three. Tapping a row opens WithdrawDetail with the bill ID, and the
 * new button opens WithdrawAdd and closes this screen.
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

import com.melmera.adapter.WithdrawAdapter;
import com.melmera.form.WithdrawForm;

import java.util.ArrayList;
import java.util.List;

public class WithdrawList extends Activity implements AbsListView.OnScrollListener {
	private List<WithdrawForm> withdrawform;
	private WithdrawAdapter  withdrawAdapter;
	private ListView listView;
	private Button bt;// Load more button
	private View moreView;
	private Handler handler;
	private ProgressBar pg;
	/**
	 * Index of the last visible row, footer included, as set in onScroll.
	 */
	private int lastVisibleIndex;// The last line
	/**
	 * Number of rows matching whereSql. onScroll compares it with the item count to decide when to
	 * drop the footer.
	 */
	private int MaxDateNum;

	Button goback,newadd;
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * pagesize is rows per page; tmplab is the offset of the next page to load.
	 */
	int pagesize=20,tmplab=0;
	String whereSql=" where IsDel=0 ";
	String IsAudit="";
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdraw_list);

		IsAudit=getIntent().getStringExtra("IsAudit");
		// An empty IsAudit means no audit filter. Any other value is passed through
		// sqlEscapeString, which quotes it before it goes into the SQL.
		if(!IsAudit.equals(""))
		{
			whereSql =" where IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit)+" and IsDel=0 ";
		}
		
		MaxDateNum=getTotalCount(whereSql);

		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);

		handler = new Handler();
		
		withdrawform = new ArrayList<WithdrawForm>();
		// Besides loading the first page, this binds listView, which the next line uses.
		withdrawform = initWithdrawList(whereSql);
		// The footer is added here, before exeWithdrawAdapter sets the adapter further down.
		listView.addFooterView(moreView);// Attention: Must first add
		listView.setOnScrollListener(this);

		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// After a 1 s delay, the offset moves on by one page and the next rows are
				// appended to the same list, so notifyDataSetChanged redraws them without a new
				// adapter. For example, an offset of 0 becomes 20, which loads rows 21–40.
				handler.postDelayed(new Runnable() {
					public void run() {
						tmplab=tmplab+pagesize;
						initWithdrawList(whereSql);
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						withdrawAdapter.notifyDataSetChanged();
					}
				}, 1000);
			}
		});
		
		exeWithdrawAdapter(withdrawform);	

		goback=(Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		});	
		
		newadd=(Button)findViewById(R.id.newadd);
		newadd.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				Intent it=new Intent();
  				it.setClass(WithdrawList.this, WithdrawAdd.class);
  				startActivity(it);
  				
  				finish();
  			}
  		});
	
		EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
		searchCondition.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    }
	     
		    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
	     
		    public void afterTextChanged(Editable s) {
		    	searchWithdraw();
		    }
         });
	}
	
	public void searchWithdraw()
	{
    	EditText searchCondition = (EditText)findViewById(R.id.searchCondition);
    	// Keeps the audit filter from the intent, so a search never widens past it.
    	String auditSql=IsAudit.equals("")?"":" and IsAudit="+DatabaseUtils.sqlEscapeString(IsAudit);
    	whereSql=" where IsDel=0 "+auditSql;
    	String Condition=searchCondition.getText().toString();
    	if(!Condition.equals(""))
    	{
    		// The search text is wrapped in % and escaped, so it matches anywhere inside
    		// KeysContent.
    		whereSql=" where KeysContent like "+DatabaseUtils.sqlEscapeString("%"+Condition+"%")+" and IsDel=0 "+auditSql;
    	}
    	// A new search restarts at the first page, recounts the matches and builds a fresh list.
    	tmplab=0;
    	MaxDateNum=getTotalCount(whereSql);
    	withdrawform = new ArrayList<WithdrawForm>();
		withdrawform = initWithdrawList(whereSql);
		// onScroll may have removed the footer for the previous result, so it is put back here.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(moreView);
		}
		exeWithdrawAdapter(withdrawform);	
	}
	
	public  void exeWithdrawAdapter(List<WithdrawForm> withdrawform)
	{
		withdrawAdapter=new  WithdrawAdapter (this,withdrawform);
		withdrawAdapter.setmOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.wditem:
					// The adapter stores the row position as the view tag, and it is used here to
					// find the bill.
					int position = (Integer) v.getTag();
					withdrawform.get(position);
					Intent it = new Intent();
					it.setClass(WithdrawList.this, WithdrawDetail.class);
					Bundle b = new Bundle();
					b.putString("ID", String.valueOf((withdrawform.get(position)).id));
					it.putExtras(b);
					startActivity(it);
					break;
				}
			}
	      });				
		listView.setAdapter(withdrawAdapter);
		
	}
	
	/**
	 * Uses SQLite's LIMIT offset,count form; for example, tmplab 40 with pagesize 20 reads rows
	 * 41–60. Rows are appended to the withdrawform field, that list is returned, and on a query
	 * error the method returns null.
	 */
	public  List initWithdrawList(String whereSql)
	{
    	listView = (ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql;
        
        //按制单日期倒序分页取数据
        sql="select * from withdraw "+whereSql+" order by makedate desc limit "+tmplab+","+pagesize+" ";
        Cursor c = null;
        try 
        {
        	c = db.rawQuery(sql, null);
            if (c != null) 
            {
              	  while (c.moveToNext()) 
                  {
              		  WithdrawForm cs = new WithdrawForm();
              		  cs.setId(c.getString(c.getColumnIndex("ID")));
              		  cs.setCname(c.getString(c.getColumnIndex("CName")));
              		  cs.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
              		  cs.setWarehousename(c.getString(c.getColumnIndex("WarehouseName")));
              		  cs.setIsaudit(c.getString(c.getColumnIndex("IsAudit")));
              		  cs.setIsauditname(c.getString(c.getColumnIndex("IsAuditName")));
              		  cs.setMakename(c.getString(c.getColumnIndex("MakeName")));

                	  withdrawform.add(cs); 
                  }
              	  
              	  
            }
        	return withdrawform;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally 
        { 			
        	if (c != null) 
        	{
        		c.close();
        	} 
        	if (db != null) 
        	{
        		db.close();
        	}
        }			
        return null;	
	}
	
	/**
	 * Returns the number of withdraw rows that match the condition, or 0 if the query fails.
	 */
	public int getTotalCount(String conditionSql)
	{
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql;
        int tc=0;
        
        sql="select Count(*) as TC from withdraw "+conditionSql;
        Cursor c = null;
        try 
        {
        	c = db.rawQuery(sql, null);
            if (c != null && c.moveToFirst()) 
            {
           	  do 
              { 
            	tc =Integer.valueOf(c.getString(c.getColumnIndex("TC")));
              }while(c.moveToNext());            	  
            }
        	return tc;
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
        finally 
        { 			
        	if (c != null) 
        	{
        		c.close();
        	} 
        	if (db != null) 
        	{
        		db.close();
        	}
        }			
        return 0;	
	}
	
	// Listview Event
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		// The footer counts as an item, so every row is shown once the total equals MaxDateNum +
		// 1. For example, with 45 matches and pages of 20, 20 and 5, the total reaches 46 and the
		// footer goes. The removal is posted, so the list does not change inside the scroll
		// callback.
		if (totalItemCount == MaxDateNum + 1) {
			listView.post(new Runnable() {
				public void run() {
					listView.removeFooterView(moreView);
				}
			});
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			withdrawAdapter.getCount();
		}
	}
}
