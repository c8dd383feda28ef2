// Stand-in for play-services' API result type (obfuscated name o), which no served artifact holds under
// this name; the project only names it.
package com.google.android.gms.common.api;

public interface o {
}
