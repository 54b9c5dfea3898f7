/*
 * Plain holder for an activity's id, clinic id and name, made Parcelable for Android component
 * extras and Serializable for Java serialization; it is not a database row. The three strings go
 * into the parcel in declaration order and are read back in the same order.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class DefinedActivity implements Parcelable, Serializable {

    public String activities_id;
    public String clinic_id;
    public String activities_name;

    @Override
    public String toString() {
        return "DefinedActivity{" +
                "activities_id='" + activities_id + '\'' +
                ", clinic_id='" + clinic_id + '\'' +
                ", activities_name='" + activities_name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes activities_id, clinic_id and activities_name; the Parcel constructor must read them
     * in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activities_id);
        dest.writeString(this.clinic_id);
        dest.writeString(this.activities_name);
    }

    public DefinedActivity() {
    }

    /**
     * Protected, so a subclass can reuse this field-reading order.
     */
    protected DefinedActivity(Parcel in) {
        this.activities_id = in.readString();
        this.clinic_id = in.readString();
        this.activities_name = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<DefinedActivity> CREATOR = new Parcelable.Creator<DefinedActivity>() {
        @Override
        public DefinedActivity createFromParcel(Parcel source) {
            return new DefinedActivity(source);
        }

        @Override
        public DefinedActivity[] newArray(int size) {
            return new DefinedActivity[size];
        }
    };
}
