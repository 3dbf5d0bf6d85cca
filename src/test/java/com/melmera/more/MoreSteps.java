package com.melmera.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.souz.App;
import com.melmera.souz.MainMenu;
import com.melmera.souz.R;

import org.robolectric.shadows.ShadowAlertDialog;

/** 更多选项卡各测试共用的步骤 */
final class MoreSteps {
	private MoreSteps() {
	}

	/** 已登录的手机, 显示更多选项卡; 此后没有网络, 保存后不再启动同步线程 */
	static MainMenu signedIn() {
		MainMenu menu = App.signedIn();
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return App.tab(menu, 4);
	}

	/** 在选择页面点第 index 行的 item, 把它的结果交回打开它的页面 */
	static void pick(Activity from, int entry, Class<? extends Activity> screen, int item, int index) {
		App.click(from, entry);
		Intent sent = shadowOf(from).peekNextStartedActivity();
		Activity select = App.follow(from, screen);
		row(select, index).findViewById(item).performClick();
		shadowOf(from).receiveResult(sent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	/** 点最近的对话框的按钮 */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View row(Activity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		return list.getAdapter().getView(index, null, list);
	}

	/** 列表的行数, 不算"加载更多" */
	static int rows(Activity screen) {
		Adapter a = ((ListView) screen.findViewById(R.id.listView1)).getAdapter();
		return (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a).getCount();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void exec(String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
		db.execSQL(sql, args);
		db.close();
	}

	static String query(String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DB, null, 0);
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		db.close();
		return s;
	}
}
