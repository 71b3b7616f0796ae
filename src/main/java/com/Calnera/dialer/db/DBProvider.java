/*
 * Serves the app's SQLite tables through a content provider. URI_MATCHER sorts each URI into the
 * account list, one account by id, or the call log list. Query, update and delete take their table
 * from table() and their WHERE clause from where(), then call the database opened by
 * DatabaseHelper. Reads attach the URI to the returned cursor and writes call notifyChange, so
 * cursors watching that URI learn of changes. Inserts are accepted only on the account list URI.
 */
package com.Calnera.dialer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.Calnera.dialer.api.SipProfile;

import java.util.ArrayList;

public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.Calnera.dialer.db";
	public static final String ACCOUNTS_TABLE_NAME = "accounts";
	public static final String CALLLOGS_TABLE_NAME = "calllogs";
	public static final String PUSH_TABLE_NAME = "table_push";

	/**
	 * Listed in the column order of the accounts table below; the tests pass it to
	 * SipProfile.getProfileFromDbId to read a whole account.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = { "id", "display_name", "username", "data", "acc_id",
			"reg_uri", "realm", "scheme", "datatype", "transport", "proxy", "rtp_port", "reg_timeout", "ka_interval" };

	private static final int ACCOUNTS = 1, ACCOUNTS_ID = 2, CALLLOGS = 3;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, ACCOUNTS_TABLE_NAME, ACCOUNTS);
		// '#' only matches a numeric segment, so accounts/7 gives ACCOUNTS_ID and accounts/abc
		// gives NO_MATCH.
		URI_MATCHER.addURI(AUTHORITY, ACCOUNTS_TABLE_NAME + "/#", ACCOUNTS_ID);
		URI_MATCHER.addURI(AUTHORITY, CALLLOGS_TABLE_NAME, CALLLOGS);
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, "com.Calnera.dialer.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The accounts key column is 'id', not '_id' as in the other two tables; where()
			// filters on 'id' to match.
			db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
					+ " username TEXT, data TEXT, acc_id TEXT, reg_uri TEXT, realm TEXT, scheme TEXT, datatype INTEGER,"
					+ " transport INTEGER, proxy TEXT, rtp_port INTEGER, reg_timeout INTEGER, ka_interval INTEGER)");
			db.execSQL("CREATE TABLE " + CALLLOGS_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
					+ " numberlabel TEXT, numbertype INTEGER, duration INTEGER, date INTEGER, new INTEGER, number TEXT,"
					+ " type INTEGER, account_id INTEGER)");
			db.execSQL("CREATE TABLE " + PUSH_TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT, time INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Reads each remaining row with getString, so numbers come back as text, then closes c, which
	 * the caller must not use afterwards; an empty cursor gives an empty list.
	 */
	static ArrayList<ArrayList<Object>> rows(Cursor c) {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		while (c.moveToNext()) {
			ArrayList<Object> row = new ArrayList<Object>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				row.add(c.getString(i));
			}
			rows.add(row);
		}
		c.close();
		return rows;
	}

	private DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS_ID:
			return "vnd.android.cursor.item/vnd.calnera.account";
		case ACCOUNTS:
			return "vnd.android.cursor.dir/vnd.calnera.account";
		case CALLLOGS:
			return "vnd.android.cursor.dir/calls";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String table(Uri uri) {
		// Any URI other than the call log one maps to accounts, unmatched ones included; callers
		// pair this with where(), which throws for an unmatched URI.
		return URI_MATCHER.match(uri) == CALLLOGS ? CALLLOGS_TABLE_NAME : ACCOUNTS_TABLE_NAME;
	}

	private String where(Uri uri, String selection) {
		int match = URI_MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (match != ACCOUNTS_ID) {
			return selection;
		}
		String byId = "id=" + ContentUris.parseId(uri);
		// For accounts/5 and selection 'username=?' this gives 'id=5 AND (username=?)'; the
		// brackets keep an OR in the selection from reaching rows outside id 5.
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mOpenHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Cannot insert into " + uri);
		}
		// SQLiteDatabase.insert returns -1 on failure, which would come back as an id URI ending
		// in -1.
		long rowId = mOpenHelper.getWritableDatabase().insert(ACCOUNTS_TABLE_NAME, null, values);
		// The account list URI is notified, since that is the only form that gets this far.
		getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
		return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mOpenHelper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
