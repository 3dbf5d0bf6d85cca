/*
 * Ranks products by sales over audited orders (isaudit=1) in the local souz.db whose MakeDate is
 * not later than a cutoff. The cutoff is computed by DateUtil.calculatemonths from the current
 * date with argument 1. Detail lines are grouped by ProductName with quantity and SubSum summed.
 * They are sorted descending by quantity on start or via the byday view, or by SubSum via the
 * bymonth view. Each click first replaces the sellwellreports field with an empty list, since both
 * query methods append to it and then bind a new adapter.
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

import com.melmera.adapter.SellWellReportAdapter;
import com.melmera.form.SellWellReports;
import com.melmera.souz.R;
import com.melmera.tools.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SellWellReport extends Activity{

	private List<SellWellReports> sellwellreports;
	private ListView listView;
	private SellWellReportAdapter sellwellreportAdapter;
	String dir = "/data/data/com.melmera.souz/databases";
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.sell_well_report);
		Button goback = (Button)this.findViewById(R.id.goback);//----退出
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});//----退出
		
		try{
		   sellwellreports= new ArrayList<SellWellReports>();
		   showSellWellReportQuantity();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView byday = (TextView) this.findViewById(R.id.byday);//------按数量排序
		byday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					sellwellreports= new ArrayList<SellWellReports>();
					showSellWellReportQuantity();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		TextView bymonth = (TextView) this.findViewById(R.id.bymonth);//------按金额排序
		bymonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					sellwellreports= new ArrayList<SellWellReports>();
					showSellWellReportTotalsum();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void showSellWellReportQuantity() throws Exception{
		listView = (ListView) this.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null); 
		// The cutoff is formatted like MakeDate, so the two compare as text.
		String makedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateUtil.calculatemonths(DateUtil.getCurrentDate(),1));
		// The fixed-width, zero-padded pattern makes text order match time order, so <= keeps
		// orders made at or before the cutoff. Grouping is by name alone, so lines with the same
		// ProductName merge into one row.
		String sql = "select sod.ProductName as ProductName,sum(sod.Quantity) as Quantity,sum(sod.SubSum) as TotalSum from sale_order as so,sale_order_detail as sod " +
				 "where so.ID=sod.soid and so.isaudit=1 and so.MakeDate<='"+makedate+"' group by sod.ProductName order by sum(sod.Quantity) desc ";
		Cursor c = null;
		try{
		    c = db.rawQuery(sql, null);
			if (c != null){
			while(c.moveToNext()){
				SellWellReports ps = new SellWellReports();
				ps.setProductname(c.getString(c.getColumnIndex("ProductName")));
				// The sums come back in text form through getString.
				ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
				ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
				sellwellreports.add(ps);
			 }
				// Setting the adapter even when nothing matched replaces the previous ranking with
				// an empty list.
				sellwellreportAdapter = new SellWellReportAdapter(this,sellwellreports);
				listView.setAdapter(sellwellreportAdapter);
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
	
	public void showSellWellReportTotalsum() throws Exception{
		listView = (ListView) this.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/"+ "souz.db", null); 
		String makedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateUtil.calculatemonths(DateUtil.getCurrentDate(),1));
		// Same filter and grouping as the quantity ranking; only the ORDER BY differs, putting the
		// highest summed SubSum first.
		String sql = "select sod.ProductName as ProductName,sum(sod.Quantity) as Quantity,sum(sod.SubSum) as TotalSum from sale_order as so,sale_order_detail as sod " +
						 "where so.ID=sod.soid and so.isaudit=1 and so.MakeDate<='"+makedate+"' group by sod.ProductName order by sum(sod.SubSum) desc ";
		Cursor c = null;
		try{
		    c = db.rawQuery(sql, null);
			if (c != null){
			 while(c.moveToNext()){
				SellWellReports ps = new SellWellReports();
				ps.setProductname(c.getString(c.getColumnIndex("ProductName")));
				ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
				ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
				sellwellreports.add(ps);
			 }
				sellwellreportAdapter = new SellWellReportAdapter(this,sellwellreports);
				listView.setAdapter(sellwellreportAdapter);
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
