/*
 * Clear-button listener for b_2; b("") empties the field and then hides this button.
 */
package com.google.android.gms.location.places.w;

import android.view.View;

final class i
implements View.OnClickListener {
    private b_2 v;
    i(b_2 fragment) {
        this.v = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.v.b("");
    }
}
