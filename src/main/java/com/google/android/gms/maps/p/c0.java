/*
 * Callback taking a b_2; the d0 stub calls a with it for transaction code 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface c0 extends IInterface {
    void a(b_2 delegate);
}
