/*
 * Proxies m calls over a binder to the remote object registered under the IIndoorBuildingDelegate
 * descriptor, and n.a creates it when the binder has no local m. Each method gets a request parcel
 * from W(), sends it with a fixed transaction code through a(code, data), reads one value from the
 * reply and recycles the reply before returning. The codes run from 1 to 6 and must match the
 * remote side's numbering.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;

import java.util.ArrayList;
import java.util.List;

public final class o extends b32 implements
        m {

    o(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }

    @Override
    public final List<IBinder> R1() {
        Parcel parcel = a(3, W());
        // createBinderArrayList returns null when the reply carries a negative length marker, so
        // callers can get null rather than an empty list.
        ArrayList<IBinder> result = parcel.createBinderArrayList();
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean R5() {
        Parcel parcel = a(4, W());
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean b(m indoorBuilding) {
        Parcel parcel = W();
        d32.a(parcel, indoorBuilding);
        // The argument is written first, then the variable is rebound to the reply, so the boolean
        // is read from the remote answer to code 5 and not from the request.
        parcel = a(5, parcel);
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final int d() {
        Parcel parcel = a(6, W());
        int result = parcel.readInt();
        parcel.recycle();
        return result;
    }

    @Override
    public final int j4() {
        Parcel parcel = a(1, W());
        int result = parcel.readInt();
        parcel.recycle();
        return result;
    }

    @Override
    public final int l3() {
        Parcel parcel = a(2, W());
        int result = parcel.readInt();
        parcel.recycle();
        return result;
    }
}
