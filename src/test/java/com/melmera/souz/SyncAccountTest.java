/*
 * End-to-end Robolectric tests of the phone app's account and sync flows, each driven through
 * screens, toasts and the local SQLite file at App.DB. The tests rely on the App helper to reset
 * the phone, install, register, initialise, log in and poll with until/settle. Results are checked
 * through widget text, toast text, started activities and services, and row counts read by count.
 * Two tests simulate a second phone: App.newPhone wipes local state, and App.machine gives the
 * second install a different machine name. The sync test also saves the first phone's database
 * bytes and writes them back afterwards.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.melmera.comm.SelectDept;
import com.melmera.comm.SelectRole;
import com.melmera.comm.SelectUsers;
import com.melmera.form.Declare;
import com.melmera.more.AddUserResult;
import com.melmera.more.UpdatePassword;
import com.melmera.more.UsersAdd;
import com.melmera.more.UsersList;
import com.melmera.service.DBDownloadData;
import com.melmera.service.DataService;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** Register, initialise, log in, sync, change password and add a user, against the stand-in sync server. */
@RunWith(RobolectricTestRunner.class)
public class SyncAccountTest {
	/**
	 * JUnit applies this rule around every test method, so each test runs with the server that
	 * App.server provides.
	 */
	@Rule
	public final TestRule server = App.server();

	@Test
	public void registerACompany() {
		App.newPhone();
		App.installed();
		// Type "0" registers a company, so the organ code and authorisation arguments are empty;
		// the sub-user test passes "1" with both.
		RegistUserResult result = App.register("0", App.LOGIN, App.PASSWORD, "", "");
		assertEquals("恭喜你,企业账号注册成功了\n赶快去初始化你的系统吧", App.text(result, R.id.registresult));
	}

	@Test
	public void aSubUserNeedsTheRightAuthorisationCodeAndAFreeLogin() {
		App.signedIn();
		// The organ code and authorisation code come from the local organ table that initialising
		// filled in.
		String organ = App.query("select OrganID from organ"), empower = App.query("select Empower from organ");
		// Appending "9" makes the authorisation code wrong, so "clerk" is refused here and is
		// still free for the successful registration below.
		assertEquals("对不起\n企业编码或授权码错误，注册失败了", App.text(App.register("1", "clerk", "5678", organ, empower + "9"), R.id.registresult));
		assertEquals("对不起\n该账号已经被占用，你换个账号再试一下吧", App.text(App.register("1", App.LOGIN, "5678", organ, empower), R.id.registresult));
		assertEquals("恭喜你,用户注册成功了\n请联系您的管理员审核你的资料", App.text(App.register("1", "clerk", "5678", organ, empower), R.id.registresult));
	}

	@Test
	public void anEmptyLoginNameIsRefusedAndTheFormCanBeSentAgain() {
		App.newPhone();
		IsaleLogin login = App.installed();
		App.click(login, R.id.registbutton);
		RegistUser regist = App.follow(login, RegistUser.class);
		App.click(regist, R.id.radioCompany);
		App.type(regist, R.id.password, App.PASSWORD);
		App.click(regist, R.id.regist);
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
		// The button stays enabled after the refusal, which is what lets the same form be sent a
		// second time below.
		assertTrue(regist.findViewById(R.id.regist).isEnabled());
		App.type(regist, R.id.loginname, App.LOGIN);
		App.type(regist, R.id.realname, "老板");
		App.click(regist, R.id.regist);
		assertEquals("恭喜你,企业账号注册成功了\n赶快去初始化你的系统吧", App.text(App.follow(regist, RegistUserResult.class), R.id.registresult));
	}

	@Test
	public void initialiseDownloadsTheOrgansDataAndLogsIn() {
		App.signedIn();
		assertEquals("初始化已完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(App.LOGIN, Declare.loginaname);
		assertEquals(1, count("select * from users where LoginName=?", App.LOGIN));
		assertTrue(count("select * from func_mode") > 0);
		// Equal counts show that initialising granted one powered role_power row for each
		// func_mode row.
		assertEquals(count("select * from func_mode"), count("select * from role_power where IsPower='1'"));
		assertTrue(count("select * from base_resource where TagName='PaymentMode'") > 0);
	}

	@Test
	public void logInOpensTheMenuWithFiveTabsAndStartsDataService() {
		// Signing in starts DataService from the screen that signedIn returns, and a later login
		// starts it again from the menu.
		assertEquals(DataService.class.getName(), shadowOf(App.signedIn()).getNextStartedService().getComponent().getClassName());
		MainMenu menu = App.login(App.LOGIN, App.PASSWORD);
		assertEquals(5, ((ViewGroup) menu.findViewById(R.id.tabbar)).getChildCount());
		assertEquals(DataService.class.getName(), shadowOf(menu).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsRefusedAndARememberedOneFillsTheFieldNextTime() {
		App.signedIn();
		IsaleLogin login = App.open(IsaleLogin.class);
		App.type(login, R.id.password, "9999");
		App.click(login, R.id.loginbutton);
		assertEquals("账号或密码错误！", ShadowToast.getTextOfLatestToast());
		// No next activity means the wrong password kept the user on the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		App.type(login, R.id.password, App.PASSWORD);
		((CheckBox) login.findViewById(R.id.recordPwd)).setChecked(true);
		App.click(login, R.id.loginbutton);
		App.follow(login, MainMenu.class);
		IsaleLogin next = App.open(IsaleLogin.class);
		assertEquals(App.LOGIN, App.text(next, R.id.username));
		assertEquals(App.PASSWORD, App.text(next, R.id.password));
	}

	@Test
	public void aCustomerAddedOnOnePhoneReachesTheOtherWithItsSync() throws Exception {
		App.signedIn();
		// These bytes are read before App.newPhone so the first phone's database can be written
		// back afterwards.
		byte[] phone1 = Files.readAllBytes(new File(App.DB).toPath());
		App.newPhone();
		App.machine("phone-2");
		MainMenu menu = App.initialise(App.installed(), App.LOGIN, App.PASSWORD);
		App.customer(menu, "东方商行", "13800000000");
		App.click(menu, R.id.shuaxindata);
		App.until(() -> "数据已经刷新！".equals(ShadowToast.getTextOfLatestToast()));
		App.settle();

		// 第一台手机: 它的数据回来, DataService 的一轮同步把客户取下来
		App.newPhone();
		// mkdirs makes sure the database folder exists before the saved bytes are written into it.
		new File(App.DB).getParentFile().mkdirs();
		Files.write(new File(App.DB).toPath(), phone1);
		// The restored file has no customer yet, so the row waited for below can only arrive
		// through DataService's sync.
		assertEquals(0, count("select * from customer"));
		// create() starts the service's sync loop, and until polls until the customer row appears;
		// destroy then stops the service before the test ends.
		ServiceController<DataService> service = Robolectric.buildService(DataService.class).create();
		App.until(() -> count("select * from customer where CName=? and Mobile=?", "东方商行", "13800000000") == 1);
		service.destroy();
		App.settle();
	}

	@Test
	public void aSyncReplyFilesOtherIncomesAndOtherShipmentBillsWithTheirLines() throws Exception {
		App.signedIn();
		String head = "WarehouseID,WarehouseName,Remark,TotalSum,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID";
		String line = "ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum";
		// fill sets every header column to "1", and then ID and SynchroNO are put over it; the
		// line rows link back to their bill through OIID or OSID.
		JSONObject income = fill(new JSONObject(), head).put("ID", "OI1").put("SynchroNO", "7")
				.put("OtherIncomeDetail", new JSONArray().put(fill(new JSONObject().put("OIID", "OI1"), line)));
		JSONObject bill = fill(new JSONObject(), head).put("ID", "OS1").put("SynchroNO", "8")
				.put("OtherShipmentBillDetail", new JSONArray().put(fill(new JSONObject().put("OSID", "OS1"), line)));
		// HttpDataService hands each line of the sync reply to the dispatcher
		DBDownloadData.dealOnloadDownPosData(new JSONObject().put("other_income", new JSONArray().put(income)) + "&&"
				+ new JSONObject().put("other_shipment_bill", new JSONArray().put(bill)));
		assertEquals(1, count("select * from other_income_detail where OIID=?", "OI1"));
		assertEquals(1, count("select * from other_shipment_bill_detail where OSID=?", "OS1"));
		// The sync bookkeeping records SynchroNO 8 as the new number for other_shipment_bill.
		assertEquals(1, count("select * from data_synchro where TabName=? and NewNo=?", "other_shipment_bill", "8"));
	}

	@Test
	public void changePasswordThenTheNewOneLogsInHereAndInitialisesAnotherPhone() {
		MainMenu menu = App.signedIn();
		App.tab(menu, 4);
		App.click(menu, R.id.changepwd);
		UpdatePassword update = App.follow(menu, UpdatePassword.class);
		App.type(update, R.id.oldpwd, "9999");
		App.type(update, R.id.newpwd, "4321");
		App.type(update, R.id.affirmpwd, "4321");
		App.click(update, R.id.tosave);
		assertEquals("旧密码错误！", ShadowToast.getTextOfLatestToast());
		// Only the old password is retyped, because the new and confirm fields still hold "4321"
		// from the refused attempt.
		App.type(update, R.id.oldpwd, App.PASSWORD);
		App.click(update, R.id.tosave);
		assertEquals("修改成功！请继续", ShadowToast.getTextOfLatestToast());
		sync(menu);

		// Logging in with "4321" after the sync, and then initialising a fresh phone with it,
		// shows the server also took the new password.
		App.login(App.LOGIN, "4321");
		App.newPhone();
		App.machine("phone-2");
		App.initialise(App.installed(), App.LOGIN, "4321");
	}

	@Test
	public void anAddedUserCanLogInAfterASync() {
		MainMenu menu = App.signedIn();
		App.tab(menu, 4);
		App.click(menu, R.id.usersmanage);
		UsersList list = App.follow(menu, UsersList.class);
		App.click(list, R.id.newadd);
		UsersAdd add = App.follow(list, UsersAdd.class);
		App.type(add, R.id.loginname, "clerk");
		App.type(add, R.id.password, "5678");
		App.type(add, R.id.realname, "李四");
		// Each pick selects the first row (index 0) of the department, superior-user and role
		// selectors.
		App.pick(add, R.id.select_dept, SelectDept.class, R.id.bsitem, 0);
		App.pick(add, R.id.select_superuser, SelectUsers.class, R.id.usitem, 0);
		App.pick(add, R.id.select_role, SelectRole.class, R.id.bsitem, 0);
		App.click(add, R.id.add_save);
		AddUserResult result = App.follow(add, AddUserResult.class);
		assertEquals("新增用户成功鸟\n请告诉你的同事赶快去初始化吧！", App.text(result, R.id.registresult));
		sync(menu);

		App.login("clerk", "5678");
		assertEquals("clerk", Declare.loginaname);
		assertEquals("李四", Declare.realname);
	}

	/** 更多选项卡的数据同步 */
	private static void sync(MainMenu menu) {
		// Clearing the toasts first stops the wait below from succeeding at once on an identical
		// toast left over from an earlier sync.
		App.tab(menu, 4);
		ShadowToast.reset();
		App.click(menu, R.id.datasynchor);
		App.until(() -> "数据同步已经完成。请继续使用！".equals(ShadowToast.getTextOfLatestToast()));
		App.settle();
	}

	/**
	 * Puts "1" under every comma-separated column name and returns the same object so that further
	 * puts can be chained onto it.
	 */
	private static JSONObject fill(JSONObject row, String columns) throws JSONException {
		for (String c : columns.split(",")) row.put(c, "1");
		return row;
	}

	private static int count(String sql, String... args) {
		// Flag 0 opens the file read-write; try-with-resources closes the cursor and then the
		// database.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0); Cursor c = db.rawQuery(sql, args)) {
			return c.getCount();
		} catch (Exception e) {
			// Any failure, such as a missing file or table, gives -1, so assertions expecting 0 or
			// 1 fail instead of throwing, and until simply keeps polling.
			return -1;
		}
	}
}
