/*
 * Callback taking a marker handle s and returning a boolean, which the f0 stub writes into the
 * reply.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface e0 extends IInterface {
    boolean c(com.google.android.gms.maps.model.n.s marker);
}
