/*
 * Gives a b_2 for any IBinder under the bitmap descriptor factory descriptor. Null stays null, a
 * local object already implementing b_2 is returned as is, and any other binder is wrapped in a
 * new f proxy.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;

public abstract class e
		extends c32
	    implements b_2
{
    
    public static b_2 a(IBinder binder)
    {
        if(binder == null)
            return null;
        IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
        if(iinterface instanceof b_2)
            return((b_2)iinterface);
        else
            return new f(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
    {
        throw new NoSuchMethodError();
    }
}
