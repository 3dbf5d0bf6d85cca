/*
 * Checks that the print screens build receipts matching what they show and deliver them to a
 * printer, over Bluetooth and over a TCP socket. It also checks that the camera scanner's result
 * reaches every screen that asks for a code. up signs in, writes two products, one sale order and
 * one shipment bill straight into the database, and pairs two Bluetooth printers through
 * Robolectric's shadows. Bluetooth output is read from the shadow socket's sink, network output
 * from a loopback ServerSocket on the printer port, both as GBK text. Scanning builds
 * MipcaActivityCapture from the intent the caller started and feeds its camera a rendered barcode
 * frame.
 */
package com.melmera.souz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.melmera.comm.ProductIncomeAddProduct;
import com.melmera.comm.PurchaseIncomeAddProduct;
import com.melmera.comm.PurchaseWithdrawAddProduct;
import com.melmera.comm.SaleOrderAddProduct;
import com.melmera.comm.StockMoveAddProduct;
import com.melmera.comm.WithdrawAddProduct;
import com.melmera.form.Declare;
import com.melmera.more.ProductAdd;
import com.melmera.more.ProductList;
import com.melmera.scan.MipcaActivityCapture;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Receipts to the Bluetooth and network printers, and the camera's barcode scanner, from the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Product codes of the two products up inserts; NOODLE is also scanned to pick a product.
	 */
	static final String WATER = "6901234567892";
	static final String NOODLE = "6909876543210";
	/**
	 * The network print screens connect here, and netPrinter listens on it on loopback, so the
	 * port must be free on the host.
	 */
	static final int PRINTER_PORT = 9100;
	@Rule
	public final TestRule server = App.server();
	/**
	 * Set afresh by up before every test; screens are reached from its tabs.
	 */
	MainMenu menu;
	BluetoothDevice printer1;
	BluetoothDevice printer2;

	@Before
	public void up() {
		menu = App.signedIn();
		for (Object[] p : new Object[][] { { WATER, "矿泉水", "瓶", 2.5 }, { NOODLE, "方便面", "袋", 4 } }) {
			// Declare.organid is read after signing in, so the rows belong to the signed-in organ
			// and the lists show them.
			App.exec("insert into product(ProductID,ProductName,UnitName,SalePrice,UseFlag,OrganID) values(?,?,?,?,1,?)", p[0], p[1], p[2], p[3], Declare.organid);
		}
		// Totals fit the details below: 2 × 2.5 + 2 × 4 = 13, paid 10 in cash and 5 by card, so
		// 2.00 comes back.
		App.exec("insert into sale_order(ID,SOSort,CID,CName,TotalSum,CashSum,CardSum,IsAudit,IsAuditName,IsDel,MakeDate,KeysContent,OrganID)"
				+ " values('SO1001','1','C1','张三',13,10,5,0,'未审核',0,'2026-01-05 10:00:00','SO1001张三',?)", Declare.organid);
		App.exec("insert into shipment_bill(ID,WarehouseName,BSortName,CName,Linkman,Tel,ReceiveAddr,IsAudit,IsAuditName,MakeDate,OrganID)"
				+ " values('SB1001','总仓','销售发货','张三','李四','13800000000','北京路1号',0,'未拣货','2026-01-05 11:00:00',?)", Declare.organid);
		for (Object[] d : new Object[][] { { WATER, "矿泉水", "瓶", 2.5, 2 }, { NOODLE, "方便面", "袋", 4.0, 2 } }) {
			// The noodle price is written 4.0 here, unlike 4 above, so the cast to Double holds;
			// SubSum is then 5.0 and 8.0.
			App.exec("insert into sale_order_detail(SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values('SO1001',?,?,?,?,?,?)",
					d[0], d[1], d[2], d[3], d[4], (Double) d[3] * (Integer) d[4]);
			App.exec("insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) values('SB1001',?,?,?,?)", d[0], d[1], d[2], d[4]);
		}
		// two paired printers, Bluetooth on
		printer1 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
		shadowOf(printer1).setName("前台打印机");
		printer2 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
		shadowOf(printer2).setName("仓库打印机");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A LinkedHashSet keeps printer1 first, so the paired devices come in a fixed order.
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(printer1, printer2)));
	}

	@Test
	public void saleOrderDetailPrintsOverBluetoothToTheChosenPrinter() throws Exception {
		SaleOrderDetail detail = saleOrderDetail();
		App.click(detail, R.id.print);
		SaleOrderPrint print = App.follow(detail, SaleOrderPrint.class);
		// the screen connects to a paired printer by itself and prints the receipt it shows
		App.until(() -> print.btnSend.isEnabled());
		// What reaches the printer is the shown receipt followed by a line feed, so the expected
		// text has one added.
		String receipt = print.edtContext + "\n";
		assertShown(print, receipt, R.id.billid, R.id.makeid, R.id.totalsum, R.id.cashsum, R.id.cardsum, R.id.returnsum);
		// 10 cash + 5 card − 13 due = 2.00.
		assertEquals("2.00", App.text(print, R.id.returnsum));
		assertTrue(receipt, receipt.contains("瓶  2 2.5"));// quantity, then price
		// socket() reads printer1's sink, the first paired printer, which the screen connected to
		// by itself.
		assertEquals(receipt, printed(socket(), receipt));
		// once a printer is connected no other paired one is tried
		App.until(() -> !((Thread) ReflectionHelpers.getField(print, "mConnPaireDev")).isAlive());

		// search lists both paired printers; the chosen one gets the receipt once connected
		App.click(print, R.id.btnSearch);
		// Taken straight from the queue: the device list is built here rather than through follow.
		Intent search = shadowOf(print).getNextStartedActivity();
		DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, search).setup().get();
		ListView paired = (ListView) devices.findViewById(R.id.paired_devices);
		assertEquals(2, paired.getCount());
		ShadowBluetoothDevice.reset();// a new connection, a new socket
		for (int i = 0; i < paired.getCount(); i++) {
			View row = paired.getAdapter().getView(i, null, paired);
			// Each row shows the device name, a line break, then its address; only the second
			// printer's row is clicked.
			if (((TextView) row).getText().toString().equals("仓库打印机\n" + printer2.getAddress())) {
				paired.performItemClick(row, i, i);
			}
		}
		assertTrue(devices.isFinishing());
		// The chosen printer's address is returned in the result intent for the print screen.
		assertEquals(printer2.getAddress(), shadowOf(devices).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		App.handBack(print, devices);
		// Both the enabled button and the success toast are awaited, so the reconnect has finished
		// before reading.
		App.until(() -> print.btnSend.isEnabled() && "连接成功!".equals(ShadowToast.getTextOfLatestToast()));
		InputStream sink = socket();
		// Reconnecting prints the receipt once by itself, and the send button prints it again.
		assertEquals(receipt, printed(sink, receipt));
		App.click(print, R.id.btnSend);
		assertEquals(receipt, printed(sink, receipt));

		App.click(print, R.id.goback);
		assertTrue(print.isFinishing());
	}

	@Test
	public void quickSalePrintsItsReceiptWithTheChange() throws Exception {
		App.tab(menu, 1);
		App.click(menu, R.id.quicksale);
		QuickSaleAdd quick = App.follow(menu, QuickSaleAdd.class);
		App.click(quick, R.id.btprint);
		// Each pick hands back the result code and extras the form reads from that picker, without
		// opening the picker.
		pick(quick, R.id.select_customer, 60, new Intent().putExtra("CID", "C1").putExtra("CName", "张三"));
		pick(quick, R.id.select_payment, 20, new Intent().putExtra("TagSubKey", "1").putExtra("TagSubValue", "现金"));
		pick(quick, R.id.select_warehouse, 90, new Intent().putExtra("WarehouseID", "1").putExtra("WarehouseName", "总仓"));
		// Copies the existing order's two lines under the quick sale's own SOID, so the order is
		// worth 13 without the product screen.
		App.exec("insert into sale_order_detail(SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) select ?,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum from sale_order_detail where SOID='SO1001'",
				quick.SOID);
		pick(quick, R.id.sale_order_add_product, 37, null);
		// Paying 20 against 13 due with no card gives 7.00 change, checked on the receipt below.
		App.type(quick, R.id.cashsum, "20");
		App.click(quick, R.id.add_save);
		SaleOrderPrint print = App.follow(quick, SaleOrderPrint.class);
		App.until(() -> print.btnSend.isEnabled());
		String receipt = print.edtContext + "\n";
		assertShown(print, receipt, R.id.billid, R.id.totalsum, R.id.cashsum, R.id.cardsum, R.id.returnsum);
		assertEquals(quick.SOID, App.text(print, R.id.billid));
		assertTrue(receipt, receipt.contains("应收金额：13.0   实收金额：20.0\n刷卡金额：0.0      找回：7.00\n"));
		assertEquals(receipt, printed(socket(), receipt));
	}

	@Test
	public void shipmentBillPrintsOverBluetoothAndTheNetwork() throws Exception {
		ShipmentBillDetail detail = shipmentBillDetail();
		App.click(detail, R.id.print);
		ShipmentBillPrint print = App.follow(detail, ShipmentBillPrint.class);
		App.until(() -> print.btnSend.isEnabled());
		// Unlike the sale receipts, the shipment bill is not printed on connect; it goes out only
		// when send is pressed.
		String bill = print.edtContext.toString();
		assertShown(print, bill, R.id.billid, R.id.warehousename, R.id.cname, R.id.linkman, R.id.tel, R.id.receiveaddr, R.id.makedate);
		App.click(print, R.id.btnSend);
		assertEquals(bill + "\n", printed(socket(), bill + "\n"));
		// the phone's back key closes the screen
		print.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is dispatched as a down and up pair, the way a key press arrives.
		print.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(print.isFinishing());

		App.click(detail, R.id.printnet);
		ShipmentBillPrintNet unset = App.follow(detail, ShipmentBillPrintNet.class);
		// No printer address is set yet and nothing listens, so the connection fails with this
		// toast.
		App.until(() -> "Connect the WIFI-printer error".equals(ShadowToast.getTextOfLatestToast()));
		App.click(unset, R.id.btn_print_set);
		WifiPrintSet set = App.follow(unset, WifiPrintSet.class);
		App.type(set, R.id.ipaddr, InetAddress.getLoopbackAddress().getHostAddress());
		App.click(set, R.id.add_save);
		// The listener opens only after the address is saved and before the screen opens, so this
		// connect succeeds.
		try (ServerSocket netPrinter = netPrinter()) {
			App.click(detail, R.id.printnet);
			ShipmentBillPrintNet net = App.follow(detail, ShipmentBillPrintNet.class);
			App.until(() -> "Connect the WIFI-printer successful".equals(ShadowToast.getTextOfLatestToast()));
			// The screen has already connected, so accept returns the connection waiting in the
			// backlog.
			try (Socket s = netPrinter.accept()) {
				byte[] sent = connectPrint(net.edtContext.toString());
				assertArrayEquals(sent, read(s, sent.length));
				App.click(net, R.id.btnClose);
				// Closing disables send, which marks the disconnect as finished.
				App.until(() -> !net.btnSend.isEnabled());
				assertEquals("Disconnect the WIFI-printer successful", ShadowToast.getTextOfLatestToast());
			}
		}
	}

	@Test
	public void saleOrderPrintsOnTheNetworkPrinterSetInWifiPrintSet() throws Exception {
		SaleOrderDetail detail = saleOrderDetail();
		// no printer set and none answering: the screen's own message
		App.click(detail, R.id.printnet);
		SaleOrderPrintNet net = App.follow(detail, SaleOrderPrintNet.class);
		App.until(() -> "Connect the WIFI-printer error".equals(ShadowToast.getTextOfLatestToast()));
		App.click(net, R.id.btn_print_set);
		WifiPrintSet set = App.follow(net, WifiPrintSet.class);
		App.type(set, R.id.ipaddr, InetAddress.getLoopbackAddress().getHostAddress());
		// The footer text set here ends the next receipt.
		App.type(set, R.id.xiaopiao, "谢谢惠顾");
		App.click(set, R.id.add_save);
		// Saving closes the settings screen.
		assertTrue(set.isFinishing());

		try (ServerSocket netPrinter = netPrinter()) {
			App.click(detail, R.id.printnet);
			SaleOrderPrintNet net2 = App.follow(detail, SaleOrderPrintNet.class);
			App.until(() -> "Connect the WIFI-printer successful".equals(ShadowToast.getTextOfLatestToast()));
			String receipt = net2.edtContext.toString();
			assertShown(net2, receipt, R.id.billid, R.id.makeid, R.id.totalsum, R.id.cashsum, R.id.cardsum, R.id.returnsum);
			// The footer is padded with two spaces on each side at the receipt's end.
			assertTrue(receipt, receipt.endsWith("  谢谢惠顾  "));
			// The network receipt puts two spaces before the price, where the Bluetooth one at 643
			// puts one.
			assertTrue(receipt, receipt.contains("瓶  2  2.5"));// quantity, then price
			try (Socket s = netPrinter.accept()) {
				byte[] printed = connectPrint(receipt);
				assertArrayEquals(printed, read(s, printed.length));
				App.click(net2, R.id.btnSend);
				// A later send repeats the text with the shorter groups of bytes around it,
				// without those connectPrint adds first and last.
				byte[] again = bytes(new byte[] { 0x10, 0x04, 0x04 }, receipt, new byte[] { 0x0A, 0x0D, 0x00 });
				assertArrayEquals(again, read(s, again.length));
			}
		}
	}

	@Test
	public void scannedCodesReachEveryCaller() throws Exception {
		// ProductAdd: the code becomes the new product's code
		App.tab(menu, 4);
		App.click(menu, R.id.product);
		ProductList products = App.follow(menu, ProductList.class);
		App.click(products, R.id.newadd);
		ProductAdd add = App.follow(products, ProductAdd.class);
		// The code is drawn as a CODE_128 barcode and read back by the capture screen.
		scan(add, R.id.scanbarcode, "6900000000001", BarcodeFormat.CODE_128);
		assertEquals("6900000000001", App.text(add, R.id.productid));

		// the *AddProduct screens pick the product with the scanned barcode
		Object[][] callers = { { SaleOrderAddProduct.class, "SOID" }, { WithdrawAddProduct.class, "WDID" },
				{ PurchaseIncomeAddProduct.class, "PIID" }, { PurchaseWithdrawAddProduct.class, "PWID" },
				{ ProductIncomeAddProduct.class, "PIID" }, { StockMoveAddProduct.class, "SMID" } };
		for (Object[] c : callers) {
			@SuppressWarnings("unchecked")
			Activity screen = App.open((Class<Activity>) c[0], new Intent().putExtra((String) c[1], "B1"));
			scan(screen, R.id.scan_productid, NOODLE, BarcodeFormat.CODE_128);
			assertEquals(c[0].toString(), NOODLE, App.text(screen, R.id.productid));
			assertEquals(c[0].toString(), "方便面", App.text(screen, R.id.productname));
		}
		Activity sale = App.open(SaleOrderAddProduct.class, new Intent().putExtra("SOID", "B1"));
		// A code no product has is refused with a toast.
		scan(sale, R.id.scan_productid, "6900000000001", BarcodeFormat.CODE_128);
		assertEquals("没有找到该条码的商品！", ShadowToast.getTextOfLatestToast());

		// ShipmentBillSend: the code is the waybill number
		ShipmentBillDetail detail = shipmentBillDetail();
		App.click(detail, R.id.audit);
		ShipmentBillSend send = App.follow(detail, ShipmentBillSend.class);
		// The waybill number is drawn as a QR code, covering the square frame path.
		scan(send, R.id.scanbarcode, "SF1234567890", BarcodeFormat.QR_CODE);
		assertEquals("SF1234567890", App.text(send, R.id.transportnum));
	}

	private SaleOrderDetail saleOrderDetail() {
		App.tab(menu, 1);
		App.click(menu, R.id.quicksale);
		QuickSaleAdd quick = App.follow(menu, QuickSaleAdd.class);
		// The order list is reached from the quick sale screen; row 0 is the one order up
		// inserted.
		App.click(quick, R.id.saleorderlist);
		SaleOrderList list = App.follow(quick, SaleOrderList.class);
		App.tap(list, R.id.soitem, 0);
		return App.follow(list, SaleOrderDetail.class);
	}

	private ShipmentBillDetail shipmentBillDetail() {
		App.tab(menu, 3);
		App.click(menu, R.id.shipmentbill);
		ShipmentBillList list = App.follow(menu, ShipmentBillList.class);
		App.tap(list, R.id.sbitem, 0);
		return App.follow(list, ShipmentBillDetail.class);
	}

	/** Opens a picker from the screen and hands back what it would return. */
	private static void pick(Activity screen, int entry, int resultCode, Intent result) {
		App.click(screen, entry);
		// The started intent is passed so its request code matches; a null result suits pickers
		// whose extras the screen does not read.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), resultCode, result);
	}

	/** Each view's text, and each listed item's name, code and quantity, are in the receipt. */
	private static void assertShown(Activity screen, String receipt, int... ids) {
		for (int id : ids) {
			// Each field's shown text must appear somewhere in the receipt, not at a set place.
			assertTrue(App.text(screen, id) + " not in " + receipt, receipt.contains(App.text(screen, id)));
		}
		ListView lv = (ListView) screen.findViewById(R.id.listView1);
		// Both of the bill's items must be listed, or the row checks would pass on an empty list.
		assertEquals(2, lv.getCount());
		for (int i = 0; i < lv.getCount(); i++) {
			View row = App.row(screen, i);
			for (int id : new int[] { R.id.productname, R.id.productid, R.id.quantity }) {
				String shown = App.text(row, id);
				assertTrue(shown + " not in " + receipt, receipt.contains(shown));
			}
		}
	}

	/** The Bluetooth socket the printer stand-in writes to: what the printer receives. */
	private InputStream socket() throws Exception {
		// Asks printer1 for its socket and returns the sink that holds what the screen wrote to
		// it.
		return shadowOf(printer1.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
	}

	/** Reads as many bytes as the text takes in GBK from what reached the printer, and decodes them. */
	private static String printed(InputStream sink, String expected) throws Exception {
		// n counts GBK bytes, not characters: a Chinese character takes two, so the wait is for
		// the exact byte length of the text.
		int n = expected.getBytes("GBK").length;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		App.until(() -> {
			try {
				// Reading no more than is available and no more than is still missing never blocks
				// and never takes bytes of a later print.
				byte[] b = new byte[Math.min(sink.available(), n - got.size())];
				got.write(b, 0, sink.read(b));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return got.size() == n;
		});
		return new String(got.toByteArray(), "GBK");
	}

	private static ServerSocket netPrinter() throws Exception {
		// Backlog 5, bound to loopback only, matching the address typed into the print settings.
		return new ServerSocket(PRINTER_PORT, 5, InetAddress.getLoopbackAddress());
	}

	/** What the network print screens send once connected: status and cut commands around the text. */
	private static byte[] connectPrint(String text) throws Exception {
		return bytes(new byte[] { 0x1B, 0x42, 0x04, 0x01 }, new byte[] { 0x10, 0x04, 0x04 }, text,
				new byte[] { 0x0A, 0x0D, 0x00 }, new byte[] { 0x1D, 0x56, 0x42, 0x5A });
	}

	private static byte[] bytes(Object... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object p : parts) {
			// Strings go out as GBK, byte arrays unchanged, in the order given.
			out.write(p instanceof String ? ((String) p).getBytes("GBK") : (byte[]) p);
		}
		return out.toByteArray();
	}

	private static byte[] read(Socket s, int n) throws Exception {
		// A 10-second timeout makes missing bytes fail the test instead of blocking it.
		s.setSoTimeout(10000);
		byte[] b = new byte[n];
		// readFully keeps reading until exactly n bytes have come, however the sender split them.
		new DataInputStream(s.getInputStream()).readFully(b);
		return b;
	}

	/**
	 * Presses the screen's scan entry, lets the camera show the code to MipcaActivityCapture and hands its result
	 * back to the screen.
	 */
	private static void scan(Activity screen, int entry, String code, BarcodeFormat format) throws Exception {
		App.click(screen, entry);
		Intent sent = shadowOf(screen).getNextStartedActivity();
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, sent).setup().get();
		// Robolectric gives the preview view a fake holder whose callbacks never fire by
		// themselves.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// Calling surfaceCreated by hand stands for the surface appearing, which is when the
			// capture screen opens the camera.
			callback.surfaceCreated(holder);
		}
		// The capture screen's camera field is read by reflection, since the camera is not
		// reachable otherwise.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// The frame must match the preview size, or its luma plane would not line up with what the
		// decoder expects.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(code, format, size.width, size.height));
		// The capture screen finishes once it has decoded a code and set its result.
		App.until(capture::isFinishing);
		App.handBack(screen, capture);
	}

	/**
	 * A landscape NV21 preview frame of the sensor, showing the code upright on the phone held upright (the frame
	 * turned a quarter to the right).
	 */
	private static byte[] frame(String code, BarcodeFormat format, int width, int height) throws Exception {
		// Barcodes are drawn 300 wide and 150 high; QR codes are square, 300 by 300.
		BitMatrix m = new MultiFormatWriter().encode(code, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 150);
		// NV21 holds a full luma plane plus half as many chroma bytes, so a 640 × 480 frame takes
		// 460800 bytes.
		byte[] f = new byte[width * height * 3 / 2];
		// 128 is the neutral chroma value, so the frame has no colour; the luma bytes are
		// overwritten below.
		Arrays.fill(f, (byte) 128);
		// The matrix is turned a quarter, so its width spans the frame's height and its height
		// spans the frame's width; left and top centre it.
		int left = (height - m.getWidth()) / 2;
		int top = (width - m.getHeight()) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Frame pixel (x, y) shows matrix column height − 1 − y − left and row x − top,
				// which turns the code a quarter in the frame.
				int col = height - 1 - y - left;
				int row = x - top;
				boolean dark = col >= 0 && col < m.getWidth() && row >= 0 && row < m.getHeight() && m.get(col, row);
				// Only luma bytes are written, because the loops stay below height rows; dark
				// modules become 0 and the rest 255.
				f[x + y * width] = (byte) (dark ? 0 : 255);
			}
		}
		return f;
	}
}
