// Stand-in for the autocomplete entry point of play-services-places, which Maven Central does not serve
// (obfuscated name a_2): it reads results through f and builds the request intent through g.
// The action and extra keys are this stand-in's own.
package com.google.android.gms.location.places.w;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

public class a_2 extends f {
    public static class a_3 extends g {
        public a_3(int mode) {
            super("com.google.android.gms.location.places.w.AUTOCOMPLETE");
            this.a.putExtra("mode", mode);
        }

        public a_3 a(LatLngBounds bounds) {
            this.a.putExtra("bounds", bounds);
            return this;
        }

        public a_3 a(AutocompleteFilter filter) {
            this.a.putExtra("filter", filter);
            return this;
        }

        public a_3 a(String query) {
            this.a.putExtra("query", query);
            return this;
        }

        public a_3 a(int source) {
            this.a.putExtra("source", source);
            return this;
        }
    }
}
