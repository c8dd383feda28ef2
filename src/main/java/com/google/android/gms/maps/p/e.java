/*
 * Contract close to d but without d's three-argument calls, f0 and P. It has Bundle and lifecycle
 * calls, a c0 callback that receives a b_2, H0 returning that b_2 directly, and getView returning
 * a handle.
 */
package com.google.android.gms.maps.p;

import android.os.Bundle;
import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public interface e extends IInterface {
    void a(Bundle bundle);

    void a(c0 callback);

    void b(Bundle bundle);

    void g();

    void g(Bundle bundle);

    b_2 H0();

    com.google.android.gms.dynamic.a_2 getView();

    void j();

    void L();

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();
}
