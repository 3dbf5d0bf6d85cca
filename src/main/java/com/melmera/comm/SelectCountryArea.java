/*
 * Lists the country_area rows whose ParentID equals the "ID" extra, in ascending id order, and
 * lets the user pick one. Rows are read once in onCreate into a list that the adapter and its
 * click listener share by position. Tapping an item returns its ID and AreaName and closes the
 * screen, using the result code the caller passed in the "Param" extra.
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

import com.melmera.adapter.SelectCountryAreaAdapter;
import com.melmera.form.CountryAreaForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryArea extends Activity{
	Button goback;
	Button newadd;
	private ListView listView;
	private List<CountryAreaForm> countryareaform;
	/**
	 * Folder of souz.db; the database is opened and closed inside initCountryAreaList only.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	private SelectCountryAreaAdapter selectcountryareaAdapter;
	/**
	 * Result code sent back on a pick; the default is replaced in onCreate by the caller's value.
	 */
	private int Param = 30;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_country_area);
		
		Intent intent = getIntent();
		String ID = intent.getStringExtra("ID");
		// A missing or non-numeric Param throws here, before the list is built, because
		// Integer.valueOf accepts neither null nor non-digits.
		Param = Integer.valueOf(intent.getStringExtra("Param"));
		initCountryAreaList(ID);
		
		goback =(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Reads the children of the given parent into countryareaform, hands the list to the adapter
	 * and attaches one listener that handles item clicks by view id.
	 */
	public void initCountryAreaList(String ID){
        listView = (ListView) this.findViewById(R.id.listView1);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        String sql = "select * from country_area where ParentID=? order by id ";
        Cursor c = null;
        try {
            // String.valueOf turns a missing ID extra into the text "null", which then matches no
            // ParentID unless a row stores that text.
            c = db.rawQuery(sql, new String[]{String.valueOf(ID)});
            if(c!=null){
                countryareaform = new ArrayList<CountryAreaForm>();
                // The cursor starts before the first row, so every child is visited; an area with
                // no children yields an empty list.
                while(c.moveToNext()){
                	CountryAreaForm cs = new CountryAreaForm();
                	cs.setId(c.getString(c.getColumnIndex("ID")));
                	cs.setAreaname(c.getString(c.getColumnIndex("AreaName")));
                	cs.setParentid(c.getString(c.getColumnIndex("ParentID")));
                	cs.setRank(c.getString(c.getColumnIndex("Rank")));
                	countryareaform.add(cs);
                }
                selectcountryareaAdapter = new SelectCountryAreaAdapter(this, countryareaform);
                selectcountryareaAdapter.setmOnClickListener(new OnClickListener() {	
    	            public void onClick(View v) {
    	                switch(v.getId()){
    	                case R.id.bsitem:
    	                	int position = (Integer) v.getTag();  //注意：此为通过v.setTag()设置的索引
    	                	countryareaform.get(position);
    	                	Intent data = new Intent();  
    	                	// String.valueOf writes "null" for a field that was null in the
    	                	// database.
    	                	data.putExtra("ID", String.valueOf(countryareaform.get(position).id));
    	                	data.putExtra("AreaName", String.valueOf(countryareaform.get(position).areaname));
    	                	// The caller receives the code it supplied, e.g. Param "31" comes back
    	                	// as result code 31 with the chosen ID and AreaName.
    	                	setResult(Param,data);
    	                	finish();
    	                    break;    
    	                default:
    	                    break;
    	                }
    	            }
                });
                listView.setAdapter(selectcountryareaAdapter);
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
