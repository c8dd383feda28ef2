// Stand-in for play-services' intent-extra reader (obfuscated name yu), which no served artifact
// holds under this name: the extra is a marshalled parcel in a byte array.
package com.google.android.gms.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public class yu {
    public static <T extends Parcelable> T a(Intent intent, String key, Parcelable.Creator<T> creator) {
        byte[] bytes = intent.getByteArrayExtra(key);
        if (bytes == null) {
            return null;
        }
        Parcel in = Parcel.obtain();
        try {
            in.unmarshall(bytes, 0, bytes.length);
            in.setDataPosition(0);
            return creator.createFromParcel(in);
        } finally {
            in.recycle();
        }
    }
}
