package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;

public final class r extends b32 implements
        p {

    r(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }

    @Override
    public final void S3() {
        b(3, W());
    }

    @Override
    public final boolean a(p indoorLevelDelegate) {
        Parcel parcel = W();
        d32.a(parcel, indoorLevelDelegate);
        parcel = a(4, parcel);
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final int d() {
        Parcel parcel = a(5, W());
        int result = parcel.readInt();
        parcel.recycle();
        return result;
    }

    @Override
    public final String getName() {
        Parcel parcel = a(1, W());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }

    @Override
    public final String w1() {
        Parcel parcel = a(2, W());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }
}
