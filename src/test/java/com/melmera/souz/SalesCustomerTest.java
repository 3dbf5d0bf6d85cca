package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCountryArea;
import com.melmera.server.SyncServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Customers from the sale tab: add, list, the row popup, edit, delete; and the tab's entries refused without their power. */
@RunWith(RobolectricTestRunner.class)
public class SalesCustomerTest {
	SyncServer server;

	@Before
	public void up() throws Exception {
		server = App.server();
	}

	@After
	public void down() {
		server.stop();
	}

	@Test
	public void addRefusesNoNameOrMobileThenSavesSourceAndArea() {
		MainMenu menu = signedInOffline();
		CustomerAdd add = newCustomer(menu);
		App.click(add, R.id.add_save);
		assertEquals("客户名称不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.cname, "张三商行");
		App.click(add, R.id.add_save);
		assertEquals("客户手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.mobile, "13800000001");
		App.click(add, R.id.select_source);
		pick(add, SelectBaseResource.class, R.id.bsitem, 0);
		App.click(add, R.id.select_province);
		pick(add, SelectCountryArea.class, R.id.bsitem, 2);
		App.click(add, R.id.select_city);
		pick(add, SelectCountryArea.class, R.id.bsitem, 0);
		App.click(add, R.id.select_areas);
		pick(add, SelectCountryArea.class, R.id.bsitem, 1);
		App.click(add, R.id.add_save);
		App.follow(add, CustomerList.class);

		assertEquals("张三商行|13800000001|上门拜访|广东省|广州市|天河区|广东省广州市天河区|0",
				row("select CName||'|'||Mobile||'|'||SourceName||'|'||ProvinceName||'|'||CityName||'|'||AreasName||'|'||DetailAddr||'|'||IsDel from customer"));
	}

	@Test
	public void listSearchesLoadsMoreAndThePopupCallsTheTappedCustomer() {
		MainMenu menu = signedInOffline();
		customer(menu, "甲店", "13800000001");
		customer(menu, "乙店", "13800000002");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
		for (int i = 10; i < 30; i++) {
			db.execSQL("insert into customer(CID,CName,Mobile,IsDel,KeysContent) values(?,?,?,0,?)", new Object[] { "0" + i, "旧客" + i, "139" + i, "旧客" + i });
		}
		db.close();
		CustomerList list = openList(menu);
		ListView lv = list.findViewById(R.id.listView1);
		assertEquals(20, rows(lv));
		lv.getAdapter().getView(20, null, lv).findViewById(R.id.bt_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(22, rows(lv));

		App.type(list, R.id.searchCondition, "店");
		assertEquals(2, rows(lv));
		tap(list, 1);
		popup().getContentView().findViewById(R.id.tel).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000001", call.getAction() + " " + call.getData());
		tap(list, 0);
		popup().getContentView().findViewById(R.id.msg).performClick();
		Intent text = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", text.getAction() + " " + text.getData());
	}

	@Test
	public void editSavesChangesAndDeleteTakesTheCustomerOffTheList() {
		MainMenu menu = signedInOffline();
		customer(menu, "甲店", "13800000001");
		CustomerList list = openList(menu);
		tap(list, 0);
		popup().getContentView().findViewById(R.id.edit).performClick();
		CustomerEdit edit = App.follow(list, CustomerEdit.class);
		assertEquals("编辑客户", ((TextView) edit.findViewById(R.id.customertitle)).getText().toString());
		App.type(edit, R.id.mobile, "");
		App.click(edit, R.id.add_save);
		assertEquals("客户手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(edit, R.id.cname, "甲店新名");
		App.type(edit, R.id.mobile, "13900000009");
		App.click(edit, R.id.add_save);
		assertEquals("甲店新名|13900000009", row("select CName||'|'||Mobile from customer"));

		list = openList(menu);
		tap(list, 0);
		popup().getContentView().findViewById(R.id.edit).performClick();
		edit = App.follow(list, CustomerEdit.class);
		App.click(edit, R.id.delcustomer);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", row("select IsDel from customer"));
		assertEquals(0, rows(openList(menu).findViewById(R.id.listView1)));
	}

	@Test
	public void saleTabEntriesAreRefusedWithoutTheirPower() {
		MainMenu menu = signedInOffline();
		String[] powers = { "Customer", "SaleOrder", "Withdraw", "SaleOrder" };
		int[] entries = { R.id.customer, R.id.saleorder, R.id.salewithdraw, R.id.quicksale };
		for (int i = 0; i < entries.length; i++) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
			db.execSQL("update role_power set IsPower='0' where MenuClass=?", new Object[] { powers[i] });
			db.close();
			App.tab(menu, 1);
			App.click(menu, entries[i]);
			assertEquals("对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
	}

	/** Signed in, then the phone goes offline: the screens start no sync thread that could race the test's steps. */
	static MainMenu signedInOffline() {
		MainMenu menu = App.signedIn();
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return menu;
	}

	/** Rows shown, less the load-more footer while it is there. */
	static int rows(ListView lv) {
		return lv.getCount() - lv.getFooterViewsCount();
	}

	private static CustomerList openList(MainMenu menu) {
		App.tab(menu, 1);
		App.click(menu, R.id.customer);
		return App.follow(menu, CustomerList.class);
	}

	private static CustomerAdd newCustomer(MainMenu menu) {
		CustomerList list = openList(menu);
		App.click(list, R.id.newadd);
		return App.follow(list, CustomerAdd.class);
	}

	private static void customer(MainMenu menu, String name, String mobile) {
		CustomerAdd add = newCustomer(menu);
		App.type(add, R.id.cname, name);
		App.type(add, R.id.mobile, mobile);
		App.click(add, R.id.add_save);
	}

	/** Taps the list's row at the position, as a finger on the customer. */
	private static void tap(CustomerList list, int position) {
		ListView lv = list.findViewById(R.id.listView1);
		lv.getAdapter().getView(position, null, lv).findViewById(R.id.customeritem).performClick();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the screen the given one started for a result, taps its row and hands the result back. */
	private static void pick(Activity from, Class<? extends Activity> screen, int item, int position) {
		Activity select = App.follow(from, screen);
		ListView lv = select.findViewById(R.id.listView1);
		lv.getAdapter().getView(position, null, lv).findViewById(item).performClick();
		shadowOf(from).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static String row(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
		try (Cursor c = db.rawQuery(sql, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
