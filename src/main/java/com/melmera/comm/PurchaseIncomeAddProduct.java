/*
 * Lets the user add product lines to the purchase income record named by the "PIID" extra, storing
 * them in purchase_income_detail in the local souz.db. A product comes either from SelectProduct
 * (result code 88) or from a barcode scan in MipcaActivityCapture (RESULT_OK), and
 * onActivityResult or findProduct copies its name, unit and price into the form. Two text watchers
 * keep the subtotal equal to unit price times quantity while either is typed. Both save buttons
 * merge the entry into any existing row for the same record and product, then set result code 37;
 * one clears the form for another entry and the other finishes.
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

import com.melmera.scan.MipcaActivityCapture;
import com.melmera.souz.R;
import com.melmera.tools.DataFormat;

/**
 * Every database use here opens souz.db under dir and closes it in a finally block, so no
 * connection is held between clicks.
 */
public class PurchaseIncomeAddProduct extends Activity{
	Button goback;
	Button addagain;
	Button addsave;
	TextView productid;
	TextView productname;
	EditText unitname;
	EditText unitprice;
	EditText quantity;
	EditText subsum;
	/**
	 * Record id from the launching Intent; it keys every detail row this screen writes, and it is
	 * null if the extra was absent.
	 */
	String PIID;
	String dir = "/data/data/com.melmera.souz/databases";
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.sale_order_add_product);
    	Intent i = getIntent();
    	PIID= i.getStringExtra("PIID");
    	//返回按钮
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new OnClickListener() {  
            public void onClick(View v) {
            	finish();
            } 
        }); 
		//商品条码
		RelativeLayout scan_productid =(RelativeLayout)findViewById(R.id.scan_productid);
		scan_productid.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PurchaseIncomeAddProduct.this,MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 is never checked on return; onActivityResult recognises a scan
				// only by RESULT_OK.
				startActivityForResult(intent, 1);
			}
		}); 
		//选择商品
		RelativeLayout select_product =(RelativeLayout)findViewById(R.id.select_product);
		select_product.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				// SelectProduct is handed "88", and onActivityResult treats result code 88 as a
				// product picked there.
				i.putExtra("Param","88");
				i.setClass(PurchaseIncomeAddProduct.this, SelectProduct.class);
				startActivityForResult(i, 0);
			}
		}); 
		//数量
		quantity = (EditText)findViewById(R.id.quantity);
		//单价
		unitprice = (EditText)findViewById(R.id.unitprice);
		//小计
		subsum = (EditText)findViewById(R.id.subsum);
		//输入数量 计算小计
		quantity.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Same computation as the unit price watcher, so editing either field refreshes
				// the subtotal, e.g. price 2.5 and quantity 4 give 10 before DataFormat formats
				// it.
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity = DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}
		});
		//输入单价 计算小计
		unitprice.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				double dunitprice = DataFormat.getDouble(unitprice.getText().toString());
				double dquantity = DataFormat.getDouble(quantity.getText().toString());
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count) {
			}
		});
		//商品id
		productid = (TextView)findViewById(R.id.productid);
		//商品名称
		productname = (TextView)findViewById(R.id.productname);
		//单位名称
		unitname = (EditText)findViewById(R.id.unitname);
		//继续添加
    	addagain = (Button)findViewById(R.id.addagain);
    	addagain.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//对数据有效性做判断
				String ProductID = productid.getText().toString();
				// An id view that is empty or still shows its scan prompt text means no product
				// was picked, so nothing is written.
				if (ProductID.equals("扫描")||ProductID.equals("")) 
				{
					Toast.makeText(PurchaseIncomeAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else 
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try
					{
						// Creates the row with zero quantity and subtotal only when this record
						// has no row for the product yet; an existing row keeps its first name,
						// unit and unit price.
						String sql = "insert into purchase_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from purchase_income_detail where PIID=? and ProductID=?)";
						// The unit price, quantity and subtotal must parse as doubles here, so a
						// non-numeric value throws before anything is written.
						Object[] parms = new Object[] {PIID,productid.getText().toString(),productname.getText().toString(),unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),PIID,productid.getText().toString()};
						double dquantity=Double.valueOf(quantity.getText().toString());
						double dsubsum=Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,parms);
						// Adds this entry onto what the row already holds: adding a product with
						// quantity 2 and subtotal 10, then again with 3 and 15, leaves one row at
						// 5 and 25. The two doubles are written into the SQL text while the keys
						// are bound.
						String sql1 = "update purchase_income_detail set Quantity=Quantity+"+dquantity+",SubSum=SubSum+"+dsubsum+" where PIID=? and ProductID=? ";
						String[] parms1 = new String[] {PIID,productid.getText().toString()};
						db.execSQL(sql1,parms1);
						Toast.makeText(PurchaseIncomeAddProduct.this, "添加成功！请继续", Toast.LENGTH_LONG).show();
						// Result 37 is set after each successful add, so the caller still receives
						// it if the user later leaves with the back button.
						PurchaseIncomeAddProduct.this.setResult(37,null);
						productid.setText("");
						productname.setText("");
						unitname.setText("");
						// Setting price and quantity fires the watchers; subtotal is then set to
						// "0" explicitly as the last step.
						unitprice.setText("0");
						quantity.setText("0");
						subsum.setText("0");
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						// Any exception from parsing, the insert or the update lands here and
						// shows the quantity and price message, leaving the form as entered.
						Toast.makeText(PurchaseIncomeAddProduct.this, "请输入正确的数量和单价！", Toast.LENGTH_LONG).show();
					} 
					finally
					{
						if (db!=null)
							db.close();
					}
				}
			}
		});
		//保存
    	addsave = (Button)findViewById(R.id.addsave);
    	addsave.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				//对数据有效性做判断
				String ProductID = productid.getText().toString();
				if (ProductID.equals("扫描")||ProductID.equals("")) 
				{
					Toast.makeText(PurchaseIncomeAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else 
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
					try
					{
						String sql = "insert into purchase_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from purchase_income_detail where PIID=? and ProductID=?)";
						Object[] parms = new Object[] {PIID,productid.getText().toString(),productname.getText().toString(),unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),PIID,productid.getText().toString()};
						double dquantity=Double.valueOf(quantity.getText().toString());
						double dsubsum=Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,parms);
						String sql1 = "update purchase_income_detail set Quantity=Quantity+"+dquantity+",SubSum=SubSum+"+dsubsum+" where PIID=? and ProductID=? ";
						String[] parms1 = new String[] {PIID,productid.getText().toString()};
						db.execSQL(sql1,parms1);
						PurchaseIncomeAddProduct.this.setResult(37,null);						
						// Finishing delivers result 37 to the caller; on failure the screen stays
						// open with the values still entered.
						finish();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(PurchaseIncomeAddProduct.this, "请输入正确的数量和单价！", Toast.LENGTH_LONG).show();
					} 
					finally
					{
						if (db!=null)
							db.close();
					}
				}
			}
		});
    }
	/**
	 * Fills the form from the product row whose ProductID equals the scanned code. With no row a
	 * toast is shown and the form is left unchanged; with several rows the loop leaves the last
	 * one's values. Query errors are printed and swallowed, though opening the database sits
	 * outside the try.
	 */
	public void findProduct(String code)throws Exception
    {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		Cursor c = null;
		try
		{
			String sql = "select * from product where ProductID=? ";
			String[] parms = new String[]{code};
			c = db.rawQuery(sql, parms);	
			if(c.getCount()<=0)
			{
				Toast.makeText(getApplicationContext(), "没有找到该条码的商品！",Toast.LENGTH_SHORT).show();
			}
			if (c.moveToFirst())
			{  	
	            do 
	            {  
					productid.setText(code);
					productname.setText(c.getString(c.getColumnIndex("ProductName")));
					unitname.setText(c.getString(c.getColumnIndex("UnitName")));
					// Setting the price fires the watcher with the old quantity; quantity "1" then
					// recomputes, and subsum is finally set to SalePrice directly, which equals
					// price times one.
					unitprice.setText(c.getString(c.getColumnIndex("SalePrice")));
					quantity.setText("1");
					subsum.setText(c.getString(c.getColumnIndex("SalePrice")));
	            } 
	            while (c.moveToNext());  
	        }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();			
		} 
		finally
		{
			if (c!=null)
				c.close();
			if (db!=null)
				db.close();
		}
    }
    /**
     * Branches go by resultCode alone. Since 88 and RESULT_OK (-1) differ, at most one runs, and a
     * cancelled child (RESULT_CANCELED, 0) runs neither, so data is read only when a branch
     * matched.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	//选择商品
        if(88 == resultCode)
        {        	
            final Bundle object = data.getExtras();
          //商品id
    		String ProductID = object.getString("ProductID");
    		//商品名称
    		String ProductName = object.getString("ProductName");
			//单位
			String UnitName = object.getString("UnitName");
			//销售单价
			String SalePrice = object.getString("SalePrice");
			// Views are looked up again by the same ids used in onCreate, so these resolve to the
			// same widgets as the fields.
			TextView productid = (TextView)this.findViewById(R.id.productid);
			productid.setText(ProductID);
			TextView productname = (TextView)this.findViewById(R.id.productname);
			productname.setText(ProductName);
			EditText unitname = (EditText)this.findViewById(R.id.unitname);
			unitname.setText(UnitName);
			EditText unitprice = (EditText)this.findViewById(R.id.unitprice);
			// A picked product starts at price 0 and quantity 1, so its subtotal is 0 until a
			// price is entered.
			unitprice.setText("0");
			EditText quantity = (EditText)this.findViewById(R.id.quantity);
			quantity.setText("1");
			EditText subsum = (EditText)this.findViewById(R.id.subsum);
			subsum.setText("0");
        }
        //添加商品
        if(resultCode==RESULT_OK)
        {
        	final Bundle object = data.getExtras();
    		// The scanner returns its decoded text under "result", used as the ProductID lookup
    		// key.
    		String barcode = object.getString("result");
    		try
    		{
				findProduct(barcode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}       		       
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
