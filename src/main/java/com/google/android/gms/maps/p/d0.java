/*
 * Incoming side of the map ready Binder callback, implementing c0. For transaction code 1 it turns
 * the passed binder into a b_2 and hands it to a. A null binder stays null, a same-process object
 * registered under the map delegate descriptor is cast and used directly, and any other binder is
 * wrapped in s1; the reply then carries no exception.
 */
package com.google.android.gms.maps.p;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class d0 extends c32 implements c0 {
    public d0() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        b_2 googleMapDelegate;
        switch (code) {
            case 1:
                IBinder strongBinder = data.readStrongBinder();
                if (strongBinder == null) {
                    googleMapDelegate = null;
                } else {
                    // queryLocalInterface finds only an object in this process registered under
                    // exactly this descriptor, so this string must match the one attached by the
                    // delegate's own stub.
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                    if (queryLocalInterface instanceof b_2) {
                        googleMapDelegate = (b_2) queryLocalInterface;
                    } else {
                        googleMapDelegate = new s1(strongBinder);
                    }
                }
                a(googleMapDelegate);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
