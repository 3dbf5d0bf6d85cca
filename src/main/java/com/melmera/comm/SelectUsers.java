/*
 * Shows every row of the users table in souz.db, newest userid first, without paging or search.
 * Tapping a row returns its UserID and RealName with result code 10 and closes the screen.
 * initUsersList does all the work: it queries the table, fills usersform, builds the adapter with
 * its click handler and binds it to the list.
 */
package com.melmera.comm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.melmera.adapter.SelectUsersAdapter;
import com.melmera.form.UsersForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectUsers extends Activity{
	String dir = "/data/data/com.melmera.souz/databases";
	private ListView listView;
	private SelectUsersAdapter selectusersAdapter;
	private List<UsersForm> usersform;
	Button goback;
	Button newadd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_users);
		// The list is filled before the back button is wired, and there is no later reload.
		initUsersList();
		
        goback = (Button) findViewById(R.id.goback);
        goback.setOnClickListener(new OnClickListener(){
        	public void onClick(View v){
        		SelectUsers.this.finish();
        	}
        });
        
	}
	
	/** 初始份列表数据函数 */
	public void initUsersList(){
		listView = (ListView) findViewById(R.id.listView1);// 实例化ListView对象
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(this.dir+"/souz.db", null);
		String sql = "select * from users order by userid desc ";
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);
			if (c != null) {
				// The list and adapter are created only when a cursor comes back; if the query
				// throws, the error is printed and no adapter is set.
				usersform = new ArrayList<UsersForm>(); 
				while (c.moveToNext()) {
					UsersForm cs = new UsersForm();							
					cs.setUserid(c.getString(c.getColumnIndex("UserID")));
					cs.setRealname(c.getString(c.getColumnIndex("RealName")));
					
					usersform.add(cs);
				}
				selectusersAdapter = new SelectUsersAdapter(SelectUsers.this, usersform);
				selectusersAdapter.setmOnClickListener(new OnClickListener() {
			        public void onClick(View v) {
			            //按钮的事件处理
			            switch(v.getId()) {
				            case R.id.usitem:
				            	// The clicked view's tag is used as the index into usersform.
				            	int position = (Integer) v.getTag();
				                //在这里通过position，可以获得用户点击的是哪一行  
				                usersform.get(position);
				                Intent data = new Intent();
				                data.putExtra("UserID", String.valueOf(usersform.get(position).userid));
				                data.putExtra("RealName", String.valueOf(usersform.get(position).realname));
				                // Unlike the other selectors, the result code here is the fixed
				                // value 10, not a value taken from the intent.
				                setResult(10, data);
				                SelectUsers.this.finish();//结束自身
				                break;
				            default:
				            	break;
			            }
			         }
			     });
				listView.setAdapter(selectusersAdapter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}
}
