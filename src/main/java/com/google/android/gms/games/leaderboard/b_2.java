/*
 * Exposes the rows of a DataHolder as leaderboard entries: the holder goes to the base class n,
 * a(row, column) wraps each position in a new d built from the inherited v, and b() names the
 * column that keys each row.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataHolder;

/**
 * A buffer over leaderboard data.
 */
public final class b_2
    extends com.google.android.gms.common.data.n {

  @com.google.android.gms.common.internal.a_2
  public b_2(DataHolder holder) {
    super(holder);
  }

  @Override
  @com.google.android.gms.common.internal.a_2
  protected final Object a(int row, int column) {
    return new d(v, row, column);
  }

  /**
   * Column that identifies each leaderboard.
   */
  @Override
  @com.google.android.gms.common.internal.a_2
  protected final String b() {
    return "external_leaderboard_id";
  }
}
