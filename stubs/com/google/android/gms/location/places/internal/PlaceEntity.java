// Stand-in for PlaceEntity of play-services-places, which Maven Central does not serve:
// a place as it comes back from the autocomplete screen, holding the name the project reads.
package com.google.android.gms.location.places.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.places.f;

public final class PlaceEntity implements f, Parcelable {
    public static final Creator<PlaceEntity> CREATOR = new Creator<PlaceEntity>() {
        public PlaceEntity createFromParcel(Parcel in) {
            return new PlaceEntity(in.readString());
        }

        public PlaceEntity[] newArray(int size) {
            return new PlaceEntity[size];
        }
    };

    private final String name;

    public PlaceEntity(String name) {
        this.name = name;
    }

    public CharSequence getName() {
        return name;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
    }
}
