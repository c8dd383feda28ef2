/*
 * Incoming side of the street view panorama long click listener Binder callback, implementing b1.
 * Transaction code 1 carries a StreetViewPanoramaOrientation, read with its CREATOR and handed to
 * a before an exception-free reply is written.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public abstract class c1 extends c32 implements b1 {
    public c1() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnStreetViewPanoramaLongClickListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                a(d32.a(data, StreetViewPanoramaOrientation.CREATOR));
                reply.writeNoException();
                return true;
            // Any other code returns false without writing a reply.
            default:
                return false;
        }
    }
}
