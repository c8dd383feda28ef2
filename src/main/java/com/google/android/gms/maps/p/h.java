/*
 * Street view counterpart of d, with Bundle and lifecycle calls and a three-argument call taking a
 * handle, StreetViewPanoramaOptions and a Bundle. It also has a d1 callback that later receives a
 * g, and x0, which returns that g directly.
 */
package com.google.android.gms.maps.p;

import android.os.Bundle;
import android.os.IInterface;

import com.google.android.gms.maps.StreetViewPanoramaOptions;

@com.google.android.gms.common.internal.a_2
public interface h extends IInterface {
    com.google.android.gms.dynamic.a_2 a(com.google.android.gms.dynamic.a_2 first, com.google.android.gms.dynamic.a_2 second,
            Bundle bundle);

    void a(Bundle bundle);

    void a(com.google.android.gms.dynamic.a_2 wrapper, StreetViewPanoramaOptions streetViewPanoramaOptions, Bundle bundle);

    void a(d1 callback);

    boolean P();

    void b(Bundle bundle);

    void f0();

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    g x0();
}
