// Stand-in for VisibleRegion of play-services-maps, which Maven Central does not serve. The project only moves it
// through parcels by its CREATOR and reads none of its fields, so it carries none.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class VisibleRegion implements Parcelable {
    public static final Creator<VisibleRegion> CREATOR = new Creator<VisibleRegion>() {
        public VisibleRegion createFromParcel(Parcel in) {
            return new VisibleRegion();
        }

        public VisibleRegion[] newArray(int size) {
            return new VisibleRegion[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
