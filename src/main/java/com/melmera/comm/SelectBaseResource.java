/*
 * Lists the base_resource rows whose TagName equals the "tagname" extra, highest id first, and
 * lets the user pick one. Rows are read once in onCreate into a list that the adapter and its
 * click listener share by position. Tapping an item returns its TagSubKey and TagSubValue with
 * result code 20 and closes the screen.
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

import com.melmera.adapter.SelectBaseResourceAdapter;
import com.melmera.form.BaseResourceForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBaseResource extends Activity{
	Button goback;
	Button newadd;
	private ListView listView;
	private List<BaseResourceForm> baseresourceform;
	/**
	 * Folder of souz.db; the database is opened and closed inside initBaseSourceList only.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private SelectBaseResourceAdapter selectbaseresourceAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_base_resource);
		
		Intent intent = getIntent();
		String tagname = intent.getStringExtra("tagname"); 
		// Loading happens before the back button is wired; a load failure is only printed and
		// leaves the list empty.
		initBaseSourceList(tagname);
		
		goback =(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Reads the matching rows into baseresourceform, hands the list to the adapter and attaches
	 * one listener that handles item clicks by view id.
	 */
	public void initBaseSourceList(String tagname){
        listView = (ListView) this.findViewById(R.id.listView1);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql = "select * from base_resource where TagName=? order by id desc ";
        Cursor c = null;
        try {
            // String.valueOf turns a missing extra into the text "null", which is then matched as
            // a TagName.
            c = db.rawQuery(sql, new String[]{String.valueOf(tagname)});
            if(c!=null){
                baseresourceform = new ArrayList<BaseResourceForm>();
                // The cursor starts before the first row, so this loop visits every row; no rows
                // give an empty list, and the adapter is still set.
                while(c.moveToNext()){
                	BaseResourceForm cs = new BaseResourceForm();
                	cs.setId(c.getString(c.getColumnIndex("ID")));
                	cs.setTagname(c.getString(c.getColumnIndex("TagName")));
                	cs.setTagsubkey(c.getString(c.getColumnIndex("TagSubKey")));
                	cs.setTagsubvalue(c.getString(c.getColumnIndex("TagSubValue")));
                	baseresourceform.add(cs);
                }
                selectbaseresourceAdapter = new SelectBaseResourceAdapter(this, baseresourceform);
                selectbaseresourceAdapter.setmOnClickListener(new OnClickListener() {
    	            public void onClick(View v) {
    	                switch(v.getId()){
    	                case R.id.bsitem:
    	                	int position = (Integer) v.getTag();  //注意：此为通过v.setTag()设置的索引
    	                	baseresourceform.get(position);
    	                	Intent data = new Intent();  
    	                	// String.valueOf writes "null" for a field that was null in the
    	                	// database.
    	                	data.putExtra("TagSubKey", String.valueOf(baseresourceform.get(position).tagsubkey));
    	                	data.putExtra("TagSubValue", String.valueOf(baseresourceform.get(position).tagsubvalue));
    	                	// Result code 20 with both values is what the caller reads; pressing
    	                	// back instead returns no data.
    	                	setResult(20,data);
    	                	finish();
    	                    break;    
    	                default:
    	                    break;
    	                }
    	            }
                });
                listView.setAdapter(selectbaseresourceAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // The adapter works from the list, not the cursor, so closing both here does not empty
            // the view.
            if(c!=null)
                c.close();
            if(db!=null)
                db.close();
        }        
	}
}
