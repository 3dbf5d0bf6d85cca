/*
 * Lists the product structure entries from product_struct in ascending id order and hands the
 * tapped one back to the caller. initProductStructList reads all rows at once, builds the adapter
 * and its click listener, and closes the cursor and database in finally. The selection carries
 * only the "StructCode" and "SortName" extras, under result code 25.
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

import com.melmera.adapter.SelectProductStructAdapter;
import com.melmera.form.ProductStructForm;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择产品目录结构列表
 */
public class SelectProductStruct extends Activity {
	/**
	 * Directory of souz.db, opened for the query and closed after it.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	Button goback; //返回按钮
	Button newadd; //新增按钮
	private ListView listView;
	private List<ProductStructForm> productstructform;
	private SelectProductStructAdapter selectproductstructAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.select_product_struct);
		// Fills the list synchronously on the main thread before the back button is wired.
		initProductStructList();
		
		goback=(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new android.view.View.OnClickListener(){
            public void onClick(View v) {
            	finish();
            	}});
	}
	public void initProductStructList() {
		listView = (ListView) this.findViewById(R.id.listView1);

		String dbDir =dir;
		String dbName = "souz.db";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbDir+"/"+dbName,null);
		
		// Ascending id order, unlike the department list, which is highest ID first.
		String sql="select * from product_struct order by id ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if(c!=null){
				// If the query throws, no adapter is attached and the list stays empty.
				productstructform=new ArrayList<ProductStructForm>();
				while(c.moveToNext()){
					ProductStructForm cs=new ProductStructForm();
					// ID is read into each entry but is not sent back with the selection.
					cs.setId(c.getString(c.getColumnIndex("ID")));
					cs.setStructcode(c.getString(c.getColumnIndex("StructCode")));
					cs.setSortname(c.getString(c.getColumnIndex("SortName")));
					productstructform.add(cs);
				}
				selectproductstructAdapter=new SelectProductStructAdapter(this, productstructform);
				
				selectproductstructAdapter.setmOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
							case R.id.bsitem:
								// The row position comes from the view tag set by the adapter.
								int position = (Integer) v.getTag();
				                productstructform.get(position);
								Intent it=new Intent();
								it.putExtra("StructCode" , String.valueOf(productstructform.get(position).structcode));
								it.putExtra("SortName" , String.valueOf(productstructform.get(position).sortname));
								// Fixed result code 25 lets the caller tell this picker's result
								// apart.
								SelectProductStruct.this.setResult(25, it);
								finish();
						}
						
					}});
				listView.setAdapter(selectproductstructAdapter);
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
