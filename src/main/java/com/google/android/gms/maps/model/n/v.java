/*
 * Declares polygon calls carried over a binder, which x implements as numbered transactions.
 * Points travel as List<LatLng> and pattern as List<PatternItem>, while the holes argument of e
 * and the result of O2 use raw List types whose elements the compiler does not check.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

/**
 * Remote interface of a polygon delegate.
 */
@com.google.android.gms.common.internal.a_2
public interface v extends IInterface {

    List O2();

    boolean P0();

    List<PatternItem> S0();

    String a();

    void a(float strokeWidth);

    void a(com.google.android.gms.dynamic.a_2 tag);

    boolean a(v polygon);

    void b(List<LatLng> points);

    void b(boolean clickable);

    void c(List<PatternItem> pattern);

    void c(float zIndex);

    int d();

    void d(boolean geodesic);

    void d(int color);

    void e(List holes);

    com.google.android.gms.dynamic.a_2 f();

    float g1();

    int i0();

    void j(int color);

    int j0();

    void l(int type);

    int o3();

    List<LatLng> p0();

    float t();

    boolean v();

    void remove();

    void setVisible(boolean visible);

    boolean isVisible();
}
