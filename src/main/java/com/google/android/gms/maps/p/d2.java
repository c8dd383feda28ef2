/*
 * No-argument callback; the e2 stub calls t0 for transaction code 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface d2 extends IInterface {
    void t0();
}
