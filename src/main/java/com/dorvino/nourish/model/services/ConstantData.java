/*
 * Holds numeric settings and item-name lists that Gson fills from JSON, with each field bound to
 * the key in its SerializedName annotation. Renaming a Java field therefore leaves the mapping
 * intact, but changing an annotation value breaks it. The getters and setters only read and write
 * the public fields directly, so code may use either path. DietResponse holds one of these under
 * constant_data, and both classes are Serializable.
 */
package com.dorvino.nourish.model.services;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConstantData implements Serializable
{
    /**
     * Gson reads int fields with a whole-number check, so a fractional JSON value such as 2.5 in
     * any int field fails the parse instead of being rounded; a missing key leaves 0.
     */
    @SerializedName("first_hour_of_rising")
    public int first_hour_of_rising;
    @SerializedName("all_together")
    public int all_together;
    @SerializedName("eating_often")
    public int eating_often;
    @SerializedName("long_break")
    public int long_break;
    @SerializedName("fluid_after_meal")
    public int fluid_after_meal;
    /**
     * The float fields accept fractional JSON numbers such as 1.5, and a missing key leaves 0.0.
     */
    @SerializedName("more_breads")
    public float more_breads;
    @SerializedName("more_biscuit")
    public float more_biscuit;
    /**
     * Like dinner_qty_percent, this is read as an int, so only whole percentages parse.
     */
    @SerializedName("lunch_qty_percent")
    public int lunch_qty_percent;
    @SerializedName("dinner_qty_percent")
    public int dinner_qty_percent;
    /**
     * The only string setting, which stays null when its key is absent and is printed in quotes by
     * toString.
     */
    @SerializedName("heavy_meal_comp")
    public String heavy_meal_comp;
    /**
     * Unlike the two int percentage fields above, this one is a float and keeps fractional values.
     */
    @SerializedName("other_kcal_percent")
    public float other_kcal_percent;
    /**
     * The four kcal fields are ints and follow the same whole-number rule as the other int fields.
     */
    @SerializedName("filler_kcal")
    public int filler_kcal;
    @SerializedName("breakfast_kcal")
    public int breakfast_kcal;
    @SerializedName("carbs_kcal_grace")
    public int carbs_kcal_grace;
    @SerializedName("other_kcal_grace")
    public int other_kcal_grace;
    /**
     * The four list fields start null and stay null when their keys are absent, so callers must
     * check before iterating.
     */
    @SerializedName("liquid_eating_often_item")
    public List<String> liquid_eating_often_item = null;
    @SerializedName("liquid_item")
    public List<String> liquid_item = null;
    @SerializedName("solid_item")
    public List<String> solid_item = null;
    @SerializedName("carbs_food_item")
    public List<String> carbs_food_item = null;

    /**
     * Accessors have no checks or conversions; a setter stores exactly what it is given, including
     * null lists.
     */
    public int getFirst_hour_of_rising() {
        return first_hour_of_rising;
    }

    public void setFirst_hour_of_rising(int first_hour_of_rising) {
        this.first_hour_of_rising = first_hour_of_rising;
    }

    public int getAll_together() {
        return all_together;
    }

    public void setAll_together(int all_together) {
        this.all_together = all_together;
    }

    public int getEating_often() {
        return eating_often;
    }

    public void setEating_often(int eating_often) {
        this.eating_often = eating_often;
    }

    public int getLong_break() {
        return long_break;
    }

    public void setLong_break(int long_break) {
        this.long_break = long_break;
    }

    public int getFluid_after_meal() {
        return fluid_after_meal;
    }

    public void setFluid_after_meal(int fluid_after_meal) {
        this.fluid_after_meal = fluid_after_meal;
    }

    public float getMore_breads() {
        return more_breads;
    }

    public void setMore_breads(float more_breads) {
        this.more_breads = more_breads;
    }

    public float getMore_biscuit() {
        return more_biscuit;
    }

    public void setMore_biscuit(float more_biscuit) {
        this.more_biscuit = more_biscuit;
    }

    public int getLunch_qty_percent() {
        return lunch_qty_percent;
    }

    public void setLunch_qty_percent(int lunch_qty_percent) {
        this.lunch_qty_percent = lunch_qty_percent;
    }

    public int getDinner_qty_percent() {
        return dinner_qty_percent;
    }

    public void setDinner_qty_percent(int dinner_qty_percent) {
        this.dinner_qty_percent = dinner_qty_percent;
    }

    public String getHeavy_meal_comp() {
        return heavy_meal_comp;
    }

    public void setHeavy_meal_comp(String heavy_meal_comp) {
        this.heavy_meal_comp = heavy_meal_comp;
    }

    public float getOther_kcal_percent() {
        return other_kcal_percent;
    }

    public void setOther_kcal_percent(float other_kcal_percent) {
        this.other_kcal_percent = other_kcal_percent;
    }

    public List<String> getLiquid_eating_often_item() {
        return liquid_eating_often_item;
    }

    public void setLiquid_eating_often_item(List<String> liquid_eating_often_item) {
        this.liquid_eating_often_item = liquid_eating_often_item;
    }

    public List<String> getLiquid_item() {
        return liquid_item;
    }

    public void setLiquid_item(List<String> liquid_item) {
        this.liquid_item = liquid_item;
    }

    public List<String> getSolid_item() {
        return solid_item;
    }

    public void setSolid_item(List<String> solid_item) {
        this.solid_item = solid_item;
    }

    public List<String> getCarbs_food_item() {
        return carbs_food_item;
    }

    public void setCarbs_food_item(List<String> carbs_food_item) {
        this.carbs_food_item = carbs_food_item;
    }

    public int getFiller_kcal() {
        return filler_kcal;
    }

    public void setFiller_kcal(int filler_kcal) {
        this.filler_kcal = filler_kcal;
    }

    public int getBreakfast_kcal() {
        return breakfast_kcal;
    }

    public void setBreakfast_kcal(int breakfast_kcal) {
        this.breakfast_kcal = breakfast_kcal;
    }

    public int getCarbs_kcal_grace() {
        return carbs_kcal_grace;
    }

    public void setCarbs_kcal_grace(int carbs_kcal_grace) {
        this.carbs_kcal_grace = carbs_kcal_grace;
    }

    public int getOther_kcal_grace() {
        return other_kcal_grace;
    }

    public void setOther_kcal_grace(int other_kcal_grace) {
        this.other_kcal_grace = other_kcal_grace;
    }

    @Override
    public String toString() {
        // Text for logging: lists print through their own toString, and null fields appear as
        // null.
        return "ConstantData{" +
                "first_hour_of_rising=" + first_hour_of_rising +
                ", all_together=" + all_together +
                ", eating_often=" + eating_often +
                ", long_break=" + long_break +
                ", fluid_after_meal=" + fluid_after_meal +
                ", more_breads=" + more_breads +
                ", more_biscuit=" + more_biscuit +
                ", lunch_qty_percent=" + lunch_qty_percent +
                ", dinner_qty_percent=" + dinner_qty_percent +
                ", heavy_meal_comp='" + heavy_meal_comp + '\'' +
                ", other_kcal_percent=" + other_kcal_percent +
                ", filler_kcal=" + filler_kcal +
                ", breakfast_kcal=" + breakfast_kcal +
                ", carbs_kcal_grace=" + carbs_kcal_grace +
                ", other_kcal_grace=" + other_kcal_grace +
                ", liquid_eating_often_item=" + liquid_eating_often_item +
                ", liquid_item=" + liquid_item +
                ", solid_item=" + solid_item +
                ", carbs_food_item=" + carbs_food_item +
                '}';
    }
}
