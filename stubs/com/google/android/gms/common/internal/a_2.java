// Stand-in for play-services' internal-use marker annotation (obfuscated name a_2), which no
// served artifact holds under this name. It marks types, methods, constructors and fields.
package com.google.android.gms.common.internal;

public @interface a_2 {
}
