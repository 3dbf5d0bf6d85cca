/*
 * Builds a sales summary from audited orders (isaudit=1) in the local souz.db, joining each order
 * to its detail lines and summing quantity and SubSum per day or per month of MakeDate. The day
 * view loads on start, and the byday and bymonth views reload the list. Each reload first replaces
 * the salereports field with an empty list, because both query methods append to it before binding
 * a new adapter.
 */
package com.melmera.more;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.adapter.SaleReportAdapter;
import com.melmera.form.SaleReports;
import com.melmera.souz.R;

import java.util.ArrayList;
import java.util.List;

public class SaleReport  extends Activity{

	private List<SaleReports> salereports;
	private ListView listView;
	private SaleReportAdapter salereportAdapter;
	String dir = "/data/data/com.melmera.souz/databases";
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.sale_report);
	  
		Button goback = (Button)this.findViewById(R.id.goback);//----退出
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});//----退出
		
		try{
		   salereports= new ArrayList<SaleReports>();
		   showSaleReportDay();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView byday = (TextView) this.findViewById(R.id.byday);//------按日统计
		byday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					salereports= new ArrayList<SaleReports>();
					showSaleReportDay();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		TextView bymonth = (TextView) this.findViewById(R.id.bymonth);//------按月统计
		bymonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					salereports= new ArrayList<SaleReports>();
					showSaleReportMonth();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void showSaleReportDay() throws Exception{
		listView = (ListView) this.findViewById(R.id.listView1);
		listView.removeAllViewsInLayout();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null);   
		// SQLite's substr with start 0 returns one character fewer than the length, so
		// substr(MakeDate,0,12) keeps the first 11 characters. For a yyyy-MM-dd HH:mm:ss value
		// that is the date plus the following space, so all lines of one day fall into one group.
		String sql = "select substr(so.MakeDate,0,12) as MakeDate,sum(sod.Quantity) as Quantity,sum(sod.SubSum) as TotalSum from sale_order as so,sale_order_detail as sod " +
				 "where so.ID=sod.soid and so.isaudit=1 group by substr(so.MakeDate,0,12) ";
		Cursor c = null;
		try{
		    c = db.rawQuery(sql, null);
			if (c != null){
			while(c.moveToNext()){
				SaleReports ps = new SaleReports();
				// The sums are read with getString, so SQLite hands over the numeric results in
				// text form.
				ps.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
				ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
				ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
				salereports.add(ps);
			 }
				// The adapter is set even when no rows matched, which replaces the previous report
				// with an empty list.
				salereportAdapter = new SaleReportAdapter(this,salereports);
				listView.setAdapter(salereportAdapter);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
	          c.close();
			}
		    if (db != null){
		    	db.close();
		    }
		   }
	   }
	
	public void showSaleReportMonth() throws Exception{
		listView = (ListView) this.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null);   
		// With start 0 and length 8, substr keeps the first 7 characters, the yyyy-MM part, so the
		// sums are per month.
		String sql = "select substr(so.MakeDate,0,8) as MakeDate,sum(sod.Quantity) as Quantity,sum(sod.SubSum) as TotalSum from sale_order as so,sale_order_detail as sod where so.ID=sod.soid and so.isaudit=1 group by substr(so.MakeDate,0,8) ";
		Cursor c = null;
		try{
		    c = db.rawQuery(sql, null);
			if (c != null){
			while(c.moveToNext()){
				SaleReports ps = new SaleReports();
				ps.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
				ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
				ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
				salereports.add(ps);
			 }
				salereportAdapter = new SaleReportAdapter(this,salereports);
				listView.setAdapter(salereportAdapter);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (c != null) {
	          c.close();
			}
		    if (db != null){
		    	db.close();
		    }
		   }
	   }
}
