/*
 * Builds a printable text for one shipment bill and sends it to a Bluetooth printer. onCreate
 * reads the bill header and its product lines from souz.db into the screen and into the shared
 * edtContext buffer, then creates the BluetoothService and asks for Bluetooth to be enabled if it
 * is off. onStart wires the buttons and starts ConnectPaireDev once, which tries each paired
 * device in turn. That thread and mHandler coordinate through conn_flag, the handler turning
 * connection messages into button states and flag values. The user can also pick a device from
 * DeviceListActivity, and Send writes the buffer encoded as GBK.
 */
package com.melmera.souz;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import com.melmera.adapter.ShipmentBillDetailAdapter;
import com.melmera.form.ShipmentBillDetails;
import com.zj.btsdk.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShipmentBillPrint extends Activity{
	private List<ShipmentBillDetails> shipmentbilldetails;	
	private ShipmentBillDetailAdapter shipmentbilldetailAdapter;
	private ListView listView;
	private String sbid;
	String dir="/data/data/com.melmera.souz/databases";
	/**
	 * Receipt text, built header first and product lines after; that order depends on
	 * getShipmentBillDetail running before listShipmentBillDetail.
	 */
	StringBuffer edtContext = new StringBuffer();
	Button goback;
	
	Button btnSearch;			// 搜索按钮	
	Button btnSend; 			// 发送按钮	
	Button btnClose;			// 关闭按钮	
	
	/**
	 * volatile because ConnectPaireDev reads it from its own thread; onDestroy sets it to null,
	 * which ends that thread's wait for Bluetooth.
	 */
	volatile BluetoothService mService=null;
	BluetoothDevice con_dev=null;
	/**
	 * Written by both the main-thread handler and ConnectPaireDev; volatile makes each side's
	 * writes visible to the other's busy-wait loops.
	 */
	private volatile int conn_flag = 0; 		/*蓝牙连接状标记0:未连接;1:连接成功;2:正在连接;-1:连接失败*/
	/**
	 * Tracks the last state reported to mHandler and gives Send and Close their initial enabled
	 * state in onStart.
	 */
	private boolean connected = false;

	private static final int REQUEST_CONNECT_DEVICE = 1;	//发起搜索
    private static final int REQUEST_ENABLE_BT = 2;	//设置
	private ConnectPaireDev mConnPaireDev=null;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         setContentView(R.layout.shipment_bill_print);
       	        
         Intent intent = getIntent();
         // The bill number arrives as the string extra "SBID".
         sbid=intent.getStringExtra("SBID");
         TextView billid = (TextView) findViewById(R.id.billid);
         billid.setText(sbid);
         
         // Runs before the detail query so the header lines lead the receipt buffer.
         getShipmentBillDetail(sbid);        
               
         // The detail query appends into this field, so the list must exist first; otherwise the
         // first add would throw, be caught, and the query would return null.
         shipmentbilldetails=new ArrayList<ShipmentBillDetails>();
         shipmentbilldetails=listShipmentBillDetail(sbid);
         exeShipmentBillDetailAdapter(shipmentbilldetails);
                        
         System.out.println("打印信息=====\n"+edtContext.toString());
         
         // The service reports connection events to mHandler, which was created on the main thread
         // with this activity and so may touch views.
         mService = new BluetoothService(this, mHandler);
 		//如果打开本地蓝牙设备不成功，提示信息，结束程序
 		if (mService.isAvailable() == false) {
 			Toast.makeText(this, "蓝牙设备不可用", Toast.LENGTH_LONG).show();
 			finish();
 		}

 		//如果本地蓝牙没有开启，则开启
 		if(mService.isBTopen() == false){
 			// Asks the system to turn Bluetooth on; the answer comes back in onActivityResult
 			// under REQUEST_ENABLE_BT.
 			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
 			startActivityForResult(enableIntent,REQUEST_ENABLE_BT);  
 		}
         
    }  
	
	@Override
	public void onStart() {
		super.onStart();
		try{
			// 注册Button,EditText等控件的单击HANDLE
			
			btnSearch = (Button) findViewById(R.id.btnSearch);
			btnSearch.setOnClickListener(new ClickEvent());
				
			btnSend = (Button) findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new ClickEvent());
			
			btnClose = (Button) findViewById(R.id.btnClose);
			btnClose.setOnClickListener(new ClickEvent());
			
			// Send and close are enabled only while the handler reports a connection (state 3).
			btnClose.setEnabled(connected);
			btnSend.setEnabled(connected);	
			 
		}catch(Exception e){
			Log.e("出错信息", e.getMessage());
        }			
		// Tries the paired devices in the background, once for the life of the screen.
		if (mConnPaireDev == null) {
			mConnPaireDev = new ConnectPaireDev();
			mConnPaireDev.start();
		}
		
		goback=(Button)findViewById(R.id.goback);
	     goback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View src) {
			   // conn_flag returns to 0 so ConnectPaireDev does not keep waiting on an attempt
			   // still marked in progress.
			   conn_flag = 0;
			   mService.stop();
			   ShipmentBillPrint.this.finish();
			   
			}
		 });

	}
	
	@Override  
    protected void onDestroy() {  
         super.onDestroy(); 
         if(mService!= null){
        	 mService.stop();
         }
         // Clearing the reference ends ConnectPaireDev's wait for Bluetooth to open, since that
         // loop exits when it reads null.
         mService = null;
    }  

	/**
	 * One listener class serves all three buttons, telling them apart by identity against the
	 * fields set in onStart.
	 */
	class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			if (v == btnSearch) {
				// 搜索蓝牙设备
				Intent serverIntent = new Intent(ShipmentBillPrint.this,	DeviceListActivity.class);
				startActivityForResult(serverIntent,
						REQUEST_CONNECT_DEVICE);
			} else if (v == btnSend) {
				// Nothing is sent for an empty buffer; otherwise a trailing newline is added and
				// the text is encoded as GBK so the Chinese labels reach the printer in that
				// charset.
				String msg = edtContext.toString();
				if (msg.length() > 0) {
					mService.sendMessage(msg + "\n", "GBK");
				}      
			} else if (v == btnClose) {
				mService.stop();
			}
		}
	}	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case REQUEST_CONNECT_DEVICE:

			if (resultCode == Activity.RESULT_OK) {
				// DeviceListActivity returns the chosen device's MAC address, which is resolved to
				// a device and connected.
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				con_dev = mService.getDevByMac(address);

				mService.connect(con_dev);
			}
			break;
		case REQUEST_ENABLE_BT:
			
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "蓝牙打开成功", Toast.LENGTH_LONG).show();
			} else {
				// Without Bluetooth the screen cannot print, so a refusal closes it.
				finish();
			}
		}

	}
	
	public void  getShipmentBillDetail(String id){
		listView = (ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		// The ID is bound as a parameter rather than spliced into the SQL text.
		String sql="select * from shipment_bill where ID=? ";
		String[] parms = new String[]{id};
		Cursor c = null;

		try {
			c = db.rawQuery(sql, parms);
			if (c.moveToFirst()) {
				do {
					
					TextView billid = (TextView) findViewById(R.id.billid);
					billid.setText(c.getString(c.getColumnIndex("ID")));
					
					TextView cname = (TextView) findViewById(R.id.cname);
					String strcname=c.getString(c.getColumnIndex("CName"));
					cname.setText(strcname);	
					
					TextView linkman = (TextView) findViewById(R.id.linkman);
					String strlinkman=c.getString(c.getColumnIndex("Linkman"));
					linkman.setText(strlinkman);
					
					TextView tel = (TextView) findViewById(R.id.tel);					
					String strtel=c.getString(c.getColumnIndex("Tel"));					
					tel.setText(strtel);
					
					TextView receiveaddr = (TextView) findViewById(R.id.receiveaddr);					
					String strreceiveaddr=c.getString(c.getColumnIndex("ReceiveAddr"));					
					receiveaddr.setText(strreceiveaddr);
					
					TextView warehousename = (TextView) findViewById(R.id.warehousename);					
					String strwarehousename=c.getString(c.getColumnIndex("WarehouseName"));					
					warehousename.setText(strwarehousename);
					
					String strmakedate=c.getString(c.getColumnIndex("MakeDate"));					
					TextView makedate = (TextView) findViewById(R.id.makedate);					
					makedate.setText(strmakedate);					
					// Five header lines go into the receipt per matching row; the bill number
					// comes from the sbid field, not from the row, and shares the first line with
					// the warehouse name.
					edtContext.append("单号："+sbid+"   仓库："+strwarehousename+"\n");
					edtContext.append("客户名称："+strcname+"\n");
					edtContext.append("联系人："+strlinkman+"      电话："+strtel+"\n");
					edtContext.append("地址："+strreceiveaddr+"\n");
					edtContext.append("日期："+strmakedate+"\n");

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
	
	/**
	 * 执行装载数据, 装载Adapter
	 * @param shipmentbilldetails
	 */
	public void exeShipmentBillDetailAdapter(List<ShipmentBillDetails> shipmentbilldetails){
		shipmentbilldetailAdapter=new ShipmentBillDetailAdapter(this, shipmentbilldetails);
		listView.setAdapter(shipmentbilldetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}
	
	/**
	 * 查询发货单的明细商品数据, 并追加到打印内容中
	 * @param sbid 发货单号
	 * @return 明细列表, 出错时为null
	 */	
	public List listShipmentBillDetail(String sbid){
		listView = (ListView)findViewById(R.id.listView1);
    	SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir+"/souz.db", null);
		String sql="select * from shipment_bill_detail where sbid=? order by id ";
		String[] parms = new String[]{String.valueOf(sbid)};
		Cursor c = null; 
		try{
			c = db.rawQuery(sql, parms); 			
 			if (c != null){
 				// The separator and column headings are written whenever the cursor exists, even
 				// when the bill has no product rows.
 				edtContext.append("--------------------------------------------\n");
		        edtContext.append("商品名称                     单位                   数量                  \n");
 				while (c.moveToNext()) {
 				    ShipmentBillDetails cs=new ShipmentBillDetails();
 				    cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
 				    cs.setProductname(c.getString(c.getColumnIndex("ProductName"))); 				   
 				    cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
 				    cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
 				    shipmentbilldetails.add(cs);
 				    // Each product takes two receipt lines: its name, then product ID, unit and
 				    // quantity separated by three spaces.
 				    edtContext.append(cs.getProductname()+"\n");
			        edtContext.append(cs.getProductid()+"   "+cs.getUnitname()+"   "+cs.getQuantity()+"\n");				    
 				}
 			}
 			return shipmentbilldetails;
	   } catch (Exception e) {
		 e.printStackTrace();	
	   } finally {
		  if(c != null){
		    c.close();
		  }
		  if(db !=null){
		     db.close();
		  }
	   }
	  // Reached only after an exception; the finally block has closed the cursor and database.
	  return null;
	}
    
    //当ListView嵌在可滚动的布局中时，需要用代码来计算其高度
    public void setListViewHeightBasedOnChildren(ListView listView) { 
    	//获取listView的adapter
    	ShipmentBillDetailAdapter listAdapter = (ShipmentBillDetailAdapter) listView.getAdapter(); 
    	// The cast needs the adapter to be a ShipmentBillDetailAdapter; with no adapter set the
    	// height is left unchanged.
    	if (listAdapter == null) { 
    		return; 
    	} 
    	int totalHeight = 0; 
    	// 获取listview的每一个item 
    	for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
    		View listItem = listAdapter.getView(i, null, listView); 
    		// measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
    		// height.
    		listItem.measure(0, 0); 
    		// 获取item的高度和 
    		totalHeight += listItem.getMeasuredHeight(); 
    	} 
    	// 获取listview的布局参数 
    	ViewGroup.LayoutParams params = listView.getLayoutParams(); 
    	// 设置高度 
    	params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter .getCount() - 1)); 
    	// 设置参数 
    	listView.setLayoutParams(params); 
    	
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing any key here, not only Back, stops the printer connection and closes the
		// screen.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			conn_flag = 0;
			mService.stop();
			ShipmentBillPrint.this.finish();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	 /**
	 * 依次连接已配对的设备
	 */
	public class ConnectPaireDev extends Thread{
			
		public void run(){
			//判断打开蓝牙设备
			BluetoothService service;
			// Spins until Bluetooth is on or the activity has cleared mService; reading the field
			// once into service keeps the null check and the later calls on the same object.
			while((service = mService) != null && service.isBTopen()==false){}	
			if (service == null) {
				return;
			}
       	
			Set<BluetoothDevice> pairedDevices = service.getPairedDev();
        
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					// Waits while an attempt is in progress (2).
					while (conn_flag == 2) {
					}
					// State 1 means the handler saw a connection, so the flag is reset and the
					// remaining paired devices are skipped; after a failure (-1) or on the first
					// pass (0) the next device is tried.
					if (conn_flag == 1) {
						conn_flag = 0;
						break;
					}
					// Marked in progress before connecting so the next iteration waits until
					// mHandler sets 1 or -1.
					conn_flag = 2;
					service.connect(device);
				}

		    }        	
		}
	}	
   
	//连接状态：0、1:等待连接；2:正在连接；3:连接成功。
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a new connection state in arg1; 6 reports a failed connect and 5 a
			// lost connection.
			switch (msg.what) {
			case 1: // 状态改变
				switch (msg.arg1) {
				case 3:
					Toast.makeText(getApplicationContext(), "连接成功!",
							Toast.LENGTH_SHORT).show();
					// Success enables Send and Close and sets conn_flag to 1, which stops
					// ConnectPaireDev from trying further devices.
					connected = true;
					btnClose.setEnabled(true);
					btnSend.setEnabled(true);
					conn_flag = 1;
					break;
				case 2:
					connected = false;
					Log.d("蓝牙调试", "正在连接.....");
					break;
				case 1:
				case 0:
					connected = false;
					Log.d("蓝牙调试", "等待连接.....");
					break;
				}
				break;
			case 6: // 无法连接
				Toast.makeText(getApplicationContext(), "无法连接设备!",
						Toast.LENGTH_SHORT).show();
				// -1 releases ConnectPaireDev's wait so it moves on to the next paired device.
				conn_flag = -1;
				break;
			case 5: // 连接断开
				Toast.makeText(getApplicationContext(), "蓝牙已断开连接!",
						Toast.LENGTH_SHORT).show();
				// A lost connection disables Send and Close; conn_flag is left as it is.
				connected = false;
				btnClose.setEnabled(false);
				btnSend.setEnabled(false);
				break;
			}
		}
	};
}
