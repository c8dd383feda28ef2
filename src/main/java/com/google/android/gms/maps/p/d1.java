/*
 * Callback taking a g; the e1 stub calls a with it for transaction code 1.
 */
package com.google.android.gms.maps.p;

import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface d1 extends IInterface {
    void a(g streetViewPanoramaDelegate);
}
