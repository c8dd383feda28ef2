/*
 * Declares the calls on a ground overlay delegate, which l carries over a binder. Some calls take
 * or return a LatLng (a, l1) or LatLngBounds (b, E1), and c takes two floats at once. Others cover
 * width and height, other floats, an int, flags, visibility, removal and a comparison with another
 * j. Two com.google.android.gms.dynamic.a_2 values are passed through B and a, and f returns one.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

@com.google.android.gms.common.internal.a_2
public abstract interface j
        extends IInterface
{
    public abstract void B(com.google.android.gms.dynamic.a_2 wrapper);

    public abstract float B0();

    public abstract LatLngBounds E1();

    public abstract String a();

    public abstract void a(LatLng latlng);

    public abstract void a(com.google.android.gms.dynamic.a_2 wrapper);

    public abstract void a(float f);

    public abstract boolean a(j groundoverlay);

    public abstract void b(LatLngBounds latlngbounds);

    public abstract void b(boolean flag);

    public abstract void b(float f);

    public abstract void c(float f, float f1);

    public abstract int d();

    public abstract com.google.android.gms.dynamic.a_2 f();

    public abstract void f(float f);

    public abstract float getHeight();

    public abstract float getWidth();

    public abstract void h(float f);

    public abstract boolean isVisible();

    public abstract LatLng l1();

    public abstract float r5();

    public abstract void remove();

    public abstract void setVisible(boolean flag);

    public abstract float t();

    public abstract boolean v();
}
