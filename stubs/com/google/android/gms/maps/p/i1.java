// Stand-in for the street-view delegate proxy of play-services-maps, which Maven Central does not serve
// (obfuscated name i1). The wire codes of IStreetViewPanoramaDelegate are not in this project, so every
// call fails instead of sending a guessed code.
package com.google.android.gms.maps.p;

import android.os.IBinder;

import com.google.android.gms.internal.b32;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;
import com.google.android.gms.maps.model.StreetViewSource;

/**
 * Holds the street-view delegate's binder, which asBinder returns, but each delegate method throws
 * UnsupportedOperationException before any parcel is built, whereas the play-services proxy writes
 * the arguments and transacts with the remote IStreetViewPanoramaDelegate.
 */
public class i1 extends b32 implements g {
    public i1(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
    }

    private static UnsupportedOperationException unknown() {
        return new UnsupportedOperationException("IStreetViewPanoramaDelegate codes are unknown");
    }

    public StreetViewPanoramaOrientation A(com.google.android.gms.dynamic.a_2 wrapper) { throw unknown(); }
    public void B(boolean value) { throw unknown(); }
    public boolean B1() { throw unknown(); }
    public void P(boolean value) { throw unknown(); }
    public StreetViewPanoramaCamera Q4() { throw unknown(); }
    public void T(boolean value) { throw unknown(); }
    public boolean T1() { throw unknown(); }
    public boolean U5() { throw unknown(); }
    public void a(LatLng latLng) { throw unknown(); }
    public void a(LatLng latLng, int value) { throw unknown(); }
    public void a(LatLng latLng, int value, StreetViewSource streetViewSource) { throw unknown(); }
    public void a(LatLng latLng, StreetViewSource streetViewSource) { throw unknown(); }
    public void a(StreetViewPanoramaCamera streetViewPanoramaCamera, long value) { throw unknown(); }
    public void a(b1 listener) { throw unknown(); }
    public void a(v0 listener) { throw unknown(); }
    public void a(x0 listener) { throw unknown(); }
    public void a(z0 listener) { throw unknown(); }
    public com.google.android.gms.dynamic.a_2 c(StreetViewPanoramaOrientation streetViewPanoramaOrientation) { throw unknown(); }
    public void r(String value) { throw unknown(); }
    public boolean s0() { throw unknown(); }
    public void v(boolean value) { throw unknown(); }
    public StreetViewPanoramaLocation v2() { throw unknown(); }
}
