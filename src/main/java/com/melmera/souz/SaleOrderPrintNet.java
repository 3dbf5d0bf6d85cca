/*
 * Builds a plain-text receipt for one sale order from the local SQLite database, shows the same
 * order on screen, and sends the receipt to a network printer over a socket. onCreate fills the
 * shared edtContext buffer in a fixed order: header lines first, then item lines from
 * listSaleOrderDetail, then totals from getSaleOrderDetail, so those calls must keep that
 * sequence. It then opens the printer connection. The WifiCommunication object reports back
 * through mHandler, whose success case sends the receipt at once and starts revMsgThread to poll
 * printer replies. The send button resends the same buffer, and the close button or onDestroy
 * closes the connection.
 */
package com.melmera.souz;

import android.app.Activity;
import android.content.Context;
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

import com.melmera.adapter.SaleOrderDetailAdapter;
import com.melmera.form.Declare;
import com.melmera.form.SaleOrderDetails;
import com.melmera.tools.DateUtil;
import com.zj.wfsdk.WifiCommunication;

import java.util.ArrayList;
import java.util.List;

public class SaleOrderPrintNet extends Activity {
	private String soid;
	private ListView listView;
	private List<SaleOrderDetails> saleorderdetails;
	private SaleOrderDetailAdapter saleorderdetailAdapter;
	/**
	 * Name of the private preferences file from which onCreate reads the printer address
	 * ("ipaddr") and a closing line for the receipt ("xiaopiaoend"); both default to an empty
	 * string when missing.
	 */
	private static final String FILE_NAME = "iSaleUserNamePwd";
	/**
	 * Folder holding souz.db; both query methods open the database by this absolute path and close
	 * it again before returning.
	 */
	String dir = "/data/data/com.melmera.souz/databases";
	String xiaopiaoendContent="";
	
	/**
	 * Message code the receiving thread posts with each byte read from the printer; the handler's
	 * last case inspects it.
	 */
	private static final int WFPRINTER_REVMSG = 6;
	Button goback;
	Button btnConn = null;
	Button btnSend = null;
	Button btnClose = null;

	/**
	 * Receipt text, appended to by onCreate and the two query methods and read whole each time it
	 * is sent, so sending twice prints the same receipt twice.
	 */
	StringBuffer edtContext = new StringBuffer();
			
	WifiCommunication wfComm = null;
	String txt_ip = "";
	/**
	 * Set to 1 while a connect request from the click listener is pending; the handler's success,
	 * failure and send-failure cases put it back to 0 so that another connect is allowed.
	 */
	int connFlag = 0;
	
	revMsgThread revThred = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_order_print_net);
		SharedPreferences sharedPreferences = getSharedPreferences(FILE_NAME,Context.MODE_PRIVATE);
		String ipaddrContent = sharedPreferences.getString("ipaddr", "");
		txt_ip=ipaddrContent;
		xiaopiaoendContent = sharedPreferences.getString("xiaopiaoend", "");
		 
		// Order ID from the caller, used as the query parameter for both the order row and its
		// item lines and printed on the receipt.
		soid = getIntent().getStringExtra("SOID");		
		
		TextView xiaopiaotitle = (TextView) findViewById(R.id.xiaopiaotitle);
		xiaopiaotitle.setText(Declare.organname);
		
		TextView billid = (TextView) findViewById(R.id.billid);
		billid.setText(soid);
		TextView makeid = (TextView) findViewById(R.id.makeid);
		makeid.setText(Declare.userid);
		
		//标题
		edtContext.append( "      "+Declare.organname+"\n");
		edtContext.append("单号："+soid+"\n");
		edtContext.append("日期："+ DateUtil.getCurrentDateTime()+"\n");
		edtContext.append("收银员："+Declare.userid+"\n");
		//order detail
		saleorderdetails = new ArrayList<SaleOrderDetails>();
		// The list must exist before this call, because listSaleOrderDetail adds rows into this
		// field and returns the same list; it also looks up listView, which
		// exeSaleOrderDetailAdapter needs next.
		saleorderdetails = listSaleOrderDetail(soid);
		exeSaleOrderDetailAdapter(saleorderdetails);
		
		// Runs after the item lines so that the totals and the closing text land below them in the
		// receipt.
		getSaleOrderDetail(soid);

		 goback = (Button) findViewById(R.id.goback);
		 goback.setOnClickListener(new View.OnClickListener(){
			 public void onClick(View view) {
 	     			finish();  	     		
 	     	}
		 });
	     
		//打印相关
		btnSend = (Button)findViewById( R.id.btnSend );
		btnSend.setOnClickListener( new ClickEvent() );
		
		btnClose = (Button)findViewById( R.id.btnClose );
		btnClose.setOnClickListener( new ClickEvent() );
		
		System.out.println("打印信息=====\n"+ edtContext.toString());
		
		// Connection events and received bytes arrive as messages on mHandler, which was created
		// on the main thread and so handles them there.
		wfComm = new WifiCommunication(mHandler);
		
		//wifi打印机使用
		String strAddressIp = txt_ip;
		// Connecting starts as soon as the screen opens, and the receipt prints without a button
		// press because the handler's connect case sends it.
		wfComm.initSocket( strAddressIp, 9100 );
		
		Button btn_print_set = (Button) findViewById(R.id.btn_print_set);
		 	     btn_print_set.setOnClickListener(new View.OnClickListener() {
 	     	public void onClick(View view) {
 	     		Intent it = new Intent();
 	    		it.setClass(SaleOrderPrintNet.this, WifiPrintSet.class);
 	    		startActivity(it);
 	     		// This screen finishes after opening the settings screen, so a changed address is
 	     		// read only when this screen is opened again.
 	     		finish();  			     		
 	     	}
 	     });
		 	     
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the printer connection when the screen goes away, including after finish from
		// the back or settings buttons.
		wfComm.close();
	}
	
	/**
	 * Reads the order header row by ID, fills the total, cash, card, change and date views, then
	 * appends the amounts and closing lines to the receipt. If several rows match, each appends
	 * its own block and the views keep the last row's values; if none match, nothing is shown or
	 * appended. Any exception is printed, and the cursor and database are still closed.
	 */
	public void getSaleOrderDetail(String id) {
	 	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	 	    String sql = "select * from sale_order where ID=? ";
	 	    String[] parms = { id };
	 	    Cursor c = null;
	 	    try {
	 	        c = db.rawQuery(sql, parms);
	 	        if(c.moveToFirst()){
	 	        	
	 	  	     do {	    	                      
	 	  	    	//总计
	 	  	     double dtotalsum = c.getDouble(c.getColumnIndex("TotalSum"));
	 	  	     TextView totalsum = (TextView) findViewById(R.id.totalsum);
	 	  	     totalsum.setText(new StringBuilder().append(dtotalsum).toString());
	 	  	  
	 	  	  //实收
  		     double dcashsum = c.getDouble(c.getColumnIndex("CashSum"));
  		     TextView cashsum = (TextView) findViewById(R.id.cashsum);
  		     cashsum.setText(new StringBuilder().append(dcashsum).toString());
  		     
  		   //刷卡
  		     double dcardsum = c.getDouble(c.getColumnIndex("CardSum"));
  		     TextView cardsum = (TextView) findViewById(R.id.cardsum);
  		     cardsum.setText(new StringBuilder().append(dcardsum).toString());
  		     
  		   //找回
		     TextView returnsum = (TextView) findViewById(R.id.returnsum);
		     // The change shown is cash plus card minus the total, e.g. 50 + 70 - 100 gives 20.0.
		     returnsum.setText(new StringBuilder().append(dcashsum + dcardsum - dtotalsum).toString());

  	  	     //制单日期
  		     TextView makedate = (TextView) findViewById(R.id.makedate);
  		     makedate.setText(c.getString(c.getColumnIndex("MakeDate")));

  		     	edtContext.append("应收金额："+dtotalsum + "       实收金额："+dcashsum+"\n");
		    	// The change is read back from the view text just set, so the receipt shows the
		    	// same string as the screen.
		    	edtContext.append("刷卡金额："+dcardsum + "           找回："+returnsum.getText().toString()+"\n");
		    	edtContext.append("------------------------------------------\n");
		    	edtContext.append("               欢迎再次光临!                  ");
		    	edtContext.append("  "+xiaopiaoendContent+"  ");
	 	      
	 	  	    } while (c.moveToNext());  	    	  	    	
		 	   }	
	         	      
	 	    } catch (Exception ex) {
	 	        ex.printStackTrace();
	 	    } finally {	  
	 	    	  
  	    	if (c != null)
  	    	{
  	 	        c.close();
  	    	}
  	    	if (db != null){	
  	 	        db.close();
  	    	}	
  	    	
	 	    }
	 }
	
	/**
	 * Needs listView already looked up, which listSaleOrderDetail does; the height is fixed after
	 * the adapter is set so that every row is counted.
	 */
	public void exeSaleOrderDetailAdapter(List<SaleOrderDetails> saleorderdetails) {			
		saleorderdetailAdapter = new SaleOrderDetailAdapter(this,saleorderdetails);
		
		listView.setAdapter(saleorderdetailAdapter);
		//根据列表项的多少，重新设置listView的显示高度
		setListViewHeightBasedOnChildren(listView);
	}
	 /**
	  * Queries the order's item lines in id order, adds each to the saleorderdetails field and
	  * appends a name line and a detail line per item to the receipt after the column header. The
	  * header is appended even when the order has no items. On an exception it prints the trace
	  * and returns null once the finally block has closed cursor and database.
	  */
	 public List listSaleOrderDetail(String soid) {
		listView = (ListView) findViewById(R.id.listView1);
		
	 	    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dir + "/souz.db", null);
	 	    String sql = "select * from sale_order_detail where soid=? order by id ";
	 	    Cursor c = null;
	 	    try {
	 	        c = db.rawQuery(sql, new String[] { String.valueOf(soid) });
	 	        if(c != null){
	 	        	//小票头列
		    		edtContext.append("--------------------------------------------\n");
		    		edtContext.append("商品名称     单位      数量     单价     金额 \n");
		    		SaleOrderDetails cs;
		    		double dtotal = 0;
	 	            while (c.moveToNext()) {
	 	            	cs = new SaleOrderDetails();
	 	            	
	 	            	cs.setProductid(c.getString(c.getColumnIndex("ProductID")));
	 	            	cs.setProductname(c.getString(c.getColumnIndex("ProductName")));
	 	            	cs.setUnitname(c.getString(c.getColumnIndex("UnitName")));
	 	            	cs.setQuantity(c.getString(c.getColumnIndex("Quantity")));
	 	            	cs.setUnitprice(c.getString(c.getColumnIndex("UnitPrice")));
	 	            	cs.setSubsum(c.getString(c.getColumnIndex("SubSum")));

	 	            	//累加商品金额
	 	            	dtotal += Double.valueOf(cs.getQuantity()) * Double.valueOf(cs.getUnitprice());
	 	            	
	 	            	saleorderdetails.add(cs);
	 	            	
	 	        		edtContext.append(cs.getProductname()+ "\n");
	 	        		edtContext.append(cs.getProductid()+"   "+cs.getUnitname()+"  "+cs.getQuantity()+"  "+cs.getUnitprice()+"  "+cs.getSubsum()+"\n");
	 	            	
	 	            }
	 	        }
	 	        return saleorderdetails; 	        
	 	    } catch (Exception ex) {
	 	        ex.printStackTrace();
	 	    } finally {	 	  
  	    	if (c != null)
  	    	{
  	 	        c.close();
  	    	}
  	    	if (db != null){	
  	 	        db.close();
  	    	}	    
	 	    }
	 	    
	 	    return null;
	 }
	 /**
	  * Sets the list height to the sum of its measured rows plus the dividers between them, e.g. 3
	  * rows of 40 px with a 2 px divider give 120 + 2 × 2 = 124 px, so every row fits without the
	  * list scrolling on its own.
	  */
	 public void setListViewHeightBasedOnChildren(ListView listView) {
	       // 获取ListView对应的Adapter
	       SaleOrderDetailAdapter listAdapter = (SaleOrderDetailAdapter) listView.getAdapter();
	       if (listAdapter != null) {
	           int totalHeight = 0;
	           int len = listAdapter.getCount();
	           for (int i = 0; i < len; i++) {
	               View listItem = listAdapter.getView(i, null, listView);
	               // 计算子项View 的宽高
	               listItem.measure(0, 0); 
	               // 统计所有子项的总高度
	               totalHeight += listItem.getMeasuredHeight(); 
	           }

	           ViewGroup.LayoutParams params = listView.getLayoutParams();
	           params.height = totalHeight
	             + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	           
	           listView.setLayoutParams(params);
	       }
	} 
	 
	 //打印相关
	 
	   private final Handler mHandler = new Handler()
	      {			    	  
	    	  // Dispatches on msg.what; codes with no case here, such as 3 or 5, are ignored.
	    	  public void handleMessage(Message msg)
	    	  {
	    		  switch(msg.what)
	    		  {
	    		  	case 0: //连接成功
	    		  		connFlag = 0;
	    		  		Toast.makeText( getApplicationContext(), "Connect the WIFI-printer successful", Toast.LENGTH_SHORT).show();
	    		  		btnSend.setEnabled(true);
	    		  		btnClose.setEnabled(true);
	    		  		
	    		  		 byte[] atcmd = {0x1B, 0x42, 0x04, 0x01};
	    				 wfComm.sndByte( atcmd );
	    		  		    		  	    		  
	    		  		String receipt = edtContext.toString();
	    		  		// Only a non-empty receipt is sent, while the command built after this
	    		  		// block is sent in either case.
	    		  		if( receipt.length() > 0 )
	    		  		{
	    		  			//发送 ESC/POS 指令，检测打印机打印状态
					    	byte[] tcmd = {0x10,0x04,0x04};
							wfComm.sndByte( tcmd );
							wfComm.sendMsg( receipt, "gbk" );
			    	 		byte[] tail={0x0A,0x0D,0x00};
			    	 		wfComm.sndByte( tail );
	    		  		}
	    		  		
	    		  		// Reuses the same four-byte array for a second command, sent after the
	    		  		// receipt and its tail bytes.
	    		  		atcmd[ 0 ] = 0x1D;
	    		  		atcmd[ 1 ] = 0x56;
	    		  		atcmd[ 2 ] = 0x42;
	    		  		atcmd[ 3 ] = 0x5A;
	    				wfComm.sndByte( atcmd );
	    		  		
	    				// Each successful connect starts a new receiving thread; the disconnect
	    				// and send-failure cases interrupt it.
	    				revThred = new revMsgThread();
	    				revThred.start();
	    		  		
	    		  		break;
	    		  		
	    		  	case 1: //断开连接
	    		  		Toast.makeText( getApplicationContext(), "Disconnect the WIFI-printer successful", Toast.LENGTH_SHORT).show();	    		  		
	    		  		if (btnConn != null) {
	    		  			btnConn.setEnabled(true);
	    		  		}
	    		  		btnSend.setEnabled(false);
	    		  		btnClose.setEnabled(false);	    		  		
	    		  		if (revThred != null)
	    		  			revThred.interrupt();
	    		  		break;
	    		  		
	    		  	case 2: //连接失败
	    	    		connFlag = 0;
	    		  		Toast.makeText( getApplicationContext(), "Connect the WIFI-printer error", Toast.LENGTH_SHORT).show();
	    		  		break;
	    		  		
	    		  	case 4: //发送失败
	    		  		connFlag = 0;
	    		  		Toast.makeText( getApplicationContext(), "Send Data Failed,please reconnect", Toast.LENGTH_SHORT).show();
	    		  		if (btnConn != null) {
	    		  			btnConn.setEnabled(true);
	    		  		}
	    		  		btnSend.setEnabled(false);
	    		  		btnClose.setEnabled(false);
	    		  		if (revThred != null)
	    		  			revThred.interrupt();
	    		  		break;
	    		  		
	    		  	case WFPRINTER_REVMSG:
	    		  		// The thread posts an int as msg.obj; it is parsed back from its text and
	    		  		// narrowed to a byte. Bit 6 set shows the no-paper toast, e.g. 64 shifted
	    		  		// right by 6 gives 1.
	    		  		byte revData = (byte)Integer.parseInt( msg.obj.toString() );
	    		  		if( ( (revData)>>6&1 ) == 1 ) Toast.makeText( getApplicationContext(), "The printer has no paper", Toast.LENGTH_SHORT).show();
	    		  		
	    		  		break;
	    		  }
	    	  }
	      };	      

		/**
		 * One listener shared by the buttons, telling them apart by comparing the clicked view
		 * with the button fields.
		 */
		class ClickEvent implements View.OnClickListener{

		public void onClick(View v){
			if(v == btnConn)
	    	{
	    		// Ignores repeated taps until a handler case resets connFlag to 0.
	    		if( connFlag == 0 )
	    		{
	    			connFlag = 1;	    			
	    			Log.d( "wifi调试", "点击\"连接\"" );
					String strAddressIp = txt_ip;			
					wfComm.initSocket( strAddressIp, 9100 );
	    		}	    		
	    	}
	    	else 
	        if(v == btnSend)
	        {
	    		String msg = edtContext.toString();
	    		// Sends the same leading command, receipt and tail as the connect case, but not
	    		// the commands sent before and after them there.
	    		if( msg.length() > 0 )
	    		{
			    	//发送 ESC/POS 指令，检测打印机打印状态
			    	byte[] cmd = {0x10,0x04,0x04};
					wfComm.sndByte( cmd );
					
					wfComm.sendMsg( msg, "gbk" );
			 
			    	byte[] tail={0x0A,0x0D,0x00};
			    	wfComm.sndByte( tail );
	    		}
	    	}
	     else
	     if(v == btnClose)
	     {
	    	 wfComm.close();
	     }
    	}
		
	 	class checkPrintThread extends Thread
	    {
	    	public void run()
	    	{
                 byte[] cmd = {0x10,0x04,0x04};
	    		 try
	    		 {
	    			 while (true)
	    			 {
                         wfComm.sndByte( cmd );
	    				 Thread.sleep(15);
	    				 Log.d( "wifi调试", "发送一次调试数据" );
	    				 
	    			 }
	    			
	    		 }
	    		 catch (InterruptedException e)
	    		 {
	    			 e.printStackTrace();
	    			 Log.d( "wifi调试", "退出线程" );
	    		 }
	    	}
	     }
		}

	 	/**
	 	 * Polls the printer every 20 ms for a byte and forwards each value other than -1 to
	 	 * mHandler, so that toasts are shown on the main thread. It loops until interrupted; the
	 	 * interrupt surfaces from sleep as InterruptedException, which ends the loop.
	 	 */
	 	class revMsgThread extends Thread
	 	{
	 		public void run()
	 		{
	 			try	
	 			{
                  int revData = 0;
                  Message msg = new Message();
	 				
	    			while(true)
	    			{
	    				revData = wfComm.revByte();
	    				if( revData != -1 )
	    				{	    					 
	    					// A fresh message is obtained for each byte, because a message already
	    					// handed to sendMessage must not be sent again.
	    					msg = mHandler.obtainMessage(WFPRINTER_REVMSG);
	    					msg.obj = revData;
	                        mHandler.sendMessage(msg);	  	    						    					
	    				}	    				
	    				Thread.sleep(20);    				
	    			}	    					    			
	    		}
	    		catch (InterruptedException e)
	    		{
	    			e.printStackTrace();
	    			Log.d( "wifi调试", "退出线程" );
	    		}
	 		}
	 	}
}
