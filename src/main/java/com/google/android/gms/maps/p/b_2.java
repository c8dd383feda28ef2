/*
 * Contract grouping many operations. Option objects go in and handle types from
 * com.google.android.gms.maps.model.n come out, overloads take callback interfaces from this
 * package, and Bundle and lifecycle calls (onResume, onPause, onDestroy, onLowMemory) are passed
 * through. Getters return values such as a CameraPosition, a Location, floats and booleans. c0
 * callbacks receive objects of this type, and the H0 methods of d and e return them, so callers
 * reach these operations through those entry points.
 */
package com.google.android.gms.maps.p;

import android.location.Location;
import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

@com.google.android.gms.common.internal.a_2
public interface b_2 extends IInterface {
    /**
     * B4 returns an f, whose remote form in this package is the f1 proxy that maps between handles
     * and LatLng values.
     */
    f B4();

    void E(com.google.android.gms.dynamic.a_2 wrapper);

    boolean F3();

    com.google.android.gms.maps.model.n.m F5();

    void H3();

    void K(boolean value);

    int K1();

    void L();

    Location Q5();

    void V(String value);

    void W(boolean value);

    j W3();

    void X4();

    void Z(boolean value);

    com.google.android.gms.maps.model.n.a_2 a(PolylineOptions polylineOptions);

    com.google.android.gms.maps.model.n.g a(CircleOptions circleOptions);

    com.google.android.gms.maps.model.n.j a(GroundOverlayOptions groundOverlayOptions);

    /**
     * The s returned here is the same handle type that e0.c and the g0 methods receive, and the
     * n.g returned by the CircleOptions overload is what h2.b receives.
     */
    com.google.android.gms.maps.model.n.s a(MarkerOptions markerOptions);

    com.google.android.gms.maps.model.n.v a(PolygonOptions polygonOptions);

    com.google.android.gms.maps.model.n.z a(TileOverlayOptions tileOverlayOptions);

    void a(int first, int second, int third, int fourth);

    void a(Bundle bundle);

    void a(com.google.android.gms.dynamic.a_2 wrapper, int value, o1 callback);

    void a(com.google.android.gms.dynamic.a_2 wrapper, o1 callback);

    void a(LatLngBounds latLngBounds);

    /**
     * Overloads of a are picked by parameter type. Stub descriptors in this package name several
     * of them: a0 map long click, b2 camera move canceled, c0 map ready, d2 camera move, e0 marker
     * click, f2 camera move started, g0 marker drag, z1 camera idle.
     */
    void a(a0 listener);

    void a(b2 listener);

    void a(c0 listener);

    /**
     * c is the location source delegate contract, whose stub passes a u listener into c.a.
     */
    void a(c delegate);

    void a(d2 listener);

    void a(e0 listener);

    void a(f2 listener);

    void a(g0 listener);

    /**
     * The g1 snapshot ready callback can be passed alone or with a handle; its h1 stub delivers
     * either a Bitmap or a handle.
     */
    void a(g1 callback);

    void a(g1 callback, com.google.android.gms.dynamic.a_2 wrapper);

    void a(h2 listener);

    void a(i0 listener);

    void a(j2 listener);

    void a(k0 listener);

    void a(l2 listener);

    void a(m0 listener);

    void a(o listener);

    void a(p0 listener);

    void a(q listener);

    void a(r0 listener);

    void a(s listener);

    void a(t0 listener);

    void a(t1 listener);

    void a(w listener);

    void a(x1 listener);

    void a(y listener);

    void a(z1 listener);

    boolean a(MapStyleOptions mapStyleOptions);

    void b(Bundle bundle);

    void clear();

    boolean e3();

    void g();

    void g(float value);

    void g(Bundle bundle);

    void g(boolean value);

    boolean h4();

    void i(float value);

    void j();

    boolean k2();

    float m5();

    void n(com.google.android.gms.dynamic.a_2 wrapper);

    boolean n(boolean value);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    float u1();

    boolean u5();

    CameraPosition y2();

    void z(int value);
}
