/*
 * Incoming side of the snapshot ready Binder callback, implementing g1. Code 1 reads a Bitmap with
 * its CREATOR and passes it to a, and code 2 turns a strong binder into a handle for I.
 */
package com.google.android.gms.maps.p;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;

public abstract class h1 extends c32 implements g1 {
    public h1() {
        attachInterface(this, "com.google.android.gms.maps.internal.ISnapshotReadyCallback");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                a(d32.a(data, Bitmap.CREATOR));
                break;
            case 2:
                I(com.google.android.gms.dynamic.a_2.a_3.a(data.readStrongBinder()));
                break;
            // Only codes 1 and 2 reach the shared exception-free reply; any other code returns
            // false first.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
