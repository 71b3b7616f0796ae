/*
 * Exercises the registration screen against the BrandServer. A submitted brand pin, user name,
 * password and phone become account 1, and wrong or empty input shows an alert and saves nothing.
 * A second submit edits that same account, an unreachable link falls back to a working one, and
 * push registration ids are reported to the server and withdrawn.
 */
package com.Calnera.dialer.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.Calnera.dialer.GCMIntentService;
import com.Calnera.dialer.R;
import com.Calnera.dialer.StandIns;
import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.DBProvider;
import com.Calnera.dialer.widgets.AccountChooserButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = StandIns.attach();
	}

	private Activity submit(String brandpin, String user, String password, String phone) {
		// Builds a fresh screen on each call, so a resubmit sees whatever account earlier submits
		// stored.
		Activity screen = Robolectric.setupActivity(UserInfoActivity.class);
		((EditText) screen.findViewById(R.id.screen_identity_editText_brandpin)).setText(brandpin);
		((EditText) screen.findViewById(R.id.screen_identity_editText_username)).setText(user);
		((EditText) screen.findViewById(R.id.screen_identity_editText_password)).setText(password);
		((EditText) screen.findViewById(R.id.screen_identity_editText_phone)).setText(phone);
		screen.findViewById(R.id.screen_btnsubmit).performClick();
		// Lets the submit's main-thread work finish before the caller inspects the results.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private SipProfile account() {
		// The tests read an id of -1 as no account saved.
		return SipProfile.getProfileFromDbId(app, 1, DBProvider.ACCOUNT_FULL_PROJECTION);
	}

	private String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim();
	}

	@Test
	public void newAccountIsSavedFromServerSettingsAndHomeReadsRegistered() throws Exception {
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only wifi is connected for this submit.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Activity screen = submit("1234", "alice", "secret", "5550100");
		SipProfile account = account();
		assertEquals(1, account.id);
		// acc_id joins the phone number and a SIP URI of the user at the registrar the server
		// returned; the password is kept in data.
		assertEquals("5550100<sip:alice@registrar.calnera.test>", account.acc_id);
		assertEquals("sip:registrar.calnera.test", account.reg_uri);
		assertEquals("sip:proxy.calnera.test", account.proxies[0]);
		assertEquals(4000, account.rtp_port);
		assertEquals(600, account.reg_timeout);
		assertEquals(15, account.ka_interval);
		assertEquals("secret", account.data);
		// The device check arrives on another thread, so this polls up to 50 times 100 ms, five
		// seconds, before reading it.
		for (int wait = 0; wait < 50 && StandIns.brandServer.deviceChecks.isEmpty(); wait++) {
			Thread.sleep(100);
		}
		assertEquals("alice", StandIns.brandServer.deviceChecks.get(0).get("username"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(SipHome.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The home screen's account chooser shows the state of the new account.
		assertEquals("Registered", ((AccountChooserButton) home.findViewById(R.id.call_choose_account)).textView.getText());
	}

	@Test
	public void unknownBrandPinAndEmptyFieldsAreRefused() {
		submit("9999", "alice", "secret", "5550100");
		assertEquals("Wrong Brandpin", alert());
		// A refused pin leaves no row, so the lookup still returns -1.
		assertEquals(-1, account().id);
		submit("5555", "alice", "secret", "5550100");
		assertEquals("Inactive BrandPin", alert());
		submit("1234", "", "secret", "5550100");
		assertEquals("Please enter the credentials", alert());
		assertEquals(-1, account().id);
	}

	@Test
	public void settingsShowTheAccountAndResubmitUnregistersThenUpdatesIt() {
		submit("1234", "alice", "secret", "5550100");
		Robolectric.buildActivity(SipHome.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		int before = shadowOf(app).getBroadcastIntents().size();
		Activity screen = submit("1234", "bob", "secret2", "5550199");
		// With an account stored, the screen's add button reads 'Settings'.
		assertEquals("Settings", ((Button) screen.findViewById(R.id.con_add_settings)).getText().toString());
		SipProfile account = account();
		// The second submit updates row 1 instead of adding a row 2.
		assertEquals(1, account.id);
		assertEquals("5550199<sip:bob@registrar.calnera.test>", account.acc_id);
		// Only broadcasts sent after the home screen came up are counted.
		java.util.List<Intent> reports = shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size());
		assertEquals(3, reports.size());
		// Each default is the opposite of the expected value, so a missing extra fails: two
		// unregistered reports come first, then one registered report.
		assertTrue(!reports.get(0).getBooleanExtra("registered", true) && !reports.get(1).getBooleanExtra("registered", true));
		assertTrue(reports.get(2).getBooleanExtra("registered", false));
	}

	@Test
	public void unreachableLinkIsRetriedOnTheSecondLink() {
		submit("1234", "alice", "secret", "5550100");
		// Nothing listens on port 1 of localhost, so the first link fails; the submit still
		// succeeds, and the stored link ends up as the server's again.
		app.getSharedPreferences("opxmllink", 0).edit().putString("opxmllink", "http://localhost:1/").commit();
		Activity screen = submit("1234", "alice", "secret", "5550111");
		assertEquals("5550111<sip:alice@registrar.calnera.test>", account().acc_id);
		assertEquals(StandIns.brandServer.link(), app.getSharedPreferences("opxmllink", 0).getString("opxmllink", ""));
		assertEquals(SipHome.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushRegistrationIdReachesBrandServerAndIsWithdrawn() {
		submit("1234", "alice", "secret", "5550100");
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "reg-1")).create().handleIntent();
		// The server files what it received under the registration id: the brand pin and the SIP
		// user name from the saved account.
		Map<String, String> sent = StandIns.brandServer.registrations.get("reg-1");
		assertEquals("1234", sent.get("brandpin"));
		assertEquals("alice", sent.get("sipname"));
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("unregistered", "reg-1")).create().handleIntent();
		assertTrue(StandIns.brandServer.registrations.isEmpty());
	}
}
