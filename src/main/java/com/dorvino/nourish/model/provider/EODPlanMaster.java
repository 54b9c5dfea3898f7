/*
 * Stores one plan of a clinic id and diet id for a date as a Sugar ORM row, with plan id, plan
 * type, sleep time and a fill flag. dateTime is held only in memory and is the sole key compareTo
 * uses when plans are sorted. getActivePlanForDate picks one plan for a date, and getListByRecord
 * lists the plans matching a plan id and fill flag.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Date;
import java.util.List;

public class EODPlanMaster extends SugarRecord implements Comparable<EODPlanMaster> {
    /**
     * Not stored, so it is null after loading until a caller sets it, and compareTo then treats
     * the plan as equal to any other.
     */
    @Ignore
    public Date dateTime;
    private String clinicID;
    private String dietId;
    private String date;
    private boolean fillFlag;
    long planId;

    /**
     * planType and sleepTime start as empty strings, so a plan built with the no-argument
     * constructor holds "" instead of null.
     */
    String planType = "";
    String sleepTime = "";

    public EODPlanMaster() {
    }

    public EODPlanMaster(String clinicID, String dietId, long planId, String date, boolean fillFlag, String planType, String sleepTime) {
        this.clinicID = clinicID;
        this.dietId = dietId;
        this.planId = planId;
        this.date = date;
        this.fillFlag = fillFlag;
        this.planType = planType;
        this.sleepTime = sleepTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isFillFlag() {
        return fillFlag;
    }

    public void setFillFlag(boolean fillFlag) {
        this.fillFlag = fillFlag;
    }

    /**
     * The clinic id is exposed as the user id; both accessors read and write clinicID, stored in
     * the clinic_id column.
     */
    public String getUserId() {
        return clinicID;
    }

    public void setUserId(String userId) {
        this.clinicID = userId;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public String getPlanType() {
        return planType;
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    @Override
    public String toString() {
        return "EODPlanMaster{" +
                "date='" + date + '\'' +
                ", fillFlag=" + fillFlag +
                ", clinicID='" + clinicID + '\'' +
                ", dietId='" + dietId + '\'' +
                ", planId=" + planId +
                ", planType=" + planType +
                ", sleepTime=" + sleepTime +
                '}';
    }

    /**
     * Orders by dateTime; when either plan has no dateTime the two count as equal.
     */
    @Override
    public int compareTo(EODPlanMaster another) {
        if (dateTime != null && another.dateTime != null) {
            return dateTime.compareTo(another.dateTime);
        }
        return 0;
    }


    /**
     * When several rows match it returns the last one in the order find gives, and null when none
     * match; arguments bind as clinic id, diet id, date to match the where clause.
     */
    public static EODPlanMaster getActivePlanForDate(String clinicId, String date, String dietId) {
        String where = "clinic_id = ?" + " and " + "diet_id = ?" + " and " + "date = ?";
        List<EODPlanMaster> items = EODPlanMaster.find(EODPlanMaster.class, where, clinicId, dietId, date);
        if (items != null && items.size() > 0) {
            return items.get(items.size() - 1);
        } else {
            return null;
        }
    }

    /**
     * @param clinicID Clinic id of patient
     * @param planID   plan id
     * @param dietID   diet id
     * @param fillFlag fill flag the records must have
     * @return list of EODPlanMaster class
     */
    public static List<EODPlanMaster> getListByRecord(String clinicID, long planID, String dietID, boolean fillFlag) {

        String where = "clinic_id = ?" + " and " + "diet_id = ?" + " and " + "plan_id = ?" + " and " + "fill_flag = ?";
        // fillFlag is compared as the string "1" or "0", so the plan id and flag bind as text like
        // the other arguments.
        return EODPlanMaster.find(EODPlanMaster.class, where, clinicID, dietID, String.valueOf(planID), fillFlag ? "1" : "0");
    }
}
