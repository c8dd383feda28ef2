// Stand-in for a leaderboard type of play-services-games, which Maven Central does not serve
// (obfuscated name k); the project only names it.
package com.google.android.gms.games.leaderboard;

public interface k {
}
