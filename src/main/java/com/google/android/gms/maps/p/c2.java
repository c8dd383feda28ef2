/*
 * Incoming side of the camera move canceled listener Binder callback, implementing b2. Code 1
 * carries no arguments, so onTransact calls k1 and writes an exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class c2 extends c32 implements b2 {
    public c2() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraMoveCanceledListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // zza gets the first chance at every incoming code, and a true result ends handling.
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                k1();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
