/*
 * Incoming side of the camera idle listener Binder callback. Transaction code 1 carries no
 * arguments, so onTransact just calls the abstract m1 and writes an exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

public abstract class a2 extends c32 implements z1 {
    public a2() {
        attachInterface(this, "com.google.android.gms.maps.internal.IOnCameraIdleListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // When the inherited zza returns true, the transaction counts as handled and never reaches
        // the switch.
        if (zza(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                m1();
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
