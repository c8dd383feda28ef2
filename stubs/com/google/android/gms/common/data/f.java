// Stand-in for play-services' freezable-data type (obfuscated name f), which no served artifact
// holds under this name; the project only names it.
package com.google.android.gms.common.data;

public interface f<T> {
}
