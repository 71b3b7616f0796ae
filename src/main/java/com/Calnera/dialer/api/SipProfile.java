/*
 * Holds one SIP account as public fields and converts it to and from a row of DBProvider's
 * accounts table. getProfileFromDbId reads a row into a new profile, and getDbContentValues turns
 * a profile back into column values. proxies is stored as one column joined with '|'.
 */
package com.Calnera.dialer.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.Calnera.dialer.db.DBProvider;

public class SipProfile {

	public static final Uri ACCOUNT_URI = Uri.parse("content://" + DBProvider.AUTHORITY + "/" + DBProvider.ACCOUNTS_TABLE_NAME);
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + DBProvider.AUTHORITY + "/" + DBProvider.ACCOUNTS_TABLE_NAME + "/");

	/**
	 * -1 means no database row. getDbContentValues then leaves out the id column.
	 */
	public long id = -1;
	public String display_name = "";
	public String username = "";
	public String data = "";
	public String acc_id = "";
	public String reg_uri = "";
	public String realm = "";
	public String scheme = "";
	public int datatype = 0;
	public int transport = 0;
	public String[] proxies = null;
	public int rtp_port = 0;
	public int reg_timeout = 0;
	public int ka_interval = 0;

	/**
	 * Always returns a profile, never null: a null cursor or a missing row gives the defaults with
	 * id -1. The projection must include every column read below, or getAsLong/getAsInteger return
	 * null and unboxing throws NullPointerException.
	 */
	public static SipProfile getProfileFromDbId(Context ctxt, long profileId, String[] projection) {
		SipProfile profile = new SipProfile();
		Cursor c = ctxt.getContentResolver().query(ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, profileId),
				projection, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				profile.id = values.getAsLong("id");
				profile.display_name = values.getAsString("display_name");
				profile.username = values.getAsString("username");
				profile.data = values.getAsString("data");
				profile.acc_id = values.getAsString("acc_id");
				profile.reg_uri = values.getAsString("reg_uri");
				profile.realm = values.getAsString("realm");
				profile.scheme = values.getAsString("scheme");
				profile.datatype = values.getAsInteger("datatype");
				profile.transport = values.getAsInteger("transport");
				String proxy = values.getAsString("proxy");
				// The regex escapes '|' so it splits on the literal character: "a|b" gives {"a",
				// "b"}. An empty or null column gives null, not an empty array.
				profile.proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\|");
				profile.rtp_port = values.getAsInteger("rtp_port");
				profile.reg_timeout = values.getAsInteger("reg_timeout");
				profile.ka_interval = values.getAsInteger("ka_interval");
			}
			c.close();
		}
		return profile;
	}

	/**
	 * Takes the text between "sip:" and the next "@" and URL-decodes it. For example,
	 * "<sip:j%20d@host>" gives "j d". Without both markers it returns an empty string.
	 */
	public String getSipUserName() {
		int start = acc_id.indexOf("sip:");
		int end = acc_id.indexOf("@", start);
		if (start < 0 || end < 0) {
			return "";
		}
		return Uri.decode(acc_id.substring(start + 4, end));
	}

	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		if (id != -1) {
			values.put("id", id);
		}
		values.put("display_name", display_name);
		values.put("username", username);
		values.put("data", data);
		values.put("acc_id", acc_id);
		values.put("reg_uri", reg_uri);
		values.put("realm", realm);
		values.put("scheme", scheme);
		values.put("datatype", datatype);
		values.put("transport", transport);
		// Null proxies are written as an empty string, which getProfileFromDbId reads back as
		// null.
		values.put("proxy", proxies == null ? "" : TextUtils.join("|", proxies));
		values.put("rtp_port", rtp_port);
		values.put("reg_timeout", reg_timeout);
		values.put("ka_interval", ka_interval);
		return values;
	}
}
