package com.Calnera.dialer;

import android.app.Application;

import com.Calnera.dialer.ui.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app: Splash under Robolectric with the stand-ins attached, then prints the screen it opened. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Asserts nothing. It throws if Splash starts no activity, because getNextStartedActivity then
	 * returns null.
	 */
	@Test
	public void start() throws Exception {
		Application app = StandIns.attach();
		Robolectric.setupActivity(Splash.class);
		System.out.println("Splash opened " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
