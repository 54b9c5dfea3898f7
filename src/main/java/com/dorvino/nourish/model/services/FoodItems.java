/*
 * Gson fills both fields from one box of the reply; nothing here sets them, so each getter returns
 * whatever the JSON carried, or null for a missing key.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One default diary box of a FoodCombination, JSON {label_name, comb_food: [CombFood]}.
 */
public class FoodItems {

    @SerializedName("label_name")
    private String labelName;

    /**
     * Keeps the foods in the order of the reply's array; an absent "comb_food" leaves it null
     * rather than empty.
     */
    @SerializedName("comb_food")
    private List<CombFood> combFood;

    public String getLabelName() {
        return labelName;
    }

    public List<CombFood> getCombFood() {
        return combFood;
    }

    @Override
    public String toString() {
        return "FoodItems{" +
                "labelName='" + labelName + '\'' +
                ", combFood=" + combFood +
                '}';
    }
}
