/*
 * Wraps DBProvider's call-log table in an open, use, close cycle. open must run before any query
 * or change, since db stays null until then, and close releases the helper's connection.
 */
package com.Calnera.dialer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CallLogsDBManager {

	private DBProvider.DatabaseHelper helper;
	private SQLiteDatabase db;

	public CallLogsDBManager(Context context) {
		helper = new DBProvider.DatabaseHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public void addRow(ContentValues values) {
		db.insert(DBProvider.CALLLOGS_TABLE_NAME, null, values);
	}

	/**
	 * Returns one row per number, newest first, with the columns _id, number, latest date,
	 * duration and call count. SQLite takes the bare _id and duration from the row holding
	 * MAX(date).
	 */
	public ArrayList<ArrayList<Object>> getAllcallbygroup() {
		return DBProvider.rows(db.rawQuery("SELECT _id, number, MAX(date), duration, COUNT(*) FROM "
				+ DBProvider.CALLLOGS_TABLE_NAME + " GROUP BY number ORDER BY MAX(date) DESC", null));
	}

	public ArrayList<ArrayList<Object>> getAllRowsAsArraysAllNums(String number) {
		return DBProvider.rows(db.query(DBProvider.CALLLOGS_TABLE_NAME, new String[] { "_id", "number", "date",
				"duration", "type" }, "number = ?", new String[] { number }, null, null, "date DESC, _id DESC"));
	}

	public void deleteRow(String number) {
		db.delete(DBProvider.CALLLOGS_TABLE_NAME, "number = ?", new String[] { number });
	}

	public void deleteAllRows() {
		db.delete(DBProvider.CALLLOGS_TABLE_NAME, null, null);
	}
}
