/*
 * Gives a z for any IBinder under the tile overlay delegate descriptor: null yields null, a local
 * object already implementing z is returned unchanged, and any other binder is wrapped in a new b0
 * proxy. onTransact throws NoSuchMethodError for every code.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;

public abstract class a0 extends c32 implements z
{
    public static z a(IBinder iBinder)
    {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
        if (iInterface instanceof z) {
            return (z)iInterface;
        }
        return new b0(iBinder);
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        throw new NoSuchMethodError();
    }
}
