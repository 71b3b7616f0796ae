/*
 * Stand-in for Android's contacts provider, which a device has and Robolectric does not. Over SQLite it
 * answers the contacts list, the phones of a contact and the phone lookup by number from the contacts
 * put in through its own insert (Contacts.CONTENT_URI with display_name, Phone.CONTENT_URI with
 * contact_id, number and type).
 */
package com.Calnera.dialer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsProvider extends ContentProvider {

	private static final int CONTACTS = 1, PHONES = 2, PHONE_LOOKUP = 3;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URI_MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URI_MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE VIEW contact_view AS SELECT _id, display_name, _id AS lookup,"
				+ " EXISTS (SELECT 1 FROM phones WHERE contact_id = contacts._id) AS has_phone_number FROM contacts");
		db.execSQL("CREATE VIEW phone_view AS SELECT phones._id, contact_id, data1, data2, display_name,"
				+ " contact_id AS lookup FROM phones JOIN contacts ON contacts._id = contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (URI_MATCHER.match(uri)) {
		case CONTACTS:
			return db.query("contact_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			return db.query("phone_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP:
			// Matches only a number stored exactly as given and ignores the selection and sort
			// order. Android's lookup compares phone numbers loosely, so differently formatted
			// numbers still match there.
			return db.query("phone_view", projection, "data1 = ?", new String[] { uri.getLastPathSegment() }, null,
					null, null);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = URI_MATCHER.match(uri);
		if (match != CONTACTS && match != PHONES) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		return ContentUris.withAppendedId(uri, db.insert(match == CONTACTS ? "contacts" : "phones", null, values));
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, whereas Android's provider answers with a MIME type.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts are not edited here");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Contacts are not deleted here");
	}
}
