/*
 * Sugar ORM record pairing a constant id with a food name, with plain accessors and a toString.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class LiquidArray extends SugarRecord {
    /**
     * Both fields are package-private, so other classes in this package can read them directly,
     * bypassing the getters.
     */
    String constantId;
    String foodName;

    public LiquidArray() {
    }

    public LiquidArray(String constantId, String foodName) {
        this.constantId = constantId;
        this.foodName = foodName;
    }


    public String getConstantId() {
        return constantId;
    }

    public void setConstantId(String constantId) {
        this.constantId = constantId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    @Override
    public String toString() {
        return "LiquidArray{" +
                "constantId='" + constantId + '\'' +
                ", foodName='" + foodName + '\'' +
                '}';
    }
}
