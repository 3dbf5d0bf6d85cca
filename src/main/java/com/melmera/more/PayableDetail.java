/*
 * Shows one payable bill, looked up by the "BillNo" intent extra, by copying its columns into text
 * views. A close button opens PayableToclose for the same bill unless the record is already marked
 * closed. The query opens souz.db for the call and closes it in a finally block.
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

public class PayableDetail extends Activity {
	
	String dir = "/data/data/com.melmera.souz/databases";
    Button goback;
    Button newadd;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payable_detail);        
		// Used only for the lookup; the close button later reads the bill number from the view
		// instead.
		String BillNo = getIntent().getExtras().getString("BillNo");
        getPayableDetail(BillNo);

        goback =(Button) findViewById(R.id.goback);
        goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

        Button toclose = (Button) findViewById(R.id.toclose);
	    TextView isclose = (TextView) findViewById(R.id.isclose);
	    // Depends on getPayableDetail having filled isclose: text "1" disables closing, and
	    // anything else, including layout text left when no row matched, leaves it enabled.
	    if (isclose.getText().toString().equals("1")) { toclose.setEnabled(false); }
        toclose.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) { 
				// Read from the displayed view at click time and passed to PayableToclose under
				// the same "BillNo" key.
				TextView billno = (TextView) findViewById(R.id.billno);
				String BillNo = billno.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("BillNo", BillNo);
		        intent.setClass(PayableDetail.this, PayableToclose.class);
		        startActivity(intent);				
			}
		});        
    } 
      
    public void getPayableDetail(String BillNo) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// The bill number is bound as a parameter rather than joined into the SQL text.
		String sql = "select * from payable where BillNo=? ";
		String[] parms = {BillNo}; 
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			// With no match the views keep their layout contents; with several rows the last one
			// wins. Every column is read as a string, so sums such as PayableSum show SQLite's
			// text form of the stored value.
			if(c.moveToFirst()){
				do{
		    	TextView billno = (TextView) findViewById(R.id.billno);
		    	billno.setText(c.getString(c.getColumnIndex("BillNo")));    	
		    	TextView pname = (TextView) findViewById(R.id.pname);
		    	pname.setText(c.getString(c.getColumnIndex("ProviderName")));
		    	TextView payablesum = (TextView) findViewById(R.id.payablesum);
		    	payablesum.setText(c.getString(c.getColumnIndex("PayableSum")));		    	
		    	TextView paymentmodename = (TextView) findViewById(R.id.paymentmodename);
		    	paymentmodename.setText(c.getString(c.getColumnIndex("PaymentModeName")));
		    	TextView payabledescribe = (TextView) findViewById(R.id.payabledescribe);
		    	payabledescribe.setText(c.getString(c.getColumnIndex("PayableDescribe")));		    			    	
		    	TextView alreadysum = (TextView) findViewById(R.id.alreadysum);
		    	alreadysum.setText(c.getString(c.getColumnIndex("AlreadySum")));
		    	TextView makename = (TextView) findViewById(R.id.makename);
		    	makename.setText(c.getString(c.getColumnIndex("MakeName")));		    	
		    	TextView makedate = (TextView) findViewById(R.id.makedate);
		    	makedate.setText(c.getString(c.getColumnIndex("MakeDate")));	
		    	TextView isclose = (TextView) findViewById(R.id.isclose);
		    	isclose.setText(c.getString(c.getColumnIndex("IsClose")));	
		    	TextView isclosename = (TextView) findViewById(R.id.isclosename);
		    	isclosename.setText(c.getString(c.getColumnIndex("IsCloseName")));		    	
				}while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// c stays null when rawQuery throws, hence the check before closing.
			if (c!=null){c.close();}
			if (db != null){db.close();}
		} 	
	}	
    
}
