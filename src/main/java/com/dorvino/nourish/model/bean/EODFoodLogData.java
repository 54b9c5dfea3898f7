/*
 * Carries one logged food item of a meal, together with the meal it belongs to, its selection
 * status, priority and content type, and a separate field for a custom item. It is Serializable so
 * it can travel inside EODContent food log lists. The single constructor sets every field at once,
 * and afterwards getters and setters read or replace fields one at a time. No value is validated,
 * so null strings and any int or long are kept exactly as passed.
 */
package com.dorvino.nourish.model.bean;

import java.io.Serializable;

public class EODFoodLogData implements Serializable {

    /**
     * Id of the food Log
     */
    private String dietId;

    /**
     * Name of the Food Item
     */
    private String foodName;

    /**
     * Quantity of the Food Item
     */
    private String foodQuantity;

    /**
     * Type of the meal
     */
    private String mealType;

    /**
     * Name of the Meal
     */
    private String mealName;

    /**
     * Time of the meal
     */
    private String time;


    /**
     * Type of content
     */
    private String contentType;

    /**
     * Custom Food Item
     */
    private String other;

    /**
     * Selection status of food Item
     */
    private int selectStatus;
    /**
     * Priority of the food Log
     */
    private int priority;

    /**
     * Numeric item identifier kept alongside the string dietId. The two are set independently, and
     * nothing here keeps them consistent with each other.
     */
    private long dietItemId;

    /**
     * Kept as a string like foodQuantity but set only through its own constructor argument and
     * setter. Neither value is derived from the other here.
     */
    private String constantQuantity;

    /**
     * Argument order differs from the field order: dietItemId comes second and priority fifth,
     * right after foodQuantity. Positional callers must follow this signature, and swapping
     * priority and selectStatus would still compile because both are int.
     */
    public EODFoodLogData(String dietId, long dietItemId, String foodName, String foodQuantity, int priority, String mealType, String mealName, String time, int selectStatus, String contentType, String other, String constantQuantity) {
        this.dietId = dietId;
        this.foodName = foodName;
        this.foodQuantity = foodQuantity;
        this.mealType = mealType;
        this.mealName = mealName;
        this.time = time;
        this.selectStatus = selectStatus;
        this.priority = priority;
        this.dietItemId = dietItemId;
        this.contentType = contentType;
        this.other = other;
        this.constantQuantity = constantQuantity;
    }

    /**
     * getId and getDietId both return dietId, and setId and setDietId both write it, so the two
     * pairs are interchangeable.
     */
    public String getId() {
        return dietId;
    }

    public void setId(String id) {
        this.dietId = id;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodQuantity() {
        return foodQuantity;
    }

    public void setFoodQuantity(String foodQuantity) {
        this.foodQuantity = foodQuantity;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * A plain int with no range check, so any value the caller set is returned unchanged.
     */
    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getDietItemId() {
        return dietItemId;
    }

    public void setDietItemId(long dietItemId) {
        this.dietItemId = dietItemId;
    }

    public String getConstantQuantity() {
        return constantQuantity;
    }

    public void setConstantQuantity(String constantQuantity) {
        this.constantQuantity = constantQuantity;
    }

    @Override
    public String toString() {
        return "EODFoodLogData{" +
                "dietId='" + dietId + '\'' +
                ", foodName='" + foodName + '\'' +
                ", foodQuantity='" + foodQuantity + '\'' +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", time='" + time + '\'' +
                ", contentType='" + contentType + '\'' +
                ", other='" + other + '\'' +
                ", selectStatus=" + selectStatus +
                ", priority=" + priority +
                ", dietItemId=" + dietItemId +
                ", constantQuantity=" + constantQuantity +
                '}';
    }
}
