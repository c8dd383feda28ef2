/*
 * Callback taking one int; the g2 stub reads that int for transaction code 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface f2 extends IInterface {
    void h(int value);
}
