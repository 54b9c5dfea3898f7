/*
 * Persists one section of a plan diary, tied to a plan by planId and identified by clinic id, diet
 * id and time. getList is the only finder. It chooses its WHERE clause from the arguments that are
 * non-empty, trying combinations in a fixed order, and returns null when none apply. Fields are
 * public or package-visible, so they can be set directly as well as through the setters.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

public class EODPlanSectionData extends SugarRecord{

    /*
    * variables for diary section details
    * */
    long planId;
    /**
     * Backs two accessor pairs, getUerId/setUerId and getUserId/setUserId; either pair reads or
     * writes this same value, stored in the clinic_id column.
     */
    public String clinicID;
    public String dietId;
    public String time;
    public String createdDate;
    public int reflectDays = 0;
    public String label;

    public EODPlanSectionData(){
    }

    public EODPlanSectionData(long planId, String clinicID, String dietId, String time, String createdDate, int reflectDays, String label) {
        this.planId = planId;
        this.clinicID = clinicID;
        this.dietId = dietId;
        this.time = time;
        this.createdDate = createdDate;
        this.reflectDays = reflectDays;
        this.label = label;
    }

    /**
     * Same value as getUserId below; both return clinicID.
     */
    public String getUerId() {
        return clinicID;
    }

    public void setUerId(String clinicID) {
        this.clinicID = clinicID;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getUserId() {
        return clinicID;
    }

    public void setUserId(String clinicID) {
        this.clinicID = clinicID;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        return "EODPlanSectionData{" +
                "clinicID='" + clinicID + '\'' +
                ", dietId='" + dietId + '\'' +
                ", createdDate='" + createdDate + '\'' +
                ", time='" + time + '\'' +
                ", label='" + label + '\'' +
                ", reflectDays=" + reflectDays +
                ", planId=" + planId +
                '}';
    }

    /**
     * planId is taken as text here even though the field is a long, so a caller passes e.g. "7" to
     * match a stored plan_id of 7.
     */
    public static List<EODPlanSectionData> getList(String clinicId, String dietId, String planId, String time){
        // Tried in order, first match wins: all four, clinic+diet+plan, clinic+diet, clinic+plan,
        // diet+plan, plan+time, then each of clinic, diet and plan alone. time is used only
        // together with planId, so a call with only time returns null. Example: clinicId "c",
        // dietId "", planId "7", time "t" skips the first three branches and filters on clinic_id
        // and plan_id, ignoring time.
        if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(planId) && !StringUtil.isNullOrEmpty(time))
            return EODPlanSectionData.find(EODPlanSectionData.class, "clinic_id = ? and diet_id = ? and plan_id = ? and time = ?", clinicId, dietId, planId, time);
        else if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(planId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "clinic_id = ? and diet_id = ? and plan_id = ?", clinicId, dietId, planId);
        else if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(dietId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "clinic_id = ? and diet_id = ?", clinicId, dietId);
        else if(!StringUtil.isNullOrEmpty(clinicId) && !StringUtil.isNullOrEmpty(planId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "clinic_id = ? and plan_id = ?", clinicId, planId);
        else if(!StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(planId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "diet_id = ? and plan_id = ?", dietId, planId);
        else if(!StringUtil.isNullOrEmpty(planId) && !StringUtil.isNullOrEmpty(time))
            return EODPlanSectionData.find(EODPlanSectionData.class, "plan_id = ? and time = ?", planId, time);
        else if(!StringUtil.isNullOrEmpty(clinicId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "clinic_id = ?", clinicId);
        else if(!StringUtil.isNullOrEmpty(dietId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "diet_id = ?", dietId);
        else if(!StringUtil.isNullOrEmpty(planId))
            return EODPlanSectionData.find(EODPlanSectionData.class, "plan_id = ?", planId);
        else
            return null;
    }
}
