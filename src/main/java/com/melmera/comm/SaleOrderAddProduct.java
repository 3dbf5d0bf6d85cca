/*
 * Adds one product line to the sale order named by the SOID extra, working on the local souz.db.
 * The product is filled in either from a picker activity (result code 88) or by scanning a barcode
 * and looking it up in the product table. Two text watchers keep the subtotal equal to unit price
 * times quantity. Both add buttons make sure a detail row exists for this order and product, add
 * the entered quantity and subtotal to it, and return result 37 to the caller; one then clears the
 * form for another item, the other closes the screen.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.form.Declare;
import com.melmera.scan.MipcaActivityCapture;
import com.melmera.souz.R;
import com.melmera.tools.DataFormat;

public class SaleOrderAddProduct extends Activity{
	Button goback;
	Button addagain;
	Button addsave;
	TextView productid;
	TextView productname;
	EditText unitname;
	EditText unitprice;
	EditText quantity;
	EditText subsum;
	String SOID;
	/**
	 * Folder of souz.db; each handler opens the database here and closes it in its own finally, so
	 * no connection is kept between clicks.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_add_product);
		
		Intent intent = getIntent();
		SOID = intent.getStringExtra("SOID"); 
		
		goback =(Button)this.findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout scan_productid = (RelativeLayout) this.findViewById(R.id.scan_productid);
		scan_productid.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SaleOrderAddProduct.this, MipcaActivityCapture.class);   
			    // Request code 1 is never checked in onActivityResult, which relies on the scanner
			    // returning RESULT_OK with a "result" extra.
			    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			    startActivityForResult(intent, 1);   
			}
		});	
			    
		
		RelativeLayout select_product = (RelativeLayout) this.findViewById(R.id.select_product);
		select_product.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Param", "88");
				intent.setClass(SaleOrderAddProduct.this, SelectProduct.class);   
			    // Request code 0 is not checked either; the picker's reply is handled by the
			    // result code 88 branch of onActivityResult.
			    startActivityForResult(intent, 0);   
			}
		});		
		
		quantity = (EditText) this.findViewById(R.id.quantity);
		unitprice = (EditText) this.findViewById(R.id.unitprice);
		subsum = (EditText) this.findViewById(R.id.subsum);
		quantity.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			// Recomputes the subtotal from both fields on every edit, e.g. price 2.5 and quantity
			// 4 give 10, formatted by DataFormat; writing subsum does not re-enter this watcher
			// because it only watches quantity.
			public void afterTextChanged(Editable s) {
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity = DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice	* dquantity));
			}
		});
		
		unitprice.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			// Same calculation as the quantity watcher, so a change to either field refreshes the
			// subtotal.
			public void afterTextChanged(Editable s) {
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity = DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice	* dquantity));
			}
		});	  
		
		productid = (TextView) this.findViewById(R.id.productid);
		productname = (TextView) this.findViewById(R.id.productname);
		unitname = (EditText) this.findViewById(R.id.unitname);
		
		addagain =(Button)this.findViewById(R.id.addagain);
		addagain.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String ProductID = productid.getText().toString();
				// A product ID that is empty or still reads "扫描" means no product was picked, so
				// nothing is written.
				if(ProductID.equals("扫描")|| ProductID.equals("")){
					Toast.makeText(SaleOrderAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try{
						// Creates the row with zero quantity and subtotal only when this order has
						// no row for this product, so adding the same product twice never
						// duplicates it; an existing row keeps its first unit price.
						String sql = "insert into sale_order_detail(SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum,UserID,Wise) select ?,?,?,?,?,0,0,?,0 where not exists(select ProductID from sale_order_detail where SOID=? and ProductID=?)";
						// A non-numeric price, quantity or subtotal throws before any write.
						Object[] parms = {String.valueOf(SOID),
							productid.getText().toString(),
							productname.getText().toString(),
							unitname.getText().toString(),
							Double.valueOf(unitprice.getText().toString()),
							String.valueOf(Declare.userid),
							SOID,productid.getText().toString()};
						// Empty text fails here as well, since Double.valueOf does not accept an
						// empty string.
						double dquantity=Double.valueOf(quantity.getText().toString());
						double dsubsum=Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,parms);
						// Adds onto the row whether it was just created or already existed, e.g. a
						// row at quantity 2 and subtotal 20 plus an entry of 3 and 30 ends at 5
						// and 50.
						sql="update sale_order_detail set Quantity=Quantity+"+dquantity
							+",SubSum=SubSum+"+dsubsum
							+" where SOID=? and ProductID=? ";
						String[] parms2 = {SOID,productid.getText().toString()};
						db.execSQL(sql,parms2);
									
						Toast.makeText(SaleOrderAddProduct.this, "添加成功！请继续", Toast.LENGTH_LONG).show();
						// Set before the form is cleared, so the caller gets result 37 even if the
						// user later leaves with the back button.
						setResult(37,null);
						// Clearing the product ID makes a second click fail the empty check until
						// a new product is chosen; setting price and quantity fires the watchers
						// before subsum is set to "0".
						productid.setText("");
						productname.setText("");
						unitname.setText("");
						unitprice.setText("0");
						quantity.setText("0");
						subsum.setText("0");
			    	}
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        	// Any failure, including a database error, shows the same quantity and
			        	// price message and keeps the form as typed.
			        	Toast.makeText(SaleOrderAddProduct.this, "请输入正确的数量和售价！", Toast.LENGTH_LONG).show();
			        }
			        finally{
				    	if(db!=null)
				    		db.close();
			    	}	
				}				
			}
		});
		
		addsave =(Button)this.findViewById(R.id.addsave);
		// Same save steps as addagain, but closes the screen afterwards instead of clearing the
		// form.
		addsave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String ProductID = productid.getText().toString();
				if(ProductID.equals("扫描")|| ProductID.equals("")){
					Toast.makeText(SaleOrderAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try{
						String sql = "insert into sale_order_detail(SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum,UserID,Wise) select ?,?,?,?,?,0,0,?,0 where not exists(select ProductID from sale_order_detail where SOID=? and ProductID=?)";
						Object[] parms = {String.valueOf(SOID),
							productid.getText().toString(),
							productname.getText().toString(),
							unitname.getText().toString(),
							Double.valueOf(unitprice.getText().toString()),
							String.valueOf(Declare.userid),
							SOID,productid.getText().toString()};
						double dquantity=Double.valueOf(quantity.getText().toString());
						double dsubsum=Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,parms);
						sql="update sale_order_detail set Quantity=Quantity+"+dquantity
							+",SubSum=SubSum+"+dsubsum
							+" where SOID=? and ProductID=? ";
						String[] parms2 = {SOID,productid.getText().toString()};
						db.execSQL(sql,parms2);
									
						setResult(37,null);
						finish();
			    	}
			        catch(Exception e)
			        {
			        	e.printStackTrace();
			        	Toast.makeText(SaleOrderAddProduct.this, "请输入正确的数量和售价！", Toast.LENGTH_LONG).show();
			        }
			        finally{
				    	if(db!=null)
				    		db.close();
			    	}	
				}				
			}
		});
	}
	
	/**
	 * Looks the scanned code up as a ProductID and fills name, unit, price, quantity 1 and
	 * subtotal equal to the price. With no match a toast is shown and the form is left as it was;
	 * if several rows match, the last one's values remain. Errors are printed, not rethrown.
	 */
	public void findProduct(String ProductID) throws Exception{
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		Cursor c = null;
		try{
			String sql = "select * from product where ProductID=? ";
			String[] parms = {ProductID};		
			c = db.rawQuery(sql, parms);
			//若找不到商品信息
			if(c.getCount()<=0)         
				Toast.makeText(getApplicationContext(), "没有找到该条码的商品！", Toast.LENGTH_SHORT).show();
			else if(c.moveToFirst()){
				do {								
					productid.setText(ProductID);
					productname.setText(c.getString(c.getColumnIndex("ProductName")));
					unitname.setText(c.getString(c.getColumnIndex("UnitName")));
					unitprice.setText(c.getString(c.getColumnIndex("SalePrice")));
					// Setting quantity fires its watcher, which computes subsum; the next line
					// then writes the raw SalePrice text over that result.
					quantity.setText("1");
					subsum.setText(c.getString(c.getColumnIndex("SalePrice")));
				} while (c.moveToNext());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally{
			if(c!=null)
				c.close();
			if(db!=null)
				db.close();
		}
	}
	
	/**
	 * Both branches test only the result code: 88 carries the picked product's fields as extras,
	 * RESULT_OK (which is -1, so never 88) carries a scanned barcode.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(88 == resultCode){ 
			String ProductID = data.getExtras().getString("ProductID"); 			
			String ProductName = data.getExtras().getString("ProductName"); 
			String UnitName = data.getExtras().getString("UnitName"); 
			String SalePrice = data.getExtras().getString("SalePrice"); 
			
			// Looks the views up again by id; these are the same views held in the fields.
			TextView productid = (TextView) this.findViewById(R.id.productid);
			productid.setText(ProductID);
			
			TextView productname = (TextView) this.findViewById(R.id.productname);
			productname.setText(ProductName);

			EditText unitname =(EditText)this.findViewById(R.id.unitname);
			unitname.setText(UnitName);
			
			EditText unitprice =(EditText)this.findViewById(R.id.unitprice);
			unitprice.setText(SalePrice);
			
			EditText quantity =(EditText)this.findViewById(R.id.quantity);
			// A picked product starts at quantity 1, so its subtotal is the sale price itself.
			quantity.setText("1");
			
			EditText subsum =(EditText)this.findViewById(R.id.subsum);
			subsum.setText(SalePrice);			    	
	    }

		if (resultCode == RESULT_OK) {
			// The scanned code is passed to findProduct, which catches its own errors, so this
			// catch is rarely reached.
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
