/*
 * Sugar ORM record holding a per-meal summary: a food entry id, diet id, date, time, clinic id,
 * calorie total and meal type, with plain getters, setters and a full constructor.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class FoodEntryDetails extends SugarRecord {
    /**
     * Stored in the food_entry_id column under Sugar ORM's naming; the primitive long defaults to
     * 0 when unset.
     */
    private long foodEntryId;
    private String dietId;
    private String date;
    private String time;
    private String clinicId;
    /**
     * Public and primitive, so it reads 0 until set.
     */
    public float calories;
    /**
     * Defaults to "" rather than null, unlike the other string fields, which start as null.
     */
    public String mealType = "";

    public long getFoodEntryId() {
        return foodEntryId;
    }

    public void setFoodEntryId(long foodEntryId) {
        this.foodEntryId = foodEntryId;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public float getCalories() {
        return calories;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    /**
     * Sugar ORM needs this no-argument constructor to create instances from rows.
     */
    public FoodEntryDetails() {
    }

    public FoodEntryDetails(long foodEntryId,
                            String dietId,
                            String date,
                            String time,
                            String clinicId,
                            float calories,
                            String mealType) {
        this.foodEntryId = foodEntryId;
        this.dietId = dietId;
        this.date = date;
        this.time = time;
        this.clinicId = clinicId;
        this.calories = calories;
        this.mealType = mealType;

    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    @Override
    public String toString() {
        return "FoodEntryDetails{" +
                "foodEntryId=" + foodEntryId +
                ", dietId='" + dietId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", clinicId='" + clinicId + '\'' +
                ", calories=" + calories +
                ", mealType=" + mealType +
                '}';
    }
}
