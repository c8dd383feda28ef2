/*
 * Callback taking a StreetViewPanoramaOrientation; the c1 stub calls a with the value it reads for
 * transaction code 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

@com.google.android.gms.common.internal.a_2
public interface b1 extends IInterface {
    void a(StreetViewPanoramaOrientation streetViewPanoramaOrientation);
}
