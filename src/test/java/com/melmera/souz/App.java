/*
 * Drives the app under Robolectric the way a user would. It prepares a phone with an empty app
 * folder and an ANDROID_ID, runs a sync server around each test, and opens screens. It types and
 * clicks by view id, and reads or changes the phone's SQLite database directly. After the first
 * screen, each screen is reached by follow, which builds the intent the previous screen recorded,
 * so flows like signedIn must chain installed, register and initialise in that order. Worker
 * threads post their results to the main looper, so every action idles it, and waits go through
 * until, which polls with a 20-second limit.
 */
package com.melmera.souz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melmera.server.SyncServer;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part of a phone for the tests, and the steps a user takes to reach the app's screens:
 * the app's own folder (which the installer makes), the machine number, the stand-in sync server.
 */
public final class App {
	/**
	 * newPhone empties this folder and DB lies under it, so exec and query work only after the app
	 * has put souz.db there, as installed does.
	 */
	public static final String DIR = "/data/data/com.melmera.souz";
	public static final String DB = DIR + "/databases/souz.db";
	/**
	 * signedIn registers and initialises with these, and register types the real name as LOGIN
	 * plus a fixed suffix, which tests expect back.
	 */
	public static final String LOGIN = "boss";
	public static final String PASSWORD = "1234";

	private App() {
	}

	/** A phone the app was just installed on: its folder exists and holds nothing yet; its machine number is set. */
	public static void newPhone() {
		// Earlier tests' sync threads may still be writing into the folder, so they are waited out
		// before it is deleted.
		settle();
		// delete removes the folder itself too, which is why mkdirs follows to leave it existing
		// but empty.
		delete(new File(DIR));
		new File(DIR).mkdirs();
		machine("phone-1");
	}

	/** The machine number (ANDROID_ID) the app sends to the server. */
	public static void machine(String androidId) {
		// Written through the application's content resolver, so later reads of Settings.Secure in
		// the same test see it.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** The stand-in sync server, listening where httpUrl points: as a test class's @Rule it runs through each test. */
	public static TestRule server() {
		return new ExternalResource() {
			SyncServer server;

			@Override
			protected void before() throws Exception {
				server = SyncServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.httpUrl)).getPort());
			}

			@Override
			protected void after() {
				// Stopping after each test frees the port for the next test's before.
				server.stop();
			}
		};
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setClass replaces any component already set, so the caller's extras are kept while the
		// intent always targets screen.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		// setup drives the activity through create, start and resume and makes it visible, so it
		// takes clicks as soon as it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one started last, after waiting for it to be started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// Some screens start the next one from a result a worker thread posts, so the intent
		// appears only after the looper has run.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		// getNextStartedActivity removes the intent it returns, so a second follow from the same
		// screen sees the next screen started after this one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		// Comparing class names gives a failure that names both screens instead of a
		// ClassCastException at the caller.
		if (!screen.getName().equals(next.getComponent().getClassName())) {
			fail("opened " + next.getComponent().getClassName() + ", not " + screen.getName());
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Runs the main thread's queue, where the app's worker threads post their results, until the condition holds. */
	public static void until(BooleanSupplier done) {
		// Every wait in the tests is bounded by these 20 seconds, including a three-second wait a
		// test builds on until.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Results posted by worker threads are only delivered while the looper is idled, so
			// without this the condition could never change.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// Sleeping between polls leaves the app's real background threads time to run.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until no thread is in a sync with the server (a screen's SynchorOperation, the Http* services) or just started
	 * (an app's thread with no frame below its run yet): the screens start their own and give no sign when they are done.
	 */
	public static void settle() {
		// A thread counts as busy in two cases: its class is in com.melmera and it has fewer than
		// two frames (started, not yet in its body), or any of its frames is in a
		// com.melmera.service.Http class or a method named SynchorOperation. The wait ends only
		// when no thread matches.
		until(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getValue().length < 2 && t.getKey().getClass().getName().startsWith("com.melmera.")
				|| Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().startsWith("com.melmera.service.Http") || f.getMethodName().equals("SynchorOperation"))));
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		// performClick only runs the listener, and the idle that follows delivers what it posted.
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text of the view with the id within the given one (a list's row). */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The row at the index of the screen's list (listView1). */
	public static View row(Activity screen, int index) {
		ListView list = screen.findViewById(R.id.listView1);
		// Builds a fresh row from the adapter rather than a laid-out child, so rows off screen can
		// be read too; the index rows(screen) reaches the footer, which loadMore relies on.
		return list.getAdapter().getView(index, null, list);
	}

	/** Rows the screen's list shows, less the load-more footer while it is there. */
	public static int rows(Activity screen) {
		ListView list = screen.findViewById(R.id.listView1);
		// getCount includes footers, so 20 items plus the load-more footer count 21 and this
		// returns 20.
		return list.getCount() - list.getFooterViewsCount();
	}

	/** Draws the screen's window as the phone does after its next frame's layout (the test class runs with @GraphicsMode(NATIVE)). */
	public static void draw(Activity screen) {
		// Advancing 100 ms of looper time lets pending layout and frame callbacks run before the
		// decor view is measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View window = screen.getWindow().getDecorView();
		// createBitmap throws on a zero width or height, so the window must have been laid out by
		// the idle above.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Taps the item view of the list's row at the index, as a finger on it. */
	public static void tap(Activity screen, int item, int index) {
		row(screen, index).findViewById(item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's load-more footer and lets the next page come in. */
	public static void loadMore(Activity screen) {
		// The footer comes right after the last item, so its adapter index equals the number of
		// item rows.
		tap(screen, R.id.bt_load, rows(screen));
		// A full second of looper clock lets posts of the next page that are made with a delay run
		// too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens a Select screen with the form's entry, taps the item of its row at the index and hands the result back to the form. */
	public static void pick(Activity form, int entry, Class<? extends Activity> screen, int item, int index) {
		click(form, entry);
		Activity select = follow(form, screen);
		tap(select, item, index);
		// The tap only sets the Select screen's result, and Robolectric does not deliver it by
		// itself, so handBack is what fills the form.
		handBack(form, select);
	}

	/** Hands the result the screen has set back to the one that started it for a result. */
	public static void handBack(Activity from, Activity screen) {
		// Passing the intent that started the screen lets Robolectric match it to the request code
		// the form used.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Presses the button of the dialog shown last. */
	public static void answer(int button) {
		// button is a DialogInterface.BUTTON_* constant; the idle runs whatever the dialog's
		// listener posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app as the launcher's first run leaves it: IsaleInit has copied souz.db; its start button opens IsaleLogin. */
	public static IsaleLogin installed() {
		IsaleInit init = open(IsaleInit.class);
		click(init, R.id.startsoft);
		return follow(init, IsaleLogin.class);
	}

	/** Registers a company on the server through RegistUser, as IsaleLogin's register button opens it; returns the result screen. */
	public static RegistUserResult register(String sort, String login, String password, String organId, String empower) {
		// A new IsaleLogin is opened so the caller's login screen keeps its own queue of started
		// intents for initialise to follow.
		IsaleLogin login0 = open(IsaleLogin.class);
		click(login0, R.id.registbutton);
		RegistUser regist = follow(login0, RegistUser.class);
		// A sort of "0" picks the company radio; any other value picks the sub-user one.
		click(regist, "0".equals(sort) ? R.id.radioCompany : R.id.radioSubuser);
		type(regist, R.id.loginname, login);
		type(regist, R.id.password, password);
		type(regist, R.id.realname, login + "姓名");
		type(regist, R.id.organname, "一号商店");
		type(regist, R.id.organid, organId);
		type(regist, R.id.empower, empower);
		click(regist, R.id.regist);
		return follow(regist, RegistUserResult.class);
	}

	/** Initialises the phone from the server with IsaleLogin's init button; DBInitData logs in by itself and opens MainMenu. */
	public static MainMenu initialise(IsaleLogin login, String user, String password) {
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		click(login, R.id.initbutton);
		// DBInitData is started by the init button, and its own login then starts MainMenu, so
		// both hops are followed.
		DBInitData init = follow(login, DBInitData.class);
		return follow(init, MainMenu.class);
	}

	/** Shows MainMenu's tab: 0 daily, 1 sale, 2 purchase, 3 warehouse, 4 more; its views are then the screen's. */
	public static MainMenu tab(MainMenu menu, int index) {
		((ViewGroup) menu.findViewById(R.id.tabbar)).getChildAt(index).performClick();
		// The idle lets the tab switch run before the caller finds the tab's views on the menu.
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** A new phone of a newly registered company, initialised and logged in as its first user (LOGIN, PASSWORD). */
	public static MainMenu signedIn() {
		// The order matters: the folder is emptied first, installed copies the database, the
		// company must exist on the server before initialise pulls it down.
		newPhone();
		IsaleLogin login = installed();
		register("0", LOGIN, PASSWORD, "", "");
		return initialise(login, LOGIN, PASSWORD);
	}

	/** Signed in, then the phone goes offline: the screens start no sync thread that could race the test's steps. */
	public static MainMenu signedInOffline() {
		MainMenu menu = signedIn();
		// With no active network info the screens find no connection.
		shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return menu;
	}

	/** Logs in again with IsaleLogin's login button, the password kept (recordPwd), as the users row on the phone now stands. */
	public static MainMenu login(String user, String password) {
		IsaleLogin login = open(IsaleLogin.class);
		type(login, R.id.username, user);
		type(login, R.id.password, password);
		((CheckBox) login.findViewById(R.id.recordPwd)).setChecked(true);
		// The login button reads the users row already on the phone, so this works only after an
		// initialise.
		click(login, R.id.loginbutton);
		return follow(login, MainMenu.class);
	}

	/** Adds a customer through the sale tab's CustomerList and CustomerAdd. */
	public static void customer(MainMenu menu, String name, String mobile) {
		tab(menu, 1);
		click(menu, R.id.customer);
		CustomerList list = follow(menu, CustomerList.class);
		click(list, R.id.newadd);
		CustomerAdd add = follow(list, CustomerAdd.class);
		type(add, R.id.cname, name);
		type(add, R.id.mobile, mobile);
		click(add, R.id.add_save);
	}

	/** Runs a statement on the phone's database (test set-up). */
	public static void exec(String sql, Object... args) {
		// Flags 0 opens read-write without creating, so the file must already exist; each call
		// opens and closes its own connection.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, 0)) {
			db.execSQL(sql, args);
		}
	}

	/** The first value the query reads from the phone's database; null when it reads no row. */
	public static String query(String sql) {
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, 0); Cursor c = db.rawQuery(sql, null)) {
			// Only the first column of the first row is read, which the tests' count(*) and
			// concatenated queries rely on.
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	/** Takes the powers (role_power's MenuClass) from the roles on the phone: the entries that need them then refuse the user. */
	public static void revoke(String... powers) {
		for (String power : powers) {
			// Every role's row with that MenuClass is changed, not only the signed-in user's role.
			exec("update role_power set IsPower='0' where MenuClass=?", power);
		}
	}

	/**
	 * Depth-first, because File.delete fails on a non-empty folder; a missing path lists null and
	 * its own delete just returns false.
	 */
	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
