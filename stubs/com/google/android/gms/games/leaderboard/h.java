// Stand-in for the leaderboard score row of play-services-games, which Maven Central does not serve
// (obfuscated name h): one row of a DataHolder. Nothing reads it yet.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataHolder;

final class h implements e {
    final DataHolder holder;
    final int row;

    h(DataHolder holder, int row) {
        this.holder = holder;
        this.row = row;
    }
}
