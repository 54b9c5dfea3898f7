/*
 * Holds one set of fifteen tuning values, persisted as a Sugar ORM row and filled from JSON by
 * Gson through SerializedName keys that equal the field names. Nothing here computes with the
 * values; the class only stores, exposes and prints them. Fields are public and also have getter
 * and setter pairs, so both routes read and write the same storage.
 */
package com.dorvino.nourish.model.provider;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class Constants extends SugarRecord {

    /**
     * SerializedName fixes the JSON key, so renaming a Java field keeps the key Gson reads, but
     * Sugar ORM takes the column name from the field, so a rename still changes the table column.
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
     * more_breads and more_biscuit are floats and keep fractional JSON values; the int fields need
     * whole numbers for Gson to read them.
     */
    @SerializedName("more_breads")
    public float more_breads;
    @SerializedName("more_biscuit")
    public float more_biscuit;
    @SerializedName("lunch_qty_percent")
    public int lunch_qty_percent;
    @SerializedName("dinner_qty_percent")
    public int dinner_qty_percent;
    /**
     * The only String value; it is stored and returned as received, with no parsing here.
     */
    @SerializedName("heavy_meal_comp")
    public String heavy_meal_comp;
    /**
     * A float, unlike the int lunch and dinner percentages above it.
     */
    @SerializedName("other_kcal_percent")
    public float other_kcal_percent;
    @SerializedName("filler_kcal")
    public int filler_kcal;
    @SerializedName("breakfast_kcal")
    public int breakfast_kcal;
    @SerializedName("carbs_kcal_grace")
    public int carbs_kcal_grace;
    @SerializedName("other_kcal_grace")
    public int other_kcal_grace;

    /**
     * Used by Sugar ORM when loading rows and by Gson to create an instance before it sets the
     * fields.
     */
    public Constants() {
    }

    /**
     * Parameters follow the field declaration order; many adjacent ints share a type, so swapped
     * arguments still compile.
     */
    public Constants(int first_hour_of_rising, int all_together, int eating_often,
                     int long_break, int fluid_after_meal, float more_breads, float more_biscuit,
                     int lunch_qty_percent, int dinner_qty_percent, String heavy_meal_comp,
                     float other_kcal_percent, int filler_kcal, int breakfast_kcal,
                     int carbs_kcal_grace, int other_kcal_grace) {
        this.first_hour_of_rising = first_hour_of_rising;
        this.all_together = all_together;
        this.eating_often = eating_often;
        this.long_break = long_break;
        this.fluid_after_meal = fluid_after_meal;
        this.more_breads = more_breads;
        this.more_biscuit = more_biscuit;
        this.lunch_qty_percent = lunch_qty_percent;
        this.dinner_qty_percent = dinner_qty_percent;
        this.heavy_meal_comp = heavy_meal_comp;
        this.other_kcal_percent = other_kcal_percent;
        this.filler_kcal = filler_kcal;
        this.breakfast_kcal = breakfast_kcal;
        this.carbs_kcal_grace = carbs_kcal_grace;
        this.other_kcal_grace = other_kcal_grace;
    }

    /**
     * Every accessor reads or writes its public field directly, with no range or null checks.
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

    /**
     * Lists all fifteen values in declaration order and quotes only the String.
     */
    @Override
    public String toString() {
        return "Constants{" +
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
                '}';
    }

}
