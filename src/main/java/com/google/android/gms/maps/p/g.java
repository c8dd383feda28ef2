/*
 * Contract returned by h.x0 and delivered to d1 callbacks. Overloads of a take a LatLng with an
 * optional int and StreetViewSource, a StreetViewPanoramaCamera with a long, or a listener. A
 * takes a handle and returns a StreetViewPanoramaOrientation, and c goes the other way. Q4 and v2
 * return a StreetViewPanoramaCamera and a StreetViewPanoramaLocation.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

@com.google.android.gms.common.internal.a_2
public interface g extends IInterface {
    StreetViewPanoramaOrientation A(com.google.android.gms.dynamic.a_2 wrapper);

    void B(boolean value);

    boolean B1();

    void P(boolean value);

    StreetViewPanoramaCamera Q4();

    void T(boolean value);

    boolean T1();

    boolean U5();

    void a(LatLng latLng);

    void a(LatLng latLng, int value);

    void a(LatLng latLng, int value, StreetViewSource streetViewSource);

    void a(LatLng latLng, StreetViewSource streetViewSource);

    void a(StreetViewPanoramaCamera streetViewPanoramaCamera, long value);

    /**
     * b1 is the long click listener type served by the c1 stub, and z0 is the type that a1
     * implements under the panorama click descriptor.
     */
    void a(b1 listener);

    void a(v0 listener);

    void a(x0 listener);

    void a(z0 listener);

    com.google.android.gms.dynamic.a_2 c(StreetViewPanoramaOrientation streetViewPanoramaOrientation);

    void r(String value);

    boolean s0();

    void v(boolean value);

    StreetViewPanoramaLocation v2();
}
