/*
 * Screen for adding product lines to the product income document whose PIID arrives in the
 * starting intent. A product is picked either by scanning, which returns RESULT_OK with a barcode
 * that findProduct looks up in the product table, or from SelectProduct, which is handled when the
 * result code is 88. Text watchers on quantity and unit price keep the subtotal equal to their
 * product. Both add buttons write to product_income_detail in two steps: they insert the row with
 * zero amounts if it is missing, then add the entered quantity and subtotal. Both set result 37;
 * addagain then clears the form, while addsave finishes.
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

public class ProductIncomeAddProduct extends Activity {
	Button goback,addagain,addsave;
	TextView productid,productname;
	EditText quantity,unitprice,subsum,unitname;
	/**
	 * Every database open in this screen uses this folder with souz.db.
	 */
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * Key of the document that all inserted and updated detail rows belong to. It is null if the
	 * starting intent carried no PIID extra.
	 */
	String PIID;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.sale_order_add_product);
	    Intent intent = getIntent();// 获取已有的intent对象
	    PIID= intent.getStringExtra("PIID");
	    
	    goback= (Button)findViewById(R.id.goback);
	    goback.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
	    RelativeLayout scan_productid=(RelativeLayout)findViewById(R.id.scan_productid);
	    scan_productid.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProductIncomeAddProduct.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// onActivityResult ignores this request code and tells the two pickers apart only
				// by result code.
				startActivityForResult(intent,1);
			}});
	    RelativeLayout select_product=(RelativeLayout)findViewById(R.id.select_product);
	    select_product.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The selection result is recognised in onActivityResult by result code 88, not by
				// request code 0.
				intent.putExtra("Param", "88");
				intent.setClass(ProductIncomeAddProduct.this, SelectProduct.class);
				startActivityForResult(intent,0);	
			}});

		// 添加输入框变化事件，实时计算
		quantity=(EditText)findViewById(R.id.quantity);
		unitprice=(EditText)findViewById(R.id.unitprice);
		subsum=(EditText)findViewById(R.id.subsum);
		
		// Recomputes the subtotal from both fields whenever quantity changes. For example, unit
		// price 2.5 and quantity 4 give 10, formatted by DataFormat. Writing subsum does not
		// retrigger either watcher, since only quantity and unit price are watched.
		quantity.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void afterTextChanged(Editable arg0) {
				double dunitprice=DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// Same recomputation when the unit price changes, so editing either field keeps the
		// subtotal in step.
		unitprice.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable arg0) {
				double dunitprice=DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		productid=(TextView)findViewById(R.id.productid);
		productname=(TextView)findViewById(R.id.productname);
		unitname=(EditText)findViewById(R.id.unitname);
		addagain=(Button)findViewById(R.id.addagain);
	    addagain.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) {
				String ProductID=productid.getText().toString();
		    	// The placeholder text 扫描 and an empty id both mean no product has been chosen
		    	// yet.
		    	if(ProductID.equals("扫描")||ProductID.equals(""))
		    	{
		    		Toast.makeText(ProductIncomeAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();	
		    		return;
		    	}

            	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	        try 
    	        {	
    	        	// All three numbers, including the unit price in parms, are parsed before the
    	        	// first execSQL. An empty or non-numeric field therefore throws
    	        	// NumberFormatException, lands in the catch and writes nothing.
    	        	double dquantity=Double.valueOf(quantity.getText().toString());
    	        	double dsubsum=Double.valueOf(subsum.getText().toString());
    	        	// Creates the detail row with zero Quantity and SubSum only when this PIID and
    	        	// ProductID pair is absent, so adding the same product twice never makes a
    	        	// second row. An existing row keeps its first name, unit and price.
    	        	String sql="insert into product_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from product_income_detail where PIID=? and ProductID=?)";
    	        	Object[] parms = { PIID,productid.getText().toString(),productname.getText().toString(),
    	        			unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),
    	        			PIID,productid.getText().toString() };
    	        	db.execSQL(sql, parms);
    	        	
    	        	//update
    	        	sql="update product_income_detail set Quantity=Quantity+"+dquantity
    	        			+",SubSum=SubSum+"+dsubsum+" where PIID=? and ProductID=? ";
    	        	parms=new String[] { PIID,productid.getText().toString() };
    	        	db.execSQL(sql, parms);
    	        	
    	        	//保存成功!
    	        	Toast.makeText(ProductIncomeAddProduct.this, "添加成功！请继续", Toast.LENGTH_LONG).show();
		    		// The result set here is delivered whenever this screen finishes, so the
		    		// caller sees 37 even if the user leaves with goback afterwards.
		    		setResult(37, null);
		    		productid.setText("");
		    		productname.setText("");
		    		unitname.setText("");
		    		// Resetting unit price and quantity fires the watchers, which recompute subsum
		    		// before it is set to "0" explicitly.
		    		unitprice.setText("0");
		    		quantity.setText("0");
		    		subsum.setText("0");
		    		
    	        } catch (Exception e) {
    	            // On failure the form keeps its contents so the user can correct the numbers
    	            // and retry.
    	            e.printStackTrace();Toast.makeText(ProductIncomeAddProduct.this, "添加失败，请检查数量和金额！", Toast.LENGTH_LONG).show();return;
    	        } finally {if (db != null) {db.close();}}
    	        
			}
        });
	    addsave=(Button)findViewById(R.id.addsave);
	    addsave.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View arg0) {
				String ProductID=productid.getText().toString();
		    	if(ProductID.equals("扫描")||ProductID.equals(""))
		    	{
		    		Toast.makeText(ProductIncomeAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();	
		    		return;
		    	}
		    	
            	// Same two-step insert and accumulate as addagain, but on success the screen
            	// closes instead of clearing the form.
            	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
    	        try 
    	        {	
    	        	double dquantity=Double.valueOf(quantity.getText().toString());
    	        	double dsubsum=Double.valueOf(subsum.getText().toString());
    	        	String sql="insert into product_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from product_income_detail where PIID=? and ProductID=?)";
    	        	Object[] parms = { PIID,productid.getText().toString(),productname.getText().toString(),
    	        			unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),
    	        			PIID,productid.getText().toString() };
    	        	db.execSQL(sql, parms);
    	        	
    	        	//update
    	        	sql="update product_income_detail set Quantity=Quantity+"+dquantity
    	        			+",SubSum=SubSum+"+dsubsum+" where PIID=? and ProductID=? ";
    	        	parms=new String[] { PIID,productid.getText().toString() };
    	        	db.execSQL(sql, parms);
    	        	
    	        	// Result 37 tells the caller that at least one line was saved.
    	        	setResult(37, null);
    	        	ProductIncomeAddProduct.this.finish();
    	        	
    	        } catch (Exception e) {
    	            e.printStackTrace();Toast.makeText(ProductIncomeAddProduct.this, "保存失败，请检查数量和金额！", Toast.LENGTH_LONG).show();return;
    	        } finally {if (db != null) {db.close();}}
    	        
			}
        });
	}
	/**
	 * Looks up a scanned code as a ProductID in the product table and fills the form with its
	 * name, unit and sale price, a quantity of 1 and a subtotal equal to the price. If several
	 * rows match, the last one fills the form. Lookup errors are printed and swallowed rather than
	 * thrown.
	 */
	public void findProduct(String ProductID) throws Exception
    {
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
        Cursor c = null;
        try 
        {
        	String sql="select * from product where ProductID=? ";
        	String[] parms={ ProductID };
        	c = db.rawQuery(sql,parms);
            // No match leaves the form unchanged and only shows a short message.
            if(c.getCount()<=0)
            	Toast.makeText(getApplicationContext(), "没有找到该条码的商品！", Toast.LENGTH_SHORT).show();
            else
            {
 	 	        if (c.moveToFirst()) 
 	 	        {
 	 	                do 
 	 	                {
 	 	                    productid.setText(ProductID);
 	 	                    productname.setText(c.getString(c.getColumnIndex("ProductName")));
 	 	                    unitname.setText(c.getString(c.getColumnIndex("UnitName")));
 		                	unitprice.setText(c.getString(c.getColumnIndex("SalePrice")));
 		                	quantity.setText("1");
 		                	// The watchers fired by the two lines above already computed price
 		                	// times 1; this sets the same value directly from the column text.
 		                	subsum.setText(c.getString(c.getColumnIndex("SalePrice")));
 	 	                } while (c.moveToNext());
 	 	        }
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();return;
        } 
        finally 
        {
            if (c != null) {c.close();}
            	if (db != null) {db.close();}
        }
    }
	
	/**
	 * The branches are keyed on result code, never on request code. Code 88 brings the chosen
	 * product's fields in extras, and RESULT_OK brings a scanned barcode under "result". A
	 * cancelled picker matches neither branch and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode标示请求的标示 resultCode表示有数据
		if (88==resultCode)
		{// resultCode为88时，为选择商品返回的数据。
		 // 这里的data是返回的intent
		 // 从intent中得到返回的数据
			String ProductID=data.getExtras().getString("ProductID");
			// Fills the same views the fields refer to, with quantity 1 and the subtotal equal to
			// the sale price, as findProduct does.
			String ProductName=data.getExtras().getString("ProductName");
			String UnitName=data.getExtras().getString("UnitName");
			String SalePrice=data.getExtras().getString("SalePrice");
			TextView productid=(TextView)findViewById(R.id.productid);
			productid.setText(ProductID);
			TextView productname=(TextView)findViewById(R.id.productname);
			productname.setText(ProductName);
			EditText unitname=(EditText)findViewById(R.id.unitname);
			unitname.setText(UnitName);
			EditText unitprice=(EditText)findViewById(R.id.unitprice);
			unitprice.setText(SalePrice);
			EditText quantity=(EditText)findViewById(R.id.quantity);
			quantity.setText("1");
			EditText subsum=(EditText)findViewById(R.id.subsum);
			subsum.setText(SalePrice);

		}
		if (resultCode==RESULT_OK)
		{
			String barcode = data.getExtras().getString("result");
			try {
				// Any lookup failure is only printed, so a bad scan leaves the form as it was.
				findProduct(barcode);
			} catch (Exception e) {
				e.printStackTrace();
			}
	
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
