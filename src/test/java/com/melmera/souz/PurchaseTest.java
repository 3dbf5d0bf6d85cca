/*
 * Walks the purchase tab's screens the way a user does, from entry through selection screens and
 * save, then on to list and detail. Each test then reads the rows left in the local database with
 * App.query. Products are inserted straight into the product table, while providers go through
 * ProviderList and ProviderAdd. Each helper that opens a screen from the tab first calls
 * App.settle and reselects tab 2 on the same MainMenu, so one signed-in menu carries a whole test.
 * Audits are judged by the payable and shipment rows they write and by the tab's pending-audit
 * counters.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.melmera.comm.PurchaseIncomeAddProduct;
import com.melmera.comm.PurchaseWithdrawAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCountryArea;
import com.melmera.comm.SelectProduct;
import com.melmera.comm.SelectProvider;
import com.melmera.comm.SelectWarehouse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The purchase tab: providers, purchase bills, purchase returns, the online shop; its entries refused without their power.
 * The phone is online and the screens sync as they save: each step from the tab first waits for the last one's syncs, whose
 * download could otherwise write back what the step changes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest {
	@Rule
	public final TestRule server = App.server();

	@After
	public void down() {
		// Waits out the last step's syncs once more, so none is still running when the next test
		// starts.
		App.settle();
	}

	@Test
	public void providerAddRefusesNoNameOrMobileThenSavesTheArea() {
		MainMenu menu = App.signedIn();
		ProviderAdd add = newProvider(menu);
		// An empty form is refused on the name first; the mobile toast appears only once a name is
		// typed.
		App.click(add, R.id.add_save);
		assertEquals("供应商名称不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.pname, "甲厂");
		App.click(add, R.id.add_save);
		assertEquals("供应商手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.mobile, "13800000001");
		// Area positions 2, 0, 1 pick a province, a city within it and a district within that; the
		// assertion shows DetailAddr built by joining the three names.
		App.pick(add, R.id.select_province, SelectCountryArea.class, R.id.bsitem, 2);
		App.pick(add, R.id.select_city, SelectCountryArea.class, R.id.bsitem, 0);
		App.pick(add, R.id.select_areas, SelectCountryArea.class, R.id.bsitem, 1);
		App.click(add, R.id.add_save);
		App.follow(add, ProviderList.class);
		// IsDel 0 marks a live provider; the delete test below turns it to 1 instead of removing
		// the row.
		assertEquals("甲厂|13800000001|广东省|广州市|天河区|广东省广州市天河区|0",
				App.query("select PName||'|'||Mobile||'|'||ProvinceName||'|'||CityName||'|'||AreasName||'|'||DetailAddr||'|'||IsDel from provider"));
	}

	@Test
	public void providerListSearchesAndLoadsMore() {
		MainMenu menu = App.signedIn();
		// i runs from 10 to 30, giving 21 providers with mobiles 13900000010 to 13900000030. That
		// is one more than the 20 rows the list shows at first.
		for (int i = 10; i < 31; i++) {
			provider(menu, "厂" + i, "139000000" + i);
		}
		ProviderList list = openProviders(menu);
		assertEquals(20, App.rows(list));
		// Loading more adds only the 21st row.
		App.loadMore(list);
		assertEquals(21, App.rows(list));
		// The full mobile of 厂12 (i = 12) narrows the list to its single row.
		App.type(list, R.id.searchCondition, "13900000012");
		assertEquals(1, App.rows(list));
		assertEquals("厂12", App.text(App.row(list, 0), R.id.pname));
	}

	@Test
	public void providerEditSavesAndDeleteTakesItOffTheList() {
		MainMenu menu = App.signedIn();
		provider(menu, "甲厂", "13800000001");
		ProviderEdit edit = editProvider(menu);
		assertEquals("甲厂", App.text(edit, R.id.pname));
		// Clearing the mobile on the edit screen gets the same refusal as on ProviderAdd, and
		// nothing is written until both fields are filled.
		App.type(edit, R.id.mobile, "");
		App.click(edit, R.id.add_save);
		assertEquals("供应商手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(edit, R.id.pname, "甲厂新名");
		App.type(edit, R.id.mobile, "13900000009");
		App.click(edit, R.id.add_save);
		assertEquals("甲厂新名|13900000009", App.query("select PName||'|'||Mobile from provider"));

		edit = editProvider(menu);
		App.click(edit, R.id.delprovider);
		// Confirming the dialog keeps the row in the table with IsDel 1, and the reopened list no
		// longer shows it.
		App.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", App.query("select IsDel from provider"));
		assertEquals(0, App.rows(openProviders(menu)));
	}

	@Test
	public void purchaseBillOfTwoProductsCountsOnTheTabAndItsAuditWritesThePayable() {
		MainMenu menu = App.signedIn();
		products();
		PurchaseIncomeAdd add = openIncome(menu);
		// The provider is created from inside SelectProvider through its new-add button, then
		// picked at position 0 once back on the bill.
		App.click(add, R.id.select_provider);
		SelectProvider select = App.follow(add, SelectProvider.class);
		App.click(select, R.id.newadd);
		ProviderAdd padd = App.follow(select, ProviderAdd.class);
		App.type(padd, R.id.pname, "甲厂");
		App.type(padd, R.id.mobile, "13800000001");
		App.click(padd, R.id.add_save);
		App.pick(add, R.id.select_provider, SelectProvider.class, R.id.provideritem, 0);
		App.pick(add, R.id.select_warehouse, SelectWarehouse.class, R.id.warehouseitem, 0);
		App.pick(add, R.id.select_payment, SelectBaseResource.class, R.id.bsitem, 0);
		App.click(add, R.id.sale_order_add_product);
		PurchaseIncomeAddProduct lines = App.follow(add, PurchaseIncomeAddProduct.class);
		// The lines are 3 × 2.5 = 7.50 of product 1, then 2 × 4.25 = 8.50 of product 0, then 1 ×
		// 2.5 = 2.50 more of product 1. The bill lists only 2 rows yet totals 18.50, so the second
		// product-1 line folds into the first as 4 × 2.5 = 10.00.
		line(lines, 1, "3", "2.5", R.id.addagain);
		line(lines, 0, "2", "4.25", R.id.addagain);
		line(lines, 1, "1", "2.5", R.id.addsave);
		App.handBack(add, lines);
		assertEquals(2, ((ListView) add.findViewById(R.id.listView1)).getCount());
		assertEquals("18.50", App.text(add, R.id.totalsum));
		App.click(add, R.id.add_save);
		// A successful save closes the add screen.
		assertTrue(add.isFinishing());
		App.tab(menu, 2);
		// The saved, unaudited bill makes tab 2's purchase-income counter read 1.
		assertEquals("1", App.text(menu, R.id.waitapprovepurchaseincome));

		add = openIncome(menu);
		App.click(add, R.id.purchaseincomelist);
		PurchaseIncomeList list = App.follow(add, PurchaseIncomeList.class);
		assertEquals("甲厂|18.5", App.text(App.row(list, 0), R.id.providername) + "|" + App.text(App.row(list, 0), R.id.totalsum));
		App.tap(list, R.id.piitem, 0);
		PurchaseIncomeDetail detail = App.follow(list, PurchaseIncomeDetail.class);
		assertEquals("甲厂|18.5", App.text(detail, R.id.providername) + "|" + App.text(detail, R.id.totalsum));
		assertEquals(2, ((ListView) detail.findViewById(R.id.listView1)).getCount());
		App.click(detail, R.id.audit);
		assertEquals("操作完成，可通知仓库人员准备确认收货!", ShadowToast.getTextOfLatestToast());
		// The bill's ID becomes the payable's BillNo. Payment position 0 saves as 赊账, and
		// AlreadySum starts at 0.
		String bill = App.query("select ID from purchase_income");
		assertEquals("1|" + bill + "|甲厂|18.5|0|赊账", App.query("select p.IsAudit||'|'||y.BillNo||'|'||y.ProviderName||'|'||y.PayableSum||'|'||y.AlreadySum||'|'||y.PaymentModeName"
				+ " from purchase_income p, payable y where y.PID=p.ProviderID"));
		App.tab(menu, 2);
		// Once nothing is left to audit, the counter is hidden rather than showing 0.
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovepurchaseincome).getVisibility());
	}

	@Test
	public void purchaseBillRefusesMissingFieldsAndAuditWithoutApprovePowerThenDeleteTakesItOff() {
		MainMenu menu = App.signedIn();
		products();
		provider(menu, "甲厂", "13800000001");
		PurchaseIncomeAdd add = openIncome(menu);
		// Each save is refused on the first missing field in turn: provider, then warehouse, then
		// payment mode, then products.
		App.click(add, R.id.add_save);
		assertEquals("供应商不能为空！", ShadowToast.getTextOfLatestToast());
		App.pick(add, R.id.select_provider, SelectProvider.class, R.id.provideritem, 0);
		App.click(add, R.id.add_save);
		assertEquals("仓库不能为空！", ShadowToast.getTextOfLatestToast());
		App.pick(add, R.id.select_warehouse, SelectWarehouse.class, R.id.warehouseitem, 0);
		App.click(add, R.id.add_save);
		assertEquals("结款方式不能为空！", ShadowToast.getTextOfLatestToast());
		App.pick(add, R.id.select_payment, SelectBaseResource.class, R.id.bsitem, 0);
		App.click(add, R.id.add_save);
		assertEquals("你还没有添加商品！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.sale_order_add_product);
		PurchaseIncomeAddProduct lines = App.follow(add, PurchaseIncomeAddProduct.class);
		// The add-product screen refuses to save before any product is picked.
		App.click(lines, R.id.addsave);
		assertEquals("请选择商品！", ShadowToast.getTextOfLatestToast());
		line(lines, 0, "1", "5", R.id.addsave);
		App.handBack(add, lines);
		App.click(add, R.id.add_save);

		// Approval power is removed in the users table after the bill is saved, and a fresh
		// App.login builds the menu used from here on.
		App.exec("update users set ApprovePower=0");
		menu = App.login(App.LOGIN, App.PASSWORD);
		add = openIncome(menu);
		// waitaudit opens the list of bills still awaiting audit, where this bill is the first
		// row.
		App.click(add, R.id.waitaudit);
		PurchaseIncomeList list = App.follow(add, PurchaseIncomeList.class);
		App.tap(list, R.id.piitem, 0);
		PurchaseIncomeDetail detail = App.follow(list, PurchaseIncomeDetail.class);
		App.click(detail, R.id.audit);
		assertEquals("对不起，您没有审核权限！", ShadowToast.getTextOfLatestToast());
		App.click(detail, R.id.del);
		// The refused audit left IsAudit at 0, the delete set IsDel to 1, and no payable row was
		// ever written.
		assertEquals("0|1|0", App.query("select IsAudit||'|'||IsDel||'|'||(select count(*) from payable) from purchase_income"));
		App.tab(menu, 2);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovepurchaseincome).getVisibility());
	}

	@Test
	public void purchaseReturnOfTwoProductsAuditWritesShipmentBillAndNegativePayable() {
		MainMenu menu = App.signedIn();
		products();
		provider(menu, "甲厂", "13800000001");
		// This return totals 3 × 2.5 + 2 × 4 = 7.50 + 8.00 = 15.5, which is what its detail shows.
		String first = purchaseReturn(menu, "3", "2.5", "2", "4");
		App.tab(menu, 2);
		assertEquals("1", App.text(menu, R.id.waitapprovepurchasewithdraw));
		PurchaseWithdrawDetail detail = returnDetail(menu);
		assertEquals("15.5", App.text(detail, R.id.totalsum));
		App.click(detail, R.id.audit);
		// The audit writes a shipment bill keyed by the return's ID with two detail rows holding 3
		// + 2 = 5 units, plus a payable of −15.5 with nothing paid.
		assertEquals("采购退货单|甲厂|未拣货|2|5", App.query("select BSortName||'|'||CName||'|'||IsAuditName||'|'||count(d.ID)||'|'||sum(d.Quantity)"
				+ " from shipment_bill b, shipment_bill_detail d where d.SBID=b.ID and b.ID='" + first + "'"));
		assertEquals("甲厂|-15.5|0", App.query("select ProviderName||'|'||PayableSum||'|'||AlreadySum from payable where BillNo='" + first + "'"));

		// A second return of 1 × 1 + 1 × 1 is deleted unaudited. The table then sums to one
		// deleted row and one audited row, and only the first return's payable exists.
		purchaseReturn(menu, "1", "1", "1", "1");
		App.click(returnDetail(menu), R.id.del);
		assertEquals("1|1|1", App.query("select sum(IsDel)||'|'||sum(IsAudit)||'|'||(select count(*) from payable) from purchase_withdraw"));
		App.tab(menu, 2);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovepurchasewithdraw).getVisibility());
	}

	@Test
	public void onlineShopOpensAndGoesBack() {
		MainMenu menu = App.tab(App.signedIn(), 2);
		App.click(menu, R.id.onlineshop);
		OnlineShop shop = App.follow(menu, OnlineShop.class);
		assertEquals(shop.getString(R.string.shopUrl), shadowOf((WebView) shop.findViewById(R.id.webview)).getLastLoadedUrl());
		App.draw(shop);
		App.click(shop, R.id.goback);
		assertTrue(shop.isFinishing());
	}

	@Test
	public void purchaseTabEntriesAreRefusedWithoutTheirPower() {
		MainMenu menu = App.signedIn();
		// powers and entries pair by index. Each pass revokes one power, then checks that its
		// entry shows the refusal toast and starts no activity.
		String[] powers = { "Provider", "PurchaseBill", "PurchaseWithdraw" };
		int[] entries = { R.id.provider, R.id.purchaseincome, R.id.purchasewithdraw };
		for (int i = 0; i < entries.length; i++) {
			App.revoke(powers[i]);
			App.tab(menu, 2);
			App.click(menu, entries[i]);
			assertEquals("对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	/** Adds a return of the two products through PurchaseWithdrawAdd; returns its ID. */
	private static String purchaseReturn(MainMenu menu, String q1, String p1, String q2, String p2) {
		// Settling first keeps a sync from the previous step from writing over the return this
		// helper creates.
		App.settle();
		App.tab(menu, 2);
		App.click(menu, R.id.purchasewithdraw);
		PurchaseWithdrawAdd add = App.follow(menu, PurchaseWithdrawAdd.class);
		App.pick(add, R.id.select_provider, SelectProvider.class, R.id.provideritem, 0);
		App.pick(add, R.id.select_warehouse, SelectWarehouse.class, R.id.warehouseitem, 0);
		App.pick(add, R.id.select_payment, SelectBaseResource.class, R.id.bsitem, 0);
		App.click(add, R.id.withdraw_add_product);
		PurchaseWithdrawAddProduct lines = App.follow(add, PurchaseWithdrawAddProduct.class);
		// addagain keeps the line screen open for the second product; addsave on the last line
		// ends it.
		line(lines, 0, q1, p1, R.id.addagain);
		line(lines, 1, q2, p2, R.id.addsave);
		App.handBack(add, lines);
		App.click(add, R.id.add_save);
		assertTrue(add.isFinishing());
		// The ID is read from the add screen's id view after saving, for the queries on
		// shipment_bill and payable.
		return App.text(add, R.id.id);
	}

	/** The unaudited return, from the purchase tab's entry through its list of unaudited returns. */
	private static PurchaseWithdrawDetail returnDetail(MainMenu menu) {
		App.settle();
		App.tab(menu, 2);
		App.click(menu, R.id.purchasewithdraw);
		PurchaseWithdrawAdd add = App.follow(menu, PurchaseWithdrawAdd.class);
		App.click(add, R.id.waitaudit);
		PurchaseWithdrawList list = App.follow(add, PurchaseWithdrawList.class);
		// Row 0 is taken because each call comes when exactly one return is still unaudited: first
		// the 15.5 one, then the second return after the first is audited.
		App.tap(list, R.id.pwitem, 0);
		return App.follow(list, PurchaseWithdrawDetail.class);
	}

	/** Picks the product at the position in SelectProduct, types quantity and price, then adds it with the given button. */
	private static void line(Activity lines, int product, String quantity, String price, int button) {
		App.pick(lines, R.id.select_product, SelectProduct.class, R.id.productitem, product);
		// Price is typed before quantity, although line takes them in the opposite order.
		App.type(lines, R.id.unitprice, price);
		App.type(lines, R.id.quantity, quantity);
		App.click(lines, button);
	}

	/** Two products, as ProductAdd writes them (test set-up). */
	private static void products() {
		for (String[] p : new String[][] { { "6901", "螺丝" }, { "6902", "螺母" } }) {
			// The three placeholders take ProductID, ProductName and KeysContent, with the name
			// reused as the search keys. Sale and batch prices are fixed at 9 and 8.
			App.exec("insert into product(ProductID,ProductName,PYCode,PSID,PSName,Wise,UnitName,PimgUrl,SalePrice,BatchPrice,Memo,UseFlag,MakeID,MakeName,MakeDate,KeysContent,OrganID,SynchroNO)"
					+ " values(?,?,'','','','0','个','',9,8,'','1','','','',?,'',0)", p[0], p[1], p[1]);
		}
	}

	private static PurchaseIncomeAdd openIncome(MainMenu menu) {
		App.settle();
		App.tab(menu, 2);
		App.click(menu, R.id.purchaseincome);
		return App.follow(menu, PurchaseIncomeAdd.class);
	}

	private static ProviderList openProviders(MainMenu menu) {
		App.settle();
		App.tab(menu, 2);
		App.click(menu, R.id.provider);
		return App.follow(menu, ProviderList.class);
	}

	private static ProviderAdd newProvider(MainMenu menu) {
		ProviderList list = openProviders(menu);
		App.click(list, R.id.newadd);
		return App.follow(list, ProviderAdd.class);
	}

	private static ProviderEdit editProvider(MainMenu menu) {
		ProviderList list = openProviders(menu);
		App.tap(list, R.id.provideritem, 0);
		return App.follow(list, ProviderEdit.class);
	}

	private static void provider(MainMenu menu, String name, String mobile) {
		ProviderAdd add = newProvider(menu);
		App.type(add, R.id.pname, name);
		App.type(add, R.id.mobile, mobile);
		App.click(add, R.id.add_save);
		// Settles after the save, so the next helper's list reads the provider after its sync has
		// finished.
		App.settle();
	}
}
