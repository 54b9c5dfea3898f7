/*
 * Holds one prescription's tablets as Gson reads them from the JSON keys named on the fields, and
 * lets the object travel between Android components through a Parcel. writeToParcel writes the
 * three lists one after another, and the Parcel constructor reads them back in that same sequence,
 * so any field added or reordered must change in both places together.
 */
package com.dorvino.nourish.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "vitamin_json" part of a VitaminData: three index-aligned lists, so entry i of each list
 * describes the same tablet.
 */
public class VitaminList implements Parcelable {

    /**
     * Android rebuilds a parceled VitaminList through this static field, which it looks up by the
     * name CREATOR.
     */
    public static final Creator<VitaminList> CREATOR = new Creator<VitaminList>() {

        @Override
        public VitaminList createFromParcel(final Parcel parcel) {
            return new VitaminList(parcel);
        }

        @Override
        public VitaminList[] newArray(final int i) {
            // The array is only allocated; every slot starts as null.
            return new VitaminList[i];
        }
    };

    /**
     * The tablet names, the times to take them and the durations are the three lists, matched
     * entry by entry.
     */
    @SerializedName("tablet_name")
    private List<String> tabletName;

    @SerializedName("when_to_have")
    private List<String> whenToHave;

    @SerializedName("for_how_long")
    private List<String> forHowLong;

    public List<String> getTabletName() {
        return tabletName;
    }

    public List<String> getWhenToHave() {
        return whenToHave;
    }

    public List<String> getForHowLong() {
        return forHowLong;
    }

    /**
     * Reads in writeToParcel's order.
     */
    public VitaminList(Parcel parcel) {
        // A null list that writeStringList wrote comes back as null here, not as an empty list.
        tabletName = parcel.createStringArrayList();
        whenToHave = parcel.createStringArrayList();
        forHowLong = parcel.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(tabletName);
        parcel.writeStringList(whenToHave);
        parcel.writeStringList(forHowLong);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "VitaminList{" +
                "tabletName=" + tabletName +
                ", whenToHave=" + whenToHave +
                ", forHowLong=" + forHowLong +
                '}';
    }
}
