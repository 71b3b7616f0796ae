/*
 * Stand-in for the SIP stack: the real product runs a native SIP engine, which no registry serves.
 * It registers the saved account 1 whenever there is one and reports it with a sticky broadcast;
 * a call is logged to the call log as the finished call would be.
 */
package com.Calnera.dialer.stubs;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.util.Log;

import com.Calnera.dialer.api.ISipService;
import com.Calnera.dialer.api.SipManager;
import com.Calnera.dialer.api.SipProfile;
import com.Calnera.dialer.db.CallLogsDBManager;
import com.Calnera.dialer.db.DBProvider;

/**
 * Rechecks whether account 1 exists when created and whenever the account table changes, and
 * broadcasts the result. The binder writes each call as a zero-length outgoing call-log row.
 * Stopping, or a registration call with renew 0, broadcasts unregistered.
 */
public class SipService extends Service {

	private final IBinder binder = new SipBinder();

	private final ContentObserver accountObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			registerAccount();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(SipProfile.ACCOUNT_URI, true, accountObserver);
		registerAccount();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(accountObserver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void registerAccount() {
		report(SipProfile.getProfileFromDbId(this, 1, DBProvider.ACCOUNT_FULL_PROJECTION).id != -1);
	}

	@SuppressWarnings("deprecation")
	private void report(boolean registered) {
		Intent intent = new Intent(SipManager.ACTION_SIP_REGISTRATION_CHANGED);
		intent.putExtra(SipManager.EXTRA_REGISTERED, registered);
		sendStickyBroadcast(intent);
	}

	private class SipBinder extends Binder implements ISipService {

		@Override
		public void makeCallWithOptions(String callee, int accountId, Bundle options) {
			Log.i("SipService", "Calling " + callee + " with account " + accountId);
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, callee);
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			values.put(CallLog.Calls.DURATION, 0);
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			values.put("account_id", accountId);
			CallLogsDBManager callLogs = new CallLogsDBManager(SipService.this);
			callLogs.open();
			callLogs.addRow(values);
			callLogs.close();
		}

		@Override
		public void setAccountRegistration(int accountId, int renew) {
			if (renew == 0) {
				report(false);
			}
		}

		@Override
		public void sipStop() {
			report(false);
		}
	}
}
