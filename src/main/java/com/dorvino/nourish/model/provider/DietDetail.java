/*
 * Holds one patient's diet plan details as a Sugar ORM row, filled from JSON through the Gson
 * SerializedName keys and passed between Android components as a Parcel. Every field is a String
 * except age and waterIntake, which are ints. The Parcel constructor rebuilds an object by reading
 * fields in the exact order writeToParcel wrote them, so both lists must change together.
 * getDietDetailsRecord reads a stored row back by clinic id and diet id.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.List;

/**
 * As a SugarRecord the class maps to its own table, with each field stored in a column named by
 * Sugar's underscored form of the field name.
 */
public class DietDetail extends SugarRecord implements Parcelable,Serializable {

    @SerializedName("diet_id")
    public String dietId;
    @SerializedName("clinic_id")
    public String clinicId;
    @SerializedName("created_date")
    public String createdDate;
    @SerializedName("general_instructions")
    public String generalInstructions;
    @SerializedName("swapping_list")
    public String swappingList;
    @SerializedName("foods_to_avoid")
    public String foodsToAvoid;
    @SerializedName("nutrition_value")
    public String nutritionValue;
    @SerializedName("activity_duration")
    public String activityDuration;
    @SerializedName("weight_check")
    public String weightCheck;
    @SerializedName("proteins")
    public String proteins;
    @SerializedName("diet_change")
    public String dietChange;
    @SerializedName("view_date")
    public String viewDate;
    @SerializedName("last_weight_chk_date")
    public String lastWeightCheckDate;
    @SerializedName("last_weight")
    public String lastWeight;
    @SerializedName("video2_req")
    public String video2Req;
    @SerializedName("video2_access_key")
    public String video2AccessKey;
    @SerializedName("modified")
    public String modified;
    @SerializedName("short_info")
    public String shortInfo;
    @SerializedName("dob")
    public String dob;
    @SerializedName("age")
    public int age;
    @SerializedName("diet")
    public String diet;
    @SerializedName("enrollment_purpose")
    public String enrollmentPurpose;

    /**
     * waterIntake has no SerializedName, so Gson reads it under its own field name; it is
     * parcelled but left out of toString.
     */
    public int waterIntake;

    @Override
    public String toString() {
        // The string covers the JSON fields only, without waterIntake or the Sugar row id, and
        // prints the int age inside quotes like the strings.
        return "DietDetail{" +
                "dietId='" + dietId + '\'' +
                ", clinicId='" + clinicId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", generalInstructions='" + generalInstructions + '\'' +
                ", swappingList='" + swappingList + '\'' +
                ", foodsToAvoid='" + foodsToAvoid + '\'' +
                ", nutritionValue='" + nutritionValue + '\'' +
                ", activityDuration='" + activityDuration + '\'' +
                ", weightCheck='" + weightCheck + '\'' +
                ", dietChange='" + dietChange + '\'' +
                ", viewDate='" + viewDate + '\'' +
                ", proteins='" + proteins + '\'' +
                ", lastWeightCheckDate='" + lastWeightCheckDate + '\'' +
                ", lastWeight='" + lastWeight + '\'' +
                ", video2Req='" + video2Req + '\'' +
                ", video2AccessKey='" + video2AccessKey + '\'' +
                ", modified='" + modified + '\'' +
                ", shortInfo='" + shortInfo + '\'' +
                ", dob='" + dob + '\'' +
                ", age='" + age + '\'' +
                ", diet='" + diet + '\'' +
                ", enrollmentPurpose='" + enrollmentPurpose + '\'' +
                '}';
    }

    /**
     * Android uses CREATOR to rebuild DietDetail objects from a Parcel; createFromParcel hands the
     * Parcel to the private constructor, which consumes it field by field.
     */
    public static final Parcelable.Creator<DietDetail> CREATOR = new Parcelable.Creator<DietDetail>() {
        public DietDetail createFromParcel(Parcel in) {
            return new DietDetail(in);
        }

        public DietDetail[] newArray(int size) {
            return new DietDetail[size];
        }
    };

    /**
     * The write order is the Parcel format. The Parcel constructor must read the same fields in
     * the same order, with age as an int between dob and diet and waterIntake as an int at the end.
     * A new field has to go in at the same position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dietId);
        dest.writeString(this.clinicId);
        dest.writeString(this.createdDate);
        dest.writeString(this.generalInstructions);
        dest.writeString(this.swappingList);
        dest.writeString(this.foodsToAvoid);
        dest.writeString(this.nutritionValue);
        dest.writeString(this.activityDuration);
        dest.writeString(this.weightCheck);
        dest.writeString(this.proteins);
        dest.writeString(this.dietChange);
        dest.writeString(this.viewDate);
        dest.writeString(this.lastWeightCheckDate);
        dest.writeString(this.lastWeight);
        dest.writeString(this.video2Req);
        dest.writeString(this.video2AccessKey);
        dest.writeString(this.modified);
        dest.writeString(this.shortInfo);
        dest.writeString(this.dob);
        // age is written with writeInt, so its unset value is 0; the strings beside it may be
        // null.
        dest.writeInt(this.age);
        dest.writeString(this.diet);
        dest.writeString(this.enrollmentPurpose);
        dest.writeInt(this.waterIntake);
    }

    /**
     * Sugar ORM builds rows it loads through this public no-argument constructor.
     */
    public DietDetail() {
    }

    /**
     * Must read in exactly the order writeToParcel writes; a value read out of order shifts every
     * later field.
     */
    private DietDetail(Parcel in) {
        this.dietId = in.readString();
        this.clinicId = in.readString();
        this.createdDate = in.readString();
        this.generalInstructions = in.readString();
        this.swappingList = in.readString();
        this.foodsToAvoid = in.readString();
        this.nutritionValue = in.readString();
        this.activityDuration = in.readString();
        this.weightCheck = in.readString();
        this.proteins = in.readString();
        this.dietChange = in.readString();
        this.viewDate = in.readString();
        this.lastWeightCheckDate = in.readString();
        this.lastWeight = in.readString();
        this.video2Req = in.readString();
        this.video2AccessKey = in.readString();
        this.modified = in.readString();
        this.shortInfo = in.readString();
        this.dob = in.readString();
        this.age = in.readInt();
        this.diet = in.readString();
        this.enrollmentPurpose = in.readString();
        this.waterIntake = in.readInt();
    }

    /**
     * get diet details record for clinic for a particular diet
     *
     * @param dietid diet id of diet
     * @param userId clinic id of patient
     * @return diet detail record
     */
    public static DietDetail getDietDetailsRecord(String dietid, String userId) {
        // clinic_id and diet_id are the column names Sugar derives from the fields clinicId and
        // dietId.
        String where = "clinic_id = ?" + " and " + "diet_id = ?";
        // The values bind to the placeholders in order, so userId goes first for clinic_id and
        // dietid second for diet_id, the reverse of the parameter order.
        List<DietDetail> items = DietDetail.find(DietDetail.class, where, userId, dietid);
        // With several matching rows the first one find returns wins; no match, or a null list,
        // gives null.
        if (items != null && items.size() > 0) {
            return items.get(0);
        } else {
            return null;
        }
    }

    /**
     * 0 means the Parcel contents include no file descriptors.
     */
    public int describeContents() {
        return 0;
    }
}
