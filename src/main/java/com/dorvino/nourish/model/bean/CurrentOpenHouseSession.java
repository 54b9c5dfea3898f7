/*
 * Wraps a single OpenHouse so Gson can fill it from JSON under the key open_house and Android
 * components can pass it as a Parcelable. writeToParcel writes only that one field, and the
 * private Parcel constructor reads it back from the same position, so the two must change
 * together.
 */
package com.dorvino.nourish.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.provider.OpenHouse;
import com.google.gson.annotations.SerializedName;

public class CurrentOpenHouseSession implements Parcelable {

    @SerializedName("open_house")
    private OpenHouse openHouse;

    public OpenHouse getOpenHouse() {
        return openHouse;
    }

    public void setOpenHouse(final OpenHouse openHouse) {
        this.openHouse = openHouse;
    }

    @Override
    public String toString() {
        return "CurrentOpenHouseSession{" +
                "openHouse=" + openHouse +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // Passes 0 as the flags instead of the caller's i, so the nested OpenHouse is written
        // without the caller's write flags.
        parcel.writeParcelable(openHouse, 0);
    }

    public CurrentOpenHouseSession() {
    }

    private CurrentOpenHouseSession(final Parcel parcel) {
        // OpenHouse's class loader is needed to rebuild the nested Parcelable. A null written by
        // writeParcelable comes back as null.
        openHouse = parcel.readParcelable(OpenHouse.class.getClassLoader());
    }

    public static final Creator<CurrentOpenHouseSession> CREATOR = new Creator<CurrentOpenHouseSession>() {

        @Override
        public CurrentOpenHouseSession createFromParcel(final Parcel parcel) {
            return new CurrentOpenHouseSession(parcel);
        }

        @Override
        public CurrentOpenHouseSession[] newArray(final int i) {
            return new CurrentOpenHouseSession[i];
        }
    };
}
