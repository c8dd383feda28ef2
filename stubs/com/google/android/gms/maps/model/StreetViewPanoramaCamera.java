// Stand-in for the unserved StreetViewPanoramaCamera of play-services-maps, which Maven Central does not serve; nothing here calls a member of it.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {
}
