/*
 * Shows the call log grouped by number in a list tab and opens CallLogDetailsActivity for a tapped
 * entry. onVisibilityChanged decides when to rebuild the list. loadCallLog reads grouped rows from
 * CallLogsDBManager, resolves each number through getContactName, and binds the result with
 * CallLogListAdapter. A long press offers deleting one number's calls, clearing the log, or adding
 * an unknown number to contacts, each followed by a rebuild. The selected number is passed to the
 * details screen both as an intent extra and through the "call_history_number" preference.
 */
package com.Calnera.dialer.ui.calllog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calnera.dialer.R;
import com.Calnera.dialer.api.SipManager;
import com.Calnera.dialer.db.CallLogsDBManager;
import com.Calnera.dialer.ui.SipHome;
import com.Calnera.dialer.utils.PreferencesProviderWrapper;
import com.Calnera.dialer.widgets.AccountChooserButton;
import com.Calnera.dialer.widgets.CSSListFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
@TargetApi(5)
public class CallLogListFragment extends CSSListFragment implements SipHome.ViewPagerVisibilityListener {

	private ActionMode mMode;
	private boolean mDualPane;
	private boolean mShowOptionsMenu;
	ArrayList<String> al;
	CallLogsDBManager db_callLogs;
	/**
	 * Static so CallLogListAdapter can read its registration text before placing a call.
	 */
	public static AccountChooserButton mAccountChooserButton;

	ArrayList<HashMap<String, String>> contactList =  new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> contactList_missed= new ArrayList<HashMap<String, String>>();
	private static final String TAG_nameView = "nameView";
	private static final String TAG_dateView = "dateView";
	private static final String TAG_durationView = "smsView";
	private static final String TAG_numberView = "numberView";
	private static final String TAG_typeView = "typeView";
	private static final String TAG_countView = "countView";
	/**
	 * Holds the filter "All", which is bound into textView_name_added and read back from that view
	 * when a row is tapped.
	 */
	private static final String TAG_callView = "callView";
	public static final int MENU_ITEM_DELETE_CALL = 1;
	public static final int MENU_ITEM_DELETE_ALL = 2;
	public static final int MENU_ITEM_SAVE_CALL = 3;
	 AlertDialog alert;
	private static final int SAVE_CALL = 1;
	PreferencesProviderWrapper prefProviderWrapper; 
	/**
	 * Ensures the loader is started only once, the first time the tab becomes visible.
	 */
	boolean alreadyLoaded = false;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		return inflater.inflate(R.layout.call_log_fragment, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mDualPane = getResources().getBoolean(R.bool.use_dual_panes);
		db_callLogs=new CallLogsDBManager(getActivity().getApplicationContext());
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity().getApplicationContext());

		mAccountChooserButton = (AccountChooserButton) view.findViewById(R.id.call_choose_account);
		ListView lv = getListView();
		// In dual-pane layouts the list keeps a single checked row and rows take no focus;
		// otherwise rows may hold focus.
		if(mDualPane) {
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			lv.setItemsCanFocus(false);
		} else {
			lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
			lv.setItemsCanFocus(true);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View callingView,
					int position, long id) {

				// Values are read from the tapped row's views, so they must match what loadCallLog
				// bound: the number and the "All" filter.
				String str_number = ((TextView) callingView.findViewById(R.id.textView_remote_number)).getText().toString().trim();
				String str_type = ((TextView) callingView.findViewById(R.id.textView_name_added)).getText().toString().trim();
				PreferencesProviderWrapper prefsWrapper = new PreferencesProviderWrapper(getActivity().getApplicationContext());
				prefsWrapper.setPreferenceStringValue("call_history_number", str_number);

				Intent call_history = new Intent(getActivity().getApplicationContext(),CallLogDetailsActivity.class);
				call_history.putExtra("STRING_NUMBER", str_number);
				call_history.putExtra("STRING_CALLTYPE", str_type);
				startActivity(call_history);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				final String name_number=((TextView) view.findViewById(R.id.textView_remote_number)).getText().toString();
				// This view holds "yes" or "no" from getContactName; "no" (no contact match) adds
				// the third option.
				final String name_type=((TextView) view.findViewById(R.id.textView_remote_type)).getText().toString();
				final CharSequence[] items = {"Delete this Call","Delete All Calls"};
				final CharSequence[] items_two = {"Delete this Call","Delete All Calls","Add to Contacts"};
				CharSequence[] items_call=null;
				if(name_type.equals("no"))
				{
					items_call=items_two;
				}
				else if(name_type.equals("yes"))
					items_call=items;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Make your selection");
				builder.setItems(items_call, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) 
					{
						// Item indexes follow the items arrays: 0 deletes the rows for this
						// number, 1 deletes all rows, and 2 opens the contact insert screen
						// prefilled with the number, whose return triggers a reload through
						// SAVE_CALL.
						switch (item)
						{
						case 0:
							db_callLogs.open(); 
							db_callLogs.deleteRow(name_number);
							db_callLogs.close();
							loadCallLog();
							break;
						case 1:
							db_callLogs.open(); 
							db_callLogs.deleteAllRows();
							db_callLogs.close();
							loadCallLog();
							break;
						case 2:
							Intent in=new Intent(ContactsContract.Intents.Insert.ACTION);
							in.setType(ContactsContract.Contacts.CONTENT_TYPE);
							in.putExtra(ContactsContract.Intents.Insert.PHONE, name_number);
							startActivityForResult(in,SAVE_CALL);
							break;
						default:
							break;
						}
					}
				});

				alert = builder.create();
				alert.show();
				return true;

			}});
	}
	@Override
	public void onVisibilityChanged(boolean visible) {
		SherlockFragmentActivity activity = getSherlockActivity();
		// Only a real visibility change refreshes the options menu and dismisses an open
		// long-press dialog.
		if (this.mShowOptionsMenu != visible) {
			this.mShowOptionsMenu = visible;
			if (activity != null) {
				activity.invalidateOptionsMenu();
				if(alert!=null)
					alert.cancel();
			}
		}

		// Load data
		if(visible && !alreadyLoaded) {
			getLoaderManager().initLoader(0, null, this);
			alreadyLoaded = true;
		}
		// The helpers are recreated on each visibility change, so the loadCallLog call below uses
		// fresh instances.
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity().getApplicationContext());
		db_callLogs=new CallLogsDBManager(getActivity().getApplicationContext());

		// The "callLog_refresh" flag, true by default, forces one reload and is then cleared.
		// Otherwise the list is reloaded only when empty while some non-dialpad view has focus,
		// and always reloaded when nothing has focus or the dialpad digits field does.
		if(prefProviderWrapper.getPreferenceBooleanValue("callLog_refresh",true))
		{
			loadCallLog();
			prefProviderWrapper.setPreferenceBooleanValue("callLog_refresh", false);
		}
		else if(!((activity.getCurrentFocus()+"").equals("null")) && !((activity.getCurrentFocus()+"").contains("DigitsEdit"))){
			if(contactList!=null &&contactList.size()==0 )
				loadCallLog();
		}
		else 
			loadCallLog();

		// Hiding the tab ends any active action mode.
		if (!visible && mMode != null) {
			mMode.finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case SAVE_CALL:
			loadCallLog();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String[] PROJECTION = new String[] {
				CallLog.Calls._ID,
				CallLog.Calls.CACHED_NAME,
				CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.CACHED_NUMBER_TYPE,
				CallLog.Calls.DURATION,
				CallLog.Calls.DATE,
				CallLog.Calls.NEW,
				CallLog.Calls.NUMBER,
				CallLog.Calls.TYPE,
				"account_id",
		};

		// Sorts newest calls first; the cursor this loader delivers is dropped by changeCursor.
		return new CursorLoader(getActivity(), SipManager.CALLLOG_URI ,PROJECTION, null, null, "date DESC");
	}

	/**
	 * Left empty so that loader cursors never replace the adapter built by loadCallLog.
	 */
	@Override
	public void changeCursor(Cursor c) {
		
	}
	
	@SuppressWarnings("deprecation")
	private void loadCallLog() {


		contactList.clear();
		db_callLogs.open();
		// Each grouped row carries the number in column 1, the date in column 2, the duration in
		// column 3 and the call count in column 4.
		ArrayList<ArrayList<Object>> rows = db_callLogs.getAllcallbygroup();
		{

			for(int position = 0; position < rows.size(); position++) 
			{
				ArrayList<Object> row = rows.get(position);
				HashMap<String, String> map = new HashMap<String, String>();
				String name=row.get(1).toString();
				String date=row.get(2).toString();
				String duration=row.get(3).toString();
				String count=row.get(4).toString();
				String type = null;
				long date_l = Long.parseLong(date);
				// getContactName returns a name and a match flag joined by "%24%": a matched
				// number gives a name plus "yes", an unmatched one gives the number plus "no". The
				// flag goes into the type key for the long-press menu.
				String[] contact_details=getContactName(name,getActivity().getApplicationContext()).split("%24%");
				name=contact_details[0];
				type=contact_details[1];

				CharSequence dateText = DateUtils.getRelativeTimeSpanString(date_l, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH);
				duration=formatDuration(Long.parseLong(duration));

				// Titles show the count; for example, a number called 3 times appears as its name
				// followed by "  (3)".
				map.put(TAG_nameView,name+"  ("+count+")");
				map.put(TAG_dateView, dateText+"");
				map.put(TAG_durationView, duration);
				map.put(TAG_numberView, row.get(1).toString());
				map.put(TAG_typeView,type);
				map.put(TAG_countView, count);
				map.put(TAG_callView,"All");
				contactList.add(map);
			}


			// Six keys map to six views in order, including the match flag into
			// textView_remote_type and "All" into textView_name_added.
			ListAdapter sAdap = new CallLogListAdapter(getActivity().getApplicationContext(), contactList,
					R.layout.aa_calllog__item,
					new String[] { TAG_nameView,TAG_dateView,TAG_durationView,TAG_numberView,TAG_typeView,TAG_callView}, 
					new int[] { R.id.textView_remote,R.id.textView_date,R.id.textView_duration,R.id.textView_remote_number,R.id.textView_remote_type,R.id.textView_name_added });


			setListAdapter(sAdap);

		}

		db_callLogs.close();
	}


	/**
	 * Performs the same lookup as the details screen, but the result always ends with the
	 * separator and "yes" when a contact row was found or "no" otherwise. As a result, the split
	 * in loadCallLog always yields at least two parts.
	 */
	public static String getContactName(String remoteParty, Context mContext)
	{
		String displayname = remoteParty;
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = {Contacts.People.NAME };

		{
			try 
			{
				Class<?> cls = Class.forName("android.provider.ContactsContract$PhoneLookup");
				mBaseUri = (Uri) cls.getField("CONTENT_FILTER_URI").get(mBaseUri);
				projection = new String[] {"display_name"}; 
				// "display_name" == ContactsContract.PhoneLookup.DISPLAY_NAME but available from API level 5

			} catch(Exception e) 
			{

			}
		}

		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(displayname));
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);

		if( cursor != null && cursor.moveToFirst())
		{
			displayname = cursor.getString(0);
			displayname=displayname+"%24%yes";
		}
		else
		{
			displayname=displayname+"%24%no";
		}
		if( cursor != null )
			cursor.close();
		return displayname;
	}
	/**
	 * Performs the same minute-and-second split as the details screen: 59 gives 0 and 59, and 60
	 * gives 1 and 0.
	 */
	private String formatDuration(long duration)
	{
		long seconds = 0;
		long minutes = 0;

		if (duration >= 60) 
		{
			minutes = duration / 60;
			duration -= minutes * 60;
		}
		seconds = duration;

		return getActivity().getApplicationContext().getString(R.string.callDetailsDurationFormat, minutes, seconds);
	}

}
