/*
 * Proxy for z over a binder, built by a0.a. Each method takes a parcel from W, writes its argument
 * if it has one, and passes the parcel with its own code. The parcel goes to b when nothing comes
 * back, or to a when a value does; that value is read from the reply, which is then recycled.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;

public final class b0 extends b32 implements z
{
    b0(IBinder iBinder)
    {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
    }
    
    @Override
    public final float B0()
    {
        // Getters send an empty parcel. Here code 13 yields a float, read with readFloat before
        // the reply is recycled.
        Parcel parcel = a(13, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }
    
    @Override
    public final void I1()
    {
        b(2, W());
    }
    
    @Override
    public final boolean X2()
    {
        Parcel parcel = a(11, W());
        boolean bool = d32.a(parcel);
        parcel.recycle();
        return bool;
    }
    
    @Override
    public final String a()
    {
        Parcel parcel = a(3, W());
        String string = parcel.readString();
        parcel.recycle();
        return string;
    }
    
    @Override
    public final void a(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(4, parcel);
    }
    
    @Override
    public final boolean a(z iTileOverlayDelegate)
    {
        Parcel parcel = W();
        // The other z is written by d32.a into the same parcel before code 8 goes out, and the
        // boolean answer is read back through d32.a.
        d32.a(parcel, iTileOverlayDelegate);
        parcel = a(8, parcel);
        boolean bool = d32.a(parcel);
        parcel.recycle();
        return bool;
    }
    
    @Override
    public final void b(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(12, parcel);
    }
    
    @Override
    public final int d()
    {
        Parcel parcel = a(9, W());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
    }
    
    @Override
    public final boolean isVisible()
    {
        Parcel parcel = a(7, W());
        boolean bool = d32.a(parcel);
        parcel.recycle();
        return bool;
    }
    
    @Override
    public final void o(boolean value)
    {
        Parcel parcel = W();
        // o (code 10) and setVisible (code 6) both write a boolean through d32.a, so only the code
        // tells them apart on the remote side.
        d32.a(parcel, value);
        b(10, parcel);
    }
    
    @Override
    public final void remove()
    {
        // remove (code 1) and I1 (code 2) send an empty parcel and read nothing back.
        b(1, W());
    }
    
    @Override
    public final void setVisible(boolean visible)
    {
        Parcel parcel = W();
        d32.a(parcel, visible);
        b(6, parcel);
    }
    
    @Override
    public final float t()
    {
        Parcel parcel = a(5, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }
}
