package com.google.android.gms.location.places.w;

import android.view.View;

/**
 * Shared by the search button and the input field, so tapping either one opens autocomplete.
 */
final class j
implements View.OnClickListener {
    private e v;
    j(e fragment) {
        this.v = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Ignore clicks while the autocomplete activity is already being opened.
        if (!this.v.m2) {
            this.v.e();
        }
    }
}
