/*
 * Incoming side of the camera move started Binder callback, implementing f2. Code 1 carries one
 * int, which is read from the parcel and passed to h, after which an exception-free reply is
 * written.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class g2 extends c32 implements f2 {
    public g2() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraMoveStartedListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                h(data.readInt());
                reply.writeNoException();
                return true;
            default:
                // Unknown codes return false.
                return false;
        }
    }
}
