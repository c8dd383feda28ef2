// Stand-in for the camera-idle listener interface of play-services-maps, which Maven Central does not serve
// (obfuscated name z1); a2 dispatches to m1().
package com.google.android.gms.maps.p;

import android.os.IInterface;

public interface z1 extends IInterface {
    void m1();
}
