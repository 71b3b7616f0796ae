/*
 * Collects a brand pin, username, password and phone number, sends the brand pin to a saved server
 * link through DataParsing.setOpxmlUDP, and on a result of 5 stores the returned settings as SIP
 * profile 1. onCreate fills the form from the stored profile when one exists and copies saved
 * links and keys from SharedPreferences into static fields of Splash. Submitting runs
 * buildAccount, which validates the input and starts getAccount_details. On status 5,
 * setProfileAccount copies the DataParsing response into preferences and the profile, which is
 * inserted or updated through the content resolver before close() returns to SipHome. Status 3
 * hands over to get_Second_url, which tries the other link; the tasks and the form share the
 * static status and is_screen_active fields and the fields that buildAccount fills.
 */
package com.Calnera.dialer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Calnera.dialer.Iconstants.DataParsing;
import com.Calnera.dialer.R;
import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.DBProvider;
import com.Calnera.dialer.ui.dialpad.DialerFragment;
import com.Calnera.dialer.utils.PreferencesProviderWrapper;
import com.Calnera.dialer.widgets.AccountChooserButton;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Only one account is handled: every lookup reads profile id 1, and an id of -1 on the loaded
 * profile means no account yet, which selects the empty form and later an insert instead of an
 * update.
 */
public class UserInfoActivity extends Activity {
	private EditText mEtbrandpin, mEtUsername, mEtPassword, mEtPhone;
	private SipProfile account;
	private CheckBox mshowPassword;
	private InputMethodManager mInputMethodManager;
	/**
	 * Last server result, shared by onCreate and all three tasks; being static, a value left by an
	 * earlier instance or task stays until overwritten. Codes handled here are 5 success, 0 and 2
	 * brand pin errors, 3 request failure, 33 in get_Second_url, and 111, for which
	 * getAccount_details shows nothing.
	 */
	private static int status = 0;
	private PreferencesProviderWrapper prefProviderWrapper;
	/**
	 * Cleared by cancel and back before finishing; the tasks check it so they only raise alerts or
	 * navigate while this screen is open. Static, so it is shared by every instance of this
	 * activity.
	 */
	private static boolean is_screen_active = false;
	private SharedPreferences sp, sp_gprs;
	/**
	 * Two parallel sets of preference files: the plain names hold one set of values and the _gprs
	 * names a second set; onCreate copies both sets into Splash.
	 */
	private SharedPreferences sp_request_param_1, sp_request_param_2,
			sp_request_param_1_gprs, sp_request_param_2_gprs, sp_imeikey,
			sp_versionkey, sp_carrierkey, sp_countrykey, sp_brandkey,
			sp_imeikey_gprs, sp_versionkey_gprs, sp_carrierkey_gprs,
			sp_countrykey_gprs, sp_brandkey_gprs;
	private SharedPreferences sp_webmethod, sp_webmethod_gprs;
	/**
	 * This activity, kept as the context for alerts raised from the tasks' onPostExecute.
	 */
	private Activity showAlert;
	/**
	 * Cleaned form values set by buildAccount; the tasks send brandpin, and setProfileAccount
	 * writes all four into the profile.
	 */
	private String brandpin, username, password, callId;
	private Button saveButton;
	private Button titleButton;
	private TextView tv_reset, tv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// status starts with the value Splash left and keeps it until a task overwrites it.
		status = Splash.status;
		showAlert = this;
		is_screen_active = true;
		mInputMethodManager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		prefProviderWrapper = new PreferencesProviderWrapper(
				getApplicationContext());

		// An id of -1 means no row for id 1 exists; that picks the hints-only form here and an
		// insert rather than an update after a successful lookup.
		account = SipProfile
				.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_FULL_PROJECTION);

		mEtbrandpin = (EditText) findViewById(R.id.screen_identity_editText_brandpin);
		mEtUsername = (EditText) findViewById(R.id.screen_identity_editText_username);
		mEtPassword = (EditText) findViewById(R.id.screen_identity_editText_password);
		mEtPhone = (EditText) findViewById(R.id.screen_identity_editText_phone);
		mshowPassword = (CheckBox) findViewById(R.id.screen_identity_checkBox_showPassword);
		tv_version = (TextView) findViewById(R.id.tv_login_version);
		titleButton = (Button) findViewById(R.id.con_add_settings);
		tv_reset = (TextView) findViewById(R.id.tv_login_reset);

		if (account.id != -1) {
			updateDataBaseDescriptions();
		} else
			updateDescriptions();

		// Each value lives in its own preference file with its own key; e.g. the primary link is
		// key "opxmllink" in file "opxmllink", the same file and key the tasks rewrite when they
		// switch links.
		sp = getApplicationContext().getSharedPreferences("opxmllink", Context.MODE_PRIVATE);
		sp_webmethod = getApplicationContext().getSharedPreferences(
				"method_name", Context.MODE_PRIVATE);
		sp_brandkey = getApplicationContext().getSharedPreferences("key", Context.MODE_PRIVATE);
		sp_countrykey = getApplicationContext().getSharedPreferences(
				"counrtkey", Context.MODE_PRIVATE);
		sp_carrierkey = getApplicationContext().getSharedPreferences("ispkey",
				Context.MODE_PRIVATE);
		sp_imeikey = getApplicationContext().getSharedPreferences("imeikey", Context.MODE_PRIVATE);
		sp_versionkey = getApplicationContext().getSharedPreferences(
				"versionkey", Context.MODE_PRIVATE);
		sp_request_param_1 = getApplicationContext().getSharedPreferences(
				"requestParam1", Context.MODE_PRIVATE);
		sp_request_param_2 = getApplicationContext().getSharedPreferences(
				"requestParam2", Context.MODE_PRIVATE);

		// Missing values default to an empty string, except request_param_1 and request_param_2,
		// which fall back to "as" and "ad".
		Splash.userSettings_httpLink = sp.getString("opxmllink", "");
		Splash.METHOD_NAME = sp_webmethod
				.getString("method_name", "");
		Splash.SOAP_ACTION = Splash.METHOD_NAME;
		Splash.brand_key = sp_brandkey.getString("webkey", "").trim();
		// The current Splash.encryptionKey is the default, so a missing aeskey keeps whatever
		// value the field already had.
		Splash.encryptionKey = sp_brandkey.getString("aeskey",
				Splash.encryptionKey);
		Splash.country_key = sp_countrykey
				.getString("save_country_key", "").trim();
		Splash.isp_key = sp_carrierkey.getString("save_carrier_key", "").trim();
		Splash.imei_key = sp_imeikey.getString("save_imei_key", "").trim();
		Splash.versionNum_key = sp_versionkey.getString("save_version_key", "")
				.trim();
		Splash.request_param_1 = sp_request_param_1.getString(
				"save_request_param_1", "as").trim();
		Splash.request_param_2 = sp_request_param_2.getString(
				"save_request_param_2", "ad").trim();

		sp_gprs = getApplicationContext().getSharedPreferences(
				"opxmllink_gprs", Context.MODE_PRIVATE);
		sp_webmethod_gprs = getApplicationContext().getSharedPreferences(
				"method_name_gprs", Context.MODE_PRIVATE);
		sp_brandkey_gprs = getApplicationContext().getSharedPreferences(
				"key_gprs", Context.MODE_PRIVATE);
		sp_countrykey_gprs = getApplicationContext().getSharedPreferences(
				"counrtkey_gprs", Context.MODE_PRIVATE);
		sp_carrierkey_gprs = getApplicationContext().getSharedPreferences(
				"ispkey_gprs", Context.MODE_PRIVATE);
		sp_imeikey_gprs = getApplicationContext().getSharedPreferences(
				"imeikey_gprs", Context.MODE_PRIVATE);
		sp_versionkey_gprs = getApplicationContext().getSharedPreferences(
				"versionkey_gprs", Context.MODE_PRIVATE);
		sp_request_param_1_gprs = getApplicationContext().getSharedPreferences(
				"requestParam1_gprs", Context.MODE_PRIVATE);
		sp_request_param_2_gprs = getApplicationContext().getSharedPreferences(
				"requestParam2_gprs", Context.MODE_PRIVATE);

		Splash.userSettings_httpLink_gprs = sp_gprs.getString(
				"opxmllink_gprs", "");
		Splash.METHOD_NAME_gprs = sp_webmethod_gprs.getString(
				"method_name_gprs", "");
		Splash.SOAP_ACTION_gprs = Splash.METHOD_NAME_gprs;
		Splash.brand_key_gprs = sp_brandkey_gprs.getString("webkey_gprs", "")
				.trim();
		// aeskey is read again, now from the _gprs file into the same field, so a value stored
		// there overrides the one just read; if it is absent the previous value stands.
		Splash.encryptionKey = sp_brandkey_gprs.getString("aeskey",
				Splash.encryptionKey);
		Splash.country_key_gprs = sp_countrykey_gprs.getString(
				"save_country_key_gprs", "").trim();
		Splash.isp_key_gprs = sp_carrierkey_gprs.getString(
				"save_carrier_key_gprs", "").trim();
		Splash.imei_key_gprs = sp_imeikey_gprs.getString("save_imei_key_gprs",
				"").trim();
		Splash.versionNum_key_gprs = sp_versionkey_gprs.getString(
				"save_version_key_gprs", "").trim();
		// Unlike the primary pair, these two default to an empty string and are not trimmed.
		Splash.request_param_1_gprs = sp_request_param_1_gprs.getString(
				"save_request_param_1_gprs", "");
		Splash.request_param_2_gprs = sp_request_param_2_gprs.getString(
				"save_request_param_2_gprs", "");

		// A failed package lookup only leaves the version label unset; the exception is swallowed.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			tv_version.setText("Version:" + pinfo.versionName);
		} catch (Exception e) {
		}

		tv_reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores a fixed epoch millisecond value as oldTime before rebuilding, so
				// buildAccount measures elapsed time from it; buildAccount may replace it with its
				// own constant when the brand pin changed.
				prefProviderWrapper.setPreferenceStringValue("oldTime",
						"1415601507028");
				buildAccount();
			}
		});

		mshowPassword
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Checked: active drawable and an input type of the password variation
						// flag alone, with no class bits. Unchecked: normal drawable and
						// TYPE_CLASS_TEXT combined with the password variation, which masks the
						// entry.
						if (isChecked) {
							mshowPassword
									.setButtonDrawable(R.drawable.checkbox_active);
							mEtPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						} else {
							mshowPassword
									.setButtonDrawable(R.drawable.checkbox_normal);
							mEtPassword
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});

		Button bt = (Button) findViewById(R.id.screen_btncancel);
		bt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel and back both clear SipHome.home_status and is_screen_active before
				// finishing, so tasks still running skip their alerts.
				SipHome.home_status = false;
				is_screen_active = false;
				finish();
				return;

			}
		});

		saveButton = (Button) findViewById(R.id.screen_btnsubmit);
		saveButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden through the brand pin field's window token; any view in
				// the window shares that token.
				if (mInputMethodManager != null) {
					mInputMethodManager
							.hideSoftInputFromWindow(
									mEtbrandpin.getWindowToken(), 0);
				}
				prefProviderWrapper = new PreferencesProviderWrapper(
						getApplicationContext());
				// First registration only: flags deviceHit and calls
				// AccountChooserButton.checkDevice with the trimmed brand pin and the raw
				// username; any exception is ignored so buildAccount still runs.
				if (account.id == -1) {
					try {

						prefProviderWrapper.setPreferenceStringValue(
								"deviceHit", "true");
						AccountChooserButton.checkDevice(UserInfoActivity.this,
								mEtbrandpin.getText().toString().trim(),
								mEtUsername.getText().toString());
					} catch (Exception e) {
					}
				}
				buildAccount();

				return;

			}

		});

	}

	@Override
	public void onBackPressed() {

		// Same cleanup as the cancel button.
		is_screen_active = false;
		SipHome.home_status = false;
		finish();
	}

	private void buildAccount() {

		// Inner spaces are removed as well as outer ones; e.g. " ab c " becomes "abc".
		brandpin = mEtbrandpin.getText().toString().trim().replace(" ", "");
		username = mEtUsername.getText().toString().trim().replace(" ", "");
		password = mEtPassword.getText().toString().trim().replace(" ", "");
		callId = mEtPhone.getText().toString().trim().replace(" ", "");
		// Brand pin, username and password must be non-empty after cleaning; the phone number may
		// be empty, which leaves nothing before "<" in acc_id.
		if (brandpin.trim().length() == 0 || username.trim().length() == 0
				|| password.length() == 0) {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage(" Please enter the credentials ").show();
		} else if (brandpin.contains(" ") || username.contains(" ")) {
			new AlertDialog.Builder(this).setTitle("ALERT").setMessage("Please enter the valid credentials").show();
		} else {

			// Compares the stored brand pin with the raw field text, not the cleaned value; any
			// difference, including stray spaces, resets oldTime to a fixed epoch millisecond
			// value.
			if (!account.display_name.equals(mEtbrandpin.getText().toString()))
				prefProviderWrapper.setPreferenceStringValue("oldTime",
						"1415581507028");

			String old_time = prefProviderWrapper.getPreferenceStringValue(
					"oldTime", "1415581507028");

			// Elapsed milliseconds since oldTime, truncated to whole seconds; e.g. an oldTime
			// 90500 ms before now gives 90, which goes to Splash.splitComponentTimes.
			long time_diff = new Date().getTime()
					- Long.parseLong(old_time);

			long diffInSec = TimeUnit.MILLISECONDS.toSeconds(time_diff);
			Splash.splitComponentTimes(diffInSec);
			// execute returns at once, so opxml_hit is set to true before the lookup has finished.
			new getAccount_details().execute();
			prefProviderWrapper.setPreferenceStringValue("opxml_hit",
					"true");

		}
	}

	/**
	 * Copies the response held in DataParsing statics into preferences and into the in-memory
	 * profile, returning false if a step throws; the callers write the profile to the database
	 * afterwards.
	 */
	private boolean setProfileAccount() {
		boolean result = true;
		prefProviderWrapper = new PreferencesProviderWrapper(
				getApplicationContext());
		try {
			// deviceHit is set when the brand pin differs from the stored one, or when it matches
			// but the stored username is null or different; an exception here is ignored so the
			// copy below still runs.
			if (account.display_name != null
					&& account.display_name.equals(mEtbrandpin.getText()
							.toString().trim())) {
				if (account.username == null
						|| !account.username.equals(mEtUsername.getText()
								.toString().trim())) {
					prefProviderWrapper.setPreferenceStringValue("deviceHit",
							"true");
				}
			} else {
				prefProviderWrapper.setPreferenceStringValue("deviceHit",
						"true");
			}
		} catch (Exception e) {
		}
		// Everything below sits in one try, so the first write or parse that throws skips the rest
		// and makes the method return false; writes made before it remain saved.
		try {
			prefProviderWrapper.setPreferenceStringValue("header",
					DataParsing.header.trim());
			prefProviderWrapper.setPreferenceStringValue("footer",
					DataParsing.footer.trim());
			prefProviderWrapper.setPreferenceStringValue("regIp",
					DataParsing.registrarIp.trim());
			prefProviderWrapper.setPreferenceStringValue("proxyIp",
					DataParsing.ip.trim());
			prefProviderWrapper.setPreferenceStringValue("bal_url",
					DataParsing.bal_url.trim());
			prefProviderWrapper.setPreferenceStringValue("keep",
					DataParsing.keep.trim());
			prefProviderWrapper.setPreferenceStringValue("ptime",
					DataParsing.size.trim());
			prefProviderWrapper.setPreferenceStringValue("vpn",
					DataParsing.vpn.trim());
			prefProviderWrapper.setPreferenceStringValue("newkey",
					DataParsing.newkey.trim());
			prefProviderWrapper.setPreferenceStringValue("en_pref",
					DataParsing.en_pref);
			prefProviderWrapper.setPreferenceStringValue("pref",
					DataParsing.prefix.trim());
			prefProviderWrapper.setPreferenceStringValue("oldkey",
					DataParsing.oldkey.trim());
			prefProviderWrapper.setPreferenceStringValue("key",
					DataParsing.key.trim());
			prefProviderWrapper.setPreferenceStringValue("brandpin",
					mEtbrandpin.getText().toString().trim());
			prefProviderWrapper.setPreferenceStringValue("compact",
					DataParsing.compact_header);
			prefProviderWrapper.setPreferenceStringValue("encryption_type",
					DataParsing.encryption_type);
			prefProviderWrapper.setPreferenceStringValue("modern_key",DataParsing.modern_key);
			prefProviderWrapper.setPreferenceStringValue("modern_level",DataParsing.modern_level);
			prefProviderWrapper.setPreferenceStringValue("modern_algo",DataParsing.modern_algo);
			prefProviderWrapper.setPreferenceStringValue("modern_matrix",DataParsing.modern_matrix);
			prefProviderWrapper.setPreferenceStringValue("modern_msize",DataParsing.modern_msize);
			prefProviderWrapper.setPreferenceStringValue("modern_prefix",DataParsing.modern_prefix);
			
			// sprt falls back to "2635" when null or empty; unlike rtrp and rereg it is only
			// stored as a preference and not set on the profile.
			if (DataParsing.sprt == null || DataParsing.sprt.length() == 0) {
				prefProviderWrapper.setPreferenceStringValue("sprt", "2635");
			} else {
				prefProviderWrapper.setPreferenceStringValue("sprt",
						DataParsing.sprt.trim());
			}

			// An empty rtrp stores "4000" and sets the RTP port to 4000; otherwise the text must
			// parse as an int, and a non-number throws NumberFormatException, ending the method
			// with false.
			if (DataParsing.rtrp.trim() == null
					|| DataParsing.rtrp.trim().length() == 0) {
				prefProviderWrapper.setPreferenceStringValue("rtrp", "4000");

				account.rtp_port = 4000;
			} else {
				prefProviderWrapper.setPreferenceStringValue("rtrp",
						DataParsing.rtrp.trim());

				account.rtp_port = Integer
						.parseInt(DataParsing.rtrp.trim());
			}

			// The profile takes the cleaned values from buildAccount, with the password kept in
			// the data field.
			account.display_name = brandpin;
			account.username = username;
			account.data = password;

			// Same pattern for the re-registration timeout, defaulting to 1800 in both the
			// preference and the profile.
			if (DataParsing.rereg.trim() == null
					|| DataParsing.rereg.trim().length() == 0) {
				prefProviderWrapper.setPreferenceStringValue("rereg", "1800");
				account.reg_timeout = 1800;
			} else {
				prefProviderWrapper.setPreferenceStringValue("rereg",
						DataParsing.rereg.trim());

				account.reg_timeout = Integer.parseInt(DataParsing.rereg
						.trim());
			}

			// keep was already stored as a preference above; here it only sets the keep-alive
			// interval, 5 when empty.
			if (DataParsing.keep.trim() == null
					|| DataParsing.keep.trim().length() == 0) {
				account.ka_interval = 5;
			} else {
				account.ka_interval = Integer.parseInt(DataParsing.keep.trim());
			}

			// If writing SendLogs throws, "off" is stored instead and the rest of the copy still
			// runs.
			try {
				prefProviderWrapper.setPreferenceStringValue("SendLogs",
						DataParsing.send_logs);

			} catch (Exception e) {
				prefProviderWrapper
						.setPreferenceStringValue("SendLogs", "off");
			}
			account.reg_uri = "sip:" + DataParsing.registrarIp.trim();
			String[] serverParts = account.reg_uri.split(":");
			// e.g. callId "123", username "bob" and registrarIp "host:5060" give reg_uri
			// "sip:host:5060", serverParts[1] "host" and acc_id "123<sip:bob@host>"; the port is
			// dropped, and updateDataBaseDescriptions later reads the phone number back from the
			// text before "<".
			account.acc_id = callId + "<sip:" + Uri.encode(username) + "@"
					+ serverParts[1].trim() + ">";
			account.realm = "*";
			account.scheme = "Digest";
			account.datatype = 0;
			account.transport = 0;
			// With vpn "on", in any case, the proxy list holds only the proxy IP, and the vpn
			// preference, already stored above from the raw value, becomes "off" when the prefix
			// contains "000-000". Any other vpn value clears the proxies.
			if (DataParsing.vpn.trim().equalsIgnoreCase("on")) {
				account.proxies = new String[] { "sip:" + DataParsing.ip.trim() };

				if (!DataParsing.prefix.contains("000-000")) {

					prefProviderWrapper.setPreferenceStringValue("vpn", "on");

				} else {
					prefProviderWrapper.setPreferenceStringValue("vpn", "off");
				}

			} else {
				account.proxies = null;
			}
			// An existing account is unregistered and the SIP stack stopped before it is rewritten
			if (account.id != -1) {

				if (DialerFragment.service != null) {
					try {
						DialerFragment.service.setAccountRegistration(1, 0);

					} catch (RemoteException e) {
						e.printStackTrace();
					}

					try {
						DialerFragment.service.sipStop();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			// These two flags are only set when every step above succeeded.
			prefProviderWrapper.setPreferenceBooleanValue("callLog_refresh",
					true);

			prefProviderWrapper.setPreferenceBooleanValue("bal_hit", true);

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * First lookup attempt, run against the currently saved link; on status 3 it hands over to
	 * get_Second_url.
	 */
	private class getAccount_details extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog;

		/**
		 * Checks mobile and Wi-Fi with isConnectedOrConnecting; when neither is up only a toast is
		 * shown, progressDialog stays null and the save button stays enabled.
		 */
		protected void onPreExecute() {
			boolean status3G = false;
			boolean statusWIFI = false;
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			status3G = mobile != null && mobile.isConnectedOrConnecting();
			statusWIFI = wifi != null && wifi.isConnectedOrConnecting();
			if (!status3G && !statusWIFI) {

				Toast.makeText(UserInfoActivity.this,
						"Please make sure your Network Connection is ON",
						Toast.LENGTH_LONG).show();
			} else {

				// Reloads profile 1 so account.id reflects the row as it is now, which decides
				// insert versus update after the lookup; the save button stays disabled until a
				// failure path re-enables it.
				saveButton.setEnabled(false);
				DataParsing.balance = "";
				account = SipProfile.getProfileFromDbId(UserInfoActivity.this, 1,
						DBProvider.ACCOUNT_FULL_PROJECTION);
				progressDialog = ProgressDialog.show(UserInfoActivity.this, null, "Registering ...", false);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Splash.status_opxml is set to 11 before the request, and status receives the
				// code returned for the brand pin on the current link.
				Splash.status_opxml = 11;
				status = DataParsing.setOpxmlUDP(
						Splash.userSettings_httpLink,
						Splash.METHOD_NAME, brandpin);

				// Success on the secondary link promotes the primary link back
				if (status == 5
						&& DataParsing.fip2.equals(Splash.userSettings_httpLink)) {

					try {

						// commit writes synchronously, which runs here on the background thread;
						// the Splash statics are updated too, so the running process uses the new
						// link without rereading preferences.
						SharedPreferences.Editor save_link = sp.edit();
						save_link.putString("opxmllink", DataParsing.fip);
						save_link.commit();

						SharedPreferences.Editor save_method = sp_webmethod
								.edit();
						save_method.putString("method_name", DataParsing.fports);
						save_method.commit();

						Splash.userSettings_httpLink = DataParsing.fip;
						Splash.METHOD_NAME = DataParsing.fports;

						Splash.userSettings_httpLink_gprs = DataParsing.fip;
						Splash.METHOD_NAME_gprs = DataParsing.fports;

					} catch (Exception ex) {
						System.out.println("Responsedata Second:> JSON Parsing Error :: "
										+ ex.getLocalizedMessage());

					}

				}

			} catch (Exception e) {

				System.out.println("Exception in Reading the Opxml UserInfo");

				// Any exception from the request becomes status 3, the code that starts the retry
				// on the other link.
				status = 3;

				System.out
						.println("Exception in Readind status :: " + status);
			}

			return null;
		}

		protected void onPostExecute(Void unused) {
			// setProfileAccount must run first because it fills the profile fields written here; a
			// profile with id -1 is inserted as a new row, otherwise the row with its id is
			// updated.
			if (status == 5) {
				setProfileAccount();

				if (account.id == -1)
					getContentResolver().insert(SipProfile.ACCOUNT_URI,
							account.getDbContentValues());

				else {

					getContentResolver().update(
							ContentUris.withAppendedId(
									SipProfile.ACCOUNT_ID_URI_BASE,
									account.id),
									account.getDbContentValues(), null, null);

				}
				try {
					// If the screen closed meanwhile, the account is still saved but only the
					// dialog is dismissed, with no navigation.
					if (is_screen_active) {
						close();
						progressDialog.dismiss();
					}

					else
						progressDialog.dismiss();
				}
				catch (Exception e) {
					System.out.println("Error displaying progress first");
				}
			} else {

				// Nothing is shown when the screen is gone or status is 111. Status 3 leaves the
				// save button disabled and starts get_Second_url, which re-enables it on failure.
				if (is_screen_active && status != 111) {
					if (status == 3) {
						try {
							progressDialog.dismiss();
							new get_Second_url().execute();

						} catch (Exception e) {
							System.out.println("Error displaying progress 3");
						}
					} else {

						// Maps the code to a message, 0 to Wrong Brandpin, 2 to Inactive BrandPin
						// and any other code to Server Error, then re-enables the save button for
						// another try.
						String msg = "Server Error";
						if (status == 0)
							msg = "Wrong Brandpin";
						if (status == 2)
							msg = "Inactive BrandPin";

						saveButton.setEnabled(true);
						try {

							new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
						} catch (Exception e) {
							Log.e("UserInfoActivity", "Error in alert first");
						}

						try {
							progressDialog.dismiss();
						} catch (Exception e) {
							System.out
									.println("Error displaying progress wrong");
						}

					}

				}

			}
		}
	}
	
/**
 * Variant of getAccount_details without the retry: whenever the request returns it saves a link,
 * the primary pair fip and fports on status 5 and the secondary pair fip2 and fports2 otherwise.
 */
private class getAccount_details_two extends AsyncTask<Void, Void, Void> {
	private ProgressDialog progressDialog;
	
		/**
		 * Same connectivity check and setup as in getAccount_details.
		 */
		protected void onPreExecute() {
			boolean status3G = false;
			boolean statusWIFI = false;
			ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			status3G = mobile != null && mobile.isConnectedOrConnecting();
			statusWIFI = wifi != null && wifi.isConnectedOrConnecting();
			if(!status3G && !statusWIFI)
			{
				
				Toast.makeText(UserInfoActivity.this,"Please make sure your Network Connection is ON", Toast.LENGTH_LONG).show();
			}
			else
			{
		
			saveButton.setEnabled(false);
			DataParsing.balance="";
			account = SipProfile.getProfileFromDbId(UserInfoActivity.this,1,DBProvider.ACCOUNT_FULL_PROJECTION);
			progressDialog = ProgressDialog.show( UserInfoActivity.this, null, "Registering ...", false) ;
			}
	
	}
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			
			Splash.status_opxml = 11;
			status = DataParsing.setOpxmlUDP(Splash.userSettings_httpLink,
					Splash.METHOD_NAME, brandpin);
				
				if(status == 5){
					
					try {

						SharedPreferences.Editor save_link = sp.edit();
						save_link.putString("opxmllink", DataParsing.fip);
						save_link.commit();

						SharedPreferences.Editor save_method = sp_webmethod
								.edit();
						save_method.putString("method_name", DataParsing.fports);
						save_method.commit();

						Splash.userSettings_httpLink = DataParsing.fip;
						Splash.METHOD_NAME = DataParsing.fports;

						Splash.userSettings_httpLink_gprs = DataParsing.fip;
						Splash.METHOD_NAME_gprs = DataParsing.fports;

					} catch (Exception ex) {
						System.out.println("Responsedata Second:> JSON Parsing Error :: "
										+ ex.getLocalizedMessage());

					}
					
				}else{
					
					// A result other than 5 stores the secondary pair, so the next attempt starts
					// from it.
					try {

						SharedPreferences.Editor save_link = sp.edit();
						save_link.putString("opxmllink", DataParsing.fip2);
						save_link.commit();

						SharedPreferences.Editor save_method = sp_webmethod
								.edit();
						save_method.putString("method_name", DataParsing.fports2);
						save_method.commit();

						Splash.userSettings_httpLink = DataParsing.fip2;
						Splash.METHOD_NAME = DataParsing.fports2;

						Splash.userSettings_httpLink_gprs = DataParsing.fip2;
						Splash.METHOD_NAME_gprs = DataParsing.fports2;

					} catch (Exception ex) {
						System.out.println("Responsedata Second:> JSON Parsing Error :: "
										+ ex.getLocalizedMessage());

					}
				
				}

		} catch (Exception e) {

			System.out.println("Exception in Reading the Opxml UserInfo");

			status = 3;

			System.out.println("Exception in Readind status :: " + status);
		}

	  return null;
	}

	/**
	 * Saves the profile on status 5 as getAccount_details does; every other code except 111 ends
	 * in an alert, status 3 included, which shows Server Error.
	 */
	protected void onPostExecute(Void unused) {
		if (status == 5) {
			setProfileAccount();

			if (account.id == -1)
				getContentResolver().insert(SipProfile.ACCOUNT_URI,
						account.getDbContentValues());

			else {

				getContentResolver().update(
						ContentUris.withAppendedId(
								SipProfile.ACCOUNT_ID_URI_BASE, account.id),
						account.getDbContentValues(), null, null);

			}
			try {
			if(is_screen_active)
			{
				close();
				progressDialog.dismiss();
			}
			
			else
				progressDialog.dismiss();
            }
			catch(Exception e)
			{
				System.out.println("Error displaying progress first");
			}
		} else {
			
			if (is_screen_active && status != 111) {

				String msg = "Server Error";
				if (status == 0)
					msg = "Wrong Brandpin";
				if (status == 2)
					msg = "Inactive BrandPin";

				saveButton.setEnabled(true);
				try {

					new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
				} catch (Exception e) {
					Log.e("UserInfoActivity", "Error in alert first");
				}
				try {
				progressDialog.dismiss();
				}catch(Exception e){
					System.out.println("Error displaying progress wrong");
				}
			}
			
		}
	}
	
}

			// Retries registration after switching to the primary link, falling back to the secondary one
			private class get_Second_url extends AsyncTask<Void, Void, Void> {
				/**
				 * Shown in onPreExecute and cancelled first thing in onPostExecute; unlike the
				 * other tasks, this one makes no connectivity check.
				 */
				private ProgressDialog progressDialog;
				String responsedata = null;
				@Override
				protected void onPreExecute() {

					progressDialog = ProgressDialog.show(UserInfoActivity.this, null,
							"Registering ........", false);

				}

				@Override
				protected Void doInBackground(Void... params) {

					try {

						// Switches both the saved and the in-memory link to the primary pair
						// before the request, so the lookup below runs against fip and fports.
						try {
							SharedPreferences.Editor save_link = sp.edit();
							save_link.putString("opxmllink", DataParsing.fip);
							save_link.commit();

							SharedPreferences.Editor save_method = sp_webmethod
									.edit();
							save_method.putString("method_name", DataParsing.fports);
							save_method.commit();

							Splash.userSettings_httpLink = DataParsing.fip;
							Splash.METHOD_NAME = DataParsing.fports;
							Splash.userSettings_httpLink_gprs = DataParsing.fip;
							Splash.METHOD_NAME_gprs = DataParsing.fports;

						} catch (Exception ex) {
							System.out
									.println("Responsedata Second:> JSON Parsing Error :: "
											+ ex.getLocalizedMessage());

						}

						try {

							status = DataParsing.setOpxmlUDP(
									Splash.userSettings_httpLink, Splash.METHOD_NAME,
									brandpin);

							// Success saves the primary pair again; any other code stores the
							// secondary pair so the next attempt goes there.
							if (status == 5) {

								try {

									SharedPreferences.Editor save_link = sp.edit();
									save_link.putString("opxmllink", DataParsing.fip);
									save_link.commit();

									SharedPreferences.Editor save_method = sp_webmethod
											.edit();
									save_method
											.putString("method_name", DataParsing.fports);
									save_method.commit();

									Splash.userSettings_httpLink = DataParsing.fip;
									Splash.METHOD_NAME = DataParsing.fports;

									Splash.userSettings_httpLink_gprs = DataParsing.fip;
									Splash.METHOD_NAME_gprs = DataParsing.fports;

								} catch (Exception ex) {
									System.out
											.println("Responsedata Second:> JSON Parsing Error :: "
													+ ex.getLocalizedMessage());

								}

							} else {

								try {

									SharedPreferences.Editor save_link = sp.edit();
									save_link.putString("opxmllink", DataParsing.fip2);
									save_link.commit();

									SharedPreferences.Editor save_method = sp_webmethod
											.edit();
									save_method.putString("method_name",
											DataParsing.fports2);
									save_method.commit();

									Splash.userSettings_httpLink = DataParsing.fip2;
									Splash.METHOD_NAME = DataParsing.fports2;
									Splash.userSettings_httpLink_gprs = DataParsing.fip2;
									Splash.METHOD_NAME_gprs = DataParsing.fports2;

								} catch (Exception ex) {
									System.out
											.println("Responsedata Second:> JSON Parsing Error :: "
													+ ex.getLocalizedMessage());

								}

							}

						} catch (Exception e) {

							// A failing request becomes 3, shown as Server Error 3, while the
							// outer catch sets 33, shown as Server Error 2.
							status = 3;
							System.out.println("resultRequest :: Opxml sec link :: " +e.getLocalizedMessage());

						}

					} catch (Exception e) {
						status = 33;
						System.out.println("resultRequest :: get sec link :: " + e.getLocalizedMessage());
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// The dialog is cancelled before any check, so it closes on every outcome; if
					// the screen is gone the activity is finished with no save, even on status 5.
					progressDialog.cancel();

					if (is_screen_active) {

						// Status 5 saves the profile the same way as the first task and goes home
						// through close().
						if (status == 5) {

							setProfileAccount();

							if (account.id == -1)
								getContentResolver().insert(
										SipProfile.ACCOUNT_URI,
										account.getDbContentValues());

							else {

								getContentResolver().update(
										ContentUris.withAppendedId(
												SipProfile.ACCOUNT_ID_URI_BASE,
												account.id),
										account.getDbContentValues(), null, null);

							}
							close();

						} else if (status == 3) {
							String msg = "Server Error 3";
							saveButton.setEnabled(true);
							try {

								new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
							} catch (Exception e) {
								Log.e("UserInfoActivity", "Error in alert server2");
							}
						} else if (status == 33) {
							String msg = "Server Error 2";
							saveButton.setEnabled(true);
							try {

								new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
							} catch (Exception e) {
								Log.e("UserInfoActivity", "Error in alert server2");
							}
						}
						
						else {

							// Any remaining code, 0 and 111 included, shows Wrong Brandpin., with
							// Inactive BrandPin. for 2; every failure path here re-enables the
							// save button.
							String msg = "Wrong Brandpin.";

							if (status == 2)
								msg = "Inactive BrandPin.";

							saveButton.setEnabled(true);
							try {

								new AlertDialog.Builder(showAlert).setTitle("ALERT").setMessage(msg).show();
							} catch (Exception e) {
								Log.e("UserInfoActivity", "Error in alert second");
							}

						}

					} else {

						finish();

					}

				}

			}

	/**
	 * Sets Splash.device_reg_id_hit, then opens SipHome with FLAG_ACTIVITY_CLEAR_TOP, which
	 * removes activities above an existing SipHome in the task, and finishes this screen.
	 */
	private void close() {
		Splash.device_reg_id_hit = true;

		Intent intent = new Intent(UserInfoActivity.this, SipHome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * Empty form for a first registration: hints only, the Registration title and the reset link
	 * hidden.
	 */
	private void updateDescriptions() {
		mEtbrandpin.setHint("Enter Brand Pin");
		mEtUsername.setHint("Enter Username");
		mEtPassword.setHint("Enter Password");
		mEtPhone.setHint("Enter Phone No");
		titleButton.setText("Registration");
		tv_reset.setVisibility(View.INVISIBLE);

	}

	/**
	 * Edit mode: fills the fields from profile 1, titles the screen Settings and hides the reset
	 * link.
	 */
	private void updateDataBaseDescriptions() {
		mEtbrandpin.setText(account.display_name);
		mEtUsername.setText(account.username);
		mEtPassword.setText(account.data);
		titleButton.setText("Settings");
		tv_reset.setVisibility(View.INVISIBLE);

		// The phone number is the text of acc_id before the first "<"; e.g. "123<sip:bob@host>"
		// gives "123", while an acc_id that starts with "<" gives an empty string, so only the
		// hint is set.
		String callid = account.acc_id.substring(0,
				account.acc_id.indexOf("<"));

		if (callid != null && callid.length() > 0) {
			mEtPhone.setText(callid);

		} else {
			mEtPhone.setHint("Enter Phone No");
		}
	}

}
