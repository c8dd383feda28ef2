/*
 * Declares deprecated leaderboard operations that each take an api.h client and return either a
 * pending j of one of the nested result types, nothing, or an Intent. They load leaderboards,
 * submit scores with or without a tag, load scores by time span and collection, load one score,
 * and page an existing f buffer.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.o;

/**
 * Programmatic access to leaderboard data.
 */
@Deprecated
public interface j {
  /**
   * Result holding a buffer of leaderboards.
   */
  @Deprecated
  public interface a_2 extends com.google.android.gms.common.api.l, o {
    com.google.android.gms.games.y.b_2 u1();
  }

  /**
   * Result of submitting a score.
   */
  @Deprecated
  public interface d extends com.google.android.gms.common.api.l, o {
    k T2();
  }

  /**
   * Result holding a leaderboard and a buffer of its scores.
   */
  @Deprecated
  interface c extends com.google.android.gms.common.api.l, o {
    com.google.android.gms.games.y.a_2 q3();

    f P5();
  }

  /**
   * Result holding a single score.
   */
  @Deprecated
  interface b_2 extends o {

    e K3();
  }

  /**
   * The two overloads returning j<a_2> differ only by the leaderboardId argument.
   */
  com.google.android.gms.common.api.j<a_2> a(
      com.google.android.gms.common.api.h apiClient, boolean forceReload);

  com.google.android.gms.common.api.j<a_2> a(
      com.google.android.gms.common.api.h apiClient, String leaderboardId,
      boolean forceReload);

  /**
   * Without a tag, a returns a pending j<d> while the void b below gives the caller no result to
   * observe.
   */
  com.google.android.gms.common.api.j<d> a(com.google.android.gms.common.api.h apiClient, String leaderboardId,
      long score);

  void b(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      long score);

  /**
   * With a scoreTag the names swap: b returns the pending j<d> and a is void, so choose by
   * parameters and return type, not name.
   */
  com.google.android.gms.common.api.j<d> b(com.google.android.gms.common.api.h apiClient,
      String leaderboardId, long score,
      String scoreTag);

  void a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId, long score,
      String scoreTag);

  /**
   * Score loaders take timeSpan before leaderboardCollection; each of a and b has a form with and
   * without forceReload.
   */
  com.google.android.gms.common.api.j<c> b(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      int timeSpan,
      int leaderboardCollection,
      int maxResults,
      boolean forceReload);

  com.google.android.gms.common.api.j<c> b(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      int timeSpan,
      int leaderboardCollection,
      int maxResults);

  com.google.android.gms.common.api.j<c> a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      int timeSpan,
      int leaderboardCollection,
      int maxResults,
      boolean forceReload);

  com.google.android.gms.common.api.j<c> a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      int timeSpan,
      int leaderboardCollection,
      int maxResults);

  Intent a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId);

  Intent a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId, int timeSpan);

  /**
   * Here collection comes before timeSpan, unlike the Intent a above that takes only timeSpan.
   */
  Intent b(com.google.android.gms.common.api.h apiClient,
      String leaderboardId, int collection,
      int timeSpan);

  Intent a(com.google.android.gms.common.api.h apiClient);

  /**
   * leaderboardCollection comes before leaderboardTimeSpan, the reverse of the score loaders.
   */
  com.google.android.gms.common.api.j<b_2> a(com.google.android.gms.common.api.h apiClient,
      String leaderboardId,
      int leaderboardCollection,
      int leaderboardTimeSpan);

  /**
   * Takes an existing f instead of a leaderboardId and yields the same c result as the score
   * loaders.
   */
  com.google.android.gms.common.api.j<c> a(com.google.android.gms.common.api.h apiClient,
      f buffer,
      int maxResults,
      int pageDirection);

}
