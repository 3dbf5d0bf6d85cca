/*
 * Shows one shipment bill from the local SQLite database and prints it on a network printer
 * through a WifiCommunication socket. onCreate reads the printer address from shared preferences,
 * then fills the header views and the detail list, and builds the receipt text in edtContext as it
 * goes. It then opens the socket. WifiCommunication reports status to mHandler: case 0, whose
 * toast reports a connection, sends the whole receipt at once and starts revMsgThread to poll
 * bytes from the printer. The send button sends the same text again, and the close button or
 * onDestroy closes the socket.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmera.adapter.ShipmentBillDetailAdapter;
import com.melmera.form.ShipmentBillDetails;
import com.zj.wfsdk.WifiCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * 发货单打印（网络）
 */
public class ShipmentBillPrintNet extends Activity {
	private List<ShipmentBillDetails> shipmentbilldetails;
	private ShipmentBillDetailAdapter shipmentbilldetailAdapter;
	private ListView listView;
	String dir = "/data/data/com.melmera.souz/databases";
	private static final String FILE_NAME = "iSaleUserNamePwd";
	String xiaopiaoendContent="";
	Button btnConn = null;
	Button btnSend = null;

	Button btnClose = null;

	/**
	 * Receipt text shared by every step. getShipmentBillDetail appends the bill header, then
	 * listShipmentBillDetail appends the item lines, and the send button and mHandler's connect
	 * case read it whole. It is only ever appended to, so each call of those two methods adds more
	 * lines.
	 */
	StringBuffer edtContext = new StringBuffer();

	WifiCommunication wfComm = null;
	String txt_ip = "";
	/**
	 * Set to 1 by the connect branch of ClickEvent so that a second tap does not reopen the
	 * socket; mHandler resets it to 0 in the success, error and send-failure cases.
	 */
	int connFlag = 0;
	/**
	 * The what value used by revMsgThread's messages, which lets mHandler tell printer bytes apart
	 * from the status codes 0, 1, 2 and 4.
	 */
	private static final int WFPRINTER_REVMSG = 6;
	revMsgThread revThred = null;
	
	private String sbid;
	Button goback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipment_bill_print_net);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,
				MODE_PRIVATE);
		String ipaddrContent = sharedPreferences.getString("ipaddr", "");
		txt_ip = ipaddrContent;
		xiaopiaoendContent = sharedPreferences.getString("xiaopiaoend", "");
		
		sbid = getIntent().getStringExtra("SBID");
		// The header must be read before the details, because both methods append to edtContext
		// and this order puts the bill header above the item table.
		getShipmentBillDetail(sbid);
		// The list must exist before listShipmentBillDetail runs, since that method adds rows to
		// this field and returns it.
		shipmentbilldetails = new ArrayList<ShipmentBillDetails>();
		
		shipmentbilldetails = listShipmentBillDetail(sbid);
		exeShipmentBillDetailAdapter(shipmentbilldetails);
		
		goback = (Button)findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				finish();
			}
		});
		btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new ClickEvent());
		

		btnClose = (Button) findViewById(R.id.btnClose);

		btnClose.setOnClickListener(new ClickEvent());
		System.out.println("打印信息=====\n"+edtContext.toString());

		// 初始化wifi模块,传入主线程的handler
		wfComm = new WifiCommunication(mHandler);
		String strAddressIp = txt_ip;
		// Opening the socket here starts printing without a tap, because mHandler sends edtContext
		// as soon as it gets the connect message. The receipt text therefore has to be complete
		// before this call.
		wfComm.initSocket(strAddressIp, 9100);

		Button btn_print_set = (Button) findViewById(R.id.btn_print_set);
		btn_print_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ShipmentBillPrintNet.this, WifiPrintSet.class);
				startActivity(it);
				finish();
			}
		});
	}

	@Override
	 protected void onDestroy() { 
		super.onDestroy(); 
		// Closes the socket opened in onCreate; revMsgThread is stopped only by mHandler's
		// disconnect and send-failure cases.
		wfComm.close();
	}

	/**
	 * 得到发货单信息
	 * 
	 * @param id
	 */
	public void getShipmentBillDetail(String id) {
		// Also looks up listView, which exeShipmentBillDetailAdapter needs later.
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		String sql = "select * from shipment_bill where ID=? ";
		String[] parms = { id };

		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			// A missing ID leaves the views unchanged and adds no header lines. If several rows
			// matched, each one would overwrite the views and append its own header.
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
					
					// Uses sbid from the intent rather than the ID column; the two are equal
					// because the query filters on that ID.
					edtContext.append("单号："+ sbid +"   仓库："+ strwarehousename +"" + "\n");
					edtContext.append("客户名称："+ strcname +"" + "\n");
					edtContext.append("联系人："+ strlinkman +"      电话："+ strtel +"" + "\n");
					edtContext.append("地址："+ strreceiveaddr +"" + "\n");
					edtContext.append("日期："+strmakedate+"" + "\n");
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			// Any exception is only printed, and the finally block still closes the cursor and the
			// database.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * 执行数据绑定及填充
	 * 
	 * @param shipmentbilldetails
	 */
	public void exeShipmentBillDetailAdapter(
			List<ShipmentBillDetails> shipmentbilldetails) {
		shipmentbilldetailAdapter = new ShipmentBillDetailAdapter(
				this, shipmentbilldetails);
		listView.setAdapter(shipmentbilldetailAdapter);
		setListViewHeightBasedOnChildren(listView);
	}

	/**
	 * 得到明细
	 * 
	 * @param id
	 */
	public List listShipmentBillDetail(String id) {
		
		listView = (ListView) findViewById(R.id.listView1);
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir
				+ "/souz.db", null);
		// Rows are ordered by id, so the list and the receipt show the items in ascending id
		// order.
		String sql = "select * from shipment_bill_detail where sbid=? order by id ";
		String[] parms = { String.valueOf(id) };
		
		Cursor c = null;
		try {
			c = db.rawQuery(sql, parms);
			if (c != null) {
				// The two table-heading lines are appended even when the bill has no detail rows.
				edtContext.append("--------------------------------------------\n");
				edtContext.append("商品名称                     单位                   数量                  \n");
				while (c.moveToNext()) {
					ShipmentBillDetails cs = new ShipmentBillDetails();
					cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
					cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
					cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
					cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
					shipmentbilldetails.add(cs);
					
					// Each item takes two receipt lines: the name, then ID, unit and quantity
					// separated by three spaces each.
					edtContext.append(cs.getProductname()+"" + "\n");
					edtContext.append(cs.getProductid()+"   "+cs.getUnitname()+"   "+cs.getQuantity()+"" + "\n");
				}
			}
			return shipmentbilldetails;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		// Reached only when the query throws. The exception is printed, the finally block closes
		// the cursor and database, and null is returned instead of the field list.
		return null;
	}

	   /** 
     * 重新计算listview的高度
     * @param listView 
     */  
    public void setListViewHeightBasedOnChildren(ListView listView) {  
        ShipmentBillDetailAdapter listAdapter = (ShipmentBillDetailAdapter)listView.getAdapter();   
        if (listAdapter == null) {  
            // pre-condition
            return;  
        }  
  
        int totalHeight = 0;  
        int len = listAdapter.getCount();
        // Every row view is built and measured with measure(0, 0), which passes an unspecified
        // width and height spec, so each row reports its natural height.
        for (int i = 0; i < len; i++) { 
            View listItem = listAdapter.getView(i, null, listView);  
            //获取行的高度
            listItem.measure(0, 0);   
            totalHeight += listItem.getMeasuredHeight(); 
        }  
  
        // The final height is the sum of the row heights plus one divider between each pair of
        // rows. For example, three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px.
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        //计算listview最终高度
        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
        listView.setLayoutParams(params);  
    }  
	/**  
     * 测试打印功能  
     */    
	
	class ClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// One listener is shared by the send and close buttons, and it tells them apart by
			// object identity.
			if (v == btnConn) {
				if (connFlag == 0) {
					connFlag = 1;
					Log.d("wifi调试", "点击\"连接\"");
					String strAddressIp = txt_ip;
					wfComm.initSocket(strAddressIp, 9100);
				}
			} else if (v == btnSend) {
				// Sends the full receipt text encoded as GBK, so the Chinese labels reach the
				// printer as GBK bytes. The text goes between the same two fixed byte sequences
				// that mHandler's connect case uses.
				String msg = edtContext.toString();
				// An empty receipt sends nothing at all, not even the fixed bytes.
				if (msg.length() > 0) {
					byte[] tcmd = new byte[] { 0x10, 0x04, 0x04 };
					wfComm.sndByte(tcmd);
					
					wfComm.sendMsg(msg, "gbk");  //设置编码方式，传入字符编码
					byte[] b = new byte[] { 0x0a, 0x0d, 0x00 };	//换一行
					wfComm.sndByte(b);
				}
			} else if (v == btnClose) {
				wfComm.close(); // 在退出此界面时一定要调用
			}
		}
		class checkPrintThread extends Thread {
			public void run() // 重写了run方法
			{
				// Sends the same three-byte sequence as the send button every 15 ms. An interrupt
				// during sleep ends the loop through InterruptedException.
				byte[] tcmd = new byte[] { 0x10, 0x04, 0x04 };
				try {
					while (true) {
							wfComm.sndByte(tcmd);
							Thread.sleep(15);
							Log.d("wifi调试", "发送一次调试数据");
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							Log.d("wifi调试", "退出线程");
							return;
						}
			}
		}
	}

	/**
	 * Runs on the main thread and handles both the status codes from wfComm and WFPRINTER_REVMSG
	 * from revMsgThread. The meaning of each code here is known only from the toast that its case
	 * shows.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				connFlag = 0;
				Toast.makeText(getApplicationContext(),
						"Connect the WIFI-printer successful",
						Toast.LENGTH_SHORT).show();
				btnSend.setEnabled(true);
				btnClose.setEnabled(true);			
				// Case 0 enables the buttons and prints at once. It sends a four-byte setup
				// sequence, then the receipt between the send button's bytes, then atcmd again
				// with four other bytes, and finally starts polling the printer.
				byte[] atcmd = new byte[] { 0x1b ,0x42, 0x04, 0x01};
				wfComm.sndByte(atcmd);
				String receipt = edtContext.toString();
				if (receipt.length() > 0) {
					byte[] tcmd = new byte[] { 0x10, 0x04, 0x04 };
					wfComm.sndByte(tcmd);
					wfComm.sendMsg(receipt, "gbk");
					byte[] b = new byte[] { 0x0a, 0x0d, 0x00 };
					wfComm.sndByte(b);
				}
				// The same array is overwritten in place and sent again instead of allocating a
				// new one.
				atcmd[0]=0x1d;
				atcmd[1]=0x56;
				atcmd[2]=0x42;
				atcmd[3]=0x5a;
				wfComm.sndByte(atcmd);
				// Cases 1 and 4 interrupt this thread through revThred.
				revThred = new revMsgThread();
				revThred.start();
				
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						"Disconnect the WIFI-printer successful",
						Toast.LENGTH_SHORT).show();
				if (btnConn != null) {
					btnConn.setEnabled(true);
				}
				btnSend.setEnabled(false);		
				btnClose.setEnabled(false);		
				if (revThred != null)
					revThred.interrupt();
				break;
			case 2:
				connFlag = 0;
				Toast.makeText(getApplicationContext(),
						"Connect the WIFI-printer error", Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				connFlag = 0;
				Toast.makeText(getApplicationContext(),
						"Send Data Failed,please reconnect", Toast.LENGTH_SHORT)
						.show();
				if (btnConn != null) {
					btnConn.setEnabled(true);
				}
				btnSend.setEnabled(false);		
				btnClose.setEnabled(false);	
				if (revThred != null)
					revThred.interrupt();
				break;
			case WFPRINTER_REVMSG: 
				// revMsgThread stores an int in obj, so the value is parsed back from its string
				// form and narrowed to a byte. If bit 6 is set, as in 0x40 or 0x52, the no-paper
				// toast is shown; 0x12 does not trigger it.
				byte revData = (byte) Integer.parseInt(msg.obj.toString());
				if(((revData >> 6)&0x01) == 1){
					Toast.makeText(getApplicationContext(),
							"The printer has no paper", Toast.LENGTH_SHORT).show();
				}
				break;	
			}
		}
	};
	
	/**
	 * Polls wfComm.revByte every 20 ms and forwards each value other than -1 to mHandler, which is
	 * how printer bytes reach the main thread. An interrupt during the sleep ends the loop.
	 */
	class revMsgThread extends Thread {
		public void run() // 重写了run方法
		{
			Message msg;
			try {
				while (true) {
					msg = new Message();
					int data = wfComm.revByte();
					if(data != -1){
						msg = mHandler.obtainMessage(WFPRINTER_REVMSG);
						msg.obj = data;
						mHandler.sendMessage(msg);			
					}
					Thread.sleep(20);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				Log.d("wifi调试", "退出线程");
				return;
			}
		}
	}
}
