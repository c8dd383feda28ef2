/*
 * Incoming side of the camera move listener Binder callback, implementing d2. Code 1 carries no
 * arguments, so onTransact calls t0 and writes an exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class e2 extends c32 implements d2 {
    public e2() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraMoveListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                t0();
                reply.writeNoException();
                return true;
            // Other codes return false with nothing written.
            default:
                return false;
        }
    }
}
