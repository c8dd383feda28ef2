/*
 * Declares read access to one leaderboard record: a display name returned as a String or written
 * into a caller's CharArrayBuffer, a Uri, a Game, an int and a list of variant records of type i.
 */
package com.google.android.gms.games.leaderboard;

import android.database.CharArrayBuffer;
import android.net.Uri;

import com.google.android.gms.common.annotation.KeepName;
import com.google.android.gms.games.Game;

import java.util.ArrayList;

/**
 * Interface for data describing a leaderboard.
 */
public interface a_2
extends com.google.android.gms.common.data.f<a_2> {

  public static final int J = 0;

  public static final int K = 1;

  String M4();

  String getDisplayName();

  /**
   * Fills dataOut with the display name rather than returning a new String.
   */
  void b(CharArrayBuffer dataOut);

  Uri b();

  @KeepName
  @Deprecated
  @com.google.android.gms.common.internal.a_2
  String getIconImageUrl();

  int B2();

  @com.google.android.gms.common.internal.a_2
  Game c();

  ArrayList<i> z1();
}
