/*
 * Wraps a sorted adapter and inserts a letter header row before each run of items whose string
 * forms start with the same letter. The rows list holds a String for each header and an Integer
 * position into linkedAdapter for each item, and every other method dispatches on that type.
 */
package com.Calnera.dialer.ui.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0, TYPE_HEADER = 1;

	private final Context context;
	private final BaseAdapter linkedAdapter;
	private final ArrayList<Object> rows = new ArrayList<Object>();

	public SectionListAdapter(Context context, LayoutInflater inflater, BaseAdapter linkedAdapter) {
		this.context = context;
		this.linkedAdapter = linkedAdapter;
		String lastSection = "";
		for (int i = 0; i < linkedAdapter.getCount(); i++) {
			String section = section(linkedAdapter.getItem(i).toString());
			// Only adjacent items are compared, so one header per letter needs items sorted by
			// letter. An empty item gives section '', which equals the starting lastSection, so it
			// gets no header. Example: Alice, Anna, bob give 'A', 0, 1, 'B', 2.
			if (!section.equals(lastSection)) {
				rows.add(section);
				lastSection = section;
			}
			rows.add(Integer.valueOf(i));
		}
	}

	static String section(String item) {
		return item.isEmpty() ? "" : item.substring(0, 1).toUpperCase();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof Integer ? linkedAdapter.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position) instanceof Integer ? TYPE_ITEM : TYPE_HEADER;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return linkedAdapter.getView((Integer) row, convertView, parent);
		}
		TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		header.setText((String) row);
		return header;
	}
}
