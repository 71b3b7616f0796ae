/*
 * Shows the call history for one number and lets the user call it back. onCreate reads the number
 * and call-type filter from the launching intent or from saved state. It stores the number in the
 * "call_history_number" preference, reads it back, and resolves a contact name for the header.
 * onResume rereads that preference and rebuilds the list from CallLogsDBManager. The static
 * iscall_Start flag is shared by the header action and list taps, so only one call is started
 * until the next onResume.
 */
package com.Calnera.dialer.ui.calllog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Contacts;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Calnera.dialer.R;
import com.Calnera.dialer.db.CallLogsDBManager;
import com.Calnera.dialer.ui.dialpad.DialerFragment;
import com.Calnera.dialer.utils.PreferencesProviderWrapper;
import com.Calnera.dialer.widgets.AccountChooserButton;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogDetailsActivity extends Activity{
	
ListView historyList;
Bundle extras;
String str_number="",str_type;
ArrayList<String> al;
CallLogsDBManager db_callLogs;
Button btn_back;
/**
 * Set before a call starts, and cleared in onResume or when the call request throws
 * RemoteException, so repeated taps start at most one call per resume.
 */
public static boolean iscall_Start=false;

static final String TAG_nameView = "nameView";
static final String TAG_dateView = "dateView";
/**
 * Holds the formatted duration despite its name; it is bound to textView_duration.
 */
static final String TAG_durationView = "smsView";
static final String TAG_numberView = "numberView";
static final String TAG_typeView = "typeView";

ArrayList<HashMap<String, String>> contactList =  new ArrayList<HashMap<String, String>>();
private AccountChooserButton mAccountChooserButton;
String str_name;
private PreferencesProviderWrapper prefsWrapper;

	private final View.OnClickListener mPrimaryActionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		
			String nbr = str_number;
			if(!TextUtils.isEmpty(nbr)) {
				try {
					// A call is placed only when the dialer service exists and the account button
					// reads exactly "Registered"; otherwise a toast asks the user to register.
					if(DialerFragment.service != null && mAccountChooserButton.textView.getText().equals("Registered")){
					if(!iscall_Start)
					{
						iscall_Start=true;
						DialerFragment.service.makeCallWithOptions(nbr, 1,null);
					}
					}
					else{
						Toast.makeText(getApplicationContext(), "Please Register", Toast.LENGTH_SHORT).show();
					}
				} catch (RemoteException e) {
					// Clearing the flag lets the user try again after a failed request.
					iscall_Start=false;
					e.printStackTrace();
				}
			}
		}
	};
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.call_detail);
	
	// A fresh launch takes the number and filter from the intent extras; a recreated activity
	// takes them from the bundle written by onSaveInstanceState.
	if (savedInstanceState == null) {
		extras = getIntent().getExtras();
		if(extras == null) {
			str_number= null;	
			str_type=null;	
		} else {
			str_number = extras.getString("STRING_NUMBER");
			str_type = extras.getString("STRING_CALLTYPE");
		}
	} else {
		str_number= (String) savedInstanceState.getSerializable("STRING_NUMBER");
		str_type= (String) savedInstanceState.getSerializable("STRING_CALLTYPE");
	}
	
	prefsWrapper = new PreferencesProviderWrapper(getApplicationContext());
	db_callLogs=new CallLogsDBManager(CallLogDetailsActivity.this);
	al=new ArrayList<String>();

	mAccountChooserButton = (AccountChooserButton) findViewById(R.id.call_choose_account);
	 TextView text = (TextView) findViewById(R.id.call_and_sms_text);
	 View mainAction = findViewById(R.id.call_and_sms_main_action);
	 mainAction.setOnClickListener(mPrimaryActionListener);

	historyList = (ListView) findViewById(R.id.history);
	btn_back=(Button) findViewById(R.id.main_action_button);	
	
	// The number is stored only when it is not the literal text "null", and is then read back, so
	// the preference (default "null") supplies the number when a real one was not passed.
	if(!str_number.equals("null"))
		prefsWrapper.setPreferenceStringValue("call_history_number", str_number);

	str_number = prefsWrapper.getPreferenceStringValue("call_history_number","null");
	// The header shows the contact name when the lookup matches, else the raw number.
	str_name = getContactName(str_number,getApplicationContext()).toString();
	mainAction.setContentDescription(str_name);
	text.setText("Call "+str_name);

	btn_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		finish();
		}
	});

}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("STRING_NUMBER", str_number);
		outState.putSerializable("STRING_CALLTYPE", str_type);
	}

	@Override
	public void onResume() {
		super.onResume();
		iscall_Start=false;

		// Rereading the preference here picks up a number written by the list fragment since this
		// activity was created.
		str_number = prefsWrapper.getPreferenceStringValue("call_history_number","null");
		updateCallLoghistory(str_number);
	}
	@SuppressWarnings("deprecation")
	private void updateCallLoghistory(String str_number) {
		
		// Both lists are cleared so that a rebuild on every resume does not duplicate rows.
		contactList.clear();
		al.clear();
		
		db_callLogs.open();
		ArrayList<ArrayList<Object>> rows = db_callLogs.getAllRowsAsArraysAllNums(str_number);
			
			for(int position = 0; position < rows.size(); position++) 
			{
				ArrayList<Object> row = rows.get(position);
				HashMap<String, String> map = new HashMap<String, String>();
			// Only rows whose column 1 equals the number exactly are shown; columns 2, 3 and 4
			// hold the date in milliseconds, the duration in seconds and the type code.
			if(row.get(1).toString().equals(str_number))	
			{	
				String type=row.get(4).toString();
				String name=row.get(1).toString();
				String date=row.get(2).toString();
				String duration=row.get(3).toString();
				
				long date_l = Long.parseLong(date);
				// Gives relative text such as minutes or days ago, with minute resolution and
				// abbreviated month names.
				CharSequence dateText = DateUtils.getRelativeTimeSpanString(date_l, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH);
				duration=formatDuration(Long.parseLong(duration));
				
				map.put(TAG_nameView, name);
				map.put(TAG_dateView, dateText+"");
				map.put(TAG_durationView, duration);
				map.put(TAG_numberView, row.get(1).toString());
				// Type codes 1, 2 and 3 pick the incoming, outgoing and missed icons; any other
				// code leaves the icon key unset.
				if(type.equals("1"))
					map.put(TAG_typeView, android.R.drawable.sym_call_incoming+"");
				else if(type.equals("2"))
					map.put(TAG_typeView, android.R.drawable.sym_call_outgoing+"");
				else if(type.equals("3"))
					map.put(TAG_typeView, android.R.drawable.sym_call_missed+"");
				
				// Filter "All" keeps every row and "Missed" keeps only type 3; any other filter
				// value leaves the list empty.
				if(str_type.equals("All"))
					contactList.add(map);
				else if(str_type.equals("Missed"))					
				{
					if(type.equals("3")){
						contactList.add(map);
					} 
					
				} 
			}
			
		}
		
		ListAdapter sAdap = new CallLogListAdapter(CallLogDetailsActivity.this, contactList,
					R.layout.aa_calllog__item,
                    new String[] { TAG_nameView,TAG_dateView,TAG_durationView,TAG_numberView,TAG_typeView}, 
                    new int[] { R.id.textView_remote,R.id.textView_date,R.id.textView_duration,R.id.textView_remote_number,R.id.image_calltype });

			historyList.setAdapter(sAdap);   	
			// Every row holds the same number, so a tap on any row redials str_number under the
			// same one-call flag.
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View v, int position,
				long id) {
					if(!iscall_Start)
					{
						iscall_Start=true;
						try {
							DialerFragment.service.makeCallWithOptions(CallLogDetailsActivity.this.str_number, 1,null);
						} catch (RemoteException e) {
							iscall_Start=false;
							e.printStackTrace();
						}
					}
				}
				});
		db_callLogs.close();
	}
	/**
	 * Splits seconds into minutes and a remainder for the callDetailsDurationFormat string; for
	 * example, 125 gives minutes 2 and seconds 5, and 45 gives 0 and 45.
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

		return getApplicationContext().getString(R.string.callDetailsDurationFormat, minutes, seconds);
	}
	
	/**
	 * Looks up the number through ContactsContract.PhoneLookup when reflection finds that class,
	 * else through the legacy Contacts.Phones filter URI. Returns the first row's name, or the
	 * number itself when nothing matches or the query returns null.
	 */
	public static String getContactName(String remoteParty, Context mContext)
	{
		String displayname = remoteParty;
		Uri mBaseUri = Contacts.Phones.CONTENT_FILTER_URL;
		String[] projection = {Contacts.People.NAME };
		
			try {
				Class<?> cls = Class.forName("android.provider.ContactsContract$PhoneLookup");
				// The field is static, so the argument passed to get is ignored.
				mBaseUri = (Uri) cls.getField("CONTENT_FILTER_URI").get(mBaseUri);
				projection = new String[] {
					"display_name"
				}; 
				// "display_name" == ContactsContract.PhoneLookup.DISPLAY_NAME but available from API level 5
			} catch(Exception e) {

			}
			
		Uri uri = Uri.withAppendedPath(mBaseUri, Uri.encode(displayname));
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, null);
		
		if( cursor != null ) {
			if(cursor.moveToFirst()) {
				displayname = cursor.getString(0);
			}
			
		}	
		if( cursor != null )
			cursor.close();
		
		
		return displayname;
	}
	
	
	
}
