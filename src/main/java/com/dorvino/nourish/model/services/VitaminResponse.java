/*
 * Wraps the list of VitaminData entries that Gson reads from "user_vitamins", and carries that
 * list between Android components as a Parcelable. It writes the list as a typed list and rebuilds
 * it through VitaminData.CREATOR.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.bean.VitaminData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VitaminResponse implements Parcelable {

    @SerializedName("user_vitamins")
    private List<VitaminData> datas;

    public List<VitaminData> getDatas() {
        return datas;
    }

    public void setDatas(List<VitaminData> datas) {
        this.datas = datas;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(datas);
    }

    /**
     * The only constructor takes a Parcel, so code outside Gson builds instances through CREATOR;
     * the entries come back in the order they were written, and a null list comes back as null.
     */
    public VitaminResponse(Parcel in){
        datas = in.createTypedArrayList(VitaminData.CREATOR);
    }

    public static final Creator<VitaminResponse> CREATOR = new Creator<VitaminResponse>() {
        @Override
        public VitaminResponse createFromParcel(Parcel in) {
            return new VitaminResponse(in);
        }

        @Override
        public VitaminResponse[] newArray(int size) {
            return new VitaminResponse[size];
        }
    };

    @Override
    public String toString() {
        return "VitaminResponse{" +
                "datas=" + datas +
                '}';
    }
}
