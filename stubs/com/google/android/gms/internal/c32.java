// Stand-in for play-services' binder stub base (obfuscated name c32), which no served artifact
// holds under this name: a Binder that is its own IInterface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class c32 extends Binder implements IInterface {
    public IBinder asBinder() {
        return this;
    }

    // Handles the system transactions and consumes the interface token that b32.W() writes;
    // false tells the subclass to dispatch the call itself.
    protected boolean zza(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
