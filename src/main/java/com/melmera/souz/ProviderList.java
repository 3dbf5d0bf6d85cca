/*
 * Shows the providers that are not deleted, twenty at a time, ordered by descending pid. A
 * load-more footer adds further pages, and a search box filters on KeysContent. The query state
 * lives in shared fields: whereSql and whereArgs choose the rows, tmplab is the offset of the next
 * page and MaxDateNum is the matching total. initListProvider appends one page to providers,
 * exeProviderAdapter binds that list to the ListView, and onScroll drops the footer once every
 * matching row is on screen. Tapping a row opens ProviderEdit with its PID and the add button
 * opens ProviderAdd; both close this list.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melmera.adapter.ProviderAdapter;
import com.melmera.form.Providers;

import java.util.ArrayList;
import java.util.List;

/**
 * 供应商列表: 每页20条, 可搜索, 点行进入供应商修改, 新增进入供应商添加.
 */
public class ProviderList extends Activity implements OnScrollListener{
    private ProviderAdapter providerAdapter;
    private List<Providers> providers;
    String dir="/data/data/com.melmera.souz/databases";
    Button goback;
    Button newadd;
    private ListView listView;
    private View moreView;//视图
    private Button bt;
    int pagesize=20;
    /**
     * Row offset of the page to load next: 0 for the first page, then 20, 40 and so on. It resets
     * to 0 on every search.
     */
    int tmplab=0;
    /**
     * Count of the rows matching whereSql. onScroll compares it with the list size to tell when
     * the footer can go.
     */
    private int MaxDateNum;//查询数据库中总的数据条数
    /**
     * whereSql and whereArgs always change together, because both queries pass them to rawQuery.
     * whereArgs holds one value exactly when whereSql has a ? placeholder, and is null otherwise.
     */
    String whereSql=" where IsDel=0 ";
    String[] whereArgs=null;
    private Handler handler;
    private ProgressBar pg;//进度条

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.provider_list);
        listView=(ListView)findViewById(R.id.listView1);
        //得到该数据库的总记录数
        MaxDateNum=getTotalCount();
        moreView = getLayoutInflater().inflate(R.layout.moredata,null);
        bt=(Button) moreView.findViewById(R.id.bt_load);
        pg=(ProgressBar) moreView.findViewById(R.id.pg);
        handler=new Handler();
        providers = new ArrayList<Providers>();
        initListProvider();
        // The footer is attached here, before exeProviderAdapter below sets the adapter.
        listView.addFooterView(moreView);
        listView.setOnScrollListener(this);
        bt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pg.setVisibility(View.VISIBLE);
                bt.setVisibility(View.GONE);
                // The progress bar shows for one second before the page loads. The load then runs
                // on the main thread through this Handler.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Moves the offset on by one page: with 45 matches, the first click gives
                        // tmplab 20 and reads rows 21 to 40 with limit 20,20. The rows are
                        // appended to the same providers list the adapter holds, so
                        // notifyDataSetChanged is enough and no new adapter is needed.
                        tmplab=tmplab+pagesize;
                        initListProvider();
                        bt.setVisibility(View.VISIBLE);
                        pg.setVisibility(View.GONE);
                        providerAdapter.notifyDataSetChanged();
                    }
                }, 1000);
           }});

        this.exeProviderAdapter(providers);

        goback=(Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener(){
         	public void onClick(View v) {
         	finish();
         	}
        });
        newadd=(Button) findViewById(R.id.newadd);
        newadd.setOnClickListener(new View.OnClickListener(){
         	public void onClick(View v) {
         	Intent it = new Intent();
         	it.setClass(ProviderList.this, ProviderAdd.class);
         	startActivity(it);
         	// This list is closed rather than kept behind the add screen.
         	finish();
         	}
        });
        EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
        searchCondition.addTextChangedListener(new TextWatcher(){
                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {}
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
                @Override
                public void afterTextChanged(Editable s) {
                	// Runs on every edit, so each keystroke resets paging and queries the database
                	// twice.
                	searchProvider();
                	}
          });
    }

    /** 供应商搜索 */
    public void searchProvider(){
        EditText searchCondition=(EditText) findViewById(R.id.searchCondition);
        String Condition=searchCondition.getText().toString();
        if(!Condition.equals("")){
        	// The term is matched anywhere in KeysContent: typing ab binds %ab% as the only
        	// argument.
        	whereSql=" where KeysContent like ? and IsDel=0 ";
        	whereArgs=new String[]{"%"+Condition+"%"};
        }else{
        	whereSql=" where IsDel=0 ";
        	whereArgs=null;
        }
        // Paging restarts from the first row, and the total is recounted for the new filter before
        // the first page is read.
        tmplab=0;
        MaxDateNum=getTotalCount();
        // A fresh list goes to a new adapter. A load-more run still pending works through the
        // reassigned fields, so it appends to this new list and not to the old one.
        providers = new ArrayList<Providers>();
        initListProvider();
        //上次全部加载完时移除了底部视图, 新的查询结果要重新加上
        if(listView.getFooterViewsCount()==0){
        	listView.addFooterView(moreView);
        }
        this.exeProviderAdapter(providers);
    }

    /**
     * Builds a new adapter over the given list and installs it. The row click reads the row index
     * from the view tag and looks the provider up in this same list, so the tag must be the
     * adapter position.
     */
    public void exeProviderAdapter(final List<Providers> providers){
    	providerAdapter = new ProviderAdapter(this,providers);
        providerAdapter.setmOnClickListener(new OnClickListener(){
            public void onClick(View v) {
            switch(v.getId()){
			     case R.id.provideritem:
			    	int position=(Integer)v.getTag();
			    	Intent intent = new Intent();
			    	// Opens the edit screen with the row's pid under the PID extra, and closes
			    	// this list.
			    	intent.putExtra("PID",providers.get(position).pid);
			    	intent.setClass(ProviderList.this, ProviderEdit.class);
			    	startActivity(intent);
			    	finish();
			    break;
			}
            }
            });
        listView.setAdapter(providerAdapter);
    }

    /** 读取下一页供应商, 加到 providers 中 */
    public void initListProvider(){
        SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	// Uses SQLite's limit offset,count form: with tmplab 40 and pagesize 20 this reads rows 41
    	// to 60 of the filtered set.
    	String sql="select * from provider " +whereSql +" order by pid desc limit "+tmplab+","+pagesize+" ";
    	Cursor  c=null;
    	try{
    	  c=db.rawQuery(sql,whereArgs);
    	  while(c.moveToNext()){
    	      Providers cs=new Providers();
    	      cs.setPid(c.getString(c.getColumnIndex("PID")));
    	      cs.setPname(c.getString(c.getColumnIndex("PName")));
    	      cs.setPlinkman(c.getString(c.getColumnIndex("PLinkman")));
    	      cs.setMobile(c.getString(c.getColumnIndex("Mobile")));
    	      cs.setDetailaddr(c.getString(c.getColumnIndex("DetailAddr")));
    	      providers.add(cs);
    	  }
    	 }catch(Exception e){
    		 // A failing query is printed and swallowed, leaving providers as it was. The cursor
    		 // and the database are closed either way.
    		 e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if (db!=null){
					db.close();
				}
			}
    }

    /**
     * Counts the rows matching the current filter. It returns 0 when there are none or when the
     * query fails.
     */
    public int getTotalCount(){
    	SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	String sql="select Count(*) as TC from provider "+ whereSql;
    	Cursor  c=null;
    	int tc=0;
    	try{
    		c=db.rawQuery(sql,whereArgs);
        	if(c.moveToFirst()){
        		tc=c.getInt(c.getColumnIndex("TC"));
            }
    	 }catch(Exception e){
    		 e.printStackTrace();
			}finally{
				if(c!=null){
					c.close();
				}
				if (db!=null){
					db.close();
				}
			}
			return tc;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	// totalItemCount includes the footer, so every row is shown when it equals MaxDateNum+1.
    	// With 45 matches that is 46, reached after the third page. With no matches the footer
    	// alone makes 1, so it is removed at once.
    	if(totalItemCount == MaxDateNum+1){//总数加上底部的加载视图//数据全部加载完，隐藏‘点击加载’Button按钮
    		// Removal is posted, so it runs after this scroll callback returns rather than while
    		// the ListView is dispatching it.
    		listView.post(new Runnable() {
    			public void run() {
    				listView.removeFooterView(moreView);
    			}
    		});
           }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
