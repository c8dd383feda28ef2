package com.google.android.gms.games.leaderboard;

import android.os.Bundle;

@com.google.android.gms.common.internal.a_2
public final class l {
  /**
   * Metadata bundle of a data holder; never null.
   */
  private final Bundle a;

  public l(Bundle bundle) {
    // A null argument becomes an empty bundle, so callers of a() need no null check.
    this.a = bundle == null ? new Bundle() : bundle;
  }

  public final Bundle a() {
    return a;
  }

}
