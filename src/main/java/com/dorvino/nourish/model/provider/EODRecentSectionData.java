/*
 * Persists one section of a recent diary for a clinic, diet and date, with its time, label, meal
 * type, meal name and a record flag. Each of its three finders requires clinic id, date and diet
 * id. Two of them add a condition on time or on the record flag. Values are compared as exact
 * text, and the boolean is bound as "1" or "0" to match Sugar's integer storage.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

public class EODRecentSectionData extends SugarRecord{

    /*
    * variables for diary section details
    * */
    private String clinicID;
    private String dietId;
    private String date;
    private String time;
    private String label;
    private String mealType;
    private String mealName;
    /**
     * Public and also reachable through isRecord and setRecord; stored as 1 or 0.
     */
    public boolean record;

    public EODRecentSectionData(){
    }

    public EODRecentSectionData(String clinicID, String dietId, String date, String time, String label, String mealType, String mealName, boolean record) {
        this.clinicID = clinicID;
        this.dietId = dietId;
        this.date = date;
        this.time = time;
        this.label = label;
        this.mealType = mealType;
        this.mealName = mealName;
        this.record = record;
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

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean record) {
        this.record = record;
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

    @Override
    public String toString() {
        return "EODRecentSectionData{" +
                "clinicID='" + clinicID + '\'' +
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
     * The method takes dietId before date, but the clause binds date first; the arguments are
     * reordered to match, so callers keep the method's order.
     */
    public static List<EODRecentSectionData> getListByRecord(String clinicId, String dietId, String date, boolean isRecord){
        return EODRecentSectionData.find(EODRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ? and record = ?", clinicId, date, dietId, isRecord?"1":"0");
    }

    /**
     * Same argument reordering as getListByRecord; the time must match the stored text exactly.
     */
    public static List<EODRecentSectionData> getListByTime(String clinicId, String dietId, String date, String time){
        return EODRecentSectionData.find(EODRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ? and time = ?", clinicId, date, dietId, time);
    }

    /**
     * Returns every section for the clinic, date and diet, whatever its time or record flag.
     */
    public static List<EODRecentSectionData> getList(String clinicId, String dietId, String date){
        return EODRecentSectionData.find(EODRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ?", clinicId, date, dietId);
    }
}
