// Stand-in for PatternItem of play-services-maps, which Maven Central does not serve. The project only moves it
// through parcels by its CREATOR and reads none of its fields, so it carries none.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class PatternItem implements Parcelable {
    public static final Creator<PatternItem> CREATOR = new Creator<PatternItem>() {
        public PatternItem createFromParcel(Parcel in) {
            return new PatternItem();
        }

        public PatternItem[] newArray(int size) {
            return new PatternItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }
}
