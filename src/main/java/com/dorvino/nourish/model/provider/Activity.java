/*
 * Logged physical activity for a diet, stored as a Sugar ORM row and made Parcelable so it can be
 * passed between Android components. saveActivity fills in a row, stamps it with the current clock
 * time and inserts it, and two static queries read rows back by diet id and date or by row id. The
 * parcel carries every declared field except steps, in a fixed order that writeToParcel and the
 * private Parcel constructor must share.
 */
package com.dorvino.nourish.model.provider;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.utils.DateFormatOperation;
import com.orm.SugarRecord;

import java.util.Calendar;
import java.util.List;

public class Activity extends SugarRecord implements Parcelable {

    public String clinicId;
    public String dietId;
    public String date;
    public String time;
    public String activityType;
    public String activityName;
    /**
     * These three default to empty strings rather than null for rows built with the no-arg
     * constructor.
     */
    public String steps = "";
    public String startTime = "";
    public String activityLevel = "";
    public int activityDuration;
    public String activityDistance;
    /**
     * saveActivity never sets this, so new rows start false; it is parceled as a single byte, 1 or
     * 0.
     */
    public boolean synced;

    /**
     * Sugar ORM needs a no-arg constructor to build rows from query results.
     */
    public Activity() {
    }

    @Override
    public String toString() {
        return "Activity{" +
                "clinicId='" + clinicId + '\'' +
                ", dietId='" + dietId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", activityName='" + activityName + '\'' +
                ", activityDuration='" + activityDuration + '\'' +
                ", activityDistance='" + activityDistance + '\'' +
                ", startTime='" + startTime + '\'' +
                ", activityLevel='" + activityLevel + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the parcel format; the Parcel constructor must read the same fields in
     * the same positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.clinicId);
        dest.writeString(this.dietId);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.activityType);
        dest.writeString(this.activityName);
        dest.writeString(this.startTime);
        dest.writeString(this.activityDistance);
        dest.writeString(this.activityLevel);
        dest.writeInt(this.activityDuration);
        dest.writeByte(this.synced ? (byte) 1 : (byte) 0);
    }

    /**
     * Used only by CREATOR. The database id is not in the parcel, so a copy read from a parcel
     * does not carry it.
     */
    private Activity(Parcel in) {
        this.clinicId = in.readString();
        this.dietId = in.readString();
        this.date = in.readString();
        this.time = in.readString();
        this.activityType = in.readString();
        this.activityName = in.readString();
        this.startTime = in.readString();
        this.activityDistance = in.readString();
        this.activityLevel = in.readString();
        this.activityDuration = in.readInt();
        this.synced = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<Activity> CREATOR = new Creator<Activity>() {
        @Override
        public Activity createFromParcel(Parcel source) {
            return new Activity(source);
        }

        @Override
        public Activity[] newArray(int size) {
            return new Activity[size];
        }
    };

    /**
     * Maps companyId to clinicId, user_id to dietId and activityTime to activityDuration, then
     * inserts the row with save() and returns the saved entity.
     */
    public static Activity saveActivity(String companyId, String user_id, String activityDate, String activityName, String activityType, int activityTime, String startTime, String activityDistance, String activityLevel) {
        Activity activityLogEntity = new Activity();
        activityLogEntity.clinicId = companyId;
        activityLogEntity.dietId = user_id;
        activityLogEntity.date = activityDate;
        // time is when the entry was logged, taken from the device clock, unlike startTime and
        // date, which come from the caller.
        activityLogEntity.time = DateFormatOperation.TIME_FORMAT_24_HOURS.format(Calendar.getInstance().getTime());
        activityLogEntity.activityName = activityName;
        activityLogEntity.activityType = activityType;
        activityLogEntity.activityDuration = activityTime;
        activityLogEntity.activityDistance = activityDistance;
        activityLogEntity.startTime = startTime;
        activityLogEntity.activityLevel = activityLevel;
        activityLogEntity.save();
        return activityLogEntity;
    }

    public static List<Activity> getActivityListWithDate(String date, String dietId) {
        // Sugar ORM turns camel-case fields into snake-case columns, so dietId is queried as
        // diet_id; the arguments bind to the placeholders in order, dietId first and then date.
        return Activity.find(Activity.class, "diet_id = ? and date = ?", dietId, date);
    }

    public static Activity getActivityById(long activityId) {
        return Activity.findById(Activity.class, activityId);
    }
}
