/*
 * Binds to the SIP service while the fragment exists and publishes the binder through the static
 * service field, which is null while unbound.
 */
package com.Calnera.dialer.ui.dialpad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.Calnera.dialer.api.ISipService;
import com.Calnera.dialer.api.SipManager;

public class DialerFragment extends Fragment {

	public static ISipService service;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The cast succeeds only if the binder object itself implements ISipService.
			service = (ISipService) binder;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(SipManager.INTENT_SIP_SERVICE);
		intent.setPackage(getActivity().getPackageName());
		// Binding through the application context keeps the connection from being tied to the
		// activity; onDestroy must unbind through the same context.
		getActivity().getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		getActivity().getApplicationContext().unbindService(connection);
		// Cleared here because onServiceDisconnected is not called on a normal unbind.
		service = null;
		super.onDestroy();
	}
}
