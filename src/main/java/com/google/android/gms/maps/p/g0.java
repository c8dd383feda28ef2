/*
 * Marker callback with three methods, each taking a handle s; the h0 stub maps code 1 to b, code 2
 * to j and code 3 to a.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface g0 extends IInterface {
    void a(com.google.android.gms.maps.model.n.s marker);

    void b(com.google.android.gms.maps.model.n.s marker);

    void j(com.google.android.gms.maps.model.n.s marker);
}
