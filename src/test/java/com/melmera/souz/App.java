package com.melmera.souz;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melmera.server.SyncServer;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a phone for the tests, and the steps a user takes to reach the app's screens:
 * the app's own folder (which the installer makes), the machine number, the stand-in sync server.
 */
public final class App {
	public static final String DIR = "/data/data/com.melmera.souz";
	public static final String DB = DIR + "/databases/souz.db";
	public static final String LOGIN = "boss";
	public static final String PASSWORD = "1234";

	private App() {
	}

	/** A phone the app was just installed on: its folder exists and holds nothing yet; its machine number is set. */
	public static void newPhone() {
		settle();
		delete(new File(DIR));
		new File(DIR).mkdirs();
		machine("phone-1");
	}

	/** The machine number (ANDROID_ID) the app sends to the server. */
	public static void machine(String androidId) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
	}

	/** The stand-in sync server, listening where httpUrl points. */
	public static SyncServer server() throws Exception {
		return SyncServer.start(new URL(RuntimeEnvironment.getApplication().getString(R.string.httpUrl)).getPort());
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that the given one started last, after waiting for it to be started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		if (!screen.getName().equals(next.getComponent().getClassName())) {
			fail("opened " + next.getComponent().getClassName() + ", not " + screen.getName());
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Runs the main thread's queue, where the app's worker threads post their results, until the condition holds. */
	public static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no thread is in a sync with the server: the screens start their own and give no sign when they are done. */
	public static void settle() {
		until(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith("com.melmera.service.Http")));
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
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
		IsaleLogin login0 = open(IsaleLogin.class);
		click(login0, R.id.registbutton);
		RegistUser regist = follow(login0, RegistUser.class);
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
		DBInitData init = follow(login, DBInitData.class);
		return follow(init, MainMenu.class);
	}

	/** Shows MainMenu's tab: 0 daily, 1 sale, 2 purchase, 3 warehouse, 4 more; its views are then the screen's. */
	public static MainMenu tab(MainMenu menu, int index) {
		((ViewGroup) menu.findViewById(R.id.tabbar)).getChildAt(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	/** A new phone of a newly registered company, initialised and logged in as its first user (LOGIN, PASSWORD). */
	public static MainMenu signedIn() {
		newPhone();
		IsaleLogin login = installed();
		register("0", LOGIN, PASSWORD, "", "");
		return initialise(login, LOGIN, PASSWORD);
	}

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
