/*
 * Shows the call log list full screen and adds a DialerFragment with no view under the tag
 * 'dialer'; on every resume it tells the call log fragment it is visible.
 */
package com.Calnera.dialer.ui;

import android.os.Bundle;

import com.Calnera.dialer.ui.calllog.CallLogListFragment;
import com.Calnera.dialer.ui.dialpad.DialerFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class SipHome extends SherlockFragmentActivity {

	public static boolean home_status;

	public interface ViewPagerVisibilityListener {
		void onVisibilityChanged(boolean visible);
	}

	private CallLogListFragment mCallLogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallLogFragment = (CallLogListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		// On recreation the fragment manager restores both fragments, so adding them again would
		// duplicate them.
		if (mCallLogFragment == null) {
			mCallLogFragment = new CallLogListFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mCallLogFragment)
					.add(new DialerFragment(), "dialer")
					.commit();
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		mCallLogFragment.onVisibilityChanged(true);
	}
}
