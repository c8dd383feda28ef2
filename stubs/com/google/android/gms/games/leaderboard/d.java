// Stand-in for the leaderboard entry of play-services-games, which Maven Central does not serve
// (obfuscated name d): the rows of one leaderboard in a DataHolder. Nothing reads it yet.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataHolder;

final class d {
    final DataHolder holder;
    final int row;
    final int count;

    d(DataHolder holder, int row, int count) {
        this.holder = holder;
        this.row = row;
        this.count = count;
    }
}
