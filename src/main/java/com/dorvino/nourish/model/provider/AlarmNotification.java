/*
 * Sugar ORM row recording an alarm's type, date, time, on/off flag, sleep time and clinic.
 * saveAlarmNotification inserts a new row with an empty sleep time, and getSpecificAlarmList finds
 * rows matching clinic, type, date and time at once, returning an empty list rather than null.
 */
package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class AlarmNotification extends SugarRecord {
    String date;
    String time;
    boolean onOffStatus;
    String sleepTime;
    /**
     * Defaults to an empty string for rows built with the no-arg constructor.
     */
    String alarmType = "";
    String clinicId;

    /**
     * No-arg constructor for Sugar ORM to build rows from queries.
     */
    public AlarmNotification() {
    }

    /**
     * alarmType comes first and clinicId last, unlike the field order, so positional callers must
     * follow this signature.
     */
    public AlarmNotification(String alarmType, String date, boolean onOffStatus, String time, String sleepTime,
                             String clinicId) {
        this.alarmType = alarmType;
        this.date = date;
        this.onOffStatus = onOffStatus;
        this.time = time;
        this.sleepTime = sleepTime;
        this.clinicId = clinicId;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {

    }

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    public boolean isOnOffStatus() {
        return onOffStatus;
    }

    public void setOnOffStatus(boolean onOffStatus) {

    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    @Override
    public String toString() {
        return "AlarmNotification{" +
                "date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", onOffStatus=" + onOffStatus +
                ", sleepTime='" + sleepTime + '\'' +
                ", alarmType='" + alarmType + '\'' +
                '}';
    }

    /**
     * The arguments to find are reordered to match the placeholders (clinicId, alarmType, date,
     * time), which differ from this method's parameter order; a null result becomes an empty list
     * so callers can iterate directly.
     */
    public static List<AlarmNotification> getSpecificAlarmList(String clinicId, String date, String time, String alarmType) {
        List<AlarmNotification> list = AlarmNotification.find(AlarmNotification.class, "clinic_id = ? and alarm_type = ? and date = ? and time = ?", clinicId, alarmType, date, time);
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Each call inserts a new row without checking for an existing match. A null onOffStatus
     * throws NullPointerException when it is unboxed into the constructor's boolean.
     */
    public static void saveAlarmNotification(String clinicId, String date, String time, String alarmType,
                                             Boolean onOffStatus) {
        AlarmNotification log = new AlarmNotification(alarmType, date, onOffStatus, time, "", clinicId);
        log.save();
    }
}
