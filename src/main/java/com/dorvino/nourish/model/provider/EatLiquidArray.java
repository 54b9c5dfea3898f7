/*
 * Persists a constant id paired with a food name as one Sugar row, with plain accessors and no
 * finder of its own.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class EatLiquidArray extends SugarRecord{

    /**
     * Package-visible fields, stored by Sugar in the constant_id and food_name columns.
     */
    String constantId;
    String foodName;

    public EatLiquidArray() {
    }

    public EatLiquidArray(String constantId, String foodName) {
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
        return "EatLiquidArray{" +
                "constantId='" + constantId + '\'' +
                ", foodName='" + foodName + '\'' +
                '}';
    }
}
