/*
 * Checks the contact picker: contacts with a phone number sorted under letter headers with a
 * letter index, a search box that filters, and a tap that returns a number as the activity result
 * or first asks which of several numbers to use.
 */
package com.Calnera.dialer.ui.contacts;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calnera.dialer.R;
import com.Calnera.dialer.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	/**
	 * Headers carry a '#' added by rows(). Dan has no number and is left out; lowercase bob sorts
	 * after Anna under an upper-case 'B' header.
	 */
	private static final List<String> ALL = Arrays.asList("#A", "Alice", "Anna", "#B", "bob", "#C", "Carl");
	private ContactsActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIns.attach();
		StandIns.contact("bob", "300");
		StandIns.contact("Dan");
		StandIns.contact("Carl", "400");
		StandIns.contact("Alice", "100", "101");
		StandIns.contact("Anna", "200");
		activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.section_list_view);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// Header rows are bare TextViews from SectionListAdapter; item rows hold the name in
			// row_title.
			rows.add(v instanceof TextView ? "#" + ((TextView) v).getText() : ((TextView) v.findViewById(R.id.row_title)).getText().toString());
		}
		return rows;
	}

	private void search(String text) throws InterruptedException {
		ListAdapter old = list.getAdapter();
		((EditText) activity.findViewById(R.id.search_query)).setText(text);
		// The filtered list arrives as a new adapter, so this waits up to 500 rounds of 10 ms,
		// idling the main looper each time.
		for (int i = 0; i < 500 && list.getAdapter() == old; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void tap(String name) {
		int i = rows().indexOf(name);
		// The row's place in rows(), headers included, is its list position.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void listsContactsWithPhoneSortedUnderLetterHeadersAndIndex() {
		assertEquals(ALL, rows());
		LinearLayout index = (LinearLayout) activity.findViewById(R.id.list_index);
		String letters = "";
		for (int i = 0; i < index.getChildCount(); i++) {
			letters += ((TextView) index.getChildAt(i)).getText();
		}
		assertEquals("ABC", letters);
		StandIns.contact("", "500");
		list = (ListView) Robolectric.buildActivity(ContactsActivity.class).setup().get().findViewById(R.id.section_list_view);
		// A nameless contact has section '', like the adapter's starting value, so it heads the
		// list with no header row.
		assertEquals("", rows().get(0));
		assertEquals(ALL, rows().subList(1, 8));
	}

	@Test
	public void searchFiltersAndClearingShowsAll() throws Exception {
		search("an");
		// Of the listed names only Anna contains 'an' (Dan does too but has no number); the index
		// hides during a search.
		assertEquals(Arrays.asList("#A", "Anna"), rows());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.list_index).getVisibility());
		search("");
		assertEquals(ALL, rows());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.list_index).getVisibility());
	}

	@Test
	public void tapReturnsTheNumberOrAsksWhichOne() {
		tap("Anna");
		assertTrue(activity.isFinishing());
		// A single number ends the picker at once, with result code 1 and the number in PHONENO.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("200", shadowOf(activity).getResultIntent().getStringExtra("PHONENO"));
		activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.section_list_view);
		tap("Alice");
		ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Select one Contact", chooser.getTitle().toString());
		// Two numbers bring up a chooser listing both; picking the second returns 101.
		assertEquals(Arrays.asList("100", "101"), Arrays.asList(chooser.getItems()));
		chooser.clickOnItem(1);
		assertTrue(activity.isFinishing());
		assertEquals("101", shadowOf(activity).getResultIntent().getStringExtra("PHONENO"));
	}
}
