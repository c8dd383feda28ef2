// Stand-in for Cap of play-services-maps, which Maven Central does not serve. The project only moves it
// through parcels by its CREATOR and reads none of its fields, so it carries none.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Cap implements Parcelable {
    public static final Creator<Cap> CREATOR = new Creator<Cap>() {
        public Cap createFromParcel(Parcel in) {
            return new Cap();
        }

        public Cap[] newArray(int size) {
            return new Cap[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
