/*
 * Exercises the daily tab's notices, tasks, work reports, online sign-in and refresh. Each test
 * starts from a phone that is signed in and then taken offline, so the screens start no sync of
 * their own. Records are added through each list's add screen and checked three ways: the tab's
 * badges, the list rows, and App.query on the database. Refresh is the only path to the server;
 * the notice test then initialises a second phone to see the records arrive there. Helpers open an
 * add screen from a tab entry, fill and save one kind of record, and assert the add screen
 * finished.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melmera.comm.SelectBaseResource;
import com.melmera.comm.SelectUsers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 日常选项卡 (MainDailyManage): 公告, 任务, 工作日志, 在线签到, 刷新.
 * 保存时手机没有网络, 所以各页面不自己同步; 数据由选项卡的刷新按钮送到服务器.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyWorkTest {
	/**
	 * Signing in registers and initialises against the server, so every test needs it running even
	 * when it later goes offline.
	 */
	@Rule
	public final TestRule server = App.server();

	@Test
	public void noticesAreAddedCountedReadAndReachTheServer() {
		MainMenu menu = App.signedInOffline();
		TextView badge = (TextView) menu.findViewById(R.id.waitapproveaffiche);
		// A new company has no notices, so the unread badge is hidden rather than showing zero.
		assertEquals(View.GONE, badge.getVisibility());

		AfficheAdd add = openAdd(menu, R.id.affiche, AfficheList.class, AfficheAdd.class);
		App.click(add, R.id.add_save);
		// Saving with an empty title is refused with a toast and leaves the add screen open for
		// the real notices.
		assertEquals("通知标题不能为空！", ShadowToast.getTextOfLatestToast());
		addNotice(add, "盘点通知", 0);
		addNotice(openAdd(menu, R.id.affiche, AfficheList.class, AfficheAdd.class), "放假通知", 1);
		// The badge is updated only by a refresh, so it shows 2 only after this one.
		refresh(menu);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		App.click(menu, R.id.affiche);
		AfficheList list = App.follow(menu, AfficheList.class);
		assertEquals(2, App.rows(list));
		String title = App.text(App.row(list, 0), R.id.affichetitle);
		App.tap(list, R.id.afficheitem, 0);
		AfficheDetail detail = App.follow(list, AfficheDetail.class);
		assertEquals(title, App.text(detail, R.id.affichetitle));
		// Rows can come in either order, so the expected importance follows the title: the first
		// notice was saved with choice 0, the second with choice 1.
		assertEquals("盘点通知".equals(title) ? "紧急" : "重要", App.text(detail, R.id.ponderancename));
		// Opening the detail marks that notice read, so the next refresh drops the badge from 2 to
		// 1.
		refresh(menu);
		assertEquals("1", badge.getText().toString());

		// 同一企业的另一台手机初始化后收到这两条公告
		App.newPhone();
		// Same company and user on an emptied phone, so the notices can only have come from the
		// server.
		App.initialise(App.installed(), App.LOGIN, App.PASSWORD);
		assertEquals("2", App.query("select count(*) from affiche where AfficheTitle in ('盘点通知','放假通知')"));
	}

	@Test
	public void tasksAreAddedPagedSearchedExecutedAndFinished() {
		MainMenu menu = App.signedInOffline();
		// Twenty finished tasks with older make times: with the two new ones there are 22, so the
		// first page shows 20 and load more brings the other 2.
		for (int i = 10; i < 30; i++) {
			App.exec("insert into task(ID,TPTitle,MakeDate,ExecStatus,OverStatus,OverStatusName) values(?,?,?,1,1,'已完成')",
					"old" + i, "旧任务" + i, "2000-01-01 08:00:" + i);
		}
		TaskAdd add = openAdd(menu, R.id.task, TaskList.class, TaskAdd.class);
		App.click(add, R.id.endtime);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 0 is the first month, shown as 01 on the detail.
		date.updateDate(2030, 0, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		addTask(add, "巡店", 0);
		addTask(openAdd(menu, R.id.task, TaskList.class, TaskAdd.class), "补货", 0);
		App.tab(menu, 0);
		// The finished old tasks do not count; only the two new open tasks are waiting.
		assertEquals("2", App.text(menu, R.id.waitapprovetask));

		App.click(menu, R.id.task);
		TaskList list = App.follow(menu, TaskList.class);
		assertEquals(20, App.rows(list));
		App.loadMore(list);
		assertEquals(22, App.rows(list));
		App.type(list, R.id.searchCondition, "巡店");
		// Typing alone filters the list, with no search button pressed.
		assertEquals(1, App.rows(list));

		App.tap(list, R.id.taskitem, 0);
		TaskDetail detail = App.follow(list, TaskDetail.class);
		assertEquals("2030-01-05", App.text(detail, R.id.endtime));
		// Priority choice 0, picked in addTask, shows on the detail under this name.
		assertEquals("高", App.text(detail, R.id.priorityname));
		// The finish bar stays hidden until the task has been executed.
		assertEquals(View.GONE, detail.findViewById(R.id.overbar).getVisibility());
		App.type(detail, R.id.inputexecmemo, "已到店");
		App.click(detail, R.id.exec);
		// Executing closes the detail, so the task is opened again to finish it.
		assertTrue(detail.isFinishing());
		App.tap(list, R.id.taskitem, 0);
		detail = App.follow(list, TaskDetail.class);
		// After execution the execute bar is hidden and only finishing is offered.
		assertEquals(View.GONE, detail.findViewById(R.id.execbar).getVisibility());
		App.type(detail, R.id.inputovermemo, "已补齐");
		App.click(detail, R.id.over);
		// Both steps set their status to 1 and keep their memo; the query concatenates the four
		// columns.
		assertEquals("1已到店1已补齐", App.query("select ExecStatus||ExecMemo||OverStatus||OverMemo from task where TPTitle='巡店'"));
		App.tab(menu, 0);
		// The finished task leaves the count, so 2 becomes 1.
		assertEquals("1", App.text(menu, R.id.waitapprovetask));
	}

	@Test
	public void workReportsAreAddedSearchedAndApproved() {
		MainMenu menu = App.signedInOffline();
		addReport(openAdd(menu, R.id.workreport, WorkReportList.class, WorkReportAdd.class), "走访三家客户", 0);
		addReport(openAdd(menu, R.id.workreport, WorkReportList.class, WorkReportAdd.class), "整理仓库", 0);
		App.tab(menu, 0);
		assertEquals("2", App.text(menu, R.id.waitapproveworkreport));

		App.click(menu, R.id.workreport);
		WorkReportList list = App.follow(menu, WorkReportList.class);
		assertEquals(2, App.rows(list));
		// The search matches on content, leaving only the one report that mentions the warehouse.
		App.type(list, R.id.searchCondition, "仓库");
		assertEquals(1, App.rows(list));
		App.tap(list, R.id.workreportitem, 0);
		WorkReportDetail detail = App.follow(list, WorkReportDetail.class);
		assertEquals("整理仓库", App.text(detail, R.id.reportcontent));
		// Report sort choice 0 from addReport shows under this name.
		assertEquals("月报", App.text(detail, R.id.reportsortname));
		// The only user to pick as approver is the signed-in one, shown by the real name register
		// typed.
		assertEquals(App.LOGIN + "姓名", App.text(detail, R.id.approvename));
		App.type(detail, R.id.inputapprovecontent, "同意");
		App.click(detail, R.id.affirmapprove);
		// Approving sets IsApprove to 1 and stores the typed comment.
		assertEquals("1同意", App.query("select IsApprove||ApproveContent from work_report where ReportContent='整理仓库'"));
		App.tab(menu, 0);
		assertEquals("1", App.text(menu, R.id.waitapproveworkreport));
	}

	@Test
	public void onlineSignInShowsItsToast() {
		MainMenu menu = App.signedInOffline();
		App.click(menu, R.id.onlinesignin);
		// The test phone has no sign-in hardware, so the screen only reports that.
		assertEquals("对不起，没有找到支持硬件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshRunsASyncAndComesBackEnabled() {
		MainMenu menu = App.signedInOffline();
		// no looper run between the click and the check: a quick sync's result could already be waiting in it
		menu.findViewById(R.id.shuaxindata).performClick();
		// The button is disabled while the sync runs, which is what refresh waits on elsewhere.
		assertFalse(menu.findViewById(R.id.shuaxindata).isEnabled());
		// The toast is checked only after the button is enabled again, when the sync's result has
		// been handled.
		App.until(() -> menu.findViewById(R.id.shuaxindata).isEnabled());
		assertEquals("数据已经刷新！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheTabWhileARefreshRunsDoesNotCrash() {
		MainMenu menu = App.signedInOffline();
		App.click(menu, R.id.shuaxindata);
		// Switching tabs while the sync runs, then idling for three seconds, lets the result
		// arrive at a tab no longer shown; the test passes by not throwing.
		App.tab(menu, 4);
		long end = System.currentTimeMillis() + 3000;
		App.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void onlyTheExecutorAndTheApproverMayActOnThem() {
		MainMenu menu = App.signedInOffline();
		// A second user in the signed-in user's organ; the refusals below show that index 0 in the
		// user pickers is then not the signed-in user.
		App.exec("insert into users(UserID,LoginName,RealName,RoleID,OrganID) values('9999','clerk','店员','1',?)", App.query("select OrganID from users"));
		addTask(openAdd(menu, R.id.task, TaskList.class, TaskAdd.class), "盘点", 0);
		addReport(openAdd(menu, R.id.workreport, WorkReportList.class, WorkReportAdd.class), "日报", 0);

		App.click(menu, R.id.task);
		TaskList tasks = App.follow(menu, TaskList.class);
		App.tap(tasks, R.id.taskitem, 0);
		TaskDetail task = App.follow(tasks, TaskDetail.class);
		App.click(task, R.id.exec);
		assertEquals("您不是执行者不能执行此任务！", ShadowToast.getTextOfLatestToast());
		App.click(menu, R.id.workreport);
		WorkReportList reports = App.follow(menu, WorkReportList.class);
		App.tap(reports, R.id.workreportitem, 0);
		WorkReportDetail report = App.follow(reports, WorkReportDetail.class);
		App.click(report, R.id.affirmapprove);
		assertEquals(",您不是该日志审批者，不能签署审批意见！", ShadowToast.getTextOfLatestToast());
		// Neither refusal changed the rows: the task's ExecStatus and the report's IsApprove are
		// both still 0.
		assertEquals("00", App.query("select (select ExecStatus from task)||(select IsApprove from work_report)"));
	}

	@Test
	public void aRoleWithoutThePowerIsRefused() {
		MainMenu menu = App.signedInOffline();
		App.revoke("Affiche", "Task", "WorkReport");
		for (int entry : new int[] { R.id.affiche, R.id.task, R.id.workreport }) {
			App.click(menu, entry);
			assertEquals("对不起，您没有权限操作此功能！", ShadowToast.getTextOfLatestToast());
			// Each entry must raise its own toast, so the previous one is cleared.
			ShadowToast.reset();
		}
		// A refused entry starts no screen at all.
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	/** 从选项卡的入口打开列表, 再用列表的新增按钮打开新增页面 */
	private static <T extends Activity> T openAdd(MainMenu menu, int entry, Class<? extends Activity> list, Class<T> add) {
		// The list is followed only to reach its add button; its started queue is not used again.
		App.click(menu, entry);
		Activity l = App.follow(menu, list);
		App.click(l, R.id.newadd);
		return App.follow(l, add);
	}

	private static void addNotice(AfficheAdd add, String title, int ponderance) {
		App.type(add, R.id.affichetitle, title);
		App.type(add, R.id.affichecontent, title + "内容");
		App.pick(add, R.id.select_ponderance, SelectBaseResource.class, R.id.bsitem, ponderance);
		App.click(add, R.id.add_save);
		// The toast is the failure message, so a refused save shows why the screen stayed open.
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
	}

	private static void addTask(TaskAdd add, String title, int executor) {
		App.type(add, R.id.tptitle, title);
		App.type(add, R.id.tpcontent, title + "内容");
		// Choice 0 is what the task detail later shows as high priority.
		App.pick(add, R.id.select_priority, SelectBaseResource.class, R.id.bsitem, 0);
		App.pick(add, R.id.select_execute, SelectUsers.class, R.id.usitem, executor);
		App.click(add, R.id.add_save);
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
	}

	private static void addReport(WorkReportAdd add, String content, int approver) {
		// Choice 0 is what the report detail later shows as the monthly sort.
		App.pick(add, R.id.select_reportsort, SelectBaseResource.class, R.id.bsitem, 0);
		App.type(add, R.id.reportcontent, content);
		App.type(add, R.id.reportplan, "明天继续");
		App.pick(add, R.id.select_approvename, SelectUsers.class, R.id.usitem, approver);
		App.click(add, R.id.add_save);
		assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
	}

	private static void refresh(MainMenu menu) {
		App.click(menu, R.id.shuaxindata);
		// The button comes back enabled only when the sync has finished, so later checks see its
		// result.
		App.until(() -> menu.findViewById(R.id.shuaxindata).isEnabled());
	}
}
