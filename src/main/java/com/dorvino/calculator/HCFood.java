/*
 * Carries one food's nutrition values, all as strings, from the search screen to the result screen
 * through an Android Parcel. writeToParcel and the parcel constructor must handle the eight fields
 * in the same order. CREATOR is how the system calls that constructor when the extra is read back.
 * There are no setters, so the getters only read what was filled in when the object was built.
 */
package com.dorvino.calculator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Nutrition values of one food for the food calculator, passed to FoodCalcResultActivity under
 * "hc_food". All values are kept as text, as FoodCalcResultActivity parses and shows them; measure
 * names the portion.
 */
public class HCFood implements Parcelable {

    /**
     * Android reads this static field by name to rebuild HCFood objects; newArray serves parcels
     * that hold an array of them.
     */
    public static final Creator<HCFood> CREATOR = new Creator<HCFood>() {

        @Override
        public HCFood createFromParcel(Parcel parcel) {
            return new HCFood(parcel);
        }

        @Override
        public HCFood[] newArray(int size) {
            return new HCFood[size];
        }
    };

    private String foodName;
    private String measure;
    private String weight;
    private String calories;
    private String carbs;
    private String protein;
    private String fat;
    private String sodium;

    /**
     * Reads in writeToParcel's order.
     */
    protected HCFood(Parcel parcel) {
        foodName = parcel.readString();
        measure = parcel.readString();
        weight = parcel.readString();
        calories = parcel.readString();
        carbs = parcel.readString();
        protein = parcel.readString();
        fat = parcel.readString();
        sodium = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Adding or moving a field here needs the same change in the parcel constructor, or every
        // later value lands in the wrong field.
        parcel.writeString(foodName);
        parcel.writeString(measure);
        parcel.writeString(weight);
        parcel.writeString(calories);
        parcel.writeString(carbs);
        parcel.writeString(protein);
        parcel.writeString(fat);
        parcel.writeString(sodium);
    }

    @Override
    public int describeContents() {
        // Zero, as no field is a file descriptor or other special content.
        return 0;
    }

    public String getFoodName() {
        return foodName;
    }

    public String getMeasure() {
        return measure;
    }

    public String getWeight() {
        return weight;
    }

    public String getCalories() {
        return calories;
    }

    public String getCarbs() {
        return carbs;
    }

    public String getProtein() {
        return protein;
    }

    public String getFat() {
        return fat;
    }

    public String getSodium() {
        return sodium;
    }

    @Override
    public String toString() {
        // For logs; a null field prints as 'null' inside its quotes.
        return "HCFood{" +
                "foodName='" + foodName + '\'' +
                ", measure='" + measure + '\'' +
                ", weight='" + weight + '\'' +
                ", calories='" + calories + '\'' +
                ", carbs='" + carbs + '\'' +
                ", protein='" + protein + '\'' +
                ", fat='" + fat + '\'' +
                ", sodium='" + sodium + '\'' +
                '}';
    }
}
