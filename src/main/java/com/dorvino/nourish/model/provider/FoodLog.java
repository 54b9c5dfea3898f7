/*
 * Sugar ORM record for one food item inside a FoodEntry, linked to it through the food_entry_id
 * column. FoodEntry.recordFoodEntry deletes and re-inserts these rows through deleteFoodLogs and
 * the full constructor. convertFoodEntryToMealSectionModel reads them back into meal-section food
 * items. The class can also travel between Android components as a Parcelable.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

import java.util.List;

public class FoodLog extends SugarRecord implements Parcelable {
    private long foodEntryId;
    private String foodName;
    /**
     * Kept as text; FoodEntry writes String.valueOf of a double and reads it back with
     * Double.valueOf, so a value in any other form fails to parse there.
     */
    private String quantity;
    /**
     * "Other" marks a food that FoodEntry treats as isOtherFood when rebuilding sections.
     */
    public String parentCategory;
    public int priority;
    /**
     * FoodEntry.recordFoodEntry passes the meal section's mealType into this field.
     */
    public String combinationName;

    public FoodLog() {
    }

    public long getFoodEntryId() {
        return foodEntryId;
    }

    public void setFoodEntryId(long foodEntryId) {
        this.foodEntryId = foodEntryId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getParentCategory() {
        return parentCategory;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getCombination_name() {
        return combinationName;
    }

    public void setCombination_name(String combination_name) {
        this.combinationName = combination_name;
    }

    public void setParentCategory(String parentCategory) {
        this.parentCategory = parentCategory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The sixth argument is stored as combinationName.
     */
    public FoodLog(long foodEntryId,
                   String foodName,
                   String quantity,
                   String parentCategory,
                   int priority,
                   String combination_name) {
        this.foodEntryId = foodEntryId;
        this.foodName = foodName;
        this.quantity = quantity;
        this.parentCategory = parentCategory;
        this.priority = priority;
        this.combinationName = combination_name;
    }

    @Override
    public String toString() {
        return "FoodLog{" +
                "foodEntryId=" + foodEntryId +
                ", foodName='" + foodName + '\'' +
                ", quantity='" + quantity + '\'' +
                ", parentCategory='" + parentCategory + '\'' +
                ", priority='" + priority + '\'' +
                ", combinationName='" + combinationName + '\'' +
                '}';
    }

    /**
     * The Parcel constructor reads the fields back in this same order (id, name, quantity,
     * category, combination, then priority), so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(foodEntryId);
        dest.writeString(foodName);
        dest.writeString(quantity);
        dest.writeString(parentCategory);
        dest.writeString(combinationName);
        dest.writeInt(priority);
    }

    private FoodLog(Parcel in) {
        foodEntryId = in.readLong();
        foodName = in.readString();
        quantity = in.readString();
        parentCategory = in.readString();
        combinationName = in.readString();
        priority = in.readInt();
    }

    public static final Creator<FoodLog> CREATOR = new Creator<FoodLog>() {
        @Override
        public FoodLog createFromParcel(Parcel in) {
            return new FoodLog(in);
        }

        @Override
        public FoodLog[] newArray(int size) {
            return new FoodLog[size];
        }
    };

    /**
     * Removes every log of the entry in one statement; a foodEntryId with no rows deletes nothing.
     */
    public static void deleteFoodLogs(long foodEntryId) {
        deleteAll(FoodLog.class, "food_entry_id = ?", String.valueOf(foodEntryId));
    }

    public static List<FoodLog> getFoodLogs(long foodEntryId) {
        return find(FoodLog.class, "food_entry_id = ?", String.valueOf(foodEntryId));
    }
}
