/*
 * Stores and lists push messages through DBProvider's helper. open must be called before addRow or
 * getAllNotifications.
 */
package com.Calnera.dialer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class PushMessagesDB {

	private DBProvider.DatabaseHelper helper;
	private SQLiteDatabase db;

	public PushMessagesDB(Context context) {
		helper = new DBProvider.DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public void addRow(String table, ContentValues values) {
		db.insert(table, null, values);
	}

	/**
	 * Lists _id, message and time, newest first, with _id breaking ties between equal times.
	 */
	public ArrayList<ArrayList<Object>> getAllNotifications() {
		return DBProvider.rows(db.query(DBProvider.PUSH_TABLE_NAME, new String[] { "_id", "message", "time" }, null,
				null, null, null, "time DESC, _id DESC"));
	}
}
