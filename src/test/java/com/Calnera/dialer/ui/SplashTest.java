/*
 * Checks Splash's start decision: with no stored account it starts UserInfoActivity, and once an
 * account row is inserted through DBProvider, a new Splash starts SipHome.
 */
package com.Calnera.dialer.ui;

import android.app.Application;

import com.Calnera.dialer.StandIns;
import com.Calnera.dialer.api.SipProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void opensRegistrationWithoutAccountAndHomeWithOne() throws Exception {
		Application app = StandIns.attach();
		Robolectric.setupActivity(Splash.class);
		assertEquals(UserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity consumes the earlier intent, so the next assertion sees only the
		// second Splash's choice.
		app.getContentResolver().insert(SipProfile.ACCOUNT_URI, new SipProfile().getDbContentValues());
		Robolectric.setupActivity(Splash.class);
		assertEquals(SipHome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
