/*
 * Exercises the warehouse tab one flow per test, starting from a menu signed in offline with rows
 * inserted straight into the database. Each test walks the screens through App helpers (click,
 * follow the started activity, tap a list row, hand a result back) and then checks toasts, list
 * row counts, tab badges and the stock() summary of every product_stockpile row. Bills that would
 * come from elsewhere are inserted by bill(), which fills the maker and organ from the logged-in
 * user in Declare. The private helpers at the end drive select screens by matching row text, or
 * read the database file directly.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melmera.comm.ProductIncomeAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectProduct;
import com.melmera.comm.SelectProductStruct;
import com.melmera.comm.SelectWarehouse;
import com.melmera.comm.StockMoveAddProduct;
import com.melmera.form.Declare;
import com.melmera.scan.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The warehouse tab: shipments, purchase receipts, production receipts, stock, stock checks, stock moves.
 * Set-up: an initialised organ with three products, a second warehouse 分仓 and stock in both, the phone offline
 * so that no sync thread runs beside the test. Stock figures are read from product_stockpile after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
	@Rule
	public final TestRule server = App.server();
	/**
	 * Set by up() for every test; the approve-power test replaces it with the menu of a fresh
	 * login.
	 */
	MainMenu menu;

	@Before
	public void up() {
		menu = App.signedInOffline();
		App.exec("insert into product_struct(StructCode,SortName,Remark,OrganID,SynchroNO) values('S1','水果','',?,1)", Declare.organid);
		App.exec("insert into product_struct(StructCode,SortName,Remark,OrganID,SynchroNO) values('S2','饮料','',?,1)", Declare.organid);
		product("A01", "苹果", "箱", "5", "S1");
		product("B02", "香蕉", "把", "3", "S1");
		product("C03", "可乐", "瓶", "2", "S2");
		// Only warehouse 2 is inserted; warehouse 1, 总仓, is already there after sign-in, as the
		// tests pick it by name on the select screen.
		App.exec("insert into warehouse(WarehouseID,WarehouseName,WarehouseTel,WarehouseAddr,UseFlag,OrganID,SynchroNO) values(2,'分仓','','',1,?,1)", Declare.organid);
		// Starting stock every expected stock() string is measured against: A01 10 in warehouse 1
		// and 4 in warehouse 2, B02 20 and C03 7 in warehouse 1 only.
		stock("A01", "苹果", "箱", "1", "总仓", 10);
		stock("B02", "香蕉", "把", "1", "总仓", 20);
		stock("C03", "可乐", "瓶", "1", "总仓", 7);
		stock("A01", "苹果", "箱", "2", "分仓", 4);
		// Tab 3 is the warehouse tab whose entries and badges the tests use.
		App.tab(menu, 3);
	}

	@Test
	public void shipmentBillIsSentWithTransportModeAndWaybillAndLeavesStock() {
		// SB1 ships from warehouse 2 with IsAudit 0, so it counts as waiting on the badge; its
		// lines take 3 A01 and 5 B02.
		bill("shipment_bill(ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,Remark,IsAudit,IsAuditName,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,SynchroNO) values('SB1','2','分仓','销售单','C1','张三','张三','138','北京路1号','2024-05-01','',0,'未拣货',?,?,'2024-05-01 10:00:00','1','总部','SB1',?,1)");
		App.exec("insert into shipment_bill_detail(SBID,ProductID,ProductName,UnitName,Quantity) values('SB1','A01','苹果','箱',3),('SB1','B02','香蕉','把',5)");
		assertEquals("1", badge(R.id.waitapproveshipmentbill));

		App.click(menu, R.id.shipmentbill);
		ShipmentBillList list = App.follow(menu, ShipmentBillList.class);
		App.tap(list, R.id.sbitem, 0);
		ShipmentBillDetail detail = App.follow(list, ShipmentBillDetail.class);
		assertEquals(2, App.rows(detail));
		assertEquals("张三", App.text(detail, R.id.cname));
		App.click(detail, R.id.audit);
		ShipmentBillSend send = App.follow(detail, ShipmentBillSend.class);

		// Sending before a transport mode is chosen must be refused with a toast.
		App.click(send, R.id.audit);
		assertEquals("发货方式不能为空！", ShadowToast.getTextOfLatestToast());
		App.click(send, R.id.select_transportmode);
		choose(send, SelectBaseResource.class, R.id.bsitem, "快递");
		App.click(send, R.id.scanbarcode);
		// The scan button must start MipcaActivityCapture; its result is then fed back by hand
		// with a "result" extra, which the screen stores as the waybill number.
		Intent scan = shadowOf(send).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(send).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "SF1001"));
		App.click(send, R.id.audit);

		// Sending takes the lines out of warehouse 2: A01 4-3=1, and B02, which had no row there,
		// must end at -5, so the expected string needs a negative row rather than a refusal;
		// warehouse 1 is untouched.
		assertEquals("A01@1:10.0 A01@2:1.0 B02@1:20.0 B02@2:-5.0 C03@1:7.0", stock());
		assertEquals("1 已拣货 3 快递 SF1001", row("select IsAudit,IsAuditName,TransportMode,TransportModeName,TransportNum from shipment_bill where ID='SB1'"));
		App.tab(menu, 3);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapproveshipmentbill).getVisibility());
	}

	@Test
	public void purchaseReceiptRatifiedPutsEachProductIntoStock() {
		// PI1 is already audited (IsAudit 1) but not ratified (IsRatify 0), which is what puts it
		// on the ratify badge.
		bill("purchase_income(ID,WarehouseID,WarehouseName,ProviderID,ProviderName,PLinkman,Mobile,PaymentMode,PaymentModeName,IncomeDate,TotalSum,Remark,IsAudit,IsAuditName,AuditID,IsRatify,IsRatifyName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values('PI1','2','分仓','P1','果园','李四','139','1','现金','2024-05-01',40,'',1,'已审核','0',0,'未入库','1','总部',?,?,'2024-05-01 10:00:00','PI1果园',?,0,1)");
		App.exec("insert into purchase_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values('PI1','A01','苹果','箱',4,6,24),('PI1','C03','可乐','瓶',2,8,16)");
		assertEquals("1", badge(R.id.waitratifypurchaseincome));

		App.click(menu, R.id.purchaseincome);
		PurchaseIncomeListRatify list = App.follow(menu, PurchaseIncomeListRatify.class);
		App.tap(list, R.id.piitem, 0);
		PurchaseIncomeDetailRatify detail = App.follow(list, PurchaseIncomeDetailRatify.class);
		assertEquals(2, App.rows(detail));
		App.click(detail, R.id.ratify);

		// Ratifying adds into warehouse 2: A01 4+6=10, and C03 gets a new row of 8; B02 is not on
		// the bill and stays as it was.
		assertEquals("A01@1:10.0 A01@2:10.0 B02@1:20.0 C03@1:7.0 C03@2:8.0", stock());
		assertEquals("1 已入库", row("select IsRatify,IsRatifyName from purchase_income where ID='PI1'"));
		App.tab(menu, 3);
		assertEquals(View.GONE, menu.findViewById(R.id.waitratifypurchaseincome).getVisibility());
	}

	@Test
	public void productionReceiptIsMadeListedDeletedAndAudited() {
		App.click(menu, R.id.productincome);
		ProductIncomeAdd add = App.follow(menu, ProductIncomeAdd.class);
		// Two refusals come before a product is added: first for the missing warehouse, then for
		// an empty product list.
		App.click(add, R.id.add_save);
		assertEquals("仓库不能为空！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.select_warehouse);
		choose(add, SelectWarehouse.class, R.id.warehouseitem, "总仓");
		App.click(add, R.id.add_save);
		assertEquals("你还没有添加商品！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.sale_order_add_product);
		addProducts(add, ProductIncomeAddProduct.class);
		assertEquals(2, App.rows(add));
		// 31.00 is 5 A01 at price 5 plus 2 B02 at price 3 (25+6), from the prices product() gave
		// them.
		assertEquals("31.00", App.text(add, R.id.totalsum));
		App.click(add, R.id.add_save);
		assertEquals("1", badge(R.id.waitapproveproductincome));

		// a second receipt, made on another phone, to be deleted here
		bill("product_income(ID,WarehouseID,WarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values('PX','1','总仓',2,'',0,'未审核','0','1','总部',?,?,'2000-01-01 10:00:00','PX',?,0,1)");
		App.exec("insert into product_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values('PX','C03','可乐','瓶',2,1,2)");
		App.click(menu, R.id.productincome);
		add = App.follow(menu, ProductIncomeAdd.class);
		App.click(add, R.id.waitaudit);
		ProductIncomeList list = App.follow(add, ProductIncomeList.class);
		assertEquals(2, App.rows(list));
		App.tap(list, R.id.piitem, 1);
		App.click(App.follow(list, ProductIncomeDetail.class), R.id.del);
		App.tap(list, R.id.piitem, 0);
		ProductIncomeDetail detail = App.follow(list, ProductIncomeDetail.class);
		assertEquals(2, App.rows(detail));
		App.click(detail, R.id.audit);

		// Auditing the receipt adds into warehouse 1: A01 10+5=15, B02 20+2=22; C03 stays 7, which
		// shows the deleted PX was never stocked.
		assertEquals("A01@1:15.0 A01@2:4.0 B02@1:22.0 C03@1:7.0", stock());
		App.click(add, R.id.productincomelist);
		// After the delete and the audit the full list holds one receipt, and the waiting count
		// drops to (0).
		assertEquals(1, App.rows(App.follow(add, ProductIncomeList.class)));
		App.click(menu, R.id.productincome);
		assertEquals("(0)", App.text(App.follow(menu, ProductIncomeAdd.class), R.id.waitauditquantity));
		App.tab(menu, 3);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapproveproductincome).getVisibility());
	}

	@Test
	public void stockListShowsEachProductPerWarehouseAndSearches() {
		App.click(menu, R.id.stockpile);
		ProductStockpileList list = App.follow(menu, ProductStockpileList.class);
		// One row per product and warehouse pair: A01 twice, B02 and C03 once.
		assertEquals(4, App.rows(list));
		App.type(list, R.id.searchCondition, "香蕉");
		assertEquals(1, App.rows(list));
		assertEquals("20", App.text(App.row(list, 0), R.id.stockpile));
		// The same search field also matches a warehouse name, leaving only A01 in warehouse 2.
		App.type(list, R.id.searchCondition, "分仓");
		assertEquals(1, App.rows(list));
		assertEquals("苹果 4", App.text(App.row(list, 0), R.id.productname) + " " + App.text(App.row(list, 0), R.id.stockpile));
	}

	@Test
	public void stockCheckCountsProductsOfAStructAndAuditSetsStock() {
		App.click(menu, R.id.stockcheck);
		StockCheckReady ready = App.follow(menu, StockCheckReady.class);
		App.click(ready, R.id.check_now);
		assertEquals("请选择要盘点的仓库！", ShadowToast.getTextOfLatestToast());
		App.click(ready, R.id.select_warehouse);
		choose(ready, SelectWarehouse.class, R.id.warehouseitem, "总仓");
		App.click(ready, R.id.select_ps);
		// Struct 水果 is S1, so only A01 and B02 are offered for counting; C03 under S2 is left out.
		choose(ready, SelectProductStruct.class, R.id.bsitem, "水果");
		App.click(ready, R.id.check_now);
		StockCheckAdd add = App.follow(ready, StockCheckAdd.class);
		assertEquals(2, App.rows(add));
		for (int i = 0; i < 2; i++) {
			View line = App.row(add, i);
			// A01 is counted as 8 and the other row, B02, as 21, both different from the stock so
			// the audit's effect shows.
			String counted = "苹果".equals(App.text(line, R.id.productname)) ? "8" : "21";
			((EditText) line.findViewById(R.id.checkquantity)).setText(counted);
		}
		App.click(add, R.id.add_save);
		// Saving a check must leave stock as it was until the check is audited.
		assertEquals("A01@1:10.0 A01@2:4.0 B02@1:20.0 C03@1:7.0", stock());
		// Each counted line records the product's sale price, 5 for A01 and 3 for B02.
		assertEquals("A01 5,B02 3", App.query("select group_concat(ProductID||' '||UnitPrice) from (select * from stock_check_detail order by ProductID)"));

		App.tab(menu, 3);
		assertEquals("1", badge(R.id.waitauditstockcheck));
		App.click(menu, R.id.stockcheck);
		ready = App.follow(menu, StockCheckReady.class);
		assertEquals("(1)", App.text(ready, R.id.waitauditquantity));
		App.click(ready, R.id.waitaudit);
		StockCheckList list = App.follow(ready, StockCheckList.class);
		assertEquals(1, App.rows(list));
		App.tap(list, R.id.piitem, 0);
		StockCheckDetail detail = App.follow(list, StockCheckDetail.class);
		assertEquals(2, App.rows(detail));
		App.click(detail, R.id.audit);

		// Auditing replaces the warehouse 1 figures with the counts, A01 8 and B02 21, rather than
		// adding to them.
		assertEquals("A01@1:8.0 A01@2:4.0 B02@1:21.0 C03@1:7.0", stock());
		App.tab(menu, 3);
		assertEquals(View.GONE, menu.findViewById(R.id.waitauditstockcheck).getVisibility());
		App.click(menu, R.id.stockcheck);
		ready = App.follow(menu, StockCheckReady.class);
		App.click(ready, R.id.waitaudit);
		list = App.follow(ready, StockCheckList.class);
		App.type(list, R.id.searchCondition, "总仓");
		assertEquals(0, App.rows(list));// the audited check stays out of the waiting list
	}

	@Test
	public void stockMoveIsMadeAuditedIntoAShipmentAndReceived() {
		App.click(menu, R.id.stockmove);
		StockMoveAdd add = App.follow(menu, StockMoveAdd.class);
		App.click(add, R.id.add_save);
		// Out and in warehouses are checked in that order, each with its own refusal toast.
		assertEquals("转出仓库不能为空！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.select_outwarehouse);
		choose(add, SelectWarehouse.class, R.id.warehouseitem, "总仓");
		App.click(add, R.id.add_save);
		assertEquals("转入仓库不能为空！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.select_inwarehouse);
		choose(add, SelectWarehouse.class, R.id.warehouseitem, "分仓");
		App.click(add, R.id.sale_order_add_product);
		addProducts(add, StockMoveAddProduct.class);
		assertEquals("31.00", App.text(add, R.id.totalsum));
		App.click(add, R.id.add_save);
		assertEquals("1", badge(R.id.waitapprovestockmove));

		App.click(menu, R.id.stockmove);
		add = App.follow(menu, StockMoveAdd.class);
		App.click(add, R.id.waitaudit);
		StockMoveList list = App.follow(add, StockMoveList.class);
		App.tap(list, R.id.piitem, 0);
		StockMoveDetail detail = App.follow(list, StockMoveDetail.class);
		assertEquals(2, App.rows(detail));
		App.click(detail, R.id.complete);
		// Completing a move that is not yet audited must be refused.
		assertEquals("对不起，该单据还没有审核！", ShadowToast.getTextOfLatestToast());
		App.click(detail, R.id.audit);
		// Auditing the move must create one shipment bill from 总仓, of sort 转仓单, whose customer
		// name is the target warehouse, with both lines copied.
		assertEquals("总仓 转仓单 分仓 2", row("select WarehouseName,BSortName,CName,(select count(*) from shipment_bill_detail d where d.SBID=b.ID) from shipment_bill b"));

		App.click(add, R.id.waitcomplete);
		list = App.follow(add, StockMoveList.class);
		App.tap(list, R.id.piitem, 0);
		App.click(App.follow(list, StockMoveDetail.class), R.id.complete);
		// Completion puts the lines into warehouse 2, A01 4+5=9 and B02 a new 2, while warehouse 1
		// stays at 10 and 20; the generated shipment bill is still counted as waiting on its
		// badge.
		assertEquals("A01@1:10.0 A01@2:9.0 B02@1:20.0 B02@2:2.0 C03@1:7.0", stock());
		assertEquals("1 1", row("select IsAudit,IsComplete from stock_move"));
		App.tab(menu, 3);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovestockmove).getVisibility());
		assertEquals("1", badge(R.id.waitapproveshipmentbill));
	}

	@Test
	public void aRoleWithoutThePowerIsRefusedEveryEntry() {
		// The two arrays are parallel: entry i is refused by revoking power i, which also names
		// the failing case in the assertion messages.
		int[] entries = { R.id.shipmentbill, R.id.purchaseincome, R.id.productincome, R.id.stockpile, R.id.stockcheck, R.id.stockmove };
		String[] powers = { "ShipmentBill", "PurchaseIncome", "ProductIncome", "ProductStockpile", "StockCheck", "StockMove" };
		for (int i = 0; i < entries.length; i++) {
			App.revoke(powers[i]);
			// Toasts are reset on each pass so a refusal from the previous entry can't satisfy
			// this one.
			ShadowToast.reset();
			App.click(menu, entries[i]);
			assertEquals(powers[i], "对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			assertNull(powers[i], shadowOf(menu).getNextStartedActivity());
		}
	}

	@Test
	public void aUserWithoutApprovePowerCannotAuditAProductionReceipt() {
		bill("product_income(ID,WarehouseID,WarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,OrganID,IsDel,SynchroNO) values('PX','1','总仓',2,'',0,'未审核','0','1','总部',?,?,'2024-05-01 10:00:00','PX',?,0,1)");
		App.exec("insert into product_income_detail(PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum) values('PX','C03','可乐','瓶',2,1,2)");
		// Every user loses approve power, then a new login gives a fresh menu that the rest of the
		// test uses.
		App.exec("update users set ApprovePower=0");
		menu = App.login(App.LOGIN, App.PASSWORD);
		App.tab(menu, 3);

		App.click(menu, R.id.productincome);
		ProductIncomeAdd add = App.follow(menu, ProductIncomeAdd.class);
		App.click(add, R.id.waitaudit);
		ProductIncomeList list = App.follow(add, ProductIncomeList.class);
		App.tap(list, R.id.piitem, 0);
		App.click(App.follow(list, ProductIncomeDetail.class), R.id.audit);
		assertEquals("对不起，您没有审核权限！", ShadowToast.getTextOfLatestToast());
		// The refused audit must change neither stock nor the receipt's IsAudit.
		assertEquals("A01@1:10.0 A01@2:4.0 B02@1:20.0 C03@1:7.0", stock());
		assertEquals("0", row("select IsAudit from product_income"));
	}

	/** Adds 苹果 ×5 (继续添加) and 香蕉 ×2 (添加完成) through the add-product screen the bill screen opened; hands its result back. */
	private static <T extends Activity> void addProducts(Activity bill, Class<T> screen) {
		T add = App.follow(bill, screen);
		App.click(add, R.id.select_product);
		choose(add, SelectProduct.class, R.id.productitem, "苹果");
		App.type(add, R.id.quantity, "5");
		// Add-again keeps the screen open with a success toast, so the second product is chosen on
		// the same screen; add-save then finishes it.
		App.click(add, R.id.addagain);
		assertEquals("添加成功！请继续", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.select_product);
		choose(add, SelectProduct.class, R.id.productitem, "香蕉");
		App.type(add, R.id.quantity, "2");
		App.click(add, R.id.addsave);
		// The add screen's result is delivered back to the bill screen, which then lists both
		// lines.
		App.handBack(bill, add);
	}

	/** Drives the Select screen the caller just started: taps the row showing `name`, passes its result back. */
	private static <T extends Activity> void choose(Activity caller, Class<T> screen, int item, String name) {
		T select = App.follow(caller, screen);
		for (int i = 0; i < App.rows(select); i++) {
			View row = App.row(select, i);
			if (texts(row).contains(name)) {
				row.findViewById(item).performClick();
				break;
			}
		}
		App.handBack(caller, select);
	}

	/** The texts of a row's TextViews, joined by spaces. */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				s.append(texts(g.getChildAt(i)));
			}
		}
		return s.toString();
	}

	/** The tab's badge: its text when shown, "" when hidden. */
	private String badge(int id) {
		App.tab(menu, 3);
		TextView t = menu.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	/** Inserts a bill (test set-up, the columns the app writes) made by the logged-in user: ? are MakeID, MakeName, OrganID. */
	private static void bill(String into) {
		// The three values are appended after the caller's SQL, so a bill's own ? placeholders
		// must be exactly these three and in this order.
		App.exec("insert into " + into, Declare.userid, Declare.realname, Declare.organid);
	}

	private static void product(String id, String name, String unit, String price, String psid) {
		// The one price fills both SalePrice and BatchPrice, and KeysContent is ID plus name, for
		// example A01苹果.
		App.exec("insert into product(ProductID,ProductName,PYCode,PSID,PSName,UnitName,SalePrice,BatchPrice,Memo,UseFlag,KeysContent,OrganID,SynchroNO) values(?,?,'',?,'',?,?,?,'',1,?,?,1)",
				id, name, psid, unit, price, price, id + name, Declare.organid);
	}

	private static void stock(String id, String name, String unit, String warehouse, String warehouseName, int quantity) {
		// PrepareOut and IsLock start at 0 on every row.
		App.exec("insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) values(?,?,?,?,?,?,0,0,?)",
				id, name, unit, warehouse, warehouseName, quantity, Declare.organid);
	}

	/** All stock rows as ProductID@WarehouseID:Stockpile, in order. */
	private static String stock() {
		// Stockpile is cast to real so every figure prints alike, 10 as 10.0; rows are ordered by
		// product then warehouse ID, giving strings such as A01@1:10.0 A01@2:4.0.
		return row("select group_concat(s, ' ') from (select ProductID||'@'||WarehouseID||':'||cast(Stockpile as real) s from product_stockpile order by ProductID,WarehouseID)");
	}

	/** The first row of a query, its columns joined by spaces. */
	private static String row(String query) {
		// Opens the database file read-write and closes it in finally, whatever the query does.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
		try (Cursor c = db.rawQuery(query, null)) {
			c.moveToFirst();
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// A NULL column comes out as the word null.
				s.append(i > 0 ? " " : "").append(c.getString(i));
			}
			return s.toString();
		} finally {
			db.close();
		}
	}
}
