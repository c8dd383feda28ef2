/*
 * Declares the accessors of one leaderboard variant record, as longs, ints, Strings and a boolean,
 * plus integer constants and two annotation types, b_2 and a_2, whose SOURCE retention keeps them
 * out of class files.
 */
package com.google.android.gms.games.leaderboard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Interface for data describing a leaderboard variant.
 */
public interface i
    extends com.google.android.gms.common.data.f<i> {

  @Retention(RetentionPolicy.SOURCE)
  @interface b_2 {}

  /**
   * M and O are both 0, and N and P are both 1, so a value alone does not tell which constant was
   * meant.
   */
  int M = 0;

  @Deprecated
  int N = 1;

  int O = 0;

  int P = 1;

  int Q = 2;

  int R = 3;

  int S = -1;

  int T = -1;

  int V = -1;

  @Retention(RetentionPolicy.SOURCE)
  @interface a_2 {}

  long B4();

  @com.google.android.gms.common.internal.a_2
  String I3();

  String K6();

  int N4();

  @com.google.android.gms.common.internal.a_2
  String W2();

  long c3();

  String i0();

  long i5();

  String j5();

  int s6();

  boolean w0();

  @com.google.android.gms.common.internal.a_2
  String y4();
}
