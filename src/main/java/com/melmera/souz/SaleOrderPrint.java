/*
 * Shows one sales order's receipt and prints it on a paired Bluetooth printer. onCreate reads the
 * order's item rows and then its header row from a local SQLite file, filling the on-screen table
 * and totals while appending the same text to edtContext in print order: heading, items, totals
 * and footer. onStart starts a ConnectPaireDev thread that tries each paired device in turn, and
 * mHandler sends the whole receipt in GBK as soon as a connection is reported. conn_flag links the
 * handler and the thread: 2 while an attempt is pending, 1 once connected, -1 after a failure, 0
 * when reset.
 */
package com.melmera.souz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.SaleOrderDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.SaleOrderDetails;
import com.melmera.tools.DataFormat;
import com.melmera.tools.DateUtil;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SaleOrderPrint extends Activity{
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Folder of souz.db, which both query methods open by this absolute path.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	String xiaopiaoendContent="";
	/**
	 * Receipt text in print order; each section is appended by a different step of onCreate, so
	 * calling those steps again would append duplicate sections.
	 */
	StringBuffer edtContext = new StringBuffer();	
	private List<SaleOrderDetails> saleorderdetails ;
	Button btnSearch, btnSend, btnClose, goback;
	volatile BluetoothService mService = null;
	BluetoothDevice con_dev = null;
	/**
	 * Volatile because ConnectPaireDev spins on it while the UI thread writes it from mHandler and
	 * the exit paths.
	 */
	private volatile int conn_flag = 0;
	private boolean connected = false;
	private ConnectPaireDev mConnPaireDev = null;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private ListView listView;
    private SaleOrderDetailAdapter saleorderdetailAdapter;
	private String soid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_print);		
		// With no saved footer the default empty string leaves a footer line of spaces only.
		xiaopiaoendContent = this.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString("xiaopiaoend","");
		//Intent服务于Activity之间跳转传参
		soid = this.getIntent().getStringExtra("SOID");

		TextView xiaopiaotitle = (TextView) this.findViewById(R.id.xiaopiaotitle);
		xiaopiaotitle.setText(Declare.organname);
		
		TextView billid = (TextView) this.findViewById(R.id.billid);
		billid.setText(soid);

		TextView makeid = (TextView) this.findViewById(R.id.makeid);
		makeid.setText(Declare.userid);
		
		edtContext.append("    "+Declare.organname + "\n");
		edtContext.append("单号："+soid + "\n");
		edtContext.append("日期："+DateUtil.getCurrentDateTime() + "\n");
		edtContext.append("收银员："+Declare.userid + "\n");

		/*** 销售明细表展示 */	
		saleorderdetails = new ArrayList<SaleOrderDetails>();
		// Rows are added to the field list created on the previous line, and this call also
		// assigns listView, so it must run before exeSaleOrderDetailAdapter.
		saleorderdetails = listSaleOrderDetail(soid);
		exeSaleOrderDetailAdapter(saleorderdetails);
		// Runs after the items so the totals and footer follow the item lines in the receipt.
		getSaleOrderDetail(soid);
		
		System.out.println("打印信息=====\n"+edtContext.toString());

		// Connection state changes from the service arrive as messages on mHandler.
		mService = new BluetoothService(this, mHandler);

		// 蓝牙不可用则提示
		if (mService.isAvailable() == false) {
			Toast.makeText(this, "蓝牙设备不可用", Toast.LENGTH_LONG).show();
			finish();
		}

		if (mService.isBTopen() == false) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The answer comes back in onActivityResult, where refusing closes this screen.
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			btnSearch = (Button) this.findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(new ClickEvent());
			btnSend = (Button) this.findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new ClickEvent());
			btnClose = (Button) this.findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new ClickEvent());
			// Send and Close are enabled only while the handler reports a connection.
			btnClose.setEnabled(connected);
			btnSend.setEnabled(connected);
		} catch (Exception e) {
			Log.e("出错信息", e.getMessage());
		}
		 	// onStart runs every time the activity becomes visible, but the connect thread is
		 	// started only on the first visit.
		 	if (mConnPaireDev == null) {
		 		mConnPaireDev = new ConnectPaireDev();
		 		mConnPaireDev.start();
		 	}
		 	
		/************ 返回键监听器 BEGIN *****************/
		goback = (Button) findViewById(R.id.goback);
		// Leaving resets conn_flag and stops the service before finishing.
		goback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						conn_flag = 0;
						mService.stop();
						finish();
					}
				});
		/*********** 返回键监听器 END *******************/
	}

	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Clearing mService also ends ConnectPaireDev's wait for Bluetooth, since that loop stops
		// when it reads null.
		if (mService != null) {
			mService.stop();
		}
		mService = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// 当DeviceListActivity返回与设备连接的消息
			if (resultCode == Activity.RESULT_OK) {
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// Get the BLuetoothDevice object
				con_dev = mService.getDevByMac(address);

				// The outcome arrives through mHandler, which prints the receipt on success.
				mService.connect(con_dev);
			}
			break;
		case REQUEST_ENABLE_BT:
			// 当启用蓝牙服务消息返回时
			if (resultCode == Activity.RESULT_OK) {
				goback.setEnabled(true);
				Toast.makeText(this, "蓝牙打开成功", Toast.LENGTH_LONG).show();
			} else {
				finish();
			}
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 carries a state in arg1; what 5 and 6 report disconnection and failure.
			switch (msg.what) {
			case 1:
				switch (msg.arg1) {
				case 3:// 已连接
					Toast.makeText(getApplicationContext(), "连接成功!",
							Toast.LENGTH_SHORT).show();
					connected = true;
					btnClose.setEnabled(true);
					btnSend.setEnabled(true);
					goback.setEnabled(true);
					// Printing happens on every successful connection, so reconnecting prints the
					// receipt again.
					String receipt = edtContext.toString();
					if (receipt.length() > 0) {
						mService.sendMessage(receipt + "\n", "GBK");
					}
					// Value 1 tells ConnectPaireDev to stop trying further devices.
					conn_flag = 1;
					break;
				case 2:// 正在连接
					connected = false;
					Log.d("蓝牙调试", "正在连接.....");
					break;
				case 1:// 等待连接
				case 0:
					connected = false;
					Log.d("蓝牙调试", "等待连接.....");
					break;
				}
				break;
			case 5:// 连接已断开
				Toast.makeText(getApplicationContext(), "蓝牙已断开连接!",
						Toast.LENGTH_SHORT).show();
				connected = false;
				btnClose.setEnabled(false);
				btnSend.setEnabled(false);
				goback.setEnabled(true);
				break;
			case 6:// 未能连接设备
				Toast.makeText(getApplicationContext(), "无法连接设备!",
						Toast.LENGTH_SHORT).show();
				// Value -1 releases ConnectPaireDev's wait so it moves to the next paired device.
				conn_flag = -1;
				goback.setEnabled(true);
				break;
			}
		}
	};
	
	//根据soid获取销售小票最底部内容
	public void getSaleOrderDetail(String id) {
		// openOrCreateDatabase creates an empty file if none exists; the query then throws, the
		// exception is caught and the totals stay unset.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
		String sql = "select * from sale_order where ID=? ";
		String[] parms = { id };
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			// Every matching row appends its own totals block, so the ID is expected to match one
			// row.
			if (c.moveToFirst()) {
				do {					
					double dtotalsum = c.getDouble(c.getColumnIndex("TotalSum")); //销售总金额
					TextView totalsum =(TextView) this.findViewById(R.id.totalsum);;
					// Plain double concatenation shows 50 as "50.0", unlike the change, which goes
					// through DataFormat.
					totalsum.setText(dtotalsum+"");

					double dcashsum = c.getDouble(c.getColumnIndex("CashSum"));//现金金额
					TextView cashsum =(TextView) this.findViewById(R.id.cashsum);
					cashsum.setText(dcashsum+"");
					
					double dcardsum = c.getDouble(c.getColumnIndex("CardSum"));//刷卡金额
					TextView cardsum =(TextView) this.findViewById(R.id.cardsum);
					cardsum.setText(dcardsum+"");
					
					TextView returnsum =(TextView) this.findViewById(R.id.returnsum);
					// The change is cash plus card minus the total. For example, 30 + 25 - 50
					// gives 5.
					returnsum.setText(DataFormat.doubleFormatToStr(dcashsum+dcardsum-dtotalsum));
					
					TextView makedate =(TextView) this.findViewById(R.id.makedate);
					makedate.setText(c.getString(c.getColumnIndex("MakeDate")));//销售日期
					
					edtContext.append("应收金额："+dtotalsum + "   实收金额："+dcashsum + "\n");
					// The change is read back from the TextView so the printed value matches the
					// shown one.
					edtContext.append("刷卡金额："+dcardsum + "      找回："+returnsum.getText().toString() + "\n");
					edtContext.append("---------------------------------\n");
					edtContext.append("          欢迎再次光临!           \n");
					edtContext.append("   " + xiaopiaoendContent + "\n");							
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
	
	public void exeSaleOrderDetailAdapter(List<SaleOrderDetails> saleorderdetails) {	
		  saleorderdetailAdapter = new SaleOrderDetailAdapter(this, saleorderdetails);
		  // listView is assigned inside listSaleOrderDetail, so that call must come first.
		  listView.setAdapter(saleorderdetailAdapter);
		  setListViewHeightBasedOnChildren(listView);
	}
	
	public List listSaleOrderDetail(String soid) {	
		listView = (ListView) this.findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);		
		String sql = "select * from sale_order_detail where soid=? order by id ";
		Cursor c = null;
		try {
			// String.valueOf turns a missing SOID extra into the text "null", which matches no
			// rows.
			c = db.rawQuery(sql, new String[] { String.valueOf(soid) });
			if (c != null) {
				edtContext.append("---------------------------------\n");
				edtContext.append("商品名称    单位    数量    单价   金额 \n");
				double dtotal = 0;
				while (c.moveToNext()) {
					SaleOrderDetails cs = new SaleOrderDetails();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
					cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));	
					// Double.valueOf throws on non-numeric text; the catch then makes the method
					// return null while rows already added stay in the field.
					dtotal += Double.valueOf(cs.getQuantity()) * Double.valueOf(cs.getUnitprice());
				
					saleorderdetails.add(cs);
					edtContext.append(cs.getProductname() + "\n");
					// Each item prints as two lines: the name, then product ID, unit, quantity,
					// price and subtotal.
					edtContext.append(cs.getProductid()+"   "+cs.getUnitname()+"  "+cs.getQuantity()+" "+cs.getUnitprice()+"   "+cs.getSubsum()+"\n");	
				} 
			}		
			// Returns the same field list it filled, so the caller's assignment keeps that object.
			return this.saleorderdetails;			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c != null) {
				c.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return null;
	}
	
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
		SaleOrderDetailAdapter listAdapter = (SaleOrderDetailAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // Zero specs mean UNSPECIFIED in both directions, so each row measures at its natural
            // height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Rows plus the dividers between them; three rows of 60 px with a 2 px divider give 180 +
        // 2 × 2 = 184.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
	
	/**
	 * Tries to connect to paired printers one at a time without user action.
	 */
	public class ConnectPaireDev extends Thread {
		public void run() {
			BluetoothService service;
			// Busy-waits until Bluetooth is on or mService is cleared; copying mService to a local
			// keeps a later clear from changing the object used below.
			while ((service = mService) != null && service.isBTopen() == false) // 是否打开蓝牙
			{
			}
			if (service == null) {
				return;
			}

			// 依次尝试连接已配对设备
			Set<BluetoothDevice> pairedDevices = service.getPairedDev();
			// Devices are tried in the set's iteration order; after the last attempt is started
			// the thread ends without waiting for its result.
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					// Waits until the previous attempt connects, fails or clears.
					while (conn_flag == 2) {
					}
					// A connection made during an earlier attempt, including one picked by hand,
					// stops the search.
					if (conn_flag == 1) {
						conn_flag = 0;
						return;
					}
					// Marks an attempt pending; only handler messages for connected or failed move
					// it to 1 or -1.
					conn_flag = 2;
					service.connect(device);
				}
			}
		}
	}

	class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			// One listener class serves all three buttons and tells them apart by identity.
			if (v == btnSearch) {
				// 如果单击搜索按钮，跳到DevListActivity
				Intent serverIntent = new Intent(SaleOrderPrint.this,
						DeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} else if (v == btnSend) {
				String msg = edtContext.toString();
				if (msg.length() > 0) {
					// Sends the whole receipt again, the same text printed on connect.
					mService.sendMessage(msg + "\n", "GBK");
				}
			} else if (v == btnClose) {
				mService.stop();
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing any key, not only Back, resets conn_flag, stops the service and closes the
		// screen.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			conn_flag = 0;
			mService.stop();
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}
}
