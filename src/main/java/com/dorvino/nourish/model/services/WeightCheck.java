/*
 * Represents one weight-check record: Gson fills it from the keys in its annotations, SugarRecord
 * lets it be stored as a database row, and Parcelable lets it be passed between Android
 * components. All values are Strings, measurements included. The Parcel form writes and reads
 * eight fields in one fixed order, from weightId through read, and leaves out bmi, so bmi is null
 * on any copy rebuilt from a Parcel. toString also leaves bmi out.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class WeightCheck extends SugarRecord implements Parcelable {

    @SerializedName("weight_id")
    private String weightId;

    @SerializedName("clinic_id")
    private String clinicId;

    @SerializedName("weight")
    private String weight;

    @SerializedName("hip")
    private String hip;

    @SerializedName("waist")
    private String waist;

    @SerializedName("comment")
    private String comment;

    @SerializedName("date")
    private String date;

    @SerializedName("read")
    private String read;

    /**
     * Has no SerializedName, so Gson fills it only from a key named exactly bmi; it is neither
     * written to the Parcel nor printed by toString.
     */
    private String bmi;

    public String getWeightId() {
        return weightId;
    }

    public void setWeightId(String weightId) {
        this.weightId = weightId;
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHip() {
        return hip;
    }

    public void setHip(String hip) {
        this.hip = hip;
    }

    public String getWaist() {
        return waist;
    }

    public void setWaist(String waist) {
        this.waist = waist;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = bmi;
    }

    @Override
    public String toString() {
        return "WeightCheck{" +
                "weightId='" + weightId + '\'' +
                ", clinicId='" + clinicId + '\'' +
                ", weight='" + weight + '\'' +
                ", hip='" + hip + '\'' +
                ", waist='" + waist + '\'' +
                ", comment='" + comment + '\'' +
                ", date='" + date + '\'' +
                ", read='" + read + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the private constructor field by field, so a new field must be
     * added at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weightId);
        dest.writeString(clinicId);
        dest.writeString(weight);
        dest.writeString(hip);
        dest.writeString(waist);
        dest.writeString(comment);
        dest.writeString(date);
        dest.writeString(read);
    }

    /**
     * Creates an empty record whose fields stay null until the setters or Gson fill them.
     */
    public WeightCheck() {

    }

    /**
     * Reads the eight strings in the order writeToParcel wrote them; bmi and the SugarRecord id
     * are not carried, so the copy is not linked to any stored row.
     */
    private WeightCheck(Parcel in) {
        weightId = in.readString();
        clinicId = in.readString();
        weight = in.readString();
        hip = in.readString();
        waist = in.readString();
        comment = in.readString();
        date = in.readString();
        read = in.readString();
    }

    public static final Creator<WeightCheck> CREATOR = new Creator<WeightCheck>() {
        @Override
        public WeightCheck createFromParcel(Parcel in) {
            return new WeightCheck(in);
        }

        @Override
        public WeightCheck[] newArray(int size) {
            return new WeightCheck[size];
        }
    };
}
