// Stand-in for play-services' API client type (obfuscated name h), which no served artifact holds under
// this name; the project only names it.
package com.google.android.gms.common.api;

public interface h {
}
