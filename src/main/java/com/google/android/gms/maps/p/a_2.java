/*
 * Contract of eleven methods that each return a com.google.android.gms.dynamic.a_2 handle, built
 * from no arguments (F4, H2), from floats or ints, or from a LatLng, a LatLngBounds or a
 * CameraPosition.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

@com.google.android.gms.common.internal.a_2
public interface a_2 extends IInterface {
    com.google.android.gms.dynamic.a_2 F4();

    com.google.android.gms.dynamic.a_2 H2();

    com.google.android.gms.dynamic.a_2 a(float value, int x, int y);

    com.google.android.gms.dynamic.a_2 a(LatLng latLng, float value);

    /**
     * The LatLngBounds overloads differ only in how many ints they take, one or three, so the
     * wrong arity selects a different operation instead of failing.
     */
    com.google.android.gms.dynamic.a_2 a(LatLngBounds latLngBounds, int value);

    com.google.android.gms.dynamic.a_2 a(LatLngBounds latLngBounds, int first, int second, int third);

    com.google.android.gms.dynamic.a_2 b(CameraPosition cameraPosition);

    /**
     * d(float) and n(float) take the same parameter list, so only the method name chooses between
     * them.
     */
    com.google.android.gms.dynamic.a_2 d(float value);

    com.google.android.gms.dynamic.a_2 d(float x, float y);

    com.google.android.gms.dynamic.a_2 d(LatLng latLng);

    com.google.android.gms.dynamic.a_2 n(float value);
}
