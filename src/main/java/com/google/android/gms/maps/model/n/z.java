/*
 * Declares binder calls for the circle delegate: visibility and removal, float and boolean
 * setters, int, float, String and boolean getters, and a comparison with another z.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

/**
 * Remote interface of a circle delegate.
 */
@com.google.android.gms.common.internal.a_2
public interface z extends IInterface {

    boolean a(z other);

    String a();

    int d();

    float t();

    void remove();

    void setVisible(boolean visible);

    boolean isVisible();

    void a(float value);

    void o(boolean enabled);

    float B0();

    void b(float value);

    boolean X2();

    void I1();
}
