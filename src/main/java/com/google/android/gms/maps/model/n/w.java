package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;

/**
 * Stub for {@link v}; only converts binders into proxies.
 */
public abstract class w extends c32
        implements v {

    /**
     * Cast an {@link IBinder} to an {@link v}.
     */
    public static v a(IBinder binder) {
        // A null binder yields null, not a proxy wrapping nothing.
        if (binder == null) {
            return null;
        }
        // This descriptor must match the one x passes to its superclass, or a same-process
        // delegate is never found.
        IInterface iInterface =
            binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolygonDelegate");
        // A same-process object is returned as is, so its calls skip parceling.
        if (iInterface instanceof v) {
            return (v) iInterface;
        }
        return new x(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel in, Parcel out, int flags) {
        // Incoming transactions are not handled.
        throw new NoSuchMethodError();
    }
}
