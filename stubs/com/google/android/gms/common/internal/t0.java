// Stand-in for play-services' precondition helper (obfuscated name t0), which no served artifact
// holds under this name.
package com.google.android.gms.common.internal;

public class t0 {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
