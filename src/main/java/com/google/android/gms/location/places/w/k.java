/*
 * Clear-button listener for e: emptying the field via b("") also hides the button.
 */
package com.google.android.gms.location.places.w;

import android.view.View;

final class k
implements View.OnClickListener {
    private e v;
    k(e fragment) {
        this.v = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.v.b("");
    }
}
