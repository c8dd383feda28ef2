// Stand-in for play-services' pending-result type (obfuscated name j), which no served artifact
// holds under this name; the project only names it.
package com.google.android.gms.common.api;

public interface j<R extends o> {
}
