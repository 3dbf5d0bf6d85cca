/*
 * Shows one receivable record, looked up by the bill number passed in the starting intent, and
 * offers to open the closing screen for it. getReceivableDetail fills the screen's text views from
 * the matching row. onCreate then reads the displayed IsClose value to decide whether the close
 * button is enabled, so the lookup must run first.
 */
package com.melmera.more;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melmera.souz.R;

public class ReceivableDetail extends  Activity{
	Button goback,newadd;
	String dir="/data/data/com.melmera.souz/databases";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.receivable_detail);
		
		// The starting intent must carry a "BillNo" extra.
		Bundle b=this.getIntent().getExtras();	
		String BillNo=b.getString("BillNo");
		getReceivableDetail(BillNo);
		
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				ReceivableDetail.this.finish();
			}
		});
		
		Button toclose=(Button)findViewById(R.id.toclose);
		TextView isclose=(TextView)findViewById(R.id.isclose);
		// Relies on getReceivableDetail having set this view; a value of "1" disables closing. If
		// no row matched, the view keeps its layout text.
		if(isclose.getText().toString().equals("1")){
			toclose.setEnabled(false);
		}
		toclose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){   
				// The bill number is taken from the displayed view, which holds the value loaded
				// from the database. It is handed to ReceivableToclose under the same "BillNo"
				// key.
				TextView billno=(TextView)findViewById(R.id.billno);
				String BillNo=billno.getText().toString();
				
				Intent intent=new Intent();
				intent.putExtra("BillNo", BillNo); 
				intent.setClass(ReceivableDetail.this, ReceivableToclose.class);
				startActivity(intent);
				
			}
		});	
	}
	
	public void getReceivableDetail(String BillNo){
           
		SQLiteDatabase db=SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		
		// The bill number is bound to the ? placeholder rather than joined into the SQL text.
		String sql="select * from receivable where BillNo=? ";
		String[] parms=new String[]{BillNo};

		Cursor c = null;
		try{
			c=db.rawQuery(sql, parms);
			if(c.moveToFirst()){
				// If several rows share the bill number, each one overwrites the views and the
				// last one stays shown.
				do{
					TextView billno=(TextView)findViewById(R.id.billno);
					billno.setText(c.getString(c.getColumnIndex("BillNo")));//结算单号

					TextView cname=(TextView)findViewById(R.id.cname);
					cname.setText(c.getString(c.getColumnIndex("CName")));
					
					TextView receivablesum=(TextView)findViewById(R.id.receivablesum);
					receivablesum.setText(c.getString(c.getColumnIndex("ReceivableSum")));
					
					TextView paymentmodename=(TextView)findViewById(R.id.paymentmodename);
					paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));
					
					TextView receivabledescribe=(TextView)findViewById(R.id.receivabledescribe);
					receivabledescribe.setText(c.getString(c.getColumnIndex("ReceivableDescribe")));
					
					TextView alreadysum=(TextView)findViewById(R.id.alreadysum);
					alreadysum.setText(c.getString(c.getColumnIndex("AlreadySum")));
					
					
					TextView makename=(TextView)findViewById(R.id.makename);
					makename.setText(c.getString(c.getColumnIndex("MakeName")));
					
					TextView makedate=(TextView)findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));
	
		            TextView isclose=(TextView)findViewById(R.id.isclose);
		            isclose.setText(c.getString(c.getColumnIndex("IsClose")));
		            
		            TextView isclosename=(TextView)findViewById(R.id.isclosename);
		            isclosename.setText(c.getString(c.getColumnIndex("IsCloseName")));
	
				}while(c.moveToNext());
			}
		}catch(Exception  e ){
		  e.printStackTrace();
		} finally{
		  if(c!=null) c.close();
		  if(db!=null) db.close();
		}
	}
	
}
