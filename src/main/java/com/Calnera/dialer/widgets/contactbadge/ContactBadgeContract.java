/*
 * Declares what a contact badge implementation supplies: the ImageView it draws into, and a way to
 * bind it to a contact Uri.
 */
package com.Calnera.dialer.widgets.contactbadge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class ContactBadgeContract {

    /**
     * The body keeps none of its arguments, so subclasses must store the context, attributes or
     * owning badge themselves.
     */
    public ContactBadgeContract(Context context, AttributeSet attrs, int defStyle, QuickContactBadge topBadge){}

    public abstract ImageView getImageView();
    public abstract void assignContactUri(Uri uri);
}
