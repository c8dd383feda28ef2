/*
 * Location source delegate contract together with its incoming Binder stub a_2. The stub turns
 * transaction code 1 into a call to a with a u listener, using a same-process object when one is
 * registered, and turns code 2 into a call to N0. Both codes then write an exception-free reply.
 */
package com.google.android.gms.maps.p;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;

@com.google.android.gms.common.internal.a_2
public interface c extends IInterface {

    abstract class a_2 extends c32 implements c {
        public a_2() {
            attachInterface(this, "com.google.android.gms.maps.internal.ILocationSourceDelegate");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (zza(code, data, reply, flags)) {
                return true;
            }
            switch (code) {
                case 1:
                    IBinder strongBinder = data.readStrongBinder();
                    u listener;
                    // A null binder is passed on as a null listener rather than being looked up.
                    if (strongBinder == null) {
                        listener = null;
                    } else {
                        IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IOnLocationChangeListener");
                        // A same-process object registered under the listener descriptor is used
                        // directly; any other binder is wrapped in v and used through that
                        // wrapper.
                        if (queryLocalInterface instanceof u) {
                            listener = (u) queryLocalInterface;
                        } else {
                            listener = new v(strongBinder);
                        }
                    }
                    a(listener);
                    reply.writeNoException();
                    return true;
                case 2:
                    N0();
                    reply.writeNoException();
                    return true;
                default:
                    return false;
            }
        }
    }

    void a(u listener);

    void N0();
}
