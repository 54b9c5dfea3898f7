package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

import java.util.List;

/**
 * Sugar ORM record for the steps one connected device or app reported for a user on a date. Status
 * 1 marks the device whose count is used for that date. Rows that are not synced yet are sent to
 * the server; changing the steps or the status makes a row unsynced again.
 */
public class PedometerSteps extends SugarRecord {
    private String userId;
    private String date;
    private String deviceName;
    private int deviceType;
    private long steps;
    private int status;
    private boolean synced;

    public PedometerSteps() {
    }

    public PedometerSteps(String userId, String date, String deviceName, int deviceType, long steps, int status, boolean synced) {
        this.userId = userId;
        this.date = date;
        this.deviceName = deviceName;
        this.deviceType = deviceType;
        this.steps = steps;
        this.status = status;
        this.synced = synced;
    }

    public static List<PedometerSteps> getPedoStepsForDate(String date, String userId) {
        return PedometerSteps.find(PedometerSteps.class, "date = ? and user_id = ?", date, userId);
    }

    /**
     * The user's rows that are not synced yet.
     */
    public static List<PedometerSteps> getAllSyncAvailablePedoSteps(String userId) {
        return PedometerSteps.find(PedometerSteps.class, "user_id = ? and synced = ?", userId, "0");
    }

    public String getDate() {
        return date;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        if (this.steps != steps) {
            synced = false;
        }
        this.steps = steps;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        if (this.status != status) {
            synced = false;
        }
        this.status = status;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String toString() {
        return "PedometerSteps{" +
                "userId='" + userId + '\'' +
                ", date='" + date + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType=" + deviceType +
                ", steps=" + steps +
                ", status=" + status +
                ", synced=" + synced +
                '}';
    }
}
