/*
 * Lets the user add product lines to the withdraw record whose id arrives as the "WDID" intent
 * extra, writing them to the local souz.db database. A product is chosen through the SelectProduct
 * picker or by scanning a barcode that findProduct looks up in the product table. Either way the
 * form gets the id, name, unit, price, a quantity of 1 and a matching subtotal. Two text watchers
 * keep the subtotal equal to price times quantity as either field changes. Both save buttons
 * insert the line if it is new and then add the entered quantity and subtotal to it. One then
 * clears the form for the next item, and the other closes the screen.
 */
package com.melmera.comm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.scan.MipcaActivityCapture;
import com.melmera.souz.R;
import com.melmera.tools.DataFormat;

public class WithdrawAddProduct extends Activity {
	
	/**
	 * Directory of the app's databases. Each save handler and findProduct open souz.db here and
	 * close it in their finally block, so no connection is kept between calls.
	 */
	String dir = "/data/data/com.melmera.souz/databases";

	Button goback;
	TextView productid;
	TextView productname;
	EditText unitname;
	EditText unitprice;
	EditText quantity;
	EditText subsum;
	
	/**
	 * Withdraw id from the launching intent. It is written as WID on every detail row and is used
	 * with ProductID to find an existing row.
	 */
	String WDID;
	
	Button addagain;
	Button addsave;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_add_product);
		
		WDID = getIntent().getStringExtra("WDID");
				
		goback=(Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WithdrawAddProduct.this.finish();
			}
		});
		
		RelativeLayout scan_productid=(RelativeLayout)findViewById(R.id.scan_productid);
        scan_productid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
	            intent.setClass(WithdrawAddProduct.this, MipcaActivityCapture.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	            // Request code 1. onActivityResult ignores the request code and reads any
	            // RESULT_OK reply as a scan carrying the barcode under "result".
	            startActivityForResult(intent, 1);
			}
		});
        
        RelativeLayout select_product=(RelativeLayout)findViewById(R.id.select_product);
        select_product.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();  
                // The picker is launched with request code 0. A reply with result code 88 is read
                // in onActivityResult as a chosen product with its id, name, unit and sale price.
                intent.putExtra("Param", "88");  
                intent.setClass(WithdrawAddProduct.this, SelectProduct.class);
                startActivityForResult(intent, 0);		        
			}
        });
        
        quantity=(EditText)findViewById(R.id.quantity);
        unitprice=(EditText)findViewById(R.id.unitprice);
        subsum=(EditText)findViewById(R.id.subsum);
        quantity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes the subtotal whenever quantity changes, and the price watcher below
				// does the same. A price of 2.5 and a quantity of 4 give a product of 10 in
				// whichever order they are typed, which DataFormat then turns into text. Text set
				// by code also fires both watchers.
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
		});
        unitprice.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
		});
        
        productid=(TextView)findViewById(R.id.productid);
        productname=(TextView)findViewById(R.id.productname);
        unitname=(EditText)findViewById(R.id.unitname);
        
        addagain=(Button)findViewById(R.id.addagain);
        addagain.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View arg0) { 				
				String ProductID = productid.getText().toString();
				// The placeholder label or empty text means no product has been picked yet, so
				// nothing is written.
				if (ProductID.equals("扫描") || ProductID.equals(""))
					Toast.makeText(WithdrawAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				else
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);  
					try {
						Double dquantity = Double.valueOf(quantity.getText().toString());
						// The stored subtotal is this field's text, not a fresh recomputation, so
						// a subtotal the user typed over is saved as typed.
						Double dsubsum = Double.valueOf(subsum.getText().toString());
						// Inserts a row with Quantity and SubSum at 0 only when this WID and
						// ProductID have no row yet. For a product already on the record, the
						// name, unit and price stay as first saved, and only the update below
						// changes the row. The unit price is parsed while building the parameters,
						// so a bad price also fails before anything is written.
						String sql="insert into withdraw_detail(WID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?"
								+",0,0 where not exists(select ProductID from withdraw_detail where WID=? and ProductID=?)";
						Object[] parms={WDID,productid.getText().toString(),
								productname.getText().toString(),
								unitname.getText().toString(),
								Double.valueOf(unitprice.getText().toString()),
								WDID,productid.getText().toString()};
						db.execSQL(sql, parms);
						
						// Runs after the insert so a row always exists to update, and the amounts
						// add on: adding 3 and then 2 of one product leaves Quantity 5.
						// Quantity and subsum are parsed before the insert, so empty or non-numeric
						// text writes nothing and the catch shows a message.
						sql="update withdraw_detail set Quantity=Quantity+"+dquantity+",SubSum=SubSum+"+dsubsum+" where WID=? and ProductID=? ";
						String[] parms1={WDID,productid.getText().toString()};
						db.execSQL(sql, parms1);	        			        		        		        		        		        			
						
						Toast.makeText(WithdrawAddProduct.this, "添加成功！请继续", Toast.LENGTH_LONG).show();
	        			// Result code 37 with no data intent is what the caller receives when this
	        			// screen finishes, even after several items have been added.
	        			WithdrawAddProduct.this.setResult(37,null);
	        			
	        			// Clears the form for the next product. Setting price and quantity to 0
	        			// fires the watchers, and the subtotal is then set to 0 directly.
	        			productid.setText("");
	        			productname.setText("");
	                    unitname.setText("");
	                    unitprice.setText("0");
	                    quantity.setText("0");
	                    subsum.setText("0");                    
	        		} catch (Exception e) {
	        			Toast.makeText(WithdrawAddProduct.this, "保存失败，请检查数量和单价！", Toast.LENGTH_LONG).show();
	        			e.printStackTrace();	        			
	        		} finally {
	        			if (db != null)
		        		{
		        			db.close();
		        		}
	        		}
				}
			}
        });
        addsave=(Button)findViewById(R.id.addsave);
        addsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String ProductID = productid.getText().toString();
				if (ProductID.equals("扫描") || ProductID.equals(""))
					Toast.makeText(WithdrawAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				else
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);  
		    		try {
		    			Double dquantity = Double.valueOf(quantity.getText().toString());
		    			Double dsubsum = Double.valueOf(subsum.getText().toString());
		    			// Same insert-if-missing and add-on update as the add-again button,
		    			// applied to the final item.
		    			String sql="insert into withdraw_detail(WID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?"
		    							+",0,0 where not exists(select ProductID from withdraw_detail where WID=? and ProductID=?)";
		    			Object[] parms={WDID,productid.getText().toString(),
		    							productname.getText().toString(),
		    							unitname.getText().toString(),
		    							Double.valueOf(unitprice.getText().toString()),
		    							WDID,productid.getText().toString()};
		    			db.execSQL(sql, parms);
		    			
		    			sql="update withdraw_detail set Quantity=Quantity+"+dquantity+",SubSum=SubSum+"+dsubsum+" where WID=? and ProductID=? ";
		    			String[] parms1={WDID,productid.getText().toString()};
		    			db.execSQL(sql, parms1);		    			    		        			        		        		        		        	
		    			
		    			WithdrawAddProduct.this.setResult(37,null);
		    			
		    			// The screen closes only after both statements succeed. On a parse or
		    			// database error, the catch keeps it open with the entries intact.
		    			WithdrawAddProduct.this.finish();
		    		} catch (Exception e) {
		    			Toast.makeText(WithdrawAddProduct.this, "保存失败，请检查数量和单价！", Toast.LENGTH_LONG).show();
		    			e.printStackTrace();
		    		} finally {
		    			if (db != null)
		    			{
		    				db.close();
		    			}
		    		}
				}
			}
        });
	}
	/**
	 * Fills the form from the product row whose ProductID equals the scanned code, with quantity 1
	 * and the sale price as both unit price and subtotal. With no match it shows a short message
	 * and leaves the fields as they were. If several rows match, each pass overwrites the fields,
	 * so the last row's values remain. Errors inside the query are printed and not rethrown.
	 */
	public void findProduct(String ProductID) throws Exception{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);  
		Cursor c = null;
		try {                		
			String sql="select * from product where ProductID=? ";
			String[] parms={ProductID};
			c = db.rawQuery(sql, parms);
			if (c.getCount()<=0)
			{
				Toast.makeText(getApplicationContext(), "没有找到该条码的商品！", Toast.LENGTH_SHORT).show();
			}
			else if (c.moveToFirst()) {
				do {
					productid.setText(ProductID);
                    productname.setText(c.getString(c.getColumnIndex("ProductName")));
                    unitname.setText(c.getString(c.getColumnIndex("UnitName")));
                    unitprice.setText(c.getString(c.getColumnIndex("SalePrice")));
                    quantity.setText("1");
                    subsum.setText(c.getString(c.getColumnIndex("SalePrice")));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();				
		} finally {
			if (c !=null)
                c.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Checks only the result code: 88 means a product came back from the picker, and RESULT_OK
	 * means a scan came back. The two checks are independent, and the request code is never
	 * examined.
	 */
	@Override  
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {   
        //处理选择商品结果（在界面上显示）
        if (88==resultCode) { 
		     //取出键值对  			
        	 String ProductID = data.getExtras().getString("ProductID");			
             String ProductName = data.getExtras().getString("ProductName");
             String UnitName = data.getExtras().getString("UnitName");
             String SalePrice = data.getExtras().getString("SalePrice");                          

		     // These locals are found by the same ids as the fields, so they write to the same
		     // views. Setting quantity to 1 fires the watcher, and the subtotal is then set to the
		     // sale price directly, which equals price times 1.
		     TextView productid = (TextView) findViewById(R.id.productid);
		     productid.setText(ProductID);
		     TextView productname = (TextView) findViewById(R.id.productname);
		     productname.setText(ProductName);
		     EditText unitname = (EditText)findViewById(R.id.unitname);
		     unitname.setText(UnitName);
		     EditText unitprice = (EditText) findViewById(R.id.unitprice);
		     unitprice.setText(SalePrice);
		     EditText quantity = (EditText) findViewById(R.id.quantity);
		     quantity.setText("1");		     		     		     	
		     EditText subsum = (EditText) findViewById(R.id.subsum);
		     subsum.setText(SalePrice);            
		}
        //处理扫描结果
        if (resultCode == RESULT_OK) {
			// The scanner's reply carries the barcode under the "result" key, and it is looked up
			// as a ProductID.
			String barcode = data.getExtras().getString("result");					
			try {
				findProduct(barcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        super.onActivityResult(requestCode, resultCode, data);        
    }
}
