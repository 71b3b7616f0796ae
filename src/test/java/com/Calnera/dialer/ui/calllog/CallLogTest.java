/*
 * Checks the call log list in SipHome and its details and long-press screens over three seeded
 * calls: two for 111 and one for 222, which belongs to contact Alice. Rows group calls per number,
 * newest first, and the tests follow a row into details, then delete calls through the long-press
 * menu.
 */
package com.Calnera.dialer.ui.calllog;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calnera.dialer.R;
import com.Calnera.dialer.StandIns;
import com.Calnera.dialer.db.CallLogsDBManager;
import com.Calnera.dialer.ui.SipHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	private static final long HOUR = DateUtils.HOUR_IN_MILLIS;
	private Application app;
	private long now;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		app = StandIns.attach();
		now = System.currentTimeMillis();
		// 111 gets an incoming 65 s call three hours ago and a missed 125 s call one hour ago; 222
		// gets an outgoing 5 s call two hours ago.
		call("111", now - 3 * HOUR, 65, Calls.INCOMING_TYPE);
		call("222", now - 2 * HOUR, 5, Calls.OUTGOING_TYPE);
		call("111", now - HOUR, 125, Calls.MISSED_TYPE);
		StandIns.contact("Alice", "222");
		list = (ListView) Robolectric.buildActivity(SipHome.class).setup().get().findViewById(android.R.id.list);
	}

	private void call(String number, long date, int duration, int type) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, duration);
		v.put(Calls.TYPE, type);
		CallLogsDBManager db = new CallLogsDBManager(app);
		db.open();
		db.addRow(v);
		db.close();
	}

	private View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private int icon(View v) {
		return shadowOf(((ImageView) v.findViewById(R.id.image_calltype)).getDrawable()).getCreatedFromResId();
	}

	private ShadowAlertDialog longPress(int i) {
		// Position and id are both passed as i.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void listsOneRowPerNumberNewestFirstWithContactName() {
		assertEquals(2, list.getAdapter().getCount());
		View first = row(list, 0);
		// 111 leads because its latest call, one hour ago, is newer than 222's. '(2)' counts its
		// calls, and the duration is that latest call's 125 s, shown as 2 min 5 sec.
		assertEquals("111  (2)", text(first, R.id.textView_remote));
		assertEquals("2 min 5 sec", text(first, R.id.textView_duration));
		assertEquals(DateUtils.getRelativeTimeSpanString(now - HOUR, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_MONTH).toString(), text(first, R.id.textView_date));
		// A known number shows the contact name instead.
		assertEquals("Alice  (1)", text(row(list, 1), R.id.textView_remote));
		assertEquals("0 min 5 sec", text(row(list, 1), R.id.textView_duration));
		SipHome rotated = Robolectric.buildActivity(SipHome.class).setup().recreate().get();
		// After recreate the content area holds one view, so the call log fragment was not added
		// twice.
		assertEquals(1, ((ViewGroup) rotated.findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void tapOpensDetailsWithTypeIconsAndBackCloses() {
		list.performItemClick(row(list, 0), 0, 0);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLogDetailsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<CallLogDetailsActivity> controller = Robolectric.buildActivity(CallLogDetailsActivity.class, intent).setup();
		// Details must survive recreation with the number from the starting intent.
		CallLogDetailsActivity details = controller.recreate().get();
		ListView history = (ListView) details.findViewById(R.id.history);
		assertEquals(2, history.getAdapter().getCount());
		// History lists the number's calls newest first: the missed call, then the incoming one.
		assertEquals(android.R.drawable.sym_call_missed,
				icon(row(history, 0)));
		assertEquals(android.R.drawable.sym_call_incoming,
				icon(row(history, 1)));
		details.findViewById(R.id.main_action_button).performClick();
		assertTrue(details.isFinishing());
	}

	@Test
	public void longPressDeletesOrAddsToContacts() {
		// Row 1 is Alice, already a contact, so only the two delete items appear.
		assertEquals(2, longPress(1).getItems().length);
		ShadowAlertDialog menu = longPress(0);
		assertEquals(Arrays.asList("Delete this Call", "Delete All Calls", "Add to Contacts"), Arrays.asList(menu.getItems()));
		menu.clickOnItem(2);
		Intent insert = shadowOf(app).getNextStartedActivity();
		assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
		// 'Add to Contacts' opens the system insert screen with the row's number.
		assertEquals("111", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		longPress(0).clickOnItem(0);
		// Deleting from 111's row removes that row from the list, leaving Alice's.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alice  (1)", text(row(list, 0), R.id.textView_remote));
		longPress(0).clickOnItem(1);
		assertEquals(0, list.getAdapter().getCount());
	}
}
