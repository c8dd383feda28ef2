/*
 * Contract whose remote form is the f1 proxy: F maps a handle to a LatLng, e maps a LatLng to a
 * handle, and T2 returns a VisibleRegion.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

@com.google.android.gms.common.internal.a_2
public interface f extends IInterface {
    LatLng F(com.google.android.gms.dynamic.a_2 wrapper);

    VisibleRegion T2();

    com.google.android.gms.dynamic.a_2 e(LatLng latLng);
}
