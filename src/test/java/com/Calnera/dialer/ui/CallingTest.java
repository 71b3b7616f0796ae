/*
 * Checks that the call controls for a call log entry place a call only when an account exists.
 * Placed calls are counted as new call log rows for 5550123, and setUp seeds one incoming call for
 * that number, so the count starts at 1.
 */
package com.Calnera.dialer.ui;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calnera.dialer.R;
import com.Calnera.dialer.StandIns;
import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.CallLogsDBManager;
import com.Calnera.dialer.ui.calllog.CallLogDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallingTest {

	private Application app;
	private CallLogsDBManager callLogs;

	@Before
	public void setUp() throws Exception {
		app = StandIns.attach();
		callLogs = new CallLogsDBManager(app);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5550123");
		call.put(CallLog.Calls.DATE, System.currentTimeMillis() - 60000);
		call.put(CallLog.Calls.DURATION, 75);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		callLogs.open();
		callLogs.addRow(call);
		callLogs.close();
	}

	private int calls() {
		callLogs.open();
		int count = callLogs.getAllRowsAsArraysAllNums("5550123").size();
		callLogs.close();
		return count;
	}

	private void idle() {
		// Runs tasks queued on the main looper, so work started by setup or by an account insert
		// finishes before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callIconCallsTheRowNumberOnlyWhenRegistered() {
		SipHome home = Robolectric.buildActivity(SipHome.class).setup().get();
		idle();
		ListView list = (ListView) home.findViewById(android.R.id.list);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img_call).performClick();
		// Without an account, the tap only shows this toast and adds no call.
		assertEquals("Please Register", ShadowToast.getTextOfLatestToast());
		assertEquals(1, calls());
		// The insert goes through the provider, which notifies the account URI; after idling, the
		// same row view now places a call.
		app.getContentResolver().insert(SipProfile.ACCOUNT_URI, new SipProfile().getDbContentValues());
		idle();
		row.findViewById(R.id.img_call).performClick();
		assertEquals(2, calls());
	}

	@Test
	public void callDetailsCallOnceUntilResumed() {
		app.getContentResolver().insert(SipProfile.ACCOUNT_URI, new SipProfile().getDbContentValues());
		Robolectric.buildActivity(SipHome.class).setup();
		idle();
		Intent intent = new Intent(app, CallLogDetailsActivity.class).putExtra("STRING_NUMBER", "5550123")
				.putExtra("STRING_CALLTYPE", "All");
		ActivityController<CallLogDetailsActivity> details = Robolectric.buildActivity(CallLogDetailsActivity.class, intent).setup();
		idle();
		assertEquals("Call 5550123", ((TextView) details.get().findViewById(R.id.call_and_sms_text)).getText().toString());
		View call = details.get().findViewById(R.id.call_and_sms_main_action);
		call.performClick();
		// Two quick taps place one call; the control works again only after the activity is paused
		// and resumed.
		call.performClick();
		assertEquals(2, calls());
		details.pause().resume();
		call.performClick();
		assertEquals(3, calls());
	}
}
