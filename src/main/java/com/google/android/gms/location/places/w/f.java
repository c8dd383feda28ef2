/*
 * Both methods pass the intent and context to t0.a with a must-not-be-null message, then read a
 * parcelable extra through yu.a using the matching CREATOR. The context is not used beyond that
 * call.
 */
package com.google.android.gms.location.places.w;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.t0;
import com.google.android.gms.internal.yu;
import com.google.android.gms.location.places.internal.PlaceEntity;

/*
 * Reads the selected place or the error status from an autocomplete result intent.
 */
@com.google.android.gms.common.internal.a_2
class f {
    public static final int a = 2;

    @com.google.android.gms.common.internal.a_2
    public static com.google.android.gms.location.places.f a(Context context, Intent intent) {
        t0.a(intent, "intent must not be null");
        t0.a(context, "context must not be null");
        // Key "selected_place", decoded as a PlaceEntity.
        return yu.a(intent, "selected_place", PlaceEntity.CREATOR);
    }

    @com.google.android.gms.common.internal.a_2
    public static Status b(Context context, Intent intent) {
        t0.a(intent, "intent must not be null");
        t0.a(context, "context must not be null");
        // Key "status", decoded with Status.CREATOR.
        return yu.a(intent, "status", Status.CREATOR);
    }
}
