/*
 * Persists the root record of a plan diary: clinic and diet ids, a created date, a reflect-days
 * count, a sync flag and five nutrient totals. Its feedback entries are linked by foreign key.
 * They are read back by querying the ValidInstantFeedback table for rows whose eod_plan_root
 * column holds this root's Sugar id. The root must therefore be saved, and so have an id, before
 * that lookup finds anything.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

public class EODPlanRoot extends SugarRecord{

    /*
    * variables for diary root details
    * */
    public String clinicID;
    public String dietId;
    public String createdDate;
    /**
     * Defaults to 0 when the no-argument constructor is used; no range is enforced.
     */
    public int reflectDays = 0;
    /**
     * Persisted by Sugar as 1 or 0; only the setter and the constructor change it.
     */
    private boolean sync;
    /**
     * Holds only what setValidInstantFeedbackList stores; toString prints this field, while
     * getValidInstantFeedbackList reads from the database.
     */
    private List<ValidInstantFeedback> validInstantFeedbackList;

    /**
     * Nutrient totals kept as doubles that start at 0.0; no units or bounds are enforced.
     */
    private double calories;
    private double carbs;
    private double protien;
    private double fat;
    private double fiber;

    public EODPlanRoot(){
    }

    public EODPlanRoot(String clinicID, String dietId, String createdDate, int reflectDays, boolean sync) {
        this.clinicID = clinicID;
        this.dietId = dietId;
        this.createdDate = createdDate;
        this.reflectDays = reflectDays;
        this.sync = sync;
    }

    public String getUserId() {
        return clinicID;
    }

    public void setUserId(String clinicID) {
        this.clinicID = clinicID;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getReflectDays() {
        return reflectDays;
    }

    public void setReflectDays(int reflectDays) {
        this.reflectDays = reflectDays;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    //One To Many Relationship
    public List<ValidInstantFeedback> getValidInstantFeedbackList() {
        // Builds the query from this record's Sugar id. Before the first save getId() is null and
        // String.valueOf yields the text "null", which matches no row, so the result is empty.
        return ValidInstantFeedback.find(ValidInstantFeedback.class, "eod_plan_root = ?", String.valueOf(getId()));
    }

    public void setValidInstantFeedbackList(List<ValidInstantFeedback> validInstantFeedbackList) {
        this.validInstantFeedbackList = validInstantFeedbackList;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public double getCarbs() {
        return carbs;
    }

    public void setCarbs(double carbs) {
        this.carbs = carbs;
    }

    public double getProtien() {
        return protien;
    }

    public void setProtien(double protien) {
        this.protien = protien;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getFiber() {
        return fiber;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    @Override
    public String toString() {
        return "EODPlanRoot{" +
                "clinicID='" + clinicID + '\'' +
                ", dietId='" + dietId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", reflectDays=" + reflectDays +
                ", sync=" + sync +
                ", validInstantFeedbackList=" + validInstantFeedbackList +
                ", calories=" + calories +
                ", carbs=" + carbs +
                ", protien=" + protien +
                ", fat=" + fat +
                ", fiber=" + fiber +
                '}';
    }
}
