/*
 * Robolectric tests for the admin entries on MainMenu's fifth tab: editing the signed-in user,
 * adding roles and toggling their powers, saving the company code, the about page and clearing
 * data. Each test starts from an offline sign-in with tab index 4 open. It seeds rows straight
 * into the database through exec and checks results both on the screens and through query. Each
 * screen is reached by clicking an entry and following, through App.follow, to the expected
 * activity class.
 */
package com.melmera.more;

import static com.melmera.souz.App.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

import com.melmera.comm.SelectDept;
import com.melmera.comm.SelectRole;
import com.melmera.comm.SelectUsers;
import com.melmera.comm.SelectWarehouse;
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
import org.robolectric.shadows.ShadowToast;

/** 更多选项卡: 用户, 角色, 我的企业, 关于本软件, 清除数据 */
@RunWith(RobolectricTestRunner.class)
public class MoreAdminTest {
	@Rule
	public final TestRule server = App.server();
	MainMenu menu;

	@Before
	public void up() {
		menu = App.tab(App.signedInOffline(), 4);
	}

	@Test
	public void aUserIsEditedWithPickedDeptRoleWarehouseSuperiorAndVisibleDepts() {
		// Adds a second department, a second role and a second user with Status 0, so the pickers
		// have two rows and the user list has two entries.
		exec("insert into dept(ID,DeptName) values(2,'销售部')");
		exec("insert into role(ID,RoleName) values(2,'店员')");
		exec("insert into users(UserID,LoginName,RealName,Status,StatusName,RoleID,RoleName,ApprovePower) values('99','clerk','店员甲',0,'停用','2','店员',0)");
		// Selecting the tab again refreshes its counters with the rows just inserted.
		App.tab(menu, 4);
		assertEquals("1", text(menu, R.id.waitapproveusers));
		App.click(menu, R.id.usersmanage);
		UsersList list = App.follow(menu, UsersList.class);
		assertEquals(2, rows(list));
		// Searching the role name keeps only the inserted clerk. Searching the login name then
		// leaves the signed-in user as row 0.
		App.type(list, R.id.searchCondition, "店员");
		assertEquals(1, rows(list));
		App.type(list, R.id.searchCondition, App.LOGIN);
		tap(list, R.id.bsitem, 0);
		UsersEdit edit = App.follow(list, UsersEdit.class);
		assertEquals(App.LOGIN, text(edit, R.id.loginname));

		// Picker rows are chosen by index. The stored values checked at the end show that dept row
		// 0 is 销售部 (2), role row 1 is 店员 (2) and warehouse row 0 is 总仓 (1).
		pick(edit, R.id.select_dept, SelectDept.class, R.id.bsitem, 0);
		pick(edit, R.id.select_role, SelectRole.class, R.id.bsitem, 1);
		pick(edit, R.id.select_dwarehouse, SelectWarehouse.class, R.id.warehouseitem, 0);
		// Saving is refused while the superior is still empty.
		App.click(edit, R.id.add_save);
		assertEquals("直属领导不能为空！", ShadowToast.getTextOfLatestToast());
		pick(edit, R.id.select_superuser, SelectUsers.class, R.id.usitem, 0);
		assertEquals("99", text(edit, R.id.superuserid));

		App.click(edit, R.id.select_dept_power);
		DeptPowerList depts = App.follow(edit, DeptPowerList.class);
		// Clicking both department rows makes both visible, and each click is confirmed by a
		// toast.
		for (int i = 0; i < 2; i++) {
			ListView lv = (ListView) depts.findViewById(R.id.listView1);
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		assertEquals("部门权限修改成功！请继续", ShadowToast.getTextOfLatestToast());
		handBack(edit, depts);
		assertEquals("总部,销售部", text(edit, R.id.visitdeptname));

		App.click(edit, R.id.add_save);
		assertTrue(edit.isFinishing());
		// The fields are joined with / in column order: dept 2, superior 99, warehouse 1, role 2,
		// ApprovePower 1 and VisitDept 1,2.
		assertEquals("2/销售部/99/店员甲/1/总仓/2/店员/1/1,2", query("select MakeDeptID||'/'||MakeDeptName||'/'||SuperUserID||'/'||SuperUserName||'/'||DWarehouseID||'/'||DWarehouseName||'/'||RoleID||'/'||RoleName||'/'||ApprovePower||'/'||VisitDept from users where UserID='" + Declare.userid + "'"));
		// There is one user_visit row per visible department.
		assertEquals("2", query("select count(*) from user_visit where UserID='" + Declare.userid + "'"));
	}

	@Test
	public void rolesAreAddedWithDefaultPowersAndSwitched() {
		App.click(menu, R.id.role);
		RoleList list = App.follow(menu, RoleList.class);
		// Only the built-in role exists at first.
		assertEquals(1, rows(list));
		// Each round first saves an empty name to check the refusal, then names the role and
		// saves, which returns to a freshly opened RoleList.
		for (String name : new String[] {"店员", "仓管"}) {
			App.click(list, R.id.newadd);
			RoleAdd add = App.follow(list, RoleAdd.class);
			App.click(add, R.id.add_save);
			assertEquals("角色名称不能为空！", ShadowToast.getTextOfLatestToast());
			App.type(add, R.id.rolename, name);
			App.click(add, R.id.add_save);
			list = App.follow(add, RoleList.class);
		}
		assertEquals(3, rows(list));
		// A new role gets 25 power rows, 21 of them granted, and BaseSet is among the ungranted.
		assertEquals("25/21", query("select count(*)||'/'||sum(IsPower) from role_power where RoleID='2'"));
		assertEquals("0", query("select IsPower from role_power where RoleID='2' and MenuClass='BaseSet'"));

		// Row 1 is the first added role, RoleID 2.
		tap(list, R.id.bsitem, 1);
		RolePowerList powers = App.follow(list, RolePowerList.class);
		ListView lv = (ListView) powers.findViewById(R.id.lv);
		assertEquals(25, lv.getAdapter().getCount());
		// Items 0 and 21 are Affiche and BaseSet. Clicking flips each one, so Affiche goes from 1
		// to 0 and BaseSet from 0 to 1.
		for (int i : new int[] {0, 21}) {
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		}
		assertEquals("权限修改成功！请继续", ShadowToast.getTextOfLatestToast());
		assertEquals("0/1", query("select group_concat(IsPower,'/') from role_power where RoleID='2' and MenuClass in ('Affiche','BaseSet')"));
	}

	@Test
	public void companyEmpowerIsSavedAndAboutShowsTheVersion() {
		App.click(menu, R.id.company);
		OrganDetail organ = App.follow(menu, OrganDetail.class);
		assertEquals("一号商店", text(organ, R.id.organname));
		assertEquals(Declare.organid, text(organ, R.id.organid));
		// The authorisation code typed here is the only organ field checked after saving.
		App.type(organ, R.id.empower, "654321");
		App.click(organ, R.id.tosave);
		assertEquals("操作完成！请继续", ShadowToast.getTextOfLatestToast());
		assertEquals("654321", query("select Empower from organ"));
		App.click(menu, R.id.aboutsoft);
		AboutSoft about = App.follow(menu, AboutSoft.class);
		assertEquals("1.0", text(about, R.id.version));
	}

	@Test
	public void clearingDataEmptiesThePhoneAndForgetsTheLogin() {
		App.click(menu, R.id.claredata);
		// Declining the confirmation leaves the data alone: the signed-in user is still the one
		// row in users.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", query("select count(*) from users"));
		App.click(menu, R.id.claredata);
		// 确认后 1.5 秒退出进程; 测试不推进时钟, 那一步不会执行
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("数据清除成功，请退出系统进行初始化！", ShadowToast.getTextOfLatestToast());
		// Users, departments, role powers and the organ row are all emptied, and the saved login
		// preferences are wiped as well.
		assertEquals("0/0/0/0", query("select (select count(*) from users)||'/'||(select count(*) from dept)||'/'||(select count(*) from role_power)||'/'||(select count(*) from organ)"));
		assertTrue(menu.getSharedPreferences("iSaleUserNamePwd", Context.MODE_PRIVATE).getAll().isEmpty());

		// 清除数据页面 (程序中没有入口打开它)
		exec("insert into product(ProductID,ProductName) values('6901','可乐'),('6902','薯片')");
		// ClareData is opened directly. Its clear button empties product too and closes the page.
		ClareData clare = App.open(ClareData.class);
		App.click(clare, R.id.clear);
		assertEquals("数据清除成功，请退出系统进行初始化！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", query("select count(*) from product"));
		assertTrue(clare.isFinishing());
	}

}
