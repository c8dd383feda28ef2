/*
 * Gives a g for any IBinder under the circle delegate descriptor. Null yields null, a local object
 * already implementing g is returned unchanged, and other binders get a new i proxy. onTransact
 * throws NoSuchMethodError for every code.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;

public abstract class h
  extends c32
  implements g
{
  public static g a(IBinder iBinder)
  {
    if (iBinder == null) {
      return null;
    }
    IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ICircleDelegate");
    if ((iInterface instanceof g)) {
      return (g)iInterface;
    }
    return new i(iBinder);
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
  {
    throw new NoSuchMethodError();
  }
}
