// Stand-in for a type of play-services-games, which Maven Central does not serve
// (obfuscated name y.b_2); the project only names it.
package com.google.android.gms.games.y;

public interface b_2 {
}
