// Stand-in for LatLng of play-services-maps, which Maven Central does not serve. The project only moves it
// through parcels by its CREATOR and reads none of its fields, so it carries none.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLng implements Parcelable {
    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        public LatLng createFromParcel(Parcel in) {
            return new LatLng();
        }

        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
