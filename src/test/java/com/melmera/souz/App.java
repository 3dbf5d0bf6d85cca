package com.melmera.souz;

import java.io.File;

/** The host's part of a phone for the tests: the app's own folder, which the installer makes before the app runs. */
public final class App {
	public static final String DIR = "/data/data/com.melmera.souz";
	public static final String DB = DIR + "/databases/souz.db";

	private App() {
	}

	/** A phone the app was just installed on: its folder exists and holds nothing yet. */
	public static void newPhone() {
		delete(new File(DIR));
		new File(DIR).mkdirs();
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
