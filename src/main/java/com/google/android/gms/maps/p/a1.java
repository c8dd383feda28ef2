/*
 * Incoming side of a Binder callback registered under the street view panorama click listener
 * descriptor. For transaction code 1, onTransact decodes a StreetViewPanoramaOrientation, passes
 * it to the abstract b that a subclass supplies, and then writes an exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public abstract class a1 extends c32 implements z0 {
    public a1() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnStreetViewPanoramaClickListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                b(d32.a(data, StreetViewPanoramaOrientation.CREATOR));
                reply.writeNoException();
                return true;
            // Unrecognised codes return false, so Binder reports them as unhandled transactions.
            default:
                return false;
        }
    }
}
