/*
 * Holds one edited food of a meal. The constructor sets every value, and afterwards only quantity
 * can change, through setQuantity or by writing the public field directly.
 */
package com.dorvino.nourish.model.bean;

/**
 * A pending quantity change for one food of a meal, kept until the user saves the meal.
 */
public class UpdateData {

    /**
     * Identifies the food item the change applies to; it cannot be changed after construction.
     */
    private long dietItemId;
    /**
     * New quantity of the food
     */
    public float quantity;
    /**
     * Name of the food
     */
    private String title;
    private String contentType;
    private String mealName;
    private String mealType;
    /**
     * "0" for an other-food item, "1" for everything else
     */
    private String other;

    public UpdateData(long dietItemId, float quantity, String title, String contentType, String mealName, String mealType, String other) {
        this.dietItemId = dietItemId;
        this.quantity = quantity;
        this.title = title;
        this.contentType = contentType;
        this.mealName = mealName;
        this.mealType = mealType;
        this.other = other;
    }

    public long getDietItemId() {
        return dietItemId;
    }

    /**
     * Autoboxes the float, so the result is never null; comparing two results with == compares
     * Float objects, not their values.
     */
    public Float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public String getTitle() {
        return title;
    }

    public String getContentType() {
        return contentType;
    }

    public String getMealName() {
        return mealName;
    }

    public String getMealType() {
        return mealType;
    }

    public String getOther() {
        return other;
    }

    @Override
    public String toString() {
        return "UpdateData{" +
                "dietItemId=" + dietItemId +
                ", quantity=" + quantity +
                ", title='" + title + '\'' +
                ", contentType='" + contentType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", mealType='" + mealType + '\'' +
                ", other='" + other + '\'' +
                '}';
    }
}
