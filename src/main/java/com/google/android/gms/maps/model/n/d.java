/*
 * Proxy for c0 over a binder. a writes x, y and zoom in that order, passes code 1 to a, and reads
 * the Tile back through d32.a with Tile.CREATOR, matching what c.onTransact writes.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.Tile;

public final class d extends b32
    implements c0 {
    d(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    @Override
    public final Tile a(int x, int y, int zoom)
		{
			Parcel parcel = W();
			parcel.writeInt(x);
			parcel.writeInt(y);
			parcel.writeInt(zoom);
			parcel = a(1, parcel);
			Tile tile = d32.a(parcel, Tile.CREATOR);
			parcel.recycle();
			return(tile);
		}
}
