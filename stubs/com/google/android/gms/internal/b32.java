// Stand-in for play-services' binder proxy base (obfuscated name b32), which no served artifact
// holds under this name. The proxies declare no RemoteException, so a failed call is rethrown
// unchecked.
package com.google.android.gms.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b32 implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected b32(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public IBinder asBinder() {
        return remote;
    }

    // A request parcel that starts with the interface token.
    protected Parcel W() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    // Sends the call and returns the reply past its exception header; the caller recycles it.
    protected Parcel a(int code, Parcel data) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException e) {
            reply.recycle();
            throw e.rethrowAsRuntimeException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    protected void b(int code, Parcel data) {
        a(code, data).recycle();
    }
}
