/*
 * Outgoing proxy for the projection delegate descriptor, implementing f by turning each call into
 * a numbered transaction on the wrapped binder. Each method fills the parcel it gets from W, sends
 * it through a with its code (F 1, e 2, T2 3), and decodes the returned parcel before recycling
 * it. These codes must match the receiving side's numbering, or calls reach the wrong method.
 */
package com.google.android.gms.maps.p;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class f1 extends b32 implements f {
    f1(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng F(com.google.android.gms.dynamic.a_2 wrapper) {
        Parcel parcel = W();
        d32.a(parcel, wrapper);
        // From here on, parcel refers to the parcel returned by a, which is read and then
        // recycled.
        parcel = a(1, parcel);
        LatLng latLng = d32.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latLng;
    }

    @Override
    public final VisibleRegion T2() {
        Parcel reply = a(3, W());
        VisibleRegion visibleRegion = d32.a(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 e(LatLng latLng) {
        Parcel parcel = W();
        d32.a(parcel, latLng);
        parcel = a(2, parcel);
        // The strong binder in the reply is turned into a handle through dynamic.a_2.a_3.a.
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }
}
