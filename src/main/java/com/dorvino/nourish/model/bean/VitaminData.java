/*
 * Pairs a creation date with a VitaminList. Gson fills the pair from JSON under created_date and
 * vitamin_json, and Android components pass it as a Parcelable. The Parcel constructor must read
 * the fields in the same order writeToParcel writes them, the date string first and then the
 * nested list. Otherwise the date read would consume the list's bytes.
 */
package com.dorvino.nourish.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VitaminData implements Parcelable {

    public static final Creator<VitaminData> CREATOR = new Creator<VitaminData>() {

        @Override
        public VitaminData createFromParcel(final Parcel parcel) {
            return new VitaminData(parcel);
        }

        @Override
        public VitaminData[] newArray(final int i) {
            return new VitaminData[i];
        }
    };

    @SerializedName("created_date")
    private String createdDate;

    @SerializedName("vitamin_json")
    private VitaminList vitaminList;

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public VitaminList getVitaminList() {
        return vitaminList;
    }

    public void setVitaminList(VitaminList vitaminList) {
        this.vitaminList = vitaminList;
    }

    /**
     * Public, so any code holding a Parcel positioned at this object's data can rebuild it
     * directly, as CREATOR does. VitaminList's class loader lets the nested Parcelable be found.
     */
    public VitaminData(Parcel parcel) {
        createdDate = parcel.readString();
        vitaminList = parcel.readParcelable(VitaminList.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createdDate);
        // Forwards the caller's flags i to the nested list, so it is written under the same write
        // flags as this object.
        parcel.writeParcelable(vitaminList, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VitaminData{" +
                "createdDate='" + createdDate + '\'' +
                ", vitaminList=" + vitaminList +
                '}';
    }
}
