/*
 * Lists the base_resource rows for one TagName in pages of 20, with a text filter and a "load
 * more" footer. whereSql, tmplab and MaxDateNum are shared state. onCreate and searchBaseResource
 * set the filter, count the matching rows with getTotalCount and load the first page through
 * initListBaseResource, which appends to the list the adapter shows. The footer button moves
 * tmplab on by one page and appends the next rows, and onScroll drops the footer once every
 * counted row is listed. Tapping a row opens BaseResourceEdit for its TagSubKey and finishes this
 * screen; the add button opens BaseResourceAdd.
 */
package com.melmera.more;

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

import com.melmera.adapter.BaseResourceAdapter;
import com.melmera.form.BaseResourceForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class BaseResourceList extends Activity implements AbsListView.OnScrollListener{
	 /**
	  * Rows shown by the adapter; initListBaseResource appends each loaded page to this same list.
	  */
	 private List<BaseResourceForm> baseresourceform;
	  String dir="/data/data/com.melmera.souz/databases";
	  private ListView listView;
	  /**
	   * Rows per page; tmplab is the offset of the next page, used as "limit tmplab,pagesize".
	   */
	  int pagesize=20;
	  int tmplab=0;
	  private int lastVisibleIndex;//最后显示项
	  private View moreView;
	  private Button bt;
	  private Handler handler;
	  private ProgressBar pg;
	  private BaseResourceAdapter baseresourceAdapter;
	  /**
	   * Number of rows matching whereSql, recounted whenever the filter changes; onScroll compares
	   * the list size against it.
	   */
	  private int MaxDateNum;
	  Button newadd;
	  Button goback;
	  /**
	   * Filter clause placed after the table name in both the list query and the count query; the
	   * surrounding spaces keep the joined SQL well formed.
	   */
	  String whereSql=" ";
	  String TagName;
   @Override
   public void onCreate(Bundle savedInstanceState) {
           super.onCreate(savedInstanceState);
           setContentView(R.layout.base_resource_list);
           Intent intent=getIntent();
           TagName=intent.getStringExtra("TagName");
           // TagName is quoted with sqlEscapeString; String.valueOf turns a missing extra into the
           // text "null" instead of failing.
           whereSql=" where TagName="+DatabaseUtils.sqlEscapeString(String.valueOf(TagName))+" ";
           MaxDateNum=getTotalCount(whereSql);
          
           
        	moreView =getLayoutInflater().inflate(R.layout.moredata, null);
    		bt=(Button) moreView.findViewById(R.id.bt_load);
    		pg=(ProgressBar) moreView.findViewById(R.id.pg);
    		handler=new Handler();
		   
		   baseresourceform = new ArrayList<BaseResourceForm>();
		   // Must run before listView is used below, because initListBaseResource is where
		   // listView is looked up.
		   baseresourceform=initListBaseResource(whereSql);
		   
    		listView.addFooterView(moreView);//设置在最后显示
    		listView.setOnScrollListener(this);
    		bt.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				pg.setVisibility(View.VISIBLE);
    				bt.setVisibility(View.GONE);

    				// The next page loads after a one-second delay on the UI thread's handler,
    				// while the progress bar replaces the button. Example: after the first 20
    				// rows, tmplab becomes 20, rows 21 to 40 by ID are appended, and
    				// notifyDataSetChanged redraws the list.
    				handler.postDelayed(new Runnable() {

    					@Override
    					public void run() {
    						tmplab+=pagesize;
    						initListBaseResource(whereSql);

    						bt.setVisibility(View.VISIBLE);
    						pg.setVisibility(View.GONE);

    						baseresourceAdapter.notifyDataSetChanged();

    					}
    				}, 1000);

    			}
    		});
    		
		   exeBaseResourceAdapter(baseresourceform);
		   
		   
		   //返回
		   goback=(Button)findViewById(R.id.goback);
		   goback.setOnClickListener(new View.OnClickListener() {
			   public void onClick(View v) {
					finish();
				} 
		      });
		   //新增
		   newadd=(Button) findViewById(R.id.newadd);
		   newadd.setOnClickListener(new View.OnClickListener() {
			   
			   public void onClick(View v) {
		     	  Intent intent=new Intent();
		     	  intent.putExtra("TagName", TagName);
		          intent.setClass(BaseResourceList.this, BaseResourceAdd.class);
		          BaseResourceList.this.startActivity(intent);
		        }
		  });
		   
		   
	          EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
	          // The list is queried again after every change to the search text.
	          searchCondition.addTextChangedListener(new TextWatcher() {
			   public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
		     searchBaseResource();
			}

	   });
		   
 }	
   
   /**
    * Rebuilds whereSql from the search text and resets the offset to the first page. It then
    * recounts the rows, reloads them into a new list and gives that list a new adapter. The footer
    * is added back if onScroll removed it during an earlier search.
    */
   public void searchBaseResource(){
	   EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
	  
	   // With empty search text the where clause keeps only the TagName filter, so the count and
	   // the list then cover every row of the current TagName.
	   whereSql=" where TagName="+DatabaseUtils.sqlEscapeString(String.valueOf(TagName))+" ";
	   String Condition=searchCondition.getText().toString();
	   if(!Condition.equals(""))
	    // single quotes are doubled so the search text stays inside the SQL literal
	    whereSql=" where TagSubValue like '%"+Condition.replace("'", "''")+"%' and TagName="+DatabaseUtils.sqlEscapeString(String.valueOf(TagName))+" ";
	   tmplab=0;
       MaxDateNum=getTotalCount(whereSql);
	   baseresourceform = new ArrayList<BaseResourceForm>();
	   baseresourceform=initListBaseResource(whereSql);
	   if(listView.getFooterViewsCount()==0)
	    listView.addFooterView(moreView);
	   exeBaseResourceAdapter(baseresourceform);
   }

   /**
    * Builds a new adapter over the given list and attaches it to listView. A row click arrives
    * with view id bsitem and the row position in the view's tag; that position indexes the same
    * list to find TagSubKey.
    */
   public void exeBaseResourceAdapter(final List<BaseResourceForm> baseresourceform){
            baseresourceAdapter=new BaseResourceAdapter(this,baseresourceform);
		    baseresourceAdapter.setmOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId())
				{
				    case R.id.bsitem:
					   int position=(Integer)v.getTag();
					   BaseResourceForm clientform= baseresourceform.get(position);
				  	   Intent intent=new Intent();
				  	   intent.putExtra("TagName", TagName);
				  	   intent.putExtra("TagSubKey",baseresourceform.get(position).tagsubkey);
				  	   intent.setClass(BaseResourceList.this, BaseResourceEdit.class);
				  	   BaseResourceList.this.startActivity(intent);
				  	   // The list closes itself here; after a delete, BaseResourceEdit starts a
				  	   // new list.
				  	   finish();
				       break;
				     default:
						break;
				 } 
		    } });
            listView.setAdapter(baseresourceAdapter);
  }
   
   /**
    * Runs the page query for the current tmplab and pagesize and appends each row to the field
    * list as a BaseResourceForm, then returns that field. On a query error it prints the
    * exception, closes the cursor and database, and returns null.
    */
   public List initListBaseResource(String whereSql){
		  listView= (ListView) findViewById(R.id.listView1);
		  
		  SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		  // Ordering by ID keeps consecutive offsets on pages that do not overlap.
		  String sql="select * from base_resource "+whereSql+" order by ID limit "+tmplab+","+pagesize+" ";
		  Cursor c=null;
		   try{
		  c=db.rawQuery(sql, null);
		    if(c!=null){
		    	while(c.moveToNext()){
		    		BaseResourceForm cs=new BaseResourceForm();
		    		cs.setId(c.getString(c.getColumnIndex("ID")));
		    		cs.setTagname(c.getString(c.getColumnIndex("TagName")));
		    		cs.setTagsubkey(c.getString(c.getColumnIndex("TagSubKey")));
		    		cs.setTagsubvalue(c.getString(c.getColumnIndex("TagSubValue")));
		    		baseresourceform.add(cs); 
		    	   }
		    }
		     return baseresourceform;
	      }catch(Exception e)
	         {
		      e.printStackTrace();
	          }finally
	             {
		       if(c!=null)
			  c.close();
		       if(db!=null)
			   db.close(); 
	               }	
	
              return null;	   
       }
   
   
   /**
    * Returns Count(*) for the given clause by reading the TC column as a string and parsing it;
    * the loop returns on its first row. No row, or any exception, yields 0.
    */
   public int getTotalCount(String conditionSql){
	   
	      SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		  
		  String sql="select Count(*) as TC from base_resource "+conditionSql;
		  Cursor c=null;
		   try{
		  c=db.rawQuery(sql, null);
		    if(c!=null){
		    	if(c.moveToFirst()){
		    	     do
		    		{
		    	    	int tc=Integer.valueOf(c.getString(c.getColumnIndex("TC"))).intValue();
		    	        return tc;
		    	      }while (c.moveToNext());
		    	}else
		    		return 0;
		    }else
		    	return 0;
	      }catch(Exception e)
	         {
		      e.printStackTrace();
		      return 0;
	          }finally
	             {
		       if(c!=null)
			  c.close();
		       if(db!=null)
			   db.close(); 
	               }	
	
   }

   /**
    * totalItemCount includes the footer, so a value of MaxDateNum+1 means every matching row is
    * loaded. Example: 45 matches load as 20, 40 and then 45 rows; at 45 rows plus the footer the
    * count is 46 and the footer is removed. The removal is posted so it runs after the current
    * scroll callback.
    */
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
   {
    lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
    if(totalItemCount==MaxDateNum+1){
     //移除显示“更多”按钮的布局
     listView.post(new Runnable() {
         public void run() {
             listView.removeFooterView(moreView);
         }
     });
    }
   }
   
   @Override
 public void onScrollStateChanged(AbsListView view, int scrollState) 
   {
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
    {
     baseresourceAdapter.getCount();
   }
}
}
