/*
 * Incoming side of the street view panorama ready Binder callback, implementing d1. For
 * transaction code 1 it resolves the passed binder to a g and calls a with it. A null binder stays
 * null, a same-process object found under the panorama delegate descriptor is cast directly, and
 * any other binder is wrapped in i1, so the callback always receives a g or null.
 */
package com.google.android.gms.maps.p;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class e1 extends c32 implements d1 {
    public e1() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        g streetViewPanoramaDelegate;
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                IBinder strongBinder = data.readStrongBinder();
                // Checking for null first keeps queryLocalInterface from being called on a missing
                // binder.
                if (strongBinder == null) {
                    streetViewPanoramaDelegate = null;
                } else {
                    IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                    // The instanceof check guards the cast: an object registered under this
                    // descriptor but of another type falls through to the i1 wrapper.
                    if (queryLocalInterface instanceof g) {
                        streetViewPanoramaDelegate = (g) queryLocalInterface;
                    } else {
                        streetViewPanoramaDelegate = new i1(strongBinder);
                    }
                }
                a(streetViewPanoramaDelegate);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
