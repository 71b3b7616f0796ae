/*
 * Contact picker: loads contacts that have a phone number and a non-null name from the contacts
 * provider, sorted by localized display name, shows them in a sectioned list with a letter side
 * index, and returns one chosen phone number to the caller through setResult with code 1 and the
 * extra "PHONENO". load fills contactList (name and contact id) and the static CONTACT_NAMES_ARY
 * at matching indices, and onCreate copies the names into CONTACT_NAMES, which the adapters, side
 * index and filter all read. Typing in the search box runs MyFilter, which swaps in fresh adapters
 * over the matching names. Tapping a row reads that row's hidden contact id and looks up its phone
 * rows, showing a chooser dialog when there is more than one.
 */
package com.Calnera.dialer.ui.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calnera.dialer.R;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ContactsActivity extends Activity {

	ImageButton btn_dialer, btn_history, btn_contact,
			btn_voicemail, btn_settings;
	private SectionListView listView;
	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;
	public EditText search;
	private static final String TAG_nameView = "nameView";
	private static final String TAG_numberView = "numberView";
	// Rebuilt on every load call; CONTACT_NAMES is this activity's own copy used for display and
	// filtering.
	public static ArrayList<String> CONTACT_NAMES_ARY;
	private ArrayList<String> CONTACT_NAMES;
	LinearLayout sideIndex;
	private int sideIndexHeight;
	// Each entry is {section letter, list position of that section's header counting earlier
	// headers}.
	private ArrayList<Object[]> sideIndexList = new ArrayList<>();
	private int sideIndexSize;
	Button btn_addcontact;

	String contactId;
	String hasPhone;
	String phoneNo;
	String contactName;
	// Each map holds the display name under TAG_nameView and the contact _ID (not a phone number)
	// under TAG_numberView.
	ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
	// Filled only when the tapped contact has more than one phone row; index i in both arrays is
	// dialog item i.
	private static String subContacts[];
	private static String subLookup[];

	String lookupID;
	private AlertDialog alert = null;

	private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				// row_id is the hidden text that getView fills with the contact id.
				final String str_id = ((TextView) view.findViewById(R.id.row_id))
						.getText().toString().trim();

				checkForMultipleNumbers(str_id, view);
			} catch (Exception e) {
			}

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactlist_sidebar);

		search = (EditText) findViewById(R.id.search_query);
		search.addTextChangedListener(filterTextWatcher);
		listView = (SectionListView) findViewById(R.id.section_list_view);
		sideIndex = (LinearLayout) findViewById(R.id.list_index);
		sideIndex.setOnTouchListener(new Indextouch());
		load();

		// The adapter and side index are built only when at least one contact was loaded;
		// otherwise the list gets no adapter.
		if (CONTACT_NAMES_ARY.size() > 0) {
			CONTACT_NAMES = new ArrayList<String>(CONTACT_NAMES_ARY);
			arrayAdapter = new StandardArrayAdapter(CONTACT_NAMES);
			sectionAdapter = new SectionListAdapter(getApplicationContext(),
					getLayoutInflater(), arrayAdapter);
			listView.setAdapter(sectionAdapter);
			populateSideview();
		}
		listView.setOnItemClickListener(mOnItemListViewClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	// Queries the phone rows whose CONTACT_ID matches the given id; with one row it returns that
	// number at once, with several it collects them in cursor order and lets the user pick one in
	// a dialog.
	protected void checkForMultipleNumbers(String object, View view) {
		Cursor phones = getApplicationContext()
				.getContentResolver()
				.query(CommonDataKinds.Phone.CONTENT_URI,
						null,
						CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { object }, null);
		int index = 0;

		if (phones.getCount() > 1) {
			subContacts = new String[phones.getCount()];
			subLookup = new String[phones.getCount()];
		}
		while (phones.moveToNext()) {
			phoneNo = phones
					.getString(phones
							.getColumnIndex(CommonDataKinds.Phone.NUMBER));
			lookupID = phones
					.getString(phones
							.getColumnIndex(CommonDataKinds.Phone.LOOKUP_KEY));
			contactName = phones
					.getString(phones
							.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));

			// index advances only in the multi-row case, so it ends equal to the array length.
			if (phones.getCount() > 1 ) {
				subContacts[index] = phoneNo;
				subLookup[index] = lookupID;
				index++;
			}

		}

		if (phones.getCount() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select one Contact");
			builder.setSingleChoiceItems(subContacts, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							// item is the chosen position, which lines up with subContacts because
							// both follow the cursor order.
							phoneNo = subContacts[item].toString();
							Intent intent = new Intent();
							intent.putExtra("PHONENO", phoneNo);
							setResult(1, intent);

							alert.dismiss();
							finish();
						}
					});
			alert = builder.create();
			alert.show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("PHONENO", phoneNo.toString());
			setResult(1, intent);
			finish();
		}

		// The dialog callback uses only the copied arrays, so the cursor can be closed while the
		// dialog is still showing.
		phones.close();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Views have no measured size during onCreate, so the index height is read here once
		// layout exists; displayListItem divides by it.
		sideIndexHeight = sideIndex.getHeight();
		super.onWindowFocusChanged(hasFocus);
	}

	// Listener for search filter
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
			// This adapter serves only to get a filter; MyFilter reads the search field itself and
			// publishes into new adapters.
			StandardArrayAdapter adapter = new StandardArrayAdapter(CONTACT_NAMES);
			adapter.getFilter().filter(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	private void displayListItem(float y) {
		// Example: a 520 px index with 26 letters gives 20 px per letter, so a touch at y=130
		// gives position 6, the seventh letter, and the list scrolls to that letter's header.
		double pixelPerIndexItem = (double) sideIndexHeight / sideIndexSize;
		int position = (int) (y / pixelPerIndexItem);

		if (position < sideIndexList.size()) {
			Object[] indexItem = sideIndexList.get(position);
			listView.setSelectionFromTop(((Integer) indexItem[1]).intValue(), 0);
		}
	}

	@SuppressLint("DefaultLocale")
	private void populateSideview() {
		String lastLetter = "";
		int count = 0;
		sideIndex.removeAllViews();
		sideIndexList.clear();

		for (int i = 0; i < CONTACT_NAMES.size(); ++i) {
			Object[] temp = new Object[2];
			// Because the names are sorted, names in the same section sit next to each other and
			// produce one index entry.
			String letter = SectionListAdapter.section(CONTACT_NAMES.get(i));

			if (!letter.equals(lastLetter)) {
				lastLetter = letter;
				temp[0] = letter;
				// offset by the number of section headers inserted so far
				temp[1] = i + count;
				count++;
				sideIndexList.add(temp);

				LinearLayout.LayoutParams params;
				TextView letter_txt = new TextView(this);
				letter_txt
						.setTextColor(getResources().getColor(
								android.R.color.black));
				letter_txt.setText(letter);
				letter_txt.setSingleLine(true);
				letter_txt.setHorizontallyScrolling(false);
				letter_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(
								R.dimen.message_item_text_padding_top));
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				letter_txt.setLayoutParams(params);
				letter_txt.setPadding(10, 0, 10, 0);
				sideIndex.addView(letter_txt);
			}
		}
		// The number of distinct letters, used by displayListItem as the divisor.
		sideIndexSize = sideIndexList.size();
	}

	@SuppressLint("NewApi")
	public void load() {
		// Clearing first keeps repeated loads from adding duplicate entries.
		contactList.clear();
		CONTACT_NAMES_ARY = new ArrayList<String>();

		try {
			// Sorting by name keeps each letter's names adjacent, which populateSideview relies
			// on.
			String sortOrder = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

			Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI,
					null, null, null, sortOrder);

			while (cursor.moveToNext()) {

				 contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));

				 contactName = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));

				 String hasPhone = cursor.getString(cursor
						.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

				// HAS_PHONE_NUMBER is read as a string and parsed; a kept contact is appended to
				// both lists, so index i refers to the same contact in each.
				if (Integer.parseInt(hasPhone) > 0) {

					if ((contactName != null)) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_nameView, contactName);
						map.put(TAG_numberView, contactId);
						contactList.add(map);
						CONTACT_NAMES_ARY.add(contactName);
					}
				}
			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception e) {
		}
	}
	

	private class Indextouch implements View.OnTouchListener {

		/**
		 * DOWN and MOVE highlight the index and jump the list; any other action clears the
		 * highlight, and returning true keeps the later MOVE events of the gesture coming here.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE
					|| event.getAction() == MotionEvent.ACTION_DOWN) {
				sideIndex.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.rounded_rectangle_shape));
				float sideIndexX = event.getX();
				float sideIndexY = event.getY();

				// Touches at or beyond the top or left edge are ignored.
				if (sideIndexX > 0 && sideIndexY > 0) {
					displayListItem(sideIndexY);
				}
			} else {
				sideIndex.setBackgroundColor(Color.TRANSPARENT);
			}
			return true;
		}

	}

	// Standard Aray Adapter implements Filterable
	private class StandardArrayAdapter extends BaseAdapter implements Filterable {
		private final ArrayList<String> items;

		public StandardArrayAdapter(ArrayList<String> args) {
			items = args;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.contactlist_item, null);
			}

			TextView nametv = (TextView) view.findViewById(R.id.row_title);
			TextView numbertv = (TextView) view.findViewById(R.id.row_id);

			// With no query, row i maps directly to contactList entry i, since CONTACT_NAMES
			// copies the names in the same order.
			if (search.getText().length() == 0) {
				if (nametv != null) {
					nametv.setText(contactList.get(position).get(TAG_nameView));
				}

				if (numbertv != null) {
					numbertv.setText(contactList.get(position).get(
							TAG_numberView));
				}

			} else {
				// same counts earlier items with the identical name, so the n-th duplicate maps to
				// the n-th matching contactList entry. Example: items [Sam, Sam] at position 1
				// gives same=1; the first matching entry only decrements it, and the second entry
				// sets the row.
				int same = 0;
				for (int j = 0; j < position; j++) {
					if (items.get(j).equals(items.get(position)))
						same++;
				}

				for (int i = 0; i < contactList.size(); i++) {
					HashMap<String, String> hs = contactList.get(i);

					if (items != null && items.size() > 0) {

						if (items.get(position).equals(
								hs.get(TAG_nameView)) && same-- == 0) {
							nametv.setText(hs.get(TAG_nameView));
							numbertv.setText(hs.get(TAG_numberView));
						}
					}

				}
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			return new MyFilter();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; the contact id is carried in the row_id text instead.
			return 0;
		}
	}

	public class MyFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Reads the current search text and ignores the constraint argument.
			CharSequence prefix = search.getText().toString();
			FilterResults result = new FilterResults();
			ArrayList<String> filt = new ArrayList<String>();

			// A non-empty query hides the side index, whose positions refer to the full list;
			// visibility is changed through runOnUiThread because performFiltering runs on a
			// background thread.
			if (prefix != null && prefix.toString().length() > 0) {
				// performs search here
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout linear_rightview = (LinearLayout) findViewById(R.id.list_index);
						linear_rightview.setVisibility(View.INVISIBLE);
					}
				});

				ArrayList<String> names;
				synchronized (this) {
					names = CONTACT_NAMES;
				}
				for (int i = 0; i < names.size(); i++) {
					String item = names.get(i);
					// Case-insensitive substring match, so "an" matches both "Dan" and "Anna".
					if (item.toLowerCase().contains(prefix.toString().toLowerCase()))
							filt.add(item);
				}
				result.count = filt.size();
				result.values = filt;

			} else {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						LinearLayout linear_rightview = (LinearLayout) findViewById(R.id.list_index);
						linear_rightview.setVisibility(View.VISIBLE);
					}
				});
				synchronized (this) {
					result.count = CONTACT_NAMES.size();
					// An empty query returns the full name list itself.
					result.values = CONTACT_NAMES;
				}
			}
			return result;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// Runs on the UI thread and replaces both adapters on each publish, so the list shows
			// the most recent result.
			ArrayList<String> filtered = (ArrayList<String>) results.values;
			if (filtered != null) {
				arrayAdapter = new StandardArrayAdapter(filtered);
				sectionAdapter = new SectionListAdapter(getApplicationContext(),
					getLayoutInflater(), arrayAdapter);
				listView.setAdapter(sectionAdapter);
			}
		}
	}

}
