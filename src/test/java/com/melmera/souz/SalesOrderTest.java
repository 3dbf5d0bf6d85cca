/*
 * Runs the sale tab's bills end to end on an offline shop. shop seeds products, stock and
 * customers; header and twoProducts fill a bill through its selection screens. The tests then
 * check what save, audit and delete leave in sale_order, withdraw, shipment_bill, receivable and
 * product_stockpile. Lists are searched by customer name, and their first row is opened into the
 * detail screen, where audit and delete act.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.melmera.comm.SaleOrderAddProduct;
import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCustomer;
import com.melmera.comm.SelectProduct;
import com.melmera.comm.SelectWarehouse;
import com.melmera.comm.WithdrawAddProduct;
import com.melmera.form.Declare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Sale orders, quick sales and sales returns from the sale tab, on two products: P1 (5.00, 10 in stock in 总仓) and
 * P2 (8.00, no stock row); each bill takes 2 of P1 and 3 of P2, 34.00 in all.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesOrderTest {
	@Rule
	public final TestRule server = App.server();

	@Test
	public void saleOrderTakesCustomerWarehousePaymentAndProductsAndCountsOnTheTab() {
		MainMenu menu = shop("甲店");
		SaleOrderAdd add = open(menu, R.id.saleorder, SaleOrderAdd.class);
		// With no customer picked, the save is refused before the product lines are checked.
		App.click(add, R.id.add_save);
		assertEquals("客户不能为空！", ShadowToast.getTextOfLatestToast());
		header(add, 0);
		App.click(add, R.id.add_save);
		assertEquals("你还没有添加商品！", ShadowToast.getTextOfLatestToast());
		App.click(add, R.id.sale_order_add_product);
		SaleOrderAddProduct line = App.follow(add, SaleOrderAddProduct.class);
		App.pick(line, R.id.select_product, SelectProduct.class, R.id.productitem, 0);
		// A cleared quantity is refused on addagain and writes no detail row. goback then leaves
		// the line screen with nothing added.
		App.type(line, R.id.quantity, "");
		App.click(line, R.id.addagain);
		assertEquals("请输入正确的数量和售价！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", App.query("select count(*) from sale_order_detail"));
		App.click(line, R.id.goback);
		App.handBack(add, line);
		twoProducts(add, R.id.sale_order_add_product, SaleOrderAddProduct.class);
		// 2 × 5.00 + 3 × 8.00 = 10.00 + 24.00 = 34.00.
		assertEquals("34.00", App.text(add, R.id.totalsum));
		App.click(add, R.id.add_save);
		assertEquals("操作完成，请等待审单人员审核！", ShadowToast.getTextOfLatestToast());

		// Tel is the first customer's mobile 13800000000, and warehouse position 0 saves as
		// WarehouseID 1. The order waits unaudited.
		assertEquals("甲店|13800000000|1|现金|34|0", App.query("select CName||'|'||Tel||'|'||WarehouseID||'|'||PaymentModeName||'|'||TotalSum||'|'||IsAudit from sale_order"));
		assertEquals("P1 2 5 10,P2 3 8 24", App.query("select group_concat(ProductID||' '||Quantity||' '||UnitPrice||' '||SubSum) from sale_order_detail"));
		App.tab(menu, 1);
		assertEquals("1", App.text(menu, R.id.waitapprovesaleorder));
	}

	@Test
	public void saleOrderListSearchesAndTheDetailAuditsIntoShipmentAndReceivableOrDeletes() {
		MainMenu menu = shop("甲店", "乙店");
		// SelectCustomer lists newest first, so position 1 is 甲店 and position 0 is 乙店. Only 甲店's
		// order ID is kept.
		String first = saleOrder(menu, 1);
		saleOrder(menu, 0);
		SaleOrderList list = orderList(menu);
		App.type(list, R.id.searchCondition, "乙店");
		assertEquals(1, App.rows(list));
		SaleOrderDetail detail = openRow(list, R.id.soitem, SaleOrderDetail.class);
		App.click(detail, R.id.del);
		assertEquals("1", App.query("select IsDel from sale_order where CName='乙店'"));

		list = orderList(menu);
		// Typing and then clearing the search shows every live order, and only 甲店's remains after
		// the delete.
		App.type(list, R.id.searchCondition, "店");
		App.type(list, R.id.searchCondition, "");
		assertEquals(1, App.rows(list));
		App.draw(list);
		App.type(list, R.id.searchCondition, "甲店");
		detail = openRow(list, R.id.soitem, SaleOrderDetail.class);
		assertEquals("34", App.text(detail, R.id.totalsum));
		App.click(detail, R.id.audit);
		// The audit marks the order and writes a shipment bill under the order's own ID with its
		// two lines. It also writes a receivable of 34 with nothing received and not closed.
		assertEquals("1|已审核", App.query("select IsAudit||'|'||IsAuditName from sale_order where ID='" + first + "'"));
		assertEquals(first + "|甲店|销售单|未拣货", App.query("select ID||'|'||CName||'|'||BSortName||'|'||IsAuditName from shipment_bill"));
		assertEquals("P1 2,P2 3", App.query("select group_concat(ProductID||' '||Quantity) from shipment_bill_detail where SBID='" + first + "'"));
		assertEquals(first + "|甲店|34|0|0", App.query("select BillNo||'|'||CName||'|'||ReceivableSum||'|'||AlreadySum||'|'||IsClose from receivable"));
		App.tab(menu, 1);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovesaleorder).getVisibility());
	}

	@Test
	public void quickSaleRefusesMissingOrShortPaymentThenTakesTheStockOutAndClosesItsReceivable() {
		MainMenu menu = shop("甲店");
		QuickSaleAdd sale = open(menu, R.id.quicksale, QuickSaleAdd.class);
		// The quick sale screen fills warehouse 1 by itself, so only customer and payment are
		// picked.
		assertEquals("1", App.text(sale, R.id.warehouseid));
		App.pick(sale, R.id.select_customer, SelectCustomer.class, R.id.customeritem, 0);
		App.pick(sale, R.id.select_payment, SelectBaseResource.class, R.id.bsitem, 3);
		App.click(sale, R.id.add_save);
		assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast());
		App.type(sale, R.id.cashsum, ".");// a number being typed
		App.type(sale, R.id.cashsum, "20");
		twoProducts(sale, R.id.sale_order_add_product, SaleOrderAddProduct.class);
		assertEquals("34.00", App.text(sale, R.id.totalsum));
		// 20 in cash against 34.00 is short, so the save is refused.
		App.click(sale, R.id.add_save);
		assertEquals("收款金额不对，请核对金额!", ShadowToast.getTextOfLatestToast());
		// 20 cash + 20 card = 40, which is 6.00 over 34.00 and shown as change.
		App.type(sale, R.id.cardsum, "20");
		assertEquals("6.00", App.text(sale, R.id.returnsum));
		App.draw(sale);
		App.click(sale, R.id.add_save);
		assertEquals("操作完成！", ShadowToast.getTextOfLatestToast());

		// The quick sale is saved already audited, with both payment parts kept.
		assertEquals("1|20|20", App.query("select IsAudit||'|'||CashSum||'|'||CardSum from sale_order"));
		// P1 goes 10 − 2 = 8. P2 had no stock row, so one now exists at −3.
		assertEquals("P1 8,P2 -3", stock());
		// The receivable is settled at once: 34 due, 34 received, closed.
		assertEquals("甲店|34|34|1|快速销售收款", App.query("select CName||'|'||ReceivableSum||'|'||AlreadySum||'|'||IsClose||'|'||ReceivableDescribe from receivable"));
	}

	@Test
	public void salesReturnAuditPutsTheStockBackAndWritesANegativeReceivableOrIsDeleted() {
		MainMenu menu = shop("甲店", "乙店");
		// Position 1 is 甲店 and position 0 is 乙店. Both returns await audit, so the counter reads 2.
		withdraw(menu, 1, "质量问题");
		withdraw(menu, 0, "发错货");
		App.tab(menu, 1);
		assertEquals("2", App.text(menu, R.id.waitapprovewithdraw));

		WithdrawDetail detail = withdrawDetail(menu, "乙店");
		App.click(detail, R.id.del);
		assertEquals("1", App.query("select IsDel from withdraw where CName='乙店'"));
		assertEquals(0, App.rows(withdrawList(menu, "乙店")));
		detail = withdrawDetail(menu, "甲店");
		assertEquals("质量问题", App.text(detail, R.id.withdrawcause));
		App.click(detail, R.id.audit);
		assertEquals("1", App.query("select IsAudit from withdraw where CName='甲店'"));
		// Auditing 甲店's return puts its units back: P1 10 + 2 = 12, P2 0 + 3 = 3. 乙店's deleted
		// return changes no stock.
		assertEquals("P1 12,P2 3", stock());
		// The refund is written as a receivable of −34 and left open.
		assertEquals("甲店|-34|0|销售退款", App.query("select CName||'|'||ReceivableSum||'|'||IsClose||'|'||ReceivableDescribe from receivable"));
		App.tab(menu, 1);
		assertEquals(View.GONE, menu.findViewById(R.id.waitapprovewithdraw).getVisibility());
	}

	/** A signed-in shop with the two products and the customers (mobiles 13800000000, 13800000001, ...). */
	private static MainMenu shop(String... customers) {
		MainMenu menu = App.signedInOffline();
		String product = "insert into product(ProductID,ProductName,PYCode,UnitName,SalePrice,BatchPrice,UseFlag,KeysContent,OrganID) values(?,?,?,?,?,?,1,?,?)";
		App.exec(product, "P1", "毛巾", "MJ", "条", 5, 4, "P1MJ毛巾", Declare.organid);
		App.exec(product, "P2", "茶杯", "CB", "个", 8, 6, "P2CB茶杯", Declare.organid);
		App.exec("insert into product_stockpile(ProductID,ProductName,UnitName,WarehouseID,WarehouseName,Stockpile,PrepareOut,IsLock,OrganID) values('P1','毛巾','条','1','总仓',10,0,0,?)",
				Declare.organid);
		for (int i = 0; i < customers.length; i++) {
			// Customer i gets mobile 1380000000 followed by i, so the first is 13800000000.
			App.customer(menu, customers[i], "1380000000" + i);
		}
		return menu;
	}

	private static <T extends Activity> T open(MainMenu menu, int entry, Class<T> screen) {
		App.tab(menu, 1);
		App.click(menu, entry);
		return App.follow(menu, screen);
	}

	/** Customer at the position of SelectCustomer (newest first), the first warehouse, payment 现金. */
	private static void header(Activity bill, int customer) {
		App.pick(bill, R.id.select_customer, SelectCustomer.class, R.id.customeritem, customer);
		App.pick(bill, R.id.select_warehouse, SelectWarehouse.class, R.id.warehouseitem, 0);
		App.pick(bill, R.id.select_payment, SelectBaseResource.class, R.id.bsitem, 3);
	}

	/** 2 of P1 then 3 of P2 through the bill's add-product screen and SelectProduct (P2 listed first). */
	private static void twoProducts(Activity bill, int entry, Class<? extends Activity> screen) {
		App.click(bill, entry);
		Activity add = App.follow(bill, screen);
		String[] quantities = { "3", "2" };
		// quantities is indexed by list position. Position 1 is P1 and takes quantities[1] = 2;
		// position 0 is P2 and takes quantities[0] = 3. P1 is therefore added first.
		for (int position : new int[] { 1, 0 }) {
			App.pick(add, R.id.select_product, SelectProduct.class, R.id.productitem, position);
			App.type(add, R.id.quantity, quantities[position]);
			App.click(add, R.id.addagain);
		}
		// The last line also uses addagain, so goback is what leaves the screen before the lines
		// are handed back to the bill.
		App.click(add, R.id.goback);
		App.handBack(bill, add);
	}

	private static String saleOrder(MainMenu menu, int customer) {
		SaleOrderAdd add = open(menu, R.id.saleorder, SaleOrderAdd.class);
		header(add, customer);
		twoProducts(add, R.id.sale_order_add_product, SaleOrderAddProduct.class);
		App.click(add, R.id.add_save);
		// The saved bill's ID is read from its id view, so later queries can find its shipment
		// bill and receivable.
		return App.text(add, R.id.id);
	}

	private static SaleOrderList orderList(MainMenu menu) {
		SaleOrderAdd add = open(menu, R.id.saleorder, SaleOrderAdd.class);
		App.click(add, R.id.saleorderlist);
		return App.follow(add, SaleOrderList.class);
	}

	private static void withdraw(MainMenu menu, int customer, String cause) {
		WithdrawAdd add = open(menu, R.id.salewithdraw, WithdrawAdd.class);
		header(add, customer);
		twoProducts(add, R.id.withdraw_add_product, WithdrawAddProduct.class);
		App.type(add, R.id.withdrawcause, cause);
		App.click(add, R.id.add_save);
		assertEquals("操作完成，请等待仓库人员审核！", ShadowToast.getTextOfLatestToast());
	}

	private static WithdrawList withdrawList(MainMenu menu, String customer) {
		WithdrawAdd add = open(menu, R.id.salewithdraw, WithdrawAdd.class);
		App.click(add, R.id.withdrawlist);
		WithdrawList list = App.follow(add, WithdrawList.class);
		// Filtering by customer name makes that customer's return the first row, which openRow
		// then taps.
		App.type(list, R.id.searchCondition, customer);
		return list;
	}

	private static WithdrawDetail withdrawDetail(MainMenu menu, String customer) {
		return openRow(withdrawList(menu, customer), R.id.wditem, WithdrawDetail.class);
	}

	private static <T extends Activity> T openRow(Activity list, int item, Class<T> screen) {
		App.tap(list, item, 0);
		return App.follow(list, screen);
	}

	private static String stock() {
		// Only warehouse 1 is read, ordered by ProductID, so the result always lists P1 before P2.
		return App.query("select group_concat(ProductID||' '||Stockpile) from (select * from product_stockpile where WarehouseID='1' order by ProductID)");
	}
}
