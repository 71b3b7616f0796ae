/*
 * List fragment that passes each cursor a loader delivers, and null on reset, to the subclass's
 * changeCursor.
 */
package com.Calnera.dialer.widgets;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.actionbarsherlock.app.SherlockListFragment;

public abstract class CSSListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		changeCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		changeCursor(null);
	}

	public abstract void changeCursor(Cursor c);
}
