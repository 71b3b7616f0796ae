/*
 * Holds shared SIP constants: the call-log content URI built from DBProvider's authority and
 * table, the service intent action, and the registration broadcast with its boolean extra.
 */
package com.Calnera.dialer.api;

import android.net.Uri;

import com.Calnera.dialer.db.DBProvider;

public final class SipManager {

	public static final Uri CALLLOG_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/" + DBProvider.CALLLOGS_TABLE_NAME);

	public static final String INTENT_SIP_SERVICE = "com.Calnera.dialer.service.SipService";

	public static final String ACTION_SIP_REGISTRATION_CHANGED = "com.Calnera.dialer.service.REGISTRATION_CHANGED";

	public static final String EXTRA_REGISTERED = "registered";
}
