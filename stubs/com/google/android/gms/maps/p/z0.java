// Stand-in for the street-view click listener interface of play-services-maps, which Maven Central does not serve
// (obfuscated name z0); a1 dispatches to b(orientation).
package com.google.android.gms.maps.p;

import android.os.IInterface;

import com.google.android.gms.maps.model.StreetViewPanoramaOrientation;

public interface z0 extends IInterface {
    void b(StreetViewPanoramaOrientation orientation);
}
