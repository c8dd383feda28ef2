// Stand-in for AutocompleteFilter of play-services-places, which Maven Central does not serve.
// The project sets none of its options, so it has none; it is Serializable to ride in an intent.
package com.google.android.gms.location.places;

import java.io.Serializable;

public final class AutocompleteFilter implements Serializable {
}
