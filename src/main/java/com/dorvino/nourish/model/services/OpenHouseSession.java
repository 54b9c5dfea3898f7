/*
 * Holds the list of OpenHouse entries that Gson reads from the "open_house_sessions" key, and lets
 * the whole list be passed between Android components as a Parcelable. writeToParcel writes the
 * list as a typed list, and the private Parcel constructor rebuilds it through OpenHouse.CREATOR,
 * so both steps rely on OpenHouse being Parcelable.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.provider.OpenHouse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OpenHouseSession implements Parcelable {

    @SerializedName("open_house_sessions")
    private List<OpenHouse> openHouses;

    public List<OpenHouse> getOpenHouses() {
        return openHouses;
    }

    public void setOpenHouses(List<OpenHouse> openHouses) {
        this.openHouses = openHouses;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(openHouses);
    }

    public OpenHouseSession() {
    }

    private OpenHouseSession(Parcel in) {
        // createTypedArrayList reads back exactly what writeTypedList wrote, in the same order; a
        // null list that was written comes back as null, not as an empty list.
        openHouses = in.createTypedArrayList(OpenHouse.CREATOR);
    }

    /**
     * Android calls CREATOR to rebuild instances from a Parcel, and that is the only route to the
     * private constructor.
     */
    public static final Creator<OpenHouseSession> CREATOR = new Creator<OpenHouseSession>() {
        @Override
        public OpenHouseSession createFromParcel(Parcel in) {
            return new OpenHouseSession(in);
        }

        @Override
        public OpenHouseSession[] newArray(int size) {
            return new OpenHouseSession[size];
        }
    };

    @Override
    public String toString() {
        return "OpenHouseSession{" +
                "openHouses=" + openHouses +
                '}';
    }
}
