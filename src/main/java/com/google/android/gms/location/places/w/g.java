/*
 * Holds one Intent for the given action, limited to the Play Services package. a(Activity) copies
 * the activity theme's primary colours into it, then calls c.b() and m.b(activity) and returns
 * that same Intent, so extras put by earlier calls or subclasses stay on it.
 */
package com.google.android.gms.location.places.w;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.m;

public class g {
    @com.google.android.gms.common.internal.a_2
    protected final Intent a;

    public g(String action) {
        this.a = new Intent(action);
        this.a.setPackage("com.google.android.gms");
    }

    // Passes the caller's theme colours to the autocomplete screen unless already set.
    protected Intent a(Activity activity) throws GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Resources.Theme theme = activity.getTheme();
        TypedValue primaryColor = new TypedValue();
        TypedValue primaryColorDark = new TypedValue();
        // Passing true follows references so data holds the resolved colour.
        if (theme.resolveAttribute(android.R.attr.colorPrimary, primaryColor, true) && !this.a.hasExtra("primary_color")) {
            this.a.putExtra("primary_color", primaryColor.data);
        }
        if (theme.resolveAttribute(android.R.attr.colorPrimaryDark, primaryColorDark, true) && !this.a.hasExtra("primary_color_dark")) {
            this.a.putExtra("primary_color_dark", primaryColorDark.data);
        }
        // Neither putExtra nor resolveAttribute throws checked exceptions, so the declared ones
        // can arise only from these two calls.
        com.google.android.gms.common.c.b();
        m.b(activity);
        return this.a;
    }
}
