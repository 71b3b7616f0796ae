/*
 * A plain ListView subclass with just the constructor that layout inflation needs.
 */
package com.Calnera.dialer.ui.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SectionListView extends ListView {

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
