/*
 * Declares the single tile request, which returns a Tile for the given x, y and zoom.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

import com.google.android.gms.maps.model.Tile;

@com.google.android.gms.common.internal.a_2
public abstract interface c0
  extends IInterface
{
  public abstract Tile a(int x, int y, int zoom);
}
