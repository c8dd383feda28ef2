/*
 * Declares a binder interface with three int getters, a list of binders, a boolean query and a
 * comparison against another m, implemented by proxy o.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

/**
 * Remote interface of an indoor building delegate.
 */
@com.google.android.gms.common.internal.a_2
public interface m extends IInterface {

    int d();

    int j4();

    int l3();

    List<IBinder> R1();

    boolean R5();

    boolean b(m indoorBuilding);
}
