/*
 * Shows audited purchase totals from the local SQLite database, summed per day or per month.
 * Opening the screen shows the daily report, and two labels switch between the views. Each show
 * method joins purchase_income with its detail rows and groups them by a prefix of MakeDate. It
 * then appends one SaleReports per group to the shared salereports list and sets a new
 * SaleReportAdapter on the list view. Because the methods append, callers reset that list first.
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

public class PurchaseReport extends  Activity{
	
	String dir="/data/data/com.melmera.souz/databases";
	private SaleReportAdapter salereportAdapter;
	private List<SaleReports> salereports;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.purchase_report);
		
		Button goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				PurchaseReport.this.finish();  
			}
		});		
			
		try {
			// The show methods append to this list, so it is replaced before every report to keep
			// the previous rows out.
			salereports=new ArrayList<SaleReports>();
			showPurchaseReportDay();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		TextView byday=(TextView)findViewById(R.id.byday);
		byday.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				try {
					salereports=new ArrayList<SaleReports>();
					showPurchaseReportDay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		TextView bymonth=(TextView)findViewById(R.id.bymonth);
		bymonth.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				try {
					salereports=new ArrayList<SaleReports>();
					showPurchaseReportMonth();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		
	}
	
	public void showPurchaseReportDay() throws Exception{
		listView=(ListView)findViewById(R.id.listView1);
		listView.removeAllViewsInLayout();
		
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		// Only headers with IsAudit=1 count. Each detail row joined through PIID adds its Quantity
		// and SubSum to the group of its header's MakeDate prefix.
		String sql="select substr(pi.MakeDate,0,12) as MakeDate,sum(pid.Quantity) as Quantity,sum(pid.SubSum) as TotalSum from purchase_income as pi,purchase_income_detail as pid where pi.ID=pid.PIID and pi.IsAudit=1 group by substr(pi.MakeDate,0,12) ";
		
		Cursor c = null;
		try {
			c=db.rawQuery(sql, null);
			
			// All three values are read as strings, so the sums are shown as SQLite returns them.
			if(c!=null){
				while(c.moveToNext()){
					SaleReports ps=new SaleReports();
					ps.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
					ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
					
					
					salereports.add(ps);
				}
				salereportAdapter=new SaleReportAdapter(this,salereports);
				listView.setAdapter(salereportAdapter);		
			}
		} catch(Exception  e) {
		  e.printStackTrace();
		} finally {
		  if(c!=null) c.close();
		  if(db!=null) db.close();
		}
	}
	public void showPurchaseReportMonth() throws Exception{
		listView=(ListView)findViewById(R.id.listView1);
		
		
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		// Same query as the daily report but with a shorter MakeDate prefix, so all days sharing
		// that prefix fall into one group.
		String sql="select substr(pi.MakeDate,0,8) as MakeDate,sum(pid.Quantity) as Quantity,sum(pid.SubSum) as TotalSum from purchase_income as pi,purchase_income_detail as pid where pi.ID=pid.PIID and pi.IsAudit=1 group by substr(pi.MakeDate,0,8) ";
		
		Cursor c = null;
		try {
			c=db.rawQuery(sql, null);
			
			if(c!=null){
				while(c.moveToNext()){
					SaleReports ps=new SaleReports();
					ps.setMakedate(c.getString(c.getColumnIndex("MakeDate")));
					ps.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					ps.setTotalsum(c.getString(c.getColumnIndex("TotalSum")));
					
					
					salereports.add(ps);
				}
				salereportAdapter=new SaleReportAdapter(this,salereports);
				listView.setAdapter(salereportAdapter);		
			}
		} catch(Exception  e) {
		  e.printStackTrace();
		} finally {
		  if(c!=null) c.close();
		  if(db!=null) db.close();
		}
	}
}
