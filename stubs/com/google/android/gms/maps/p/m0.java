// Stand-in for an unserved binder interface of play-services-maps, which Maven Central does not serve (obfuscated name m0);
// the project only names it as a parameter type.
package com.google.android.gms.maps.p;

import android.os.IInterface;

public interface m0 extends IInterface {
}
