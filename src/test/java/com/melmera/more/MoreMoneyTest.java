/*
 * Robolectric tests for the money and report entries on MainMenu's fifth tab, and for the power
 * check that guards them. Helpers insert receivable, payable, money_log and order rows as the
 * billing screens would, filled from the signed-in user's Declare fields. The tests then follow
 * the screens and read the results back with query. Receivables and payables are settled through
 * the toclose page, and reports are checked by reading their day or month rows. The last test
 * revokes each power in turn.
 */
package com.melmera.more;

import static com.melmera.souz.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.melmera.form.Declare;
import com.melmera.souz.App;
import com.melmera.souz.MainMenu;
import com.melmera.souz.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 更多选项卡: 应收款, 应付款, 往来日志, 报表, 以及没有权限的用户 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreMoneyTest {
	@Rule
	public final TestRule server = App.server();
	MainMenu menu;

	@Before
	public void up() {
		menu = App.tab(App.signedInOffline(), 4);
	}

	@Test
	public void receivablesAreSearchedAndCollectedUntilClosed() {
		// Two open receivables, so the tab counter and the list's wait-close count both read 2.
		receivable("SO001", "C1", "张三商行", 100);
		receivable("SO002", "C2", "李四超市", 50);
		App.tab(menu, 4);
		assertEquals("2", text(menu, R.id.waitapprovereceivable));
		App.click(menu, R.id.receivable);
		ReceivableList list = App.follow(menu, ReceivableList.class);
		assertEquals(2, rows(list));
		assertEquals("(2)", text(list, R.id.waitclosequantity));
		App.type(list, R.id.searchCondition, "李四");
		assertEquals(1, rows(list));
		assertEquals("SO002", text(row(list, 0), R.id.billno));
		// Searching the bill number leaves SO001 as row 0.
		App.type(list, R.id.searchCondition, "SO001");
		tap(list, R.id.piitem, 0);
		ReceivableDetail detail = App.follow(list, ReceivableDetail.class);
		assertEquals("张三商行", text(detail, R.id.cname));

		// Collecting 30 of 100 leaves the bill open. A further 70 reaches the full sum and closes
		// it as 已结清.
		collect(detail, "30");
		assertEquals("30/0", query("select AlreadySum||'/'||IsClose from receivable where BillNo='SO001'"));
		collect(detail, "70");
		assertEquals("100/1/已结清", query("select AlreadySum||'/'||IsClose||'/'||IsCloseName from receivable where BillNo='SO001'"));
		// Each collection writes one 收款 log row for the customer, and 30 and 70 sum to 100.
		assertEquals("2/C1/张三商行/100", query("select count(*)||'/'||ObjID||'/'||ObjName||'/'||sum(MoneySum) from money_log where MLSort='收款'"));
		App.tab(menu, 4);
		// Only SO002 is still open.
		assertEquals("1", text(menu, R.id.waitapprovereceivable));
	}

	@Test
	public void payablesArePaidAndLogged() {
		payable("PI001", "P1", "华南批发", 80);
		payable("PI002", "P2", "东方食品", 40);
		App.tab(menu, 4);
		assertEquals("2", text(menu, R.id.waitapprovepayable));
		App.click(menu, R.id.payable);
		PayableList list = App.follow(menu, PayableList.class);
		assertEquals(2, rows(list));
		App.type(list, R.id.searchCondition, "东方");
		assertEquals(1, rows(list));
		tap(list, R.id.piitem, 0);
		PayableDetail detail = App.follow(list, PayableDetail.class);
		assertEquals("40", text(detail, R.id.payablesum));
		App.click(detail, R.id.toclose);
		PayableToclose toclose = App.follow(detail, PayableToclose.class);
		// The first confirm has no amount. After 40 is typed, the payable is paid in full and
		// closed.
		App.click(toclose, R.id.affirmclose);
		App.type(toclose, R.id.thisincome, "40");
		App.click(toclose, R.id.affirmclose);
		assertEquals("40/1", query("select AlreadySum||'/'||IsClose from payable where BillNo='PI002'"));
		// A single 付款 row is logged for PI002, while PI001 stays open.
		assertEquals("付款/P2/东方食品/PI002/40", query("select MLSort||'/'||ObjID||'/'||ObjName||'/'||BillNO||'/'||MoneySum from money_log"));
		assertEquals("0", query("select IsClose from payable where BillNo='PI001'"));
	}

	@Test
	public void moneyLogIsFilteredBySortAndSearched() {
		log("1", "收款", "C1", "张三商行", "SO001", 30);
		log("2", "收款", "C2", "李四超市", "SO002", 50);
		log("3", "付款", "P1", "华南批发", "PI001", 80);
		App.click(menu, R.id.money_log);
		MoneyLogList list = App.follow(menu, MoneyLogList.class);
		assertEquals(3, rows(list));
		// rlog keeps the two receipts and plog the one payment.
		App.click(list, R.id.rlog);
		assertEquals(2, rows(list));
		App.click(list, R.id.plog);
		assertEquals(1, rows(list));
		assertEquals("华南批发", text(row(list, 0), R.id.objname));
		// Typing C2 with payments selected still finds the receipt SO002, so the search matches
		// ObjID across both sorts.
		App.type(list, R.id.searchCondition, "C2");
		assertEquals(1, rows(list));
		assertEquals("SO002", text(row(list, 0), R.id.billno));
	}

	@Test
	public void reportsSumByDayAndByMonthAndRankBestSellers() {
		// The first two times fall on one day and the third in the next month; the fourth lies far
		// in the future.
		String[] d = {"2025-01-05 09:00:00", "2025-01-05 15:00:00", "2025-02-01 10:00:00", "2099-01-01 10:00:00"};
		order("S1", d[0], 1, "可乐", 2, 3.5);
		order("S2", d[1], 1, "薯片", 5, 6);
		order("S3", d[2], 1, "可乐", 4, 3.5);
		// S4 is unaudited and counts in no report.
		order("S4", d[2], 0, "可乐", 9, 3.5);
		order("S5", d[3], 1, "薯片", 100, 6);
		exec("insert into purchase_income(ID,MakeDate,IsAudit) values('P1',?,1)", d[0]);
		exec("insert into purchase_income(ID,MakeDate,IsAudit) values('P2',?,1)", d[2]);
		exec("insert into purchase_income_detail(PIID,ProductName,Quantity,SubSum) values('P1','可乐',10,20),('P1','薯片',5,15),('P2','可乐',3,6)");
		App.click(menu, R.id.salereport);
		SaleReport sale = App.follow(menu, SaleReport.class);
		// Three days have audited orders, S5's day included. The first day sums S1 and S2:
		// quantity 2+5=7 and total 7+30=37.
		assertEquals(3, rows(sale));
		assertEquals("2025-01-05/7/37", report(sale, 0));
		App.click(sale, R.id.bymonth);
		assertEquals("2025-01/7/37", report(sale, 0));
		// The second month holds only S3: 4 at 3.5 makes 14.
		assertEquals("2025-02/4/14", report(sale, 1));
		App.click(menu, R.id.purchasereport);
		PurchaseReport purchase = App.follow(menu, PurchaseReport.class);
		// Purchases on the first day give quantity 10+5=15 and total 20+15=35. P2's month gives 3
		// and 6.
		assertEquals("2025-01-05/15/35", report(purchase, 0));
		App.click(purchase, R.id.bymonth);
		assertEquals("2025-02/3/6", report(purchase, 1));

		// 截止时间为一个月之后, 2099 年的单据不算
		App.click(menu, R.id.sellwellreport);
		SellWellReport well = App.follow(menu, SellWellReport.class);
		// With S5 past the cutoff, 可乐 has 2+4=6 for 7+14=21, and 薯片 has 5 for 30. The larger
		// quantity ranks first.
		assertEquals(2, rows(well));
		assertEquals("可乐/6/21", best(well, 0));
		assertEquals("薯片/5/30", best(well, 1));
		App.click(well, R.id.bymonth);
		// By month, 薯片 moves to the top.
		assertEquals("薯片/5/30", best(well, 0));
	}

	@Test
	public void aUserWhoseRoleLacksThePowerIsRefused() {
		// The two arrays are parallel: entry i needs power i, and the money log is guarded by the
		// Payable power.
		String[] powers = {"Receivable", "Payable", "Payable", "SaleOrderTotal", "PurchaseIncomeTotal", "ChangXiaoTotal", "BaseSet", "Product", "UserManager", "Role", "Organ"};
		int[] entries = {R.id.receivable, R.id.payable, R.id.money_log, R.id.salereport, R.id.purchasereport, R.id.sellwellreport, R.id.baseset, R.id.product, R.id.usersmanage, R.id.role, R.id.company};
		for (int i = 0; i < entries.length; i++) {
			// All powers are granted again before one is revoked, so each round tests exactly one
			// missing power.
			exec("update role_power set IsPower='1'");
			revoke(powers[i]);
			App.click(menu, entries[i]);
			// The power name is the assertion message, so a failure points at its entry.
			assertEquals(powers[i], "对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			// Resetting means the next round cannot pass on this round's toast. No screen may have
			// been started.
			ShadowToast.reset();
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	/** 在详细页面点结清, 先不填金额确认 (页面留着, 可改正再试), 再输入本次收款并确认 */
	private static void collect(ReceivableDetail detail, String sum) {
		App.click(detail, R.id.toclose);
		ReceivableToclose toclose = App.follow(detail, ReceivableToclose.class);
		App.click(toclose, R.id.affirmclose);
		// An empty amount keeps the page open so it can be corrected.
		assertFalse(toclose.isFinishing());
		App.draw(toclose);
		App.type(toclose, R.id.thisincome, sum);
		App.type(toclose, R.id.memo, "收款" + sum);
		App.click(toclose, R.id.affirmclose);
		assertEquals("操作完成！请继续", ShadowToast.getTextOfLatestToast());
	}

	/** 审核销售单时写入的应收款 (SaleOrderDetail 的列) */
	private static void receivable(String billNo, String cid, String cname, int sum) {
		// Inserts an open bill: nothing collected yet, IsClose 0, paid on credit with payment mode
		// 4.
		exec("insert into receivable(CID,CName,ReceivableSum,PaymentMode,PaymentModeName,BillNo,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) values(?,?,?,'4','赊账',?,'销售收款','0','0','未关闭',?,?,'2025-01-05',?,?,1)",
				cid, cname, sum, billNo, Declare.userid, Declare.realname, Declare.makedeptid, Declare.organid);
	}

	/** 审核采购入库时写入的应付款 (PurchaseIncomeDetail 的列) */
	private static void payable(String billNo, String pid, String pname, int sum) {
		exec("insert into payable(PID,ProviderName,PayableSum,PaymentMode,PaymentModeName,BillNo,PayableDescribe,AlreadySum,IsClose,IsCloseName,MakeID,MakeName,MakeDate,MakeDeptID,OrganID,SynchroNO) values(?,?,?,'4','赊账',?,'采购付款','0','0','未关闭',?,?,'2025-01-05',?,?,1)",
				pid, pname, sum, billNo, Declare.userid, Declare.realname, Declare.makedeptid, Declare.organid);
	}

	private static void log(String id, String sort, String objId, String objName, String billNo, int sum) {
		// The id doubles as the day of the month in MakeDate, so ids must be single digits.
		exec("insert into money_log(ID,MLSort,ObjID,ObjName,BillNO,PaymentMode,PaymentModeName,MoneySum,Memo,MakeID,MakeName,MakeDate,OrganID) values(?,?,?,?,?,'0','',?,'',?,?,?,?)",
				id, sort, objId, objName, billNo, sum, Declare.userid, Declare.realname, "2025-01-0" + id + " 10:00:00", Declare.organid);
	}

	private static void order(String id, String date, int audited, String product, int quantity, double price) {
		// TotalSum and SubSum are quantity times price, for example 2 × 3.5 = 7 for S1.
		exec("insert into sale_order(ID,MakeDate,IsAudit,TotalSum) values(?,?,?,?)", id, date, audited, quantity * price);
		exec("insert into sale_order_detail(SOID,ProductName,Quantity,UnitPrice,SubSum) values(?,?,?,?,?)", id, product, quantity, price, quantity * price);
	}

	private static String report(Activity screen, int index) {
		View v = row(screen, index);
		// Joins the row fields with /, trimming the date first.
		return text(v, R.id.makedate).trim() + "/" + text(v, R.id.quantity) + "/" + text(v, R.id.totalsum);
	}

	private static String best(Activity screen, int index) {
		View v = row(screen, index);
		return text(v, R.id.productname) + "/" + text(v, R.id.quantity) + "/" + text(v, R.id.totalsum);
	}
}
