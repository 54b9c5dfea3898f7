/*
 * Holds a diet reply that Gson parses from JSON, including diet items, defined activities, diet
 * detail, constant settings, food combinations, water intake, diet count and subscription end
 * date. The class is both Parcelable and Serializable. The Parcel path carries only items,
 * activities, detail, water intake and end date, written and read in that order. After a round
 * trip through a Parcel, constantData and foodCombination come back null and dietCount comes back
 * 0.
 */
package com.dorvino.nourish.model.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.model.provider.DefinedActivity;
import com.dorvino.nourish.model.provider.DietDetail;
import com.dorvino.nourish.model.provider.DietItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DietResponse implements Parcelable, Serializable {

    /**
     * Android calls this to rebuild instances from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Creator<DietResponse> CREATOR = new Creator<DietResponse>() {
        @Override
        public DietResponse createFromParcel(Parcel source) {
            return new DietResponse(source);
        }

        @Override
        public DietResponse[] newArray(int size) {
            return new DietResponse[size];
        }
    };
    @SerializedName("diet_list")
    private List<DietItem> dietItems;
    @SerializedName("activity_list")
    private List<DefinedActivity> definedActivities;
    @SerializedName("diet_detail")
    private DietDetail dietDetail;
    @SerializedName("constant_data")
    private ConstantData constantData;
    @SerializedName("food_combination")
    private List<FoodCombination> foodCombination;
    @SerializedName("water_intake")
    private int waterIntake;
    @SerializedName("diet_count")
    private int dietCount;
    @SerializedName("subscription_end_date")
    private String subscriptionEndDate;

    /**
     * Only dietItems is set; every other field stays null or 0 until its setter is called.
     */
    public DietResponse(List<DietItem> dietItems) {
        this.dietItems = dietItems;
    }

    /**
     * Reads must follow the order used in writeToParcel exactly, so a new field must be added at
     * the same position in both methods.
     */
    protected DietResponse(Parcel in) {
        this.dietItems = in.createTypedArrayList(DietItem.CREATOR);
        this.definedActivities = in.createTypedArrayList(DefinedActivity.CREATOR);
        // The DietDetail class loader is passed so that readParcelable can locate that type's
        // CREATOR.
        this.dietDetail = in.readParcelable(DietDetail.class.getClassLoader());
        this.waterIntake = in.readInt();
        this.subscriptionEndDate = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no special contents such as file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.dietItems);
        dest.writeTypedList(this.definedActivities);
        dest.writeParcelable(this.dietDetail, flags);
        dest.writeInt(this.waterIntake);
        dest.writeString(this.subscriptionEndDate);
    }

    public List<DietItem> getDietItems() {
        return dietItems;
    }

    public void setDietItems(List<DietItem> dietItems) {
        this.dietItems = dietItems;
    }

    public List<DefinedActivity> getDefinedActivities() {
        return definedActivities;
    }

    /**
     * Returns each defined activity's activities_name in list order; definedActivities must be
     * non-null, or the size() call throws.
     */
    public String[] getActivities() {
        List<DefinedActivity> activities = getDefinedActivities();
        String names[] = new String[activities.size()];
        for (int i = 0; i < activities.size(); i++) {
            names[i] = activities.get(i).activities_name;
        }
        return names;
    }

    public void setDefinedActivities(List<DefinedActivity> definedActivities) {
        this.definedActivities = definedActivities;
    }

    public DietDetail getDietDetail() {
        return dietDetail;
    }

    public void setDietDetail(DietDetail dietDetail) {
        this.dietDetail = dietDetail;
    }


    public ConstantData getConstantData() {
        return constantData;
    }

    public void setConstantData(ConstantData constantData) {
        this.constantData = constantData;
    }

    public List<FoodCombination> getFoodCombination() {
        return foodCombination;
    }

    public void setFoodCombination(List<FoodCombination> foodCombination) {
        this.foodCombination = foodCombination;
    }

    public int getWaterIntake() {
        return waterIntake;
    }

    public void setWaterIntake(int waterIntake) {
        this.waterIntake = waterIntake;
    }

    public int getDietCount() {
        return dietCount;
    }

    public void setDietCount(int dietCount) {
        this.dietCount = dietCount;
    }

    public String getSubscriptionEndDate() {
        return subscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate) {
        this.subscriptionEndDate = subscriptionEndDate;
    }

    @Override
    public String toString() {
        // foodCombination and dietCount are left out of this text.
        return "DietResponse{" +
                "dietItems=" + dietItems +
                ", definedActivities=" + definedActivities +
                ", dietDetail=" + dietDetail +
                ", constantData=" + constantData +
                ", waterIntake=" + waterIntake +
                ", subscriptionEndDate='" + subscriptionEndDate + '\'' +
                '}';
    }
}
