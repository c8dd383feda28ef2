// Stand-in for the resource class of play-services-places, which Maven Central does not serve
// (obfuscated name b.b.b.a.a_2). Its layout is stubs/res/layout/place_autocomplete_fragment.xml,
// which aapt compiles into the app's R.
package b.b.b.a;

import de.evmevan.controltouch.R;

public final class a_2 {
    public static final class f {
        public static final int place_autocomplete_search_button = R.id.place_autocomplete_search_button;
        public static final int place_autocomplete_clear_button = R.id.place_autocomplete_clear_button;
        public static final int place_autocomplete_search_input = R.id.place_autocomplete_search_input;
    }

    public static final class h {
        public static final int place_autocomplete_fragment = R.layout.place_autocomplete_fragment;
    }
}
