package com.dorvino.nourish.model.provider;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for one meal reminder scheduled for a day: its type ("EOD_PLAN_NOTIFICATION" or
 * "TWO_HOURLY_NOTIFICATION") and its 12-hour time. The day's rows are rebuilt on every scheduling
 * run; AlarmNotification records which reminders were actually shown.
 */
public class Alarm extends SugarRecord {
    private String type;
    private String clinicId;
    private String date;
    private String time;
    private boolean onOffStatus;

    public Alarm() {
    }

    public Alarm(String type, String clinicId, String date, String time, boolean onOffStatus) {
        this.type = type;
        this.clinicId = clinicId;
        this.date = date;
        this.time = time;
        this.onOffStatus = onOffStatus;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "type='" + type + '\'' +
                ", clinicId='" + clinicId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", onOffStatus=" + onOffStatus +
                '}';
    }
}
