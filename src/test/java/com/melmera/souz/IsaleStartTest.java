/*
 * Drives IsaleStart under Robolectric twice on one phone. The first launch must hand off to
 * IsaleInit, which leaves the App.DB file in place and, on its start button, opens IsaleLogin with
 * only the init button showing. The second launch must skip IsaleInit entirely.
 */
package com.melmera.souz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The launcher as a phone starts it: first run through IsaleInit, later runs straight to IsaleLogin. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IsaleStartTest {

	@Before
	public void newPhone() {
		// The first launch is only expected to reach IsaleInit because every test begins from this
		// reset phone.
		App.newPhone();
	}

	@Test
	public void firstRunCopiesTheDatabaseThenLaterRunsGoStraightToLogin() {
		Intent next = launch();
		assertEquals(IsaleInit.class.getName(), next.getComponent().getClassName());

		IsaleInit init = Robolectric.buildActivity(IsaleInit.class, next).setup().get();
		assertTrue(new File(App.DB).exists());
		App.draw(init);
		init.findViewById(R.id.startsoft).performClick();
		Intent login = shadowOf(init).getNextStartedActivity();
		assertEquals(IsaleLogin.class.getName(), login.getComponent().getClassName());

		IsaleLogin screen = Robolectric.buildActivity(IsaleLogin.class, login).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.initbutton).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.loginbutton).getVisibility());
		App.draw(screen);

		// Same phone, second launch: with IsaleInit already run, the start screen must go to
		// IsaleLogin.
		assertEquals(IsaleLogin.class.getName(), launch().getComponent().getClassName());
	}

	private Intent launch() {
		IsaleStart start = Robolectric.buildActivity(IsaleStart.class).setup().get();
		App.draw(start);
		// Advances the main looper's clock by three seconds, so a start that IsaleStart posts with
		// a delay has fired before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(start).getNextStartedActivity();
	}
}
