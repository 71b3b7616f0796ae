/*
 * An empty FrameLayout with only the code constructor, so layout XML cannot inflate it.
 */
package com.Calnera.dialer.widgets.contactbadge;

import android.content.Context;
import android.widget.FrameLayout;

public class QuickContactBadge extends FrameLayout {

	public QuickContactBadge(Context context) {
		super(context);
	}
}
