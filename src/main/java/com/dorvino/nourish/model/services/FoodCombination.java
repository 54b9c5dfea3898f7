package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One element of DietResponse's "food_combination" array, JSON {food_type, food_items: [FoodItems]}:
 * the default diary boxes of one meal type. Not written to DietResponse's parcel, so it is a plain
 * Gson model.
 */
public class FoodCombination {

    @SerializedName("food_type")
    private String foodType;

    @SerializedName("food_items")
    private List<FoodItems> foodItems;

    public String getFoodType() {
        return foodType;
    }

    public List<FoodItems> getFoodItems() {
        return foodItems;
    }

    @Override
    public String toString() {
        return "FoodCombination{" +
                "foodType='" + foodType + '\'' +
                ", foodItems=" + foodItems +
                '}';
    }
}
