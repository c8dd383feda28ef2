/*
 * Incoming side of the marker drag listener Binder callback, implementing g0. Codes 1, 2 and 3
 * each read a marker binder, turn it into an s, and call b, j and a respectively.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class h0 extends c32 implements g0 {
    public h0() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnMarkerDragListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                b(com.google.android.gms.maps.model.n.t.a(data.readStrongBinder()));
                break;
            case 2:
                j(com.google.android.gms.maps.model.n.t.a(data.readStrongBinder()));
                break;
            case 3:
                a(com.google.android.gms.maps.model.n.t.a(data.readStrongBinder()));
                break;
            // Unknown codes return here, before any reply is written; the recognised codes break
            // out of the switch to share the single exception-free reply below.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
