/*
 * Shared setup for the UI and push tests. attach() runs first in each setup, so activities built
 * afterwards find a bound SipService, a contacts provider and the brand server's link and method
 * name in preferences. AsyncTask work runs inline, so its results exist before the next assertion.
 * contact() then fills the provider.
 */
package com.Calnera.dialer;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.Calnera.dialer.stubs.BrandServer;
import com.Calnera.dialer.stubs.ContactsProvider;
import com.Calnera.dialer.stubs.SipService;
import com.Calnera.dialer.ui.dialpad.DialerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the stand-ins in stubs/: binds the SIP service, registers the contacts provider and puts contacts in, points the brand link at the brand server. */
public final class StandIns {

	public static BrandServer brandServer;
	public static SipService sipService;

	public static Application attach() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Replaces the executor ShadowPausedAsyncTask uses, so each background body finishes
		// inside execute() on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		DialerFragment.service = null;
		sipService = Robolectric.buildService(SipService.class).create().get();
		// Any bindService call for SipService now delivers this instance's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SipService.class),
				sipService.onBind(null));
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// The server is made on the first attach and reused; only its recorded registrations and
		// device checks are reset each time.
		if (brandServer == null) {
			brandServer = new BrandServer("stubs/brandpins.txt");
		}
		brandServer.registrations.clear();
		brandServer.deviceChecks.clear();
		app.getSharedPreferences("opxmllink", 0).edit().putString("opxmllink", brandServer.link()).commit();
		app.getSharedPreferences("method_name", 0).edit().putString("method_name", "getSettings").commit();
		return app;
	}

	public static void contact(String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String id = resolver.insert(ContactsContract.Contacts.CONTENT_URI, values).getLastPathSegment();
		for (String number : numbers) {
			values = new ContentValues();
			values.put("contact_id", id);
			values.put("data1", number);
			// data2 is the phone type column, and 2 is Phone.TYPE_MOBILE. A contact given no
			// numbers gets no phone rows.
			values.put("data2", 2);
			resolver.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
	}
}
