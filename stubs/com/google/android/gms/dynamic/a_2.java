// Stand-in for play-services' object-wrapper binder interface (obfuscated name a_2), which no
// served artifact holds under this name. The project only turns binders into it (a_3.a).
package com.google.android.gms.dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.b32;

public interface a_2 extends IInterface {
    class a_3 {
        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        // A local wrapper is returned as is; a remote one gets a proxy.
        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new Proxy(binder);
        }

        private static final class Proxy extends b32 implements a_2 {
            Proxy(IBinder binder) {
                super(binder, DESCRIPTOR);
            }
        }
    }
}
