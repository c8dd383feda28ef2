/*
 * Declares marker calls carried over a binder, with parameters named title, snippet, position,
 * anchor, rotation, alpha and zIndex, and u implements each as one numbered transaction. The
 * overloads named a share a name but not a code, so the parameter types decide which remote call
 * runs.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * Remote interface of a marker delegate.
 */
@com.google.android.gms.common.internal.a_2
public interface s extends IInterface {

    String C5();

    boolean E3();

    boolean K3();

    void N(String snippet);

    float V4();

    void Z2();

    String a();

    void a(float rotation);

    void a(float anchorX, float anchorY);

    void a(com.google.android.gms.dynamic.a_2 icon);

    void a(LatLng position);

    void b(float anchorX, float anchorY);

    int d();

    boolean d(s markerDelegate);

    com.google.android.gms.dynamic.a_2 f();

    String getTitle();

    boolean isVisible();

    void j(float alpha);

    void k(float zIndex);

    void l(boolean draggable);

    LatLng l1();

    void m(boolean flat);

    boolean p5();

    void q(com.google.android.gms.dynamic.a_2 tag);

    float q5();

    void q1();

    void remove();

    void setTitle(String title);

    void setVisible(boolean visible);

    float t();

}
