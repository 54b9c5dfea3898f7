/*
 * Persists one section (a timed meal slot) of a recent plan diary, keyed by plan id, clinic id,
 * diet id, date and time. The static finders are the read path: four of them require a fixed set
 * of columns, and getList builds its filter from whichever arguments are present. Dates and times
 * are stored and compared as plain strings, so a lookup matches only text written in exactly the
 * same format.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

public class EODPlanRecentSectionData extends SugarRecord{

    /*
    * variables for diary section details
    * */
    private long planId = 0;
    /**
     * Stored in the clinic_id column but exposed through getUserId and setUserId; both names refer
     * to this one field.
     */
    private String clinicID;
    private String dietId;
    private String date;
    private String time;
    private String label;
    private String mealType;
    private String mealName;
    /**
     * SQLite has no boolean type, so Sugar stores this as 1 or 0. The finders therefore bind "1"
     * or "0" instead of true or false.
     */
    private boolean record;

    public EODPlanRecentSectionData(){
    }

    public EODPlanRecentSectionData(long planId, String clinicID, String dietId, String date, String time, String label, String mealType, String mealName, boolean record) {
        this.planId = planId;
        this.clinicID = clinicID;
        this.dietId = dietId;
        this.date = date;
        this.time = time;
        this.label = label;
        this.mealType = mealType;
        this.mealName = mealName;
        this.record = record;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return "EODPlanRecentSectionData{" +
                "planId=" + planId +
                ", clinicID='" + clinicID + '\'' +
                ", dietId='" + dietId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", label='" + label + '\'' +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", record=" + record +
                '}';
    }

    /**
     * The argument order differs from the clause order; planId is turned into text and bound first
     * so each value lands on its own placeholder.
     */
    public static List<EODPlanRecentSectionData> getListByPlanID(String date, String dietId, long planId){
        return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "plan_id = ? and date = ? and diet_id = ?", String.valueOf(planId), date, dietId);
    }

    /**
     * All three values must be given. A time of "08:00" will not match a stored "8:00", because
     * the comparison is on text.
     */
    public static List<EODPlanRecentSectionData> getListByTime(String date, String dietId, String time){
        return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "date = ? and diet_id = ? and time = ?", date, dietId, time);
    }

    /**
     * The boolean is mapped to "1" or "0" to match how the record column is stored, e.g. isRecord
     * true binds "1".
     */
    public static List<EODPlanRecentSectionData> getListByRecord(String date, String dietId, boolean isRecord){
        return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "date = ? and diet_id = ? and record = ?", date, dietId, isRecord?"1":"0");
    }

    /**
     * Combines the time and record filters; all four conditions must hold for a row to be
     * returned.
     */
    public static List<EODPlanRecentSectionData> getListByTimeAndRecord(String date, String dietId, String time, boolean isRecord){
        return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "date = ? and diet_id = ? and time = ? and record = ?", date, dietId, time, isRecord?"1":"0");
    }

    /**
     * Returns null, not an empty list, when clinicId, dietId and date are all null or empty, so
     * callers must check for null before iterating.
     */
    public static List<EODPlanRecentSectionData> getList(String clinicId, String date, String dietId){

        // Branches are tried in order and the first whose arguments are all non-empty wins, so
        // pairs outrank single fields. Example: clinicId "", dietId "d1", date "x" fails the first
        // three tests and matches on diet_id and date only. Likewise clinicId "c" with dietId ""
        // and date "" reaches the clinic_id-only branch.
        if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(date))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "clinic_id = ? and diet_id = ? and date = ?", clinicId, dietId, date);
        else if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(dietId))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "clinic_id = ? and diet_id = ?", clinicId, dietId);
        else if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(date))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "clinic_id = ? and date = ?", clinicId, date);
        else if(!StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(date))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "diet_id = ? and date = ?", dietId, date);
        else if(!StringUtil.isNullOrEmpty(clinicId))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "clinic_id = ?", clinicId);
        else if(!StringUtil.isNullOrEmpty(dietId))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "diet_id = ?", dietId);
        else if(!StringUtil.isNullOrEmpty(date))
            return EODPlanRecentSectionData.find(EODPlanRecentSectionData.class, "date = ?", date);
        else
            return null;
    }
}
