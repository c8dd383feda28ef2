// Stand-in for the unserved GoogleMapOptions of play-services-maps, which Maven Central does not serve; nothing here calls a member of it.
package com.google.android.gms.maps;

public final class GoogleMapOptions {
}
