/*
 * Callback taking a circle handle g, the same type that b_2.a(CircleOptions) returns.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface h2 extends IInterface {
    void b(com.google.android.gms.maps.model.n.g circle);
}
