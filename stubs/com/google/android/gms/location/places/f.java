// Stand-in for the place type of play-services-places, which Maven Central does not serve
// (obfuscated name f); the project only reads its name.
package com.google.android.gms.location.places;

public interface f {
    CharSequence getName();
}
