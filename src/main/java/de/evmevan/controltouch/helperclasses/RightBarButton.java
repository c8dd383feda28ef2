/*
 * Plain holder for a bar button's click listener, background drawable resource and name.
 */
package de.evmevan.controltouch.helperclasses;

import android.view.View;

public class RightBarButton {
    public View.OnClickListener onClickListener;
    public int backgroundDrawable;
    public String name;
}
