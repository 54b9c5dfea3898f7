/*
 * Holds one meal entry in the list of meal cells: its time, meal type, meal name and the food logs
 * recorded in it. Through CellContentTypeInterface it always reports itself as neither a section
 * nor an other cell. It reports itself as a subcategory only when the public isSubCategory flag
 * has been set to true.
 */
package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;
import java.util.List;

public class EODContent implements CellContentTypeInterface, Serializable {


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
        // Backed by the public field below, so callers can flip the answer by writing the field
        // directly. The field is still false after construction.
        return isSubCategory;
    }

    public boolean isSubCategory = false;
    /**
     * Time of the Meal
     */
    public String time;
    /**
     * Type of the Meal
     */
    public String mealType;
    /**
     * Name of the Meal
     */
    public String mealName;
    /**
     * List of food item which are recorded in the Meal
     */
    public List<EODFoodLogData> foodLogList;

    /**
     * Constructor of EODContent
     */
    public EODContent(List<EODFoodLogData> foodLogList, String time, String mealType, String mealName) {

        // The list reference is stored as given, not copied, so later changes to the caller's list
        // show up in this entry.
        this.foodLogList = foodLogList;
        this.time = time;
        this.mealType = mealType;
        this.mealName = mealName;

    }


    @Override
    public String toString() {
        return "EODContent{" +
                "isSubCategory=" + isSubCategory +
                ", time='" + time + '\'' +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", foodLogList=" + foodLogList +
                '}';
    }

}
