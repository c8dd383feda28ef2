/*
 * Proxy for j over a binder, built by k.a, where each of the 25 methods owns one code from 1 to
 * 25. Setters write into a parcel from W and pass it to b. Getters pass an empty parcel to a and
 * read one value from the reply before recycling it. The remote side must decode the same codes
 * with the same argument order.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class l extends b32
	    implements j
{
    l(IBinder ibinder)
    {
    	super(ibinder, "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
    }

    @Override
    public final void B(com.google.android.gms.dynamic.a_2 wrapper)
    {
        Parcel parcel = W();
        // B (code 21) and a (code 24) both write a com.google.android.gms.dynamic.a_2 through
        // d32.a, so only the code tells them apart on the remote side.
        d32.a(parcel, wrapper);
        b(21, parcel);
    }

    @Override
    public final float B0()
    {
        Parcel parcel = a(18, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final LatLngBounds E1()
    {
        Parcel parcel = a(10, W());
        // LatLngBounds and LatLng replies are decoded through d32.a with the type's CREATOR; E1
        // uses code 10 and l1 uses code 4.
        LatLngBounds latlngbounds = d32.a(parcel, LatLngBounds.CREATOR);
        parcel.recycle();
        return latlngbounds;
    }

    @Override
    public final String a()
    {
        Parcel parcel = a(2, W());
        String s = parcel.readString();
        parcel.recycle();
        return s;
    }

    @Override
    public final void a(LatLng latlng)
    {
        Parcel parcel = W();
        d32.a(parcel, latlng);
        b(3, parcel);
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a_2 wrapper)
    {
        Parcel parcel = W();
        d32.a(parcel, wrapper);
        b(24, parcel);
    }

    @Override
    public final void a(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(13, parcel);
    }

    @Override
    public final boolean a(j groundoverlay)
    {
        Parcel parcel = W();
        d32.a(parcel, groundoverlay);
        // The other j goes into the same parcel, and the boolean reply to code 19 is read through
        // d32.a.
        parcel = a(19, parcel);
        boolean flag = d32.a(parcel);
        parcel.recycle();
        return flag;
    }

    @Override
    public final void b(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(17, parcel);
    }

    @Override
    public final void b(LatLngBounds latlngbounds)
    {
        Parcel parcel = W();
        d32.a(parcel, latlngbounds);
        b(9, parcel);
    }

    @Override
    public final void b(boolean flag)
    {
        Parcel parcel = W();
        // b(boolean) under code 22 and setVisible under code 15 both write a boolean through
        // d32.a, so only the code separates them.
        d32.a(parcel, flag);
        b(22, parcel);
    }

    @Override
    public final void c(float f, float f1)
    {
        // The two floats are written in argument order, f then f1, and the remote side reads them
        // in that order. Swapping the writes would swap the values it receives.
        Parcel parcel = W();
        parcel.writeFloat(f);
        parcel.writeFloat(f1);
        b(6, parcel);
    }

    @Override
    public final int d()
    {
        Parcel parcel = a(20, W());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 f()
    {
        Parcel parcel = a(25, W());
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final void f(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(11, parcel);
    }

    @Override
    public final float getHeight()
    {
        // getHeight uses code 8 and getWidth uses code 7. Both replies are floats, so mixing up
        // the codes would return the other dimension without any error.
        Parcel parcel = a(8, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final float getWidth()
    {
        Parcel parcel = a(7, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final void h(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(5, parcel);
    }

    @Override
    public final boolean isVisible()
    {
        Parcel parcel = a(16, W());
        boolean flag = d32.a(parcel);
        parcel.recycle();
        return flag;
    }

    @Override
    public final LatLng l1()
    {
        Parcel parcel = a(4, W());
        LatLng latlng = d32.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latlng;
    }

    @Override
    public final float r5()
    {
        Parcel parcel = a(12, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final void remove()
    {
        // remove sends an empty parcel under code 1 and reads nothing back.
        b(1, W());
    }

    @Override
    public final void setVisible(boolean flag)
    {
        Parcel parcel = W();
        d32.a(parcel, flag);
        b(15, parcel);
    }

    @Override
    public final float t()
    {
        Parcel parcel = a(14, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final boolean v()
    {
        // v reads a boolean under code 23 through d32.a, as isVisible does under code 16.
        Parcel parcel = a(23, W());
        boolean flag = d32.a(parcel);
        parcel.recycle();
        return flag;
    }
}
