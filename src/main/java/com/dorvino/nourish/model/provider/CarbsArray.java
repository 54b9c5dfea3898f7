/*
 * Sugar ORM row pairing a constant id with a food name, with plain accessors and a debug toString.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class CarbsArray extends SugarRecord {

    String constantId;
    String foodName;

    /**
     * Sugar ORM builds rows from queries through this no-arg constructor.
     */
    public CarbsArray() {
    }

    public CarbsArray(String constantId, String foodName) {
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
        return "CarbsArray{" +
                "constantId='" + constantId + '\'' +
                ", foodName='" + foodName + '\'' +
                '}';
    }
}
