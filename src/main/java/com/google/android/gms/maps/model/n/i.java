/*
 * Proxy for g over a binder. Setters write their argument into a parcel from W and pass it to b
 * with a fixed code. Getters pass an empty parcel to a and read one value back, recycling the
 * reply afterwards. Each code from 1 to 24 belongs to exactly one method, and the remote side must
 * use the same numbering and argument encoding.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

public final class i
    extends b32
    implements g
{
    i(IBinder iBinder)
    {
    	super(iBinder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    @Override
    public final java.util.List<PatternItem> S0()
    {
        Parcel parcel = a(22, W());
        // The list is rebuilt from the reply with PatternItem.CREATOR, so the caller gets a new
        // ArrayList. A null list written on the remote side comes back as null.
        java.util.ArrayList arraylist = parcel.createTypedArrayList(PatternItem.CREATOR);
        parcel.recycle();
        return arraylist;
    }

    @Override
    public final LatLng X1()
    {
        Parcel parcel = a(4, W());
        // Parcelable results such as this LatLng are read through d32.a with the type's CREATOR
        // instead of a direct Parcel read.
        LatLng latlng = d32.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latlng;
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
    public final void a(double d)
    {
        Parcel parcel = W();
        parcel.writeDouble(d);
        // The value is sent as a 64-bit double, unlike the float setters a (code 13) and c (code
        // 7).
        b(5, parcel);
    }

    @Override
    public final void a(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(13, parcel);
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a_2 wrapper)
    {
        Parcel parcel = W();
        // The com.google.android.gms.dynamic.a_2 value is written through d32.a under code 23; f
        // reads one back under code 24.
        d32.a(parcel, wrapper);
        b(23, parcel);
    }

    @Override
    public final boolean a(g circledelegate)
    {
        Parcel parcel = W();
        // The other g is written into the same parcel, and the boolean answer to code 17 is read
        // through d32.a.
        d32.a(parcel, circledelegate);
        parcel = a(17, parcel);
        boolean flag = d32.a(parcel);
        parcel.recycle();
        return flag;
    }

    @Override
    public final void b(boolean flag)
    {
        Parcel parcel = W();
        d32.a(parcel, flag);
        b(19, parcel);
    }

    @Override
    public final void c(float f)
    {
        Parcel parcel = W();
        parcel.writeFloat(f);
        b(7, parcel);
    }

    @Override
    public final void c(java.util.List<PatternItem> liszt)
    {
        Parcel parcel = W();
        // writeTypedList writes the size first, so a null or empty list still gives a well-formed
        // parcel. S0 reads a PatternItem list under code 22.
        parcel.writeTypedList(liszt);
        b(21, parcel);
    }

    @Override
    public final int d()
    {
        Parcel parcel = a(18, W());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
    }

    @Override
    public final void d(int i)
    {
        Parcel parcel = W();
        parcel.writeInt(i);
        b(9, parcel);
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 f()
    {
        Parcel parcel = a(24, W());
        com.google.android.gms.dynamic.a_2 wrapper = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return wrapper;
    }

    @Override
    public final void f(LatLng latlng)
    {
        Parcel parcel = W();
        d32.a(parcel, latlng);
        b(3, parcel);
    }

    @Override
    public final float g1()
    {
        Parcel parcel = a(8, W());
        float f = parcel.readFloat();
        parcel.recycle();
        return f;
    }

    @Override
    public final int i0()
    {
        Parcel parcel = a(10, W());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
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
    public final void j(int i)
    {
        Parcel parcel = W();
        parcel.writeInt(i);
        b(11, parcel);
    }

    @Override
    public final int j0()
    {
        Parcel parcel = a(12, W());
        int i = parcel.readInt();
        parcel.recycle();
        return i;
    }

    @Override
    public final double k5()
    {
        Parcel parcel = a(6, W());
        double d = parcel.readDouble();
        parcel.recycle();
        return d;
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
        Parcel parcel = a(20, W());
        boolean flag = d32.a(parcel);
        parcel.recycle();
        return flag;
    }
}
