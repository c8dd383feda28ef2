// Stand-in for play-services' availability helper (obfuscated name c), which no served artifact
// holds under this name. It has no resolution to offer, so it only tells the user the error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public class c {
    private static final c INSTANCE = new c();

    public static c b() {
        return INSTANCE;
    }

    public boolean b(Activity activity, int errorCode, int requestCode) {
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
