/*
 * Adds products as detail rows of one stock-move document, which is identified by the SMID extra,
 * into stock_move_detail in the local souz.db database. The user picks a product by scanning a
 * barcode or by choosing it from a product list. Both replies arrive in onActivityResult, which
 * fills the id, name, unit, price, quantity and subtotal fields. Two text watchers keep the
 * subtotal at price times quantity. Both add buttons write the row the same way: one clears the
 * form for another product and the other closes the page.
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

//库存调拔添加商品
public class StockMoveAddProduct extends Activity {
	
	/**
	 * Folder of the app's database; every open here appends "/souz.db" to it.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	EditText quantity;//数量
	EditText subsum;//小计
	TextView productid;//商品编号
	TextView productname;//商品名称
	EditText unitprice;//售价
	EditText unitname;//单位
	Button goback;
	Button addagain;//继续添加
	Button addsave;//添加完成
		
	/**
	 * Stock-move document id taken from the starting intent; every detail row written or matched
	 * here uses it.
	 */
	String SMID;
	
	//添加页面初始化
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sale_order_add_product);
		
		Intent i = getIntent();										//获取上页传来的参数
		SMID = i.getStringExtra("SMID");
		
		//返回前页
		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				StockMoveAddProduct.this.finish();
			}
		});
		
		//跳转到扫描页面
		RelativeLayout scan_productid =(RelativeLayout)findViewById(R.id.scan_productid);
		scan_productid.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(StockMoveAddProduct.this, MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 marks the scan, but onActivityResult does not check request
				// codes. It tells the two replies apart by result code, with RESULT_OK meaning a
				// scan.
				startActivityForResult(intent, 1);
			}
		});
		
		//跳转到选择商品页面
		RelativeLayout select_product =(RelativeLayout)findViewById(R.id.select_product);
		select_product.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
								
				Intent intent = new Intent();
				// SelectProduct receives Param "88"; its reply is recognised below by result code
				// 88.
				intent.putExtra("Param", "88");//给子页面传值参数
				intent.setClass(StockMoveAddProduct.this, SelectProduct.class);
				startActivityForResult(intent, 0);
			}
		});
		
		quantity = (EditText) findViewById(R.id.quantity);//数量
		unitprice = (EditText) findViewById(R.id.unitprice);//售价
		subsum = (EditText) findViewById(R.id.subsum);//小计
		
		//数量改变时触发事件
		quantity.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			// Recomputes the subtotal from both fields on each edit. For example, price 12.5 and
			// quantity 2 give 25, which is formatted by DataFormat.doubleFormatToStr for display.
			public void afterTextChanged(Editable s){
				
				double dunitprice=DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				
				//计算小计
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
		});
		
		//售价改变时触发事件
		unitprice.addTextChangedListener(new TextWatcher(){
			public void onTextChanged(CharSequence s, int start, int before, int count){}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			// Same recomputation as the quantity watcher, so a change to either field keeps the
			// subtotal in step.
			public void afterTextChanged(Editable s){
				
				double dunitprice=DataFormat.getDouble(unitprice.getText().toString());
				double dquantity=DataFormat.getDouble(quantity.getText().toString());
				
				//计算小计
				subsum.setText(DataFormat.doubleFormatToStr(dunitprice*dquantity));
			}
		});
		
		productid = (TextView) findViewById(R.id.productid);//商品编号
		productname = (TextView) findViewById(R.id.productname);//商品名称
		unitname = (EditText) findViewById(R.id.unitname);//单位
		
		addagain = (Button) findViewById(R.id.addagain);//继续添加
		addagain.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				String ProductID = productid.getText().toString();
				// If the id field is empty or still shows the scan label, no product has been
				// picked yet, so nothing is written.
				if(ProductID.equals("扫描") || ProductID.equals(""))
				{
					Toast.makeText(StockMoveAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir +"/"+"souz.db",null);
					
					try 
					{						
						//当前订单中存在此商品时，只做更新数量与小计,否则入库
						String sql = "insert into stock_move_detail(SMID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from stock_move_detail where SMID=? and ProductID=?)";
						// Double.valueOf throws on an empty or non-numeric price or quantity. All values
						// are parsed before any write, and the catch below shows a message.
						Object [] insertParms={SMID,productid.getText().toString(),productname.getText().toString(),unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),SMID,productid.getText().toString()};
						Double addQuantity = Double.valueOf(quantity.getText().toString());
						Double addSubsum = Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,insertParms);
						
						// The inserted row starts at zero, so one update serves both cases. An
						// existing row with quantity 2 and subtotal 20 plus an entry of 3 and 30
						// becomes 5 and 50, while a fresh row becomes 3 and 30.
						sql = "update stock_move_detail set Quantity=Quantity+"+addQuantity+",SubSum=SubSum+"+addSubsum+" where SMID=? and ProductID=? ";
						String [] parms=new String[]{SMID,productid.getText().toString()};
						db.execSQL(sql,parms);
						
						Toast.makeText(StockMoveAddProduct.this, "添加成功！请继续", Toast.LENGTH_LONG).show();
						
						// Result code 37 stays set from here on, so the caller receives it even if
						// the user later leaves with the back button.
						StockMoveAddProduct.this.setResult(37, null);
						
						//清空输入，继续添加
						productid.setText("");
						productname.setText("");
						unitname.setText("");
						// Setting price and quantity to 0 fires the watchers, which rewrite the
						// subtotal before it is set to "0" directly.
						unitprice.setText("0");
						quantity.setText("0");
						subsum.setText("0");
						
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(StockMoveAddProduct.this, "请输入正确的数量和售价！", Toast.LENGTH_LONG).show();
					}
					finally
					{
						if(db!=null)
						{
							// Each click opens its own connection, and this closes it whether or
							// not the write succeeded.
							db.close();
						}
					}
				}
				
			}
		});
		
		addsave = (Button) findViewById(R.id.addsave);//添加完成
		addsave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				String ProductID = productid.getText().toString();
				if(ProductID.equals("扫描") || ProductID.equals(""))
				{
					Toast.makeText(StockMoveAddProduct.this, "请选择商品！", Toast.LENGTH_LONG).show();
				}
				else
				{
					SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir +"/"+"souz.db",null);
					
					try 
					{
						// Same write as the continue button. The page closes only after both
						// statements succeed; otherwise it stays open and shows the error message.
						String sql = "insert into stock_move_detail(SMID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,?,?,?,?,0,0 where not exists(select ProductID from stock_move_detail where SMID=? and ProductID=?)";
						Object [] insertParms={SMID,productid.getText().toString(),productname.getText().toString(),unitname.getText().toString(),Double.valueOf(unitprice.getText().toString()),SMID,productid.getText().toString()};
						Double addQuantity = Double.valueOf(quantity.getText().toString());
						Double addSubsum = Double.valueOf(subsum.getText().toString());
						db.execSQL(sql,insertParms);
						
						sql = "update stock_move_detail set Quantity=Quantity+"+addQuantity+",SubSum=SubSum+"+addSubsum+" where SMID=? and ProductID=? ";
						String [] parms=new String[]{SMID,productid.getText().toString()};
						db.execSQL(sql,parms);
						
						StockMoveAddProduct.this.setResult(37, null);
						StockMoveAddProduct.this.finish();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
						Toast.makeText(StockMoveAddProduct.this, "请输入正确的数量和售价！", Toast.LENGTH_LONG).show();
					}
					finally
					{
						if(db!=null)
						{
							db.close();
						}
					}
				}
			}
		});
	}
	
	//根据商品的条码获取商品信息
	public void findProduct(String ProductID) throws Exception
	{
		// Fills the form from the product row whose ProductID matches the scanned code and shows a
		// short message when there is none. Query errors are printed and go no further.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir +"/"+"souz.db",null);
		Cursor c=null;
		try 
		{
			String sql = "select * from product where ProductID=? ";
			String [] parms={ProductID};
			c = db.rawQuery(sql, parms);
			if (c.getCount() <= 0)
			{
				Toast.makeText(getApplicationContext(), "没有找到该条码的商品！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (c.moveToFirst()) 
				{
					do 
					{
						// Each matching row rewrites the same fields, so with several matches the
						// last row is what stays on screen.
						productid.setText(ProductID);
						
						//商品名称
						productname.setText(c.getString(c.getColumnIndex("ProductName")));
						
						//商品单位
						unitname.setText(c.getString(c.getColumnIndex("UnitName")));
						
						//商品单价(售价)
						unitprice.setText(c.getString(c.getColumnIndex("SalePrice")));
						
						//商品数量
						quantity.setText("1");
						
						//商品小计
						subsum.setText(c.getString(c.getColumnIndex("SalePrice")));						
					}while (c.moveToNext());
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			
			if(db!=null)
			{
				db.close();
			}
		}
	}
	
	//回调
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) 
	{
		//选择商品返回的参数
		if(88==resultCode)
		{
			// Result 88 comes from SelectProduct with the chosen product's fields as extras. The
			// form is filled as after a scan, with quantity 1 and a subtotal equal to the price.
			String ProductID = data.getExtras().getString("ProductID");
			String ProductName = data.getExtras().getString("ProductName");
			String UnitName = data.getExtras().getString("UnitName");
			String SalePrice = data.getExtras().getString("SalePrice");
			
			// These lookups return the same views that the fields above already hold.
			TextView productid = (TextView) findViewById(R.id.productid);//商品编号
			productid.setText(ProductID);
			
			TextView productname = (TextView) findViewById(R.id.productname);//商品名称
			productname.setText(ProductName);
			
			EditText unitname = (EditText) findViewById(R.id.unitname);//单位
			unitname.setText(UnitName);
			
			EditText unitprice = (EditText) findViewById(R.id.unitprice);//售价
			unitprice.setText(SalePrice);
			
			EditText quantity = (EditText) findViewById(R.id.quantity);//数量
			quantity.setText("1");
			
			EditText subsum = (EditText) findViewById(R.id.subsum);//小计
			subsum.setText(SalePrice);
		}
		
		//扫描商品条码返回的参数
		if (resultCode == RESULT_OK) 
		{
			// A RESULT_OK reply comes from the scanner; its "result" extra is the barcode that is
			// looked up in the product table.
			Bundle bundle = data.getExtras();
			String barcode = bundle.getString("result");
			
			try 
			{
				findProduct(barcode);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// Passed on after handling, so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
