/*
 * View showing "Registered" or "Not Registered" from the SIP registration broadcast while attached
 * to a window. A static helper posts a device check to the server on a background thread.
 */
package com.Calnera.dialer.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calnera.dialer.ServerUtilities;
import com.Calnera.dialer.api.SipManager;
import com.Calnera.dialer.ui.Splash;
import com.Calnera.dialer.utils.PreferencesProviderWrapper;

public class AccountChooserButton extends LinearLayout {

	public TextView textView;

	private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showRegistration(intent);
		}
	};

	public AccountChooserButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context);
		addView(textView);
		showRegistration(null);
	}

	private void showRegistration(Intent intent) {
		// A missing intent or extra counts as not registered, which is shown until a broadcast
		// arrives.
		boolean registered = intent != null && intent.getBooleanExtra(SipManager.EXTRA_REGISTERED, false);
		textView.setText(registered ? "Registered" : "Not Registered");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// registerReceiver returns the current sticky broadcast for the action, or null, so the
		// label shows the latest state at once.
		showRegistration(getContext().registerReceiver(registrationReceiver,
				new IntentFilter(SipManager.ACTION_SIP_REGISTRATION_CHANGED)));
	}

	@Override
	protected void onDetachedFromWindow() {
		// Must pair with the registration above; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getContext().unregisterReceiver(registrationReceiver);
		super.onDetachedFromWindow();
	}

	public static void checkDevice(Context context, final String brandpin, final String username) {
		final String imei = new PreferencesProviderWrapper(context).getPreferenceStringValue("IMEI", "0");
		// Read on the calling thread before the worker starts. An IMEI not stored yet is sent as
		// "0".
		final String link = Splash.userSettings_httpLink;
		new Thread() {
			@Override
			public void run() {
				try {
					ServerUtilities.post(link, "method", "checkDevice", "brandpin", brandpin, "username", username,
							"imei", imei);
				} catch (Exception e) {
					Log.e("AccountChooserButton", "Device check failed: " + e.getMessage());
				}
			}
		}.start();
	}
}
