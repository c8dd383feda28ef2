// Stand-in for play-services' releasable result type (obfuscated name l), which no served artifact holds under
// this name; the project only names it.
package com.google.android.gms.common.api;

public interface l {
}
