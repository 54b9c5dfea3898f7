/*
 * Wraps the list of WeightCheck records that Gson reads from the "user_weight_check_done" key, and
 * lets it be passed as a Parcelable. The list is written with writeTypedList and rebuilt through
 * WeightCheck.CREATOR, so each entry loses the fields WeightCheck leaves out of its own Parcel
 * form, such as bmi.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeightCheckResponse implements Parcelable {

    @SerializedName("user_weight_check_done")
    private List<WeightCheck> weightChecks;

    public List<WeightCheck> getWeightChecks() {
        return weightChecks;
    }

    public void setWeightChecks(List<WeightCheck> weightChecks) {
        this.weightChecks = weightChecks;
    }

    @Override
    public String toString() {
        return "WeightCheckResponse{" +
                "weightChecks=" + weightChecks +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each WeightCheck in the list writes itself through its own writeToParcel.
        dest.writeTypedList(weightChecks);
    }

    public WeightCheckResponse(){

    }

    /**
     * A null list written as a typed list comes back as null rather than as an empty list.
     */
    private WeightCheckResponse(Parcel in) {
        weightChecks = in.createTypedArrayList(WeightCheck.CREATOR);
    }

    public static final Creator<WeightCheckResponse> CREATOR = new Creator<WeightCheckResponse>() {
        @Override
        public WeightCheckResponse createFromParcel(Parcel in) {
            return new WeightCheckResponse(in);
        }

        @Override
        public WeightCheckResponse[] newArray(int size) {
            return new WeightCheckResponse[size];
        }
    };
}
