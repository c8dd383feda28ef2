// Stand-in for the unserved CircleOptions of play-services-maps, which Maven Central does not serve; nothing here calls a member of it.
package com.google.android.gms.maps.model;

public final class CircleOptions {
}
