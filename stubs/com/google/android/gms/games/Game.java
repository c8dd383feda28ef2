// Stand-in for Game of play-services-games, which Maven Central does not serve; the project only names it.
package com.google.android.gms.games;

public interface Game {
}
