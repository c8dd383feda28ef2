/*
 * Callback driven by the h1 stub: code 1 delivers a Bitmap to a, and code 2 delivers a handle to
 * I.
 */
package com.google.android.gms.maps.p;

import android.graphics.Bitmap;
import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface g1 extends IInterface {
    void I(com.google.android.gms.dynamic.a_2 wrapper);

    void a(Bitmap bitmap);
}
