/*
 * Stores a constant id and a food name as a Sugar ORM record, with plain accessors and a toString
 * that quotes both values.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class SolidArray extends SugarRecord {

    String constantId;
    String foodName;

    /**
     * Sugar ORM needs this no-argument constructor to load rows.
     */
    public SolidArray() {
    }

    public SolidArray(String constantId, String foodName) {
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
        return "SolidArray{" +
                "constantId='" + constantId + '\'' +
                ", foodName='" + foodName + '\'' +
                '}';
    }
}
