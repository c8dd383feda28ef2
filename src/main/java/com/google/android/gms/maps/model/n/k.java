/*
 * Gives a j for any IBinder under the ground overlay delegate descriptor. Null yields null, a
 * local object already implementing j is returned unchanged, and otherwise a new l proxy wraps the
 * binder. onTransact throws NoSuchMethodError.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;

public abstract class k extends c32
    implements j
{
    
    public static j a(IBinder binder)
    {
        if(binder == null)
            return null;
        IInterface iinterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
        if(iinterface instanceof j)
            return((j)iinterface);
        else
            return new l(binder);
    }

    @Override
    public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
    {
        throw new NoSuchMethodError();
    }
}
