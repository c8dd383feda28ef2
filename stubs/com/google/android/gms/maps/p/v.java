// Stand-in for the location-change listener proxy of play-services-maps, which Maven Central does not serve
// (obfuscated name v). u declares no calls, so the proxy has none to send.
package com.google.android.gms.maps.p;

import android.os.IBinder;

import com.google.android.gms.internal.b32;

public class v extends b32 implements u {
    public v(IBinder remote) {
        super(remote, "com.google.android.gms.maps.internal.IOnLocationChangeListener");
    }
}
