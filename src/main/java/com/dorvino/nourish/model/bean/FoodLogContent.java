package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;

/**
 * A logged food row, shown beneath its FoodLogSection when that is expanded.
 */
public class FoodLogContent implements CellContentTypeInterface, Serializable {

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSubCategory() {
        return false;
    }

    /**
     * Id of the FoodLog row
     */
    public Long foodLogId;
    /**
     * Name of the food
     */
    public String foodName;
    /**
     * Logged quantity, as stored
     */
    public String quantity;
    /**
     * Order of the food within its meal
     */
    public int priority;

    public FoodLogContent(Long foodLogId, String foodName, String quantity, int priority) {
        this.foodLogId = foodLogId;
        this.foodName = foodName;
        this.quantity = quantity;
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "FoodLogContent{" +
                "foodLogId=" + foodLogId +
                ", foodName='" + foodName + '\'' +
                ", quantity='" + quantity + '\'' +
                ", priority=" + priority +
                '}';
    }
}
