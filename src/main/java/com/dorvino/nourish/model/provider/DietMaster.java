/*
 * Stores one food reference entry as a Sugar ORM row: its name, unit, editable flag and swap id,
 * plus gram, calories, protien, fat and cho values. Every value is kept as a String, so callers
 * parse any numbers themselves; the class has no JSON keys or queries of its own, only public
 * fields with matching accessors.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

public class DietMaster extends SugarRecord {

    public String name;

    public String unit;

    public String editable;

    public String swapId;
    public String gram;
    public String calories;
    public String protien;
    public String fat;
    public String cho;

    /**
     * Sugar ORM builds loaded rows through this public no-argument constructor.
     */
    public DietMaster() {
    }

    /**
     * The argument order ends with calories, protien, cho, fat, which puts cho before fat unlike
     * the field order, so callers must pass cho as the eighth argument and fat as the ninth.
     */
    public DietMaster(String name,String unit,String editable,String swapId,String gram,String calories,String protien,String cho,String fat) {
        this.name = name;
        this.cho = cho;
        this.fat = fat;
        this.protien = protien;
        this.calories = calories;
        this.gram = gram;
        this.swapId = swapId;
        this.editable = editable;
        this.unit = unit;
    }

    @Override
    public String toString() {
        // Only name is quoted; the other values print bare, so a null shows as null.
        return "DietMaster{" +
                "name='" + name + '\'' +
                ", unit=" + unit +
                ", editable=" + editable +
                ", swapId=" + swapId +
                ", gram=" + gram +
                ", calories=" + calories +
                ", protien=" + protien +
                ", fat=" + fat +
                ", cho=" + cho +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getEditable() {
        return editable;
    }

    public void setEditable(String editable) {
        this.editable = editable;
    }

    public String getSwapId() {
        return swapId;
    }

    public void setSwapId(String swapId) {
        this.swapId = swapId;
    }

    public String getGram() {
        return gram;
    }

    public void setGram(String gram) {
        this.gram = gram;
    }


    public String getProtien() {
        return protien;
    }

    public void setProtien(String protien) {
        this.protien = protien;
    }

    public String getFat() {
        return fat;
    }

    public void setFat(String fat) {
        this.fat = fat;
    }

    public String getCho() {
        return cho;
    }

    public void setCho(String cho) {
        this.cho = cho;
    }


    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

}
