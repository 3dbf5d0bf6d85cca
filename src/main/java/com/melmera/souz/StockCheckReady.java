/*
 * Acts as the entry screen for stock checks: it shows how many documents await audit and opens
 * StockCheckList either filtered to those (IsAudit "0") or unfiltered (IsAudit ""). Warehouse,
 * product structure and product are chosen through picker activities, each started for a result
 * with request code 0. onActivityResult tells them apart by result code alone and writes the
 * returned ID and name into text views on this screen. Those views are the state check_now later
 * reads to start StockCheckAdd, which needs a warehouse to have been chosen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.comm.SelectProduct;
import com.melmera.comm.SelectProductStruct;
import com.melmera.comm.SelectWarehouse;

public class StockCheckReady extends Activity {
	Button goback;
	TextView waitauditquantity;
	String dir = "/data/data/com.melmera.souz/databases";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.stock_check_ready);
		goback = (Button) this.findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//待审核单据打开
		LinearLayout waitaudit = (LinearLayout)this.findViewById(R.id.waitaudit);
		waitaudit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// "0" makes StockCheckList add an IsAudit=0 condition, matching the count shown on
				// this screen.
				intent.putExtra("IsAudit", "0");
				intent.setClass(StockCheckReady.this,StockCheckList.class);
				startActivity(intent);
				finish();

			}
		});
		//获取待审核单据数量
		getNoAuditStockCheck();
		
		//已盘点单据
		TextView stockchecklist = (TextView)this.findViewById(R.id.stockchecklist);
		stockchecklist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// An empty string leaves StockCheckList with its default filter of all undeleted
				// documents.
				intent.putExtra("IsAudit", "");
				intent.setClass(StockCheckReady.this,StockCheckList.class);
				startActivity(intent);
				finish();
			}
		});
		
		// 盘点仓库选择
		RelativeLayout select_warehouse = (RelativeLayout) findViewById(R.id.select_warehouse);
		select_warehouse.setOnClickListener(new View.OnClickListener() {
			// 弹出窗口
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The value 90 equals the result code onActivityResult handles as a warehouse
				// selection.
				intent.putExtra("Param", "90");
				intent.setClass(StockCheckReady.this,SelectWarehouse.class);
				startActivityForResult(intent, 0);
			}
		});
		// 仓库系统类型
		RelativeLayout select_ps = (RelativeLayout) findViewById(R.id.select_ps);
		select_ps.setOnClickListener(new View.OnClickListener() {
			// 弹出窗口
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// No Param is sent here; result code 25 is the one handled as a product structure
				// selection.
				intent.setClass(StockCheckReady.this,SelectProductStruct.class);
				startActivityForResult(intent, 0);
			}
		});
		// 要盘点的产品
		RelativeLayout select_product = (RelativeLayout) findViewById(R.id.select_product);
		select_product.setOnClickListener(new View.OnClickListener() {
			// 弹出窗口
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The value 88 equals the result code onActivityResult handles as a product
				// selection.
				intent.putExtra("Param", "88");
				intent.setClass(StockCheckReady.this,SelectProduct.class);
				startActivityForResult(intent, 0);
			}
		});
		
		Button check_now = (Button) this.findViewById(R.id.check_now);
		check_now.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
				TextView warehousename = (TextView) findViewById(R.id.warehousename);
				TextView psid = (TextView) findViewById(R.id.psid);
				TextView productid = (TextView) findViewById(R.id.productid);
				
				// Only the warehouse is required; psid and productid are forwarded even when
				// empty.
				if(warehouseid.getText().toString() == null || warehouseid.getText().toString().equals("")){
					Toast.makeText(StockCheckReady.this, "请选择要盘点的仓库！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("WarehouseID",warehouseid.getText().toString());
					intent.putExtra("WarehouseName",warehousename.getText().toString());
					intent.putExtra("PSID",psid.getText().toString());
					intent.putExtra("ProductID",productid.getText().toString());
					intent.setClass(StockCheckReady.this,StockCheckAdd.class);
					startActivity(intent);
					// This screen finishes, so leaving StockCheckAdd does not come back to it.
					finish();
				}
				
			}
		});
	}
	
	// 获取待审核单据数量
	public void getNoAuditStockCheck(){
		// 数据库操作
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		// Uses the same condition as the list's pending filter, so the number shown equals the
		// rows that list opens with.
		String sql = "select count(*) as NoAudit from stock_check where IsAudit=0 and IsDel=0 ";
		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {

				// count(*) returns one row, so the body runs once.
				do {
					String count = c
							.getString(c.getColumnIndex("NoAudit"));
					waitauditquantity = (TextView) this
							.findViewById(R.id.waitauditquantity);
					if (!count.equals("0")) {
						waitauditquantity.setText("(" + count + ")");
					} else {
						waitauditquantity.setText("(0)");
						// A color value of 0 is fully transparent, so a zero count is hidden
						// rather than shown.
						waitauditquantity.setTextColor(0);
					}
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	// 处理选择页面返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 系统类型
		if (25 == resultCode) {
			// Extras are read without a null check, so any picker returning this code must send
			// data carrying extras.
			String structcode = data.getExtras().getString("StructCode");
			String sortname = data.getExtras().getString("SortName");
			TextView psid = (TextView) findViewById(R.id.psid);
			psid.setText(structcode);
			TextView psname = (TextView) findViewById(R.id.psname);
			psname.setText(sortname);
		}
		// 仓库
		if (90 == resultCode) {
			String WarehouseID = data.getExtras().getString("WarehouseID");
			String WarehouseName = data.getExtras().getString("WarehouseName");
			TextView warehouseid = (TextView) findViewById(R.id.warehouseid);
			warehouseid.setText(WarehouseID);
			TextView warehousename = (TextView) findViewById(R.id.warehousename);
			warehousename.setText(WarehouseName);
		}
		// 产品
		if (88 == resultCode) {
			String ProductID = data.getExtras().getString("ProductID");
			String ProductName = data.getExtras().getString("ProductName");
			TextView productid = (TextView) findViewById(R.id.productid);
			productid.setText(ProductID);
			TextView productname = (TextView) findViewById(R.id.productname);
			productname.setText(ProductName);
		}
		// All three checks run independently; an unmatched result code, such as a cancel, changes
		// no field.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
