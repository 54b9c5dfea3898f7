/*
 * Sugar ORM record for a feedback message attached to a food entry, linked by the food_entry_id
 * column and stamped with the diet, date, time and a clinic id. insertFeedback creates rows,
 * getFeedbackList reads them by entry, and three deleteFeedback variants remove them by entry, by
 * row id, or by date, time and full text. FoodEntry.recordFoodEntry calls the by-entry delete
 * before rewriting an entry's food items. The class is also Parcelable and can be ordered by an
 * in-memory dateTime.
 */
package com.dorvino.nourish.model.provider;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvino.nourish.utils.NourishPreferences;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.Date;
import java.util.List;

public class InstantFeedback extends SugarRecord implements Parcelable, Comparable<InstantFeedback> {
    private long foodEntryId;
    /**
     * Not carried by the parcel, so a parceled copy reads 0 here.
     */
    private int feedbackEntryNo;
    private String dietId;
    private String date;
    private String time;
    /**
     * Holds the full feedback message, which deleteFeedback(String, String, String) matches on; it
     * is not carried by the parcel, so a parceled copy has null here.
     */
    private String feedback;
    private String message;
    public String clinicId;
    /**
     * Not stored by Sugar ORM and not set anywhere in this class, so it is null unless a caller
     * assigns it.
     */
    @Ignore
    public Date dateTime;

    public InstantFeedback() {
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }

    public void setFeedbackEntryNo(int feedbackEntryNo) {
        this.feedbackEntryNo = feedbackEntryNo;
    }

    public int getFeedbackEntryNo() {
        return feedbackEntryNo;
    }

    public long getFoodEntryId() {
        return foodEntryId;
    }

    public void setFoodEntryId(long foodEntryId) {
        this.foodEntryId = foodEntryId;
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

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public InstantFeedback(long foodEntryId,
                           int feedbackEntryNo,
                           String dietId,
                           String date,
                           String time,
                           String feedback,
                           String clinicId,
                           String message) {
        this.foodEntryId = foodEntryId;
        this.feedbackEntryNo = feedbackEntryNo;
        this.dietId = dietId;
        this.date = date;
        this.time = time;
        this.feedback = feedback;
        this.clinicId = clinicId;
        this.message = message;
    }

    @Override
    public String toString() {
        return "InstantFeedback{" +
                "foodEntryId=" + foodEntryId +
                ", feedbackEntryNo=" + feedbackEntryNo +
                ", clinicId='" + clinicId + '\'' +
                ", dietId='" + dietId + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", feedback='" + feedback + '\'' +
                ", message='" + message + '\'' +
                ", dateTime=" + dateTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor; feedbackEntryNo, feedback and dateTime
     * are not included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(foodEntryId);
        dest.writeString(dietId);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeString(message);
        dest.writeString(clinicId);
    }

    private InstantFeedback(Parcel in) {
        foodEntryId = in.readLong();
        dietId = in.readString();
        date = in.readString();
        time = in.readString();
        message = in.readString();
        clinicId = in.readString();
    }

    public static final Creator<InstantFeedback> CREATOR = new Creator<InstantFeedback>() {
        @Override
        public InstantFeedback createFromParcel(Parcel in) {
            return new InstantFeedback(in);
        }

        @Override
        public InstantFeedback[] newArray(int size) {
            return new InstantFeedback[size];
        }
    };

    /**
     * Returns 0 whenever either side has no dateTime, so entries without one are treated as equal.
     */
    @Override
    public int compareTo(InstantFeedback another) {
        if (dateTime != null && another.dateTime != null)
            return dateTime.compareTo(another.dateTime);
        else
            return 0;

    }

    /**
     * The clinic id saved on the row is whatever NourishPreferences.getUserId returns for the
     * context; full_feedback_message is stored as feedback and message as message.
     */
    public static void insertFeedback(Context context,
                                      int count,
                                      long foodEntryId,
                                      int feedbackNo,
                                      String date,
                                      String dietId,
                                      String time,
                                      String full_feedback_message,
                                      String message) {

        new InstantFeedback(foodEntryId,
                feedbackNo,
                dietId,
                date,
                time,
                full_feedback_message,
                NourishPreferences.getUserId(context),
                message).save();
    }

    public static List<InstantFeedback> getFeedbackList(long foodEntryId) {
        return find(InstantFeedback.class, "food_entry_id = ?", String.valueOf(foodEntryId));
    }


    /**
     * Removes all feedback rows of one food entry; FoodEntry.recordFoodEntry calls it before
     * replacing that entry's logs.
     */
    public static void deleteFeedback(long foodEntryId) {
        deleteAll(InstantFeedback.class, "food_entry_id = ?", String.valueOf(foodEntryId));
    }
    /**
     * Deletes one row by its Sugar ORM id rather than by food entry id.
     */
    public static void deleteFeedbackByID(long id) {
        deleteAll(InstantFeedback.class, "id = ?", String.valueOf(id));
    }

    /**
     * The match has no diet or entry filter, so every row with this exact date, time and full text
     * is removed, whichever diet it belongs to.
     */
    public static void deleteFeedback(String date, String time, String fullFeedbackMessage) {
        deleteAll(InstantFeedback.class, "date = ? and time = ? and feedback = ?", date, time, fullFeedbackMessage);
    }
}
