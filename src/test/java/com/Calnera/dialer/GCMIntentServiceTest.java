/*
 * Drives GCMIntentService by handing it push intents directly and checks the effects: messages
 * stored and listed in MainActivity, a broadcast, a notification and the screen it leads to,
 * server settings copied into Splash statics, version announcements, and a message that must be
 * ignored.
 */
package com.Calnera.dialer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.Calnera.dialer.db.PushMessagesDB;
import com.Calnera.dialer.ui.SipHome;
import com.Calnera.dialer.ui.Splash;
import com.Calnera.dialer.ui.UserInfoActivity;
import com.Calnera.dialer.ui.dialpad.DialerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void push(String message) {
		// Runs the service's intent handling synchronously on the test thread, so each effect can
		// be asserted right after the call.
		Robolectric.buildIntentService(GCMIntentService.class,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)).create().handleIntent();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String opens(Notification n) {
		// Gives the class name of the activity that the notification's PendingIntent would start.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private String rows(MainActivity activity) {
		String rows = "";
		for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
			View row = activity.getListAdapter().getView(i, null, activity.getListView());
			// The row's date view shows the message and its duration view shows the age, as the
			// expected strings below show.
			rows += ((TextView) row.findViewById(R.id.date)).getText() + " " + ((TextView) row.findViewById(R.id.duration)).getText() + ";";
		}
		return rows;
	}

	@Test
	public void plainMessageIsStoredBroadcastNotifiedAndListed() throws Exception {
		// With no service set, the first notification opens Splash; after StandIns.attach and a
		// SipHome, the next one opens MainActivity.
		DialerFragment.service = null;
		push("Hello");
		assertEquals("com.Calnera.dialer.MSG_RECEIVED", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("Hello", shadowOf(notifications().get(0)).getContentText());
		assertEquals(Splash.class.getName(), opens(notifications().get(0)));
		ContentValues old = new ContentValues();
		old.put("message", "Old");
		// 300000 ms is 5 minutes, which the list renders as '5 min. ago' below the newer 'Hello'.
		old.put("time", System.currentTimeMillis() - 300000);
		PushMessagesDB db = new PushMessagesDB(app);
		db.open();
		db.addRow("table_push", old);
		db.close();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Hello 0 min. ago;Old 5 min. ago;", rows(activity));
		StandIns.attach();
		Robolectric.buildActivity(SipHome.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		push("Bye");
		assertEquals(MainActivity.class.getName(), opens(notifications().get(0)));
		// Idling lets the already open MainActivity refresh, so 'Bye' appears at the top without
		// rebuilding the activity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bye 0 min. ago;Hello 0 min. ago;Old 5 min. ago;", rows(activity));
	}

	@Test
	public void serverSettingsReachUserInfoAndUpdateIsNotified() {
		String wifi = "http://w.example/ws,getW,wk,ik,ck,rk,vk,p1,p2";
		String gprs = "http://g.example/ws,getG,gk,ck2,rk2,ik2,vk2,q1,q2";
		push("opxmllink:wifi," + wifi);
		push("opxmllink:gprs," + gprs);
		Robolectric.setupActivity(UserInfoActivity.class);
		// The nine wifi fields land in these statics in order. The gprs order below differs after
		// the method name (brand, country, isp, imei), and the encryption key ends up as the gprs
		// brand field 'gk'.
		assertEquals(wifi, TextUtils.join(",", new String[] { Splash.userSettings_httpLink, Splash.METHOD_NAME,
				Splash.brand_key, Splash.imei_key, Splash.country_key, Splash.isp_key, Splash.versionNum_key,
				Splash.request_param_1, Splash.request_param_2 }));
		assertEquals(gprs, TextUtils.join(",", new String[] { Splash.userSettings_httpLink_gprs, Splash.METHOD_NAME_gprs,
				Splash.brand_key_gprs, Splash.country_key_gprs, Splash.isp_key_gprs, Splash.imei_key_gprs,
				Splash.versionNum_key_gprs, Splash.request_param_1_gprs, Splash.request_param_2_gprs }));
		assertEquals("gk", Splash.encryptionKey);
		assertEquals("Application Updated", shadowOf(notifications().get(0)).getContentText());
	}

	@Test
	public void newerVersionsAreAnnouncedAndStored() {
		push("q1w2e3:x,1");
		push("q1w2e3:x,7");
		// Only one broadcast follows the two pushes, and it carries '7'; the push with version 1
		// sends none.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.Calnera.dialer.APP_UPDATE", update.getAction());
		assertEquals("7", update.getStringExtra("versioncode"));
		push("appVersionCode-9");
		assertEquals("9", PreferenceManager.getDefaultSharedPreferences(app).getString("appVersionCode", null));
		push("appVersionCode-1");
		// A push of version 1 after 9 leaves '0' stored, not '1'.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("appVersionCode", null));
	}

	@Test
	public void registrationNoticeIsNeitherStoredNorNotified() {
		push("Successfully registered");
		assertTrue(notifications().isEmpty());
		assertEquals("", rows(Robolectric.setupActivity(MainActivity.class)));
	}
}
