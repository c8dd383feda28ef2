/*
 * Contract combining Bundle calls, lifecycle calls (onResume, onPause, onDestroy, onLowMemory), a
 * three-argument call taking a handle, GoogleMapOptions and a Bundle, and H0, which returns the
 * b_2 operations contract.
 */
package com.google.android.gms.maps.p;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.maps.GoogleMapOptions;

@com.google.android.gms.common.internal.a_2
public interface d extends IInterface {
    com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 first, com.google.android.gms.dynamic.a_2 second,
            Bundle bundle);

    void a(Bundle bundle);

    void a(com.google.android.gms.dynamic.a_2 wrapper, GoogleMapOptions googleMapOptions, Bundle bundle);

    /**
     * The c0 callback later receives a b_2, the same type that H0 returns directly.
     */
    void a(c0 callback);

    void b(Bundle bundle);

    void f0();

    void g();

    void g(Bundle bundle);

    b_2 H0();

    boolean P();

    void j();

    void L();

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();
}
