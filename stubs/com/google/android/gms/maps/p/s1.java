// Stand-in for the map delegate proxy of play-services-maps, which Maven Central does not serve
// (obfuscated name s1). The wire codes of IGoogleMapDelegate are not in this project, so every
// call fails instead of sending a guessed code.
package com.google.android.gms.maps.p;

import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.internal.b32;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/**
 * Holds the map delegate's binder, which asBinder returns, but each delegate method throws
 * UnsupportedOperationException before any parcel is built, whereas the play-services proxy writes
 * the arguments and transacts with the remote IGoogleMapDelegate.
 */
public class s1 extends b32 implements b_2 {
    public s1(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IGoogleMapDelegate");
    }

    private static UnsupportedOperationException unknown() {
        return new UnsupportedOperationException("IGoogleMapDelegate codes are unknown");
    }

    public f B4() { throw unknown(); }
    public void E(com.google.android.gms.dynamic.a_2 wrapper) { throw unknown(); }
    public boolean F3() { throw unknown(); }
    public com.google.android.gms.maps.model.n.m F5() { throw unknown(); }
    public void H3() { throw unknown(); }
    public void K(boolean value) { throw unknown(); }
    public int K1() { throw unknown(); }
    public void L() { throw unknown(); }
    public Location Q5() { throw unknown(); }
    public void V(String value) { throw unknown(); }
    public void W(boolean value) { throw unknown(); }
    public j W3() { throw unknown(); }
    public void X4() { throw unknown(); }
    public void Z(boolean value) { throw unknown(); }
    public com.google.android.gms.maps.model.n.a_2 a(PolylineOptions polylineOptions) { throw unknown(); }
    public com.google.android.gms.maps.model.n.g a(CircleOptions circleOptions) { throw unknown(); }
    public com.google.android.gms.maps.model.n.j a(GroundOverlayOptions groundOverlayOptions) { throw unknown(); }
    public com.google.android.gms.maps.model.n.s a(MarkerOptions markerOptions) { throw unknown(); }
    public com.google.android.gms.maps.model.n.v a(PolygonOptions polygonOptions) { throw unknown(); }
    public com.google.android.gms.maps.model.n.z a(TileOverlayOptions tileOverlayOptions) { throw unknown(); }
    public void a(int first, int second, int third, int fourth) { throw unknown(); }
    public void a(Bundle bundle) { throw unknown(); }
    public void a(com.google.android.gms.dynamic.a_2 wrapper, int value, o1 callback) { throw unknown(); }
    public void a(com.google.android.gms.dynamic.a_2 wrapper, o1 callback) { throw unknown(); }
    public void a(LatLngBounds latLngBounds) { throw unknown(); }
    public void a(a0 listener) { throw unknown(); }
    public void a(b2 listener) { throw unknown(); }
    public void a(c0 listener) { throw unknown(); }
    public void a(c delegate) { throw unknown(); }
    public void a(d2 listener) { throw unknown(); }
    public void a(e0 listener) { throw unknown(); }
    public void a(f2 listener) { throw unknown(); }
    public void a(g0 listener) { throw unknown(); }
    public void a(g1 callback) { throw unknown(); }
    public void a(g1 callback, com.google.android.gms.dynamic.a_2 wrapper) { throw unknown(); }
    public void a(h2 listener) { throw unknown(); }
    public void a(i0 listener) { throw unknown(); }
    public void a(j2 listener) { throw unknown(); }
    public void a(k0 listener) { throw unknown(); }
    public void a(l2 listener) { throw unknown(); }
    public void a(m0 listener) { throw unknown(); }
    public void a(o listener) { throw unknown(); }
    public void a(p0 listener) { throw unknown(); }
    public void a(q listener) { throw unknown(); }
    public void a(r0 listener) { throw unknown(); }
    public void a(s listener) { throw unknown(); }
    public void a(t0 listener) { throw unknown(); }
    public void a(t1 listener) { throw unknown(); }
    public void a(w listener) { throw unknown(); }
    public void a(x1 listener) { throw unknown(); }
    public void a(y listener) { throw unknown(); }
    public void a(z1 listener) { throw unknown(); }
    public boolean a(MapStyleOptions mapStyleOptions) { throw unknown(); }
    public void b(Bundle bundle) { throw unknown(); }
    public void clear() { throw unknown(); }
    public boolean e3() { throw unknown(); }
    public void g() { throw unknown(); }
    public void g(float value) { throw unknown(); }
    public void g(Bundle bundle) { throw unknown(); }
    public void g(boolean value) { throw unknown(); }
    public boolean h4() { throw unknown(); }
    public void i(float value) { throw unknown(); }
    public void j() { throw unknown(); }
    public boolean k2() { throw unknown(); }
    public float m5() { throw unknown(); }
    public void n(com.google.android.gms.dynamic.a_2 wrapper) { throw unknown(); }
    public boolean n(boolean value) { throw unknown(); }
    /**
     * The lifecycle calls throw here as well, so a host that forwards onDestroy, onLowMemory,
     * onPause or onResume to this proxy fails on the first of them; the play-services proxy passes
     * each one to the remote map.
     */
    public void onDestroy() { throw unknown(); }
    public void onLowMemory() { throw unknown(); }
    public void onPause() { throw unknown(); }
    public void onResume() { throw unknown(); }
    public float u1() { throw unknown(); }
    public boolean u5() { throw unknown(); }
    public CameraPosition y2() { throw unknown(); }
    public void z(int value) { throw unknown(); }
}
