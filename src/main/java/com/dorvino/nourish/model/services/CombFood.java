package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

/**
 * One food of a FoodItems box, JSON {food_name, qty}. qty is a Float, so a missing "qty" reads
 * null rather than 0.
 */
public class CombFood {

    @SerializedName("food_name")
    private String food_name;

    @SerializedName("qty")
    private Float qty;

    public String getFood_name() {
        return food_name;
    }

    public Float getQty() {
        return qty;
    }

    @Override
    public String toString() {
        return "CombFood{" +
                "food_name='" + food_name + '\'' +
                ", qty=" + qty +
                '}';
    }
}
