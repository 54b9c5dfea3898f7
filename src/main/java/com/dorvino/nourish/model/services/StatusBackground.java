/*
 * Reads a status response whose "response" object is mapped into the inner BackgroundStatus, and
 * exposes its fields through accessors that turn "1" string flags into booleans. Every accessor
 * dereferences backgroundStatus, so a reply without that object makes them throw
 * NullPointerException. saveGeniePlanScheduleInfo copies the nested eod_data into preferences only
 * when its plan id differs from the stored one. isFBDate compares the share date with today at
 * whatever precision the standard date format keeps.
 */
package com.dorvino.nourish.model.services;

import android.content.Context;

import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusBackground {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @SerializedName("message")
    private String message;

    @SerializedName("error")
    private String error;

    @SerializedName("response")
    private BackgroundStatus backgroundStatus;

    /**
     * The value is trimmed, then compared with "1": " 1 " gives true, while "0", "true" or null
     * give false; isExpired, isMaintenance and isFacebookShare follow the same rule.
     */
    public boolean isDietNew() {
        return backgroundStatus.is_diet_new != null ?
                backgroundStatus.is_diet_new.trim().equals("1") : false;
    }

    public String dietId() {
        return backgroundStatus.diet_id;
    }

    public String aVer() {
        return backgroundStatus.a_ver;
    }

    /**
     * If eating_in_latest_id is missing from the JSON, the int keeps its default value of 0.
     */
    public int getEatingInLatestId() {
        return backgroundStatus.eatingInLatestId;
    }

    /**
     * Saves the eod_data plan to preferences as a JSON string with the keys eod_pk_id, sleep_time,
     * plan_date and duration, then records its id so the same plan is not saved again.
     */
    public void saveGeniePlanScheduleInfo(Context context) {
        // Skips the save when eod_data is absent, when its id is null or empty, or when its id
        // matches the stored id ignoring case; equalsIgnoreCase is called on the stored id, so
        // getDirectGeniePlanID must not return null.
        if (backgroundStatus.geniePlanData != null &&
                !StringUtil.isNullOrEmpty(backgroundStatus.geniePlanData.planId) &&
                !NourishPreferences.getDirectGeniePlanID(context).equalsIgnoreCase(backgroundStatus.geniePlanData.planId)) {
            JSONObject geniePlan = new JSONObject();
            try {
                geniePlan.put("eod_pk_id", backgroundStatus.geniePlanData.planId);
                // JSONObject.put with a null value removes the key, so a missing sleep_time,
                // plan_date or duration is left out of the saved JSON rather than stored as null.
                geniePlan.put("sleep_time", backgroundStatus.geniePlanData.sleepTime);
                geniePlan.put("plan_date", backgroundStatus.geniePlanData.planDate);
                geniePlan.put("duration", backgroundStatus.geniePlanData.duration);
                // Both saves come after all the puts, so if a put throws, neither preference is
                // written and a later call tries again.
                NourishPreferences.saveDirectGeniePlan(context, geniePlan.toString());
                NourishPreferences.saveDirectGeniePlanID(context, backgroundStatus.geniePlanData.planId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isExpired() {
        return backgroundStatus.is_expired != null ?
                backgroundStatus.is_expired.trim().equals("1") : false;
    }

    public boolean isMaintenance() {
        return backgroundStatus.is_maintenance != null ?
                backgroundStatus.is_maintenance.trim().equals("1") : false;
    }

    public String[] stars() {
        return backgroundStatus.star_assigned;
    }

    public String pdfUrl() {
        return backgroundStatus.pdf_url;
    }

    public boolean isFacebookShare() {
        return backgroundStatus.is_fb_share != null ?
                backgroundStatus.is_fb_share.trim().equals("1") : false;
    }

    /**
     * Returns true only when fb_share_date, parsed with DATE_FORMAT_STANDARD, equals today's date
     * after the same format and parse; a null date or a ParseException gives false.
     */
    public boolean isFBDate(){
        boolean isFacebookShare = false;
        Date fbShareDate = null , currentDate = null;
        if (backgroundStatus.fb_share_date == null) {
            return isFacebookShare;
        }
        try {
            fbShareDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(backgroundStatus.fb_share_date);
            // Today is formatted and then parsed again so that it drops whatever the format drops.
            // For example, if the format holds only year, month and day, both dates fall at
            // midnight, and a share date of today compares equal.
            currentDate = DateFormatOperation.DATE_FORMAT_STANDARD.parse(DateFormatOperation.DATE_FORMAT_STANDARD.format(new Date()));
            // compareTo returns 0 only when both parsed dates are the same instant, so a share
            // date in the past or in the future gives false.
            isFacebookShare = currentDate.compareTo(fbShareDate) == 0 ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isFacebookShare ;
    }

    public String pdfPassword() {
        return backgroundStatus.pdf_passwd;
    }

    public String passwordPDFUrl() {
        return backgroundStatus.pdf_passwd_url;
    }

    @Override
    public String toString() {
        return "StatusBackground{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", error='" + error + '\'' +
                ", backgroundStatus=" + backgroundStatus +
                '}';
    }

    /**
     * Non-static inner class that Gson fills from the response object; fields without
     * SerializedName match JSON keys of the same name, such as is_diet_new and pdf_url.
     */
    private class BackgroundStatus {

        @Override
        public String toString() {
            return "BackgroundStatus{" +
                    "is_diet_new='" + is_diet_new + '\'' +
                    ", is_expired='" + is_expired + '\'' +
                    ", diet_id='" + diet_id + '\'' +
                    ", is_maintenance='" + is_maintenance + '\'' +
                    ", pdf_url='" + pdf_url + '\'' +
                    ", pdf_passwd_url='" + pdf_passwd_url + '\'' +
                    ", pdf_passwd='" + pdf_passwd + '\'' +
                    ", is_fb_share='" + is_fb_share + '\'' +
                    ", fb_share_date='" + fb_share_date + '\'' +
                    ", star_assigned=" + Arrays.toString(star_assigned) +
                    ", a_ver='" + a_ver + '\'' +
                    '}';
        }

        public String is_diet_new;
        public String is_expired;
        public String diet_id;
        public String is_maintenance;
        public String pdf_url;
        public String pdf_passwd_url;
        public String pdf_passwd;
        public String is_fb_share;
        public String fb_share_date;
        public String[] star_assigned;
        public String a_ver;
        @SerializedName("eating_in_latest_id")
        public int eatingInLatestId;
        @SerializedName("eod_data")
        public GeniePlanData geniePlanData;
    }

    /**
     * Holds the eod_data object; saveGeniePlanScheduleInfo reads all four fields and uses planId
     * to decide whether anything is saved.
     */
    private class GeniePlanData {
        @SerializedName("eod_pk_id")
        public String planId;
        @SerializedName("sleep_time")
        public String sleepTime;
        @SerializedName("plan_date")
        public String planDate;
        @SerializedName("duration")
        public String duration;
    }
}
