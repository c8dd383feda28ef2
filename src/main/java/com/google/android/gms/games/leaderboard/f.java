package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataHolder;

/**
 * A buffer over leaderboard scores, together with the metadata of its data holder.
 */
public final class f
    extends com.google.android.gms.common.data.a_2<e> {
  private final l U;

  @com.google.android.gms.common.internal.a_2
  public f(DataHolder holder) {
    super(holder);
    // The metadata is wrapped once here, so b() hands back the same instance on every call.
    this.U = new l(holder.getMetadata());
  }

  @com.google.android.gms.common.internal.a_2
  public final l b() {
    return U;
  }

  @Override
  public final e get(int row) {
    // Returns a new row view on every call.
    return new h(this.v, row);
  }

}
