package com.google.android.gms.maps.model.n;

import android.os.IInterface;

/**
 * Remote interface of an indoor level delegate.
 */
@com.google.android.gms.common.internal.a_2
public interface p extends IInterface {

    void S3();

    String getName();

    String w1();

    int d();

    /**
     * The proxy sends the argument across the binder and returns the boolean reply.
     */
    boolean a(p indoorLevel);
}
