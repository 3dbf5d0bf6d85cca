/*
 * Exercises the customer screens on an offline sign-in, reaching CustomerList from tab 1 each
 * time. Rows come from App.customer or from direct inserts, and results are read back with
 * App.query. Tapping a row opens a popup window; its tel, msg and edit views are clicked through
 * the application shadow's latest popup.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupWindow;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectCountryArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Customers from the sale tab: add, list, the row popup, edit, delete; and the tab's entries refused without their power. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalesCustomerTest {
	@Rule
	public final TestRule server = App.server();

	@Test
	public void addRefusesNoNameOrMobileThenSavesSourceAndArea() {
		MainMenu menu = App.signedInOffline();
		CustomerAdd add = newCustomer(menu);
		// An empty form is refused on the name first; the mobile toast appears only once a name is
		// typed.
		App.click(add, R.id.add_save);
		assertEquals("客户名称不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.cname, "张三商行");
		App.click(add, R.id.add_save);
		assertEquals("客户手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(add, R.id.mobile, "13800000001");
		// Source position 0 saves as 上门拜访. Area positions 2, 0, 1 save as 广东省, 广州市, 天河区, joined
		// into DetailAddr.
		App.pick(add, R.id.select_source, SelectBaseResource.class, R.id.bsitem, 0);
		App.pick(add, R.id.select_province, SelectCountryArea.class, R.id.bsitem, 2);
		App.pick(add, R.id.select_city, SelectCountryArea.class, R.id.bsitem, 0);
		App.pick(add, R.id.select_areas, SelectCountryArea.class, R.id.bsitem, 1);
		App.click(add, R.id.add_save);
		App.follow(add, CustomerList.class);

		assertEquals("张三商行|13800000001|上门拜访|广东省|广州市|天河区|广东省广州市天河区|0",
				App.query("select CName||'|'||Mobile||'|'||SourceName||'|'||ProvinceName||'|'||CityName||'|'||AreasName||'|'||DetailAddr||'|'||IsDel from customer"));
	}

	@Test
	public void listSearchesLoadsMoreAndThePopupCallsTheTappedCustomer() {
		MainMenu menu = App.signedInOffline();
		App.customer(menu, "甲店", "13800000001");
		App.customer(menu, "乙店", "13800000002");
		// Twenty direct inserts, with CIDs 010 to 029, bring the total to 22 customers. The list
		// shows 20, and loading more adds the last 2.
		for (int i = 10; i < 30; i++) {
			App.exec("insert into customer(CID,CName,Mobile,IsDel,KeysContent) values(?,?,?,0,?)", "0" + i, "旧客" + i, "139" + i, "旧客" + i);
		}
		CustomerList list = openList(menu);
		assertEquals(20, App.rows(list));
		App.loadMore(list);
		assertEquals(22, App.rows(list));

		// Only the two names added through App.customer contain 店, so the search leaves 2 rows.
		App.type(list, R.id.searchCondition, "店");
		assertEquals(2, App.rows(list));
		// Row 1 dials 13800000001 (甲店), so the list puts the later-added 乙店 first. tel starts a
		// dial intent for the tapped row's mobile, and msg starts an smsto intent.
		App.tap(list, R.id.customeritem, 1);
		popup().getContentView().findViewById(R.id.tel).performClick();
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13800000001", call.getAction() + " " + call.getData());
		App.tap(list, R.id.customeritem, 0);
		popup().getContentView().findViewById(R.id.msg).performClick();
		Intent text = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", text.getAction() + " " + text.getData());
		// the two rows drawn, load-more goes; a cleared search brings it back
		App.draw(list);
		App.type(list, R.id.searchCondition, "");
		App.loadMore(list);
		assertEquals(22, App.rows(list));
	}

	@Test
	public void editSavesChangesAndDeleteTakesTheCustomerOffTheList() {
		MainMenu menu = App.signedInOffline();
		App.customer(menu, "甲店", "13800000001");
		CustomerList list = openList(menu);
		App.draw(list);
		App.tap(list, R.id.customeritem, 0);
		// The popup's edit view opens CustomerEdit for the tapped row, titled as an edit rather
		// than an add.
		popup().getContentView().findViewById(R.id.edit).performClick();
		CustomerEdit edit = App.follow(list, CustomerEdit.class);
		assertEquals("编辑客户", App.text(edit, R.id.customertitle));
		App.type(edit, R.id.mobile, "");
		App.click(edit, R.id.add_save);
		assertEquals("客户手机不能为空！", ShadowToast.getTextOfLatestToast());
		App.type(edit, R.id.cname, "甲店新名");
		App.type(edit, R.id.mobile, "13900000009");
		App.click(edit, R.id.add_save);
		assertEquals("甲店新名|13900000009", App.query("select CName||'|'||Mobile from customer"));

		list = openList(menu);
		App.tap(list, R.id.customeritem, 0);
		popup().getContentView().findViewById(R.id.edit).performClick();
		edit = App.follow(list, CustomerEdit.class);
		App.click(edit, R.id.delcustomer);
		// Confirming the dialog sets IsDel to 1 instead of removing the row, and the reopened list
		// then shows nothing.
		App.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", App.query("select IsDel from customer"));
		assertEquals(0, App.rows(openList(menu)));
	}

	@Test
	public void saleTabEntriesAreRefusedWithoutTheirPower() {
		MainMenu menu = App.signedInOffline();
		// SaleOrder guards both the sale order entry and the quick sale entry, so it is listed
		// twice against them.
		String[] powers = { "Customer", "SaleOrder", "Withdraw", "SaleOrder" };
		int[] entries = { R.id.customer, R.id.saleorder, R.id.salewithdraw, R.id.quicksale };
		for (int i = 0; i < entries.length; i++) {
			App.revoke(powers[i]);
			App.tab(menu, 1);
			App.click(menu, entries[i]);
			assertEquals("对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(menu).getNextStartedActivity());
		}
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

	private static PopupWindow popup() {
		// The application shadow hands back the popup most recently shown, which is the one the
		// last row tap opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
