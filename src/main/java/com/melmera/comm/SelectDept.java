/*
 * Shows every department from the dept table, highest ID first, and hands the tapped one back to
 * the caller. initUsersList reads all rows at once with no paging or search, builds the adapter
 * with its click listener, and closes the cursor and database in finally. A selection goes back as
 * "ID" and "DeptName" extras under result code 15, and then the screen finishes.
 */
package com.melmera.comm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.melmera.adapter.DeptAdapter;
import com.melmera.form.DeptForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择部门列表
 */
public class SelectDept extends Activity {
	/**
	 * Directory of souz.db, opened for the query and closed after it.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	Button goback; //返回按钮
	Button newadd; //新增按钮
	private ListView listView;
	private List<DeptForm> deptform;
	private DeptAdapter deptAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_dept);
		// The list is filled synchronously on the main thread before the back button is wired.
		initUsersList();
		
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new android.view.View.OnClickListener(){
            public void onClick(View v) {
            	finish();
            	}});

	}
	public void initUsersList() {
		listView = (ListView) this.findViewById(R.id.listView1);

		String dbDir =dir;
		String dbName = "souz.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+dbName,null);
		
		String sql="select * from dept order by ID desc ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if(c!=null){
				// The list and adapter are created only when a cursor comes back; if the query
				// throws, the list view is left without an adapter.
				deptform=new ArrayList<DeptForm>();
				while(c.moveToNext()){
					DeptForm cs=new DeptForm();
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setDeptname(c.getString(c.getColumnIndex("DeptName")));
					deptform.add(cs);
				}
				deptAdapter=new DeptAdapter(this, deptform);
				
				deptAdapter.setmOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
							case R.id.bsitem:
								// The row position comes from the view tag set by the adapter.
								int position = (Integer) v.getTag();
				                deptform.get(position);
								Intent it=new Intent();
								it.putExtra("ID" , String.valueOf(deptform.get(position).id));
								it.putExtra("DeptName" , String.valueOf(deptform.get(position).deptname));
								// Fixed result code 15 lets the caller tell this picker's result
								// apart.
								SelectDept.this.setResult(15, it);
								finish();
						}
						
					}});
				listView.setAdapter(deptAdapter);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			/**
			 * 不论
			 * try-catch中的程序是否发生异常，
			 * 都应该关闭Cursor对象和SQLiteDatabase对象。
			 */
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}
}
