/*
 * Callback taking one LatLng; the b0 stub calls b with the value it decodes from transaction code
 * 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

@com.google.android.gms.common.internal.a_2
public interface a0 extends IInterface {
    void b(LatLng latLng);
}
