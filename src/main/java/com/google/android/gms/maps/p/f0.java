/*
 * Incoming side of the marker click listener Binder callback, implementing e0. Code 1 carries a
 * marker binder, which n.t.a turns into an s, and the boolean returned by c goes back to the
 * caller.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;

public abstract class f0 extends c32 implements e0 {
    public f0() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        boolean onMarkerClick;
        switch (code) {
            case 1:
                onMarkerClick = c(com.google.android.gms.maps.model.n.t.a(data.readStrongBinder()));
                // The exception header is written before the boolean because the caller reads them
                // in that order; swapping them would misread the result.
                reply.writeNoException();
                d32.a(reply, onMarkerClick);
                return true;
            default:
                return false;
        }
    }
}
