/*
 * Stub for the tile provider delegate on the receiving side. Subclasses implement c0.a, and
 * onTransact unpacks code 1 into three ints, calls it and writes the resulting Tile back. The
 * static a gives callers a c0 for any binder, using d when the object is not local.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.c32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.Tile;

public abstract class c extends c32
  implements c0
{
  public c()
  {
    attachInterface(this, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
  }
  
  public static c0 a(IBinder iBinder)
  {
    if (iBinder == null) {
	        return null;
	    }
	    IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
	    if ((iInterface instanceof c0)) {
	        return (c0) iInterface;
	    }
	    return new d(iBinder);
  }
  
  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    if (zza(code, data, reply, flags)) {
      return true;
    }
    Tile tile = null;
    switch (code)
    {
    default: 
      return false;
    case 1: 
      // The ints are read as x, y, zoom, the order in which d.a writes them, because Java
      // evaluates arguments left to right. writeNoException goes before the Tile so that the reply
      // starts with the status header.
      tile = a(data.readInt(), data.readInt(), data.readInt());
      reply.writeNoException();
      d32.b(reply, tile);
    }
    return true;
  }
}
