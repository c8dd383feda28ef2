/*
 * Incoming side of the map long click listener Binder callback, implementing a0. For transaction
 * code 1, onTransact reads a LatLng with its CREATOR, passes it to b, and then writes an
 * exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;

public abstract class b0 extends c32 implements a0 {
    public b0() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnMapLongClickListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                b(d32.a(data, LatLng.CREATOR));
                reply.writeNoException();
                return true;
            // Other codes return false, so the platform treats them as unknown transactions.
            default:
                return false;
        }
    }
}
