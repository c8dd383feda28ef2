/*
 * Proxy for b_2 over a binder. Each method writes its single argument, if any, into a parcel from
 * W and passes the parcel to a with its own code. The strong binder in the reply becomes a
 * com.google.android.gms.dynamic.a_2 through a_3.a, and the reply is then recycled.
 */
package com.google.android.gms.maps.model.n;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;

public final class f extends b32
    implements b_2
{
    f(IBinder iBinder)
    {
    	super(iBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 Q(String s)
    {
        Parcel parcel = W();
        // Q, S and u all take a single String and differ only in code (3, 7 and 2). Swapping their
        // codes would call a different remote method with an argument that still parses.
        parcel.writeString(s);
        parcel = a(3, parcel);
        // The binder has to be read before the reply is recycled; a_3.a then adapts it.
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 S(String s)
    {
        Parcel parcel = W();
        parcel.writeString(s);
        parcel = a(7, parcel);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 b(Bitmap bitmap)
    {
        Parcel parcel = W();
        // Unlike the other methods here, the argument is written through d32.a instead of a Parcel
        // write call.
        d32.a(parcel, bitmap);
        parcel = a(6, parcel);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 b4()
    {
        // b4 sends no argument: the parcel from W goes out as it is under code 4.
        Parcel parcel = a(4, W());
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 e(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        parcel = a(5, parcel);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 u(String s)
    {
        Parcel parcel = W();
        parcel.writeString(s);
        parcel = a(2, parcel);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 y(int i)
    {
        Parcel parcel = W();
        parcel.writeInt(i);
        // y is the only method here that writes an int, and it uses code 1.
        parcel = a(1, parcel);
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

}
