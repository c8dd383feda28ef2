// Stand-in for play-services' parcel codecs (obfuscated name d32), which no served artifact holds
// under this name. Booleans go as ints; a nullable Parcelable is preceded by a 0/1 presence int.
package com.google.android.gms.internal;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class d32 {
    public static boolean a(Parcel in) {
        return in.readInt() != 0;
    }

    public static void a(Parcel out, boolean value) {
        out.writeInt(value ? 1 : 0);
    }

    public static <T extends Parcelable> T a(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() == 0 ? null : creator.createFromParcel(in);
    }

    public static void a(Parcel out, Parcelable value) {
        write(out, value, 0);
    }

    // The same, for a Parcelable written as a return value.
    public static void b(Parcel out, Parcelable value) {
        write(out, value, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    public static void a(Parcel out, IInterface value) {
        out.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static ArrayList b(Parcel in) {
        return in.readArrayList(d32.class.getClassLoader());
    }

    private static void write(Parcel out, Parcelable value, int flags) {
        if (value == null) {
            out.writeInt(0);
        } else {
            out.writeInt(1);
            value.writeToParcel(out, flags);
        }
    }
}
