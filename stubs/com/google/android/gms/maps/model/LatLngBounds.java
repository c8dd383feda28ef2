// Stand-in for LatLngBounds of play-services-maps, which Maven Central does not serve. The project only moves it
// through parcels by its CREATOR and reads none of its fields, so it carries none.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {
    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds();
        }

        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
