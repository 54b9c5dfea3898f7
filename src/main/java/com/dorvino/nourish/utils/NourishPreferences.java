/*
 * Stores and reads per-user app state as key/value pairs in Android SharedPreferences, reached
 * through the app's PreferenceManager helper. Most values have a static save/set method that
 * writes one key through an Editor and a matching get/is method that reads the same key back with
 * a fixed default. A few getters derive values instead of returning raw ones: day counts are
 * computed from stored dates through DateFormatOperation, arrays are kept as one comma-joined
 * string, and doubles are kept as text. The class holds no state of its own, so every caller that
 * reaches the same store shares the values, and derived getters reflect whatever dates and counts
 * were saved before they run. Writes use either apply, which updates memory at once and writes to
 * disk in the background, or commit, which blocks until the write finishes.
 */
package com.dorvino.nourish.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvino.nourish.R;
import com.dorvino.nourish.nourishmanager.PreferenceManager;

import java.util.Calendar;

/**
 * Every member is static and takes a Context only to reach the preference store, so no instance is
 * needed to use it.
 */
public class NourishPreferences {

    /**
     * Resets the login flag, credentials, diet id, body data and tip timestamp by writing blank or
     * sentinel values rather than removing keys. Keys it does not touch, such as first_name,
     * clinic_id or dietcount, keep their values after this runs.
     */
    public static void clearPreferences(Context context) {
        NourishPreferences.setLogginStatus(context, false);
        NourishPreferences.savePassword(context, "");
        NourishPreferences.saveEmail(context, "");
        // saveDietId uses commit, so this step blocks the calling thread until the write reaches
        // disk; the other resets here use apply.
        NourishPreferences.saveDietId(context, "");
        NourishPreferences.saveDietId(context, "");
        NourishPreferences.saveUserDOB(context, "");
        // Writing -1 creates the key, so getUserGender afterwards returns -1 rather than its
        // default of 1; height and weight below likewise read back -1.
        NourishPreferences.saveUserGender(context, -1);
        NourishPreferences.saveUserHeight(context, -1);
        NourishPreferences.saveUserCurrentWeight(context, -1);
        NourishPreferences.setTipOfDayLastCall(context, "");
        // This flag lives in the framework's default shared preferences, reached directly instead
        // of through the app helper, so it is reset separately from the keys above.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentFCMTokenToServer", false).apply();
    }

    public static void saveUserId(Context context, String id) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("clinic_id", id);
        edit.apply();
    }

    /**
     * Returns an empty string rather than null when no id was saved, so callers test for
     * emptiness, not null.
     */
    public static String getUserId(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("clinic_id",
                "");
    }

    /**
     * commit writes synchronously, so a caller reading the value straight after this call, even
     * from another process-wide reader, sees it on disk.
     */
    public static void saveDietId(Context context, String id) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("diet_id", id);
        edit.commit();
    }

    public static String getDietId(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("diet_id",
                "");
    }

    public static void saveWaterCount(Context context, int count) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("water_count", count);
        edit.commit();
    }

    /**
     * The -1 default lets callers tell "never saved" apart from a saved count of 0.
     */
    public static int getWaterCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getInt("water_count",
                -1);
    }

    public static void saveActivityDuration(Context context, int activityDuration) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("activity_duration", activityDuration);
        edit.commit();
    }

    /**
     * With nothing saved, the duration reads as 60.
     */
    public static int getActivityDuration(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getInt("activity_duration",
                60);
    }

    public static void saveMsgId(Context context, String msgId) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("msg_id", msgId);
        edit.commit();
    }

    /**
     * Defaults to the text "0" rather than an empty string, so an unset id still parses as a
     * number.
     */
    public static String getMsgId(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("msg_id",
                "0");
    }

    public static void saveFirstName(Context context, String firstName) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("first_name", firstName);
        edit.apply();
    }

    public static String getFirstName(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("first_name",
                "");
    }

    public static void saveLastName(Context context, String lastName) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("last_name", lastName);
        edit.apply();
    }

    public static String getLastName(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("last_name",
                "");
    }

    public static void saveEmail(Context context, String email) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("email", email);
        edit.apply();
    }

    public static String getEmail(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("email",
                "");
    }

    public static void saveMobileNo(Context context, String mobileNo) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("mobile", mobileNo);
        edit.apply();
    }

    public static String getMobileNo(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("mobile", "");
    }

    public static void savePassword(Context context, String password) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("password", password);
        edit.apply();
    }

    public static String getPassword(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("password",
                "");
    }

    public static void saveRegisterDate(Context context, String registerDate) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("register_date", registerDate);
        edit.apply();
    }

    public static String getRegisterDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("register_date",
                "");
    }

    public static void saveCurrentDate(Context context, String currentDate) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("current_date", currentDate);
        edit.apply();
    }

    public static String getCurrentDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("current_date",
                "");
    }

    public static void saveBloodReportSubmitted(Context context, String bloodReportSubmitted) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("blood_report", bloodReportSubmitted);
        edit.apply();
    }

    public static String getBloodReportSubmitted(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("blood_report",
                "");

    }

    /**
     * Stored as an int, while getDays hands the value back as text.
     */
    public static void saveDays(Context context, int days) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("days", days);
        edit.apply();
    }

    /**
     * Prefers the count derived from created_date and falls back to this stored int only when that
     * count is empty. Example: with no created_date and no saved days, the result is "0"; with
     * created_date set, the saved days value is ignored.
     */
    public static String getDays(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String daysCount = getDaysCount(context);
        // getDaysCount returns "" only when created_date is unset or empty, so that is the one
        // case that reaches the stored int.
        if(StringUtil.isNullOrEmpty(daysCount))
            return String.valueOf(preferences.getInt("days", 0));

        return daysCount;
    }

    public static void saveOpenHouseStart(Context context, String openhousestart) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("open_house_start", openhousestart);
        edit.apply();
    }

    public static String getOpenHouseStart(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("open_house_start",
                "");

    }

    public static void saveOpenHouseEnd(Context context, String openhouseend) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("open_house_end", openhouseend);
        edit.apply();
    }

    public static String getOpenHouseEnd(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("open_house_end",
                "");

    }

    public static void saveWeightDueDate(Context context, String duedate) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("weight_due_date", duedate);
        edit.apply();
    }

    public static String getWeightDueDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("weight_due_date",
                "");

    }

    public static void saveWeightLost(Context context, float weight_lost) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("weight_lost", weight_lost);
        edit.apply();
    }

    public static float getWeightLost(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("weight_lost",0.0f);

    }

    public static void saveSID(Context context, String SID) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("SID", SID);
        edit.apply();
    }

    public static String getSID(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("SID", "");
    }

    public static void saveNextWeightCheck(Context context, String check) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("next_weight_check", check);
        edit.apply();
    }

    /**
     * Reads both the next-weight-check and diet-change dates, passes each through
     * removeDayNumberSuffix, and returns whatever checkNextWeightCheck makes of the pair. Unset
     * keys reach those helpers as empty strings.
     */
    public static String getNextWeightCheck(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String nextWeightDate = DateFormatOperation.removeDayNumberSuffix(preferences.getString("next_weight_check", ""));
        String dietChangeDate = DateFormatOperation.removeDayNumberSuffix(preferences.getString("diet_change_on", ""));
        // The result depends on both keys, so saving a new diet_change_on can change this value
        // even when next_weight_check is unchanged.
        return DateFormatOperation.checkNextWeightCheck(nextWeightDate, dietChangeDate);
    }

    public static void saveStartDate(Context context, String start_date) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("start_date", start_date);
        edit.apply();
    }

    /**
     * Despite the name, this returns the number of days between the saved start date and today, as
     * text, not the saved date itself.
     */
    public static String getStartDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String startDate = preferences.getString("start_date", "" );
        // An unset key reads back as the "" default, so this branch returns null for both "never
        // saved" and "saved as empty"; callers must null-check.
        if (startDate == null || startDate.equalsIgnoreCase("")){
            return null;
        }else {
            // Today is formatted with DATE_FORMAT_STANDARD and both dates are parsed with that
            // same format, so start_date has to be stored in that format for the difference to be
            // computed.
            return String.valueOf(DateFormatOperation.getDaysBetweenDates(startDate, DateFormatOperation.getDateTime(DateFormatOperation.DATE_FORMAT_STANDARD), DateFormatOperation.DATE_FORMAT_STANDARD)) ;
        }
    }

    public static void saveCreatedDate(Context context, String start_date) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("created_date", start_date);
        edit.apply();
    }

    /**
     * Unlike getStartDate, this returns the raw stored text with no date arithmetic.
     */
    public static String getCreatedDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String startDate = preferences.getString("created_date", "" );
        return startDate;
    }

    /**
     * Builds the total day count from two sources: days elapsed since created_date plus a fixed
     * allowance per completed diet. Returns "" when created_date is unset or empty, which getDays
     * treats as the signal to fall back to its stored int.
     */
    public static String getDaysCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String createdDate = preferences.getString("created_date", "" );
        if(StringUtil.isNullOrEmpty(createdDate))
            return "";

        // Today's date is formatted and parsed with the same DATE_FORMAT_STANDARD used for
        // created_date, so both ends of the difference share one format.
        int daysCount = DateFormatOperation.getDaysBetweenDates(createdDate, DateFormatOperation.getDateTime(DateFormatOperation.DATE_FORMAT_STANDARD), DateFormatOperation.DATE_FORMAT_STANDARD);
        int dietCount = getDietCount(context);
        // Each completed diet counts as 30 days
        int dietCountPastDays = dietCount * 30;
        // Java evaluates left to right, so the two ints are added before the empty string turns
        // the sum into text. Example: 2 diets and 10 elapsed days gives 60 + 10 = 70, returned as
        // "70", not "6010".
        return dietCountPastDays + daysCount + "";
    }

    public static void saveDietChangeOn(Context context, String start_date) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("diet_change_on", start_date);
        edit.apply();
    }

    public static String getDietChangeOn(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("diet_change_on", "" );

    }

    public static void saveSubscriptionEndDate(Context context, String end_date) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("subscription_end_date", end_date);
        edit.apply();
    }

    public static String getSubscriptionEndDate(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("subscription_end_date", "" );

    }

    /**
     * The array is flattened to one string with Utils.arrayToString and a comma separator, because
     * SharedPreferences has no string-array type; getStars reverses this by splitting.
     */
    public static void saveStars(Context context, String[] stars) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("stars", Utils.arrayToString(",",stars));
        edit.apply();
    }

    public static String[] getStars(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String str = preferences.getString("stars", "" );
        // Splitting an empty or unset value yields a one-element array holding "", not an empty
        // array, so callers that count stars see length 1. Trailing empty elements are dropped by
        // String.split, so a stored "a,b," reads back as two elements.
        return str.split(",");
    }

    public static void saveDefinedActivities(Context context, String[] stars) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("ACTIVITIES", Utils.arrayToString(",",stars));
        edit.apply();
    }

    /**
     * Uses the same comma-joined form as getStars, with the same one-empty-element result when
     * nothing is saved.
     */
    public static String[] getDefinedActivities(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String str = preferences.getString("ACTIVITIES", "" );
        return str.split(",");
    }

    /**
     * The key is supplied by the caller and shares the namespace of the fixed keys in this class,
     * so an indexKey equal to a key such as "email" would overwrite that value.
     */
    public static void saveImages(Context context, String indexKey,String[] images) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString(indexKey, Utils.arrayToString(",", images));
        edit.commit();
    }

    /**
     * Reads whatever string is under indexKey and splits it on commas; an unknown key gives a
     * one-element array containing "".
     */
    public static String[] getImages(Context context, String indexKey) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String str = preferences.getString(indexKey, "");
        return str.split(",");
    }

    public static void setLogginStatus(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("isloggedin", status);
        edit.apply();
    }

    /**
     * With no saved flag, the user counts as logged out.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("isloggedin",
                false);
    }

    /**
     * Records today's date, taken from Calendar.getInstance() in the device's default time zone
     * and formatted with DATE_FORMAT_STANDARD, so getDateCheck returns text in that format.
     */
    public static void saveDateCheck(Context context) {
        Editor edit = PreferenceManager.getEditor(context);

        edit.putString("date_check", DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime()));
        edit.apply();
    }

    /**
     * Returns "" until saveDateCheck has run at least once.
     */
    public static String getDateCheck(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String date = preferences
                .getString("date_check", "");
        return date;
    }

    /**
     * This and the other open-house setters below use commit, so each blocks until its value is on
     * disk.
     */
    public static void saveOpenHouseName(Context context, String name) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("O_NAME", name);
        edit.commit();
    }

    public static String getOpenHouseName(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String name = preferences
                .getString("O_NAME", "");
        return name;
    }

    public static void saveOStartTime(Context context, String time) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("O_ST_TIME", time);
        edit.commit();
    }

    public static String getOStartTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String time = preferences
                .getString("O_ST_TIME", "");
        return time;
    }

    public static void saveOEndTime(Context context, String time) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("O_END_TIME", time);
        edit.commit();
    }

    public static String getOEndTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String time = preferences
                .getString("O_END_TIME", "");
        return time;
    }

    public static void saveVideoId(Context context, String id) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("O_VIDEO_ID", id);
        edit.commit();
    }

    public static String getVideoId(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // An unset video id reads as the text "0".
        String vId = preferences.getString("O_VIDEO_ID", "0");
        return vId;
    }

    public static void saveOSessionId(Context context, String id) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("OSessionId", id);
        edit.commit();
    }

    public static String getOSessionId(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Like the video id, an unset session id reads as "0".
        String sId = preferences.getString("OSessionId", "0");
        return sId;
    }

    /**
     * The tag is the preference key itself, and the flag is stored as the text "1" or "0" rather
     * than a boolean.
     */
    public static void saveUserAttending(Context context, String tag, boolean val) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString(tag, val ? "1" : "0");
        edit.commit();
    }

    /**
     * Gives three outcomes: "1" or "0" as saved, or "-1" when nothing was ever saved under this
     * tag.
     */
    public static String getUserAttending(Context context, String tag) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        String status = preferences.getString(tag, "-1");
        return status;
    }

    public static void saveShowNotif(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("ShowNotif", status);
        edit.commit();
    }

    public static boolean getShowNotif(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Notifications count as enabled until saveShowNotif stores false.
        boolean status = preferences.getBoolean("ShowNotif", true);
        return status;
    }

    /**
     * Builds the home-screen message as one string carrying HTML break and bold tags: a salutation
     * with the first name, three fixed text resources, then the next weight check and diet change
     * date in bold, and a closing. Every call re-reads the preferences, so it reflects the latest
     * saved values.
     */
    public static String getHomeScreenData(Context context){
        StringBuilder syncDataString = new StringBuilder();
        // An unset first name is appended as "", leaving the salutation text followed directly by
        // the marks after it.
        syncDataString.append(context.getResources().getString(R.string.salutaion_text)).append(NourishPreferences.getFirstName(context)).append("??").append("<br>").append("</br>").append("<br/>");

        syncDataString.append(context.getResources().getString(R.string.days_passed_text)).append("<br>").append("</br>").append("<br>").append("</br>");

        syncDataString.append(context.getResources().getString(R.string.days_passed_text2)).append("<br>").append("</br>").append("<br>").append("</br>");

        // getNextWeightCheck runs the date helpers, while getDietChangeOn is inserted as the raw
        // stored text, so the two bold dates can differ in format.
        syncDataString.append(context.getResources().getString(R.string.days_passed_text3)).append("<b>").append(NourishPreferences.getNextWeightCheck(context)).append("</b>").append(context.getResources().getString(R.string.diet_change_date_text)).append("<b>").append(NourishPreferences.getDietChangeOn(context)).append("</b>").append(".").append("<br>").append("</br>").append("<br>").append("</br>");

        syncDataString.append(context.getResources().getString(R.string.regards_text));
        return syncDataString.toString();
    }

    public static void saveUserTempId(Context context, String id){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("user_dummy_id", id);
        edit.apply();
    }
    public static String getUserTempId(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Returns null rather than "" when no temporary id was saved, so callers must null-check
        // before using it.
        return preferences.getString("user_dummy_id", null);
    }

    public static void setFbShareStatus(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("isShare", status);
        edit.apply();
    }
    public static boolean isFbShare(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("isShare",
                false);
    }

    public static void savePdfUrl(Context context, String status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("pdf_download_url", status);
        edit.apply();
    }
    public static String getPdfUrl(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Returns null when unset, unlike most string getters here, which default to "".
        return preferences.getString("pdf_download_url", null);
    }

    public static void savePdfPassword(Context context, String status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("pdf_password", status);
        edit.apply();
    }
    public static String getPdfPassword(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Also defaults to null, so a missing password and a missing URL look alike to callers.
        return preferences.getString("pdf_password", null);
    }

    public static void saveFBDate(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("isFBDate", status);
        edit.apply();
    }
    public static boolean isFbDateMatch(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("isFBDate",
                false);
    }

    /**
     * getDaysCount adds 30 days for each unit stored here, so raising this by 1 raises getDays by
     * 30 whenever created_date is set.
     */
    public static void saveDietCount(Context context, int diet_count) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("dietcount", diet_count);
        edit.apply();
    }

    /**
     * Defaults to 0, which adds nothing to the day count in getDaysCount.
     */
    public static int getDietCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getInt("dietcount", 0);
    }

    public static void saveTotalCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("total_calories", calories);
        edit.apply();
    }

    /**
     * This and the other calorie getters below default to 0, so a saved 0 reads the same as a
     * value that was never set.
     */
    public static float getTotalCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("total_calories", 0);
    }

    public static void saveCarbsCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("carbs_calories", calories);
        edit.apply();
    }

    public static float getCarbsCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("carbs_calories", 0);
    }

    public static void saveOtherCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        // Both methods of this pair use the key spelled "other_calores"; renaming it in one place
        // would leave the other reading a different key.
        edit.putFloat("other_calores", calories);
        edit.apply();
    }

    public static float getOtherCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("other_calores", 0);
    }

    public static void saveBefor6PMCarbsCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("befor_6_pm_carbs_calories_limit", calories);
        edit.apply();
    }

    public static float getBefor6PMCarbsCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("befor_6_pm_carbs_calories_limit", 0);
    }

    public static void saveAfter6PMCarbsCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("after_6_pm_carbs_calories_limit", calories);
        edit.apply();
    }

    public static float getAfter6PMCarbsCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("after_6_pm_carbs_calories_limit", 0);
    }

    public static void saveBefor6PMOtherCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("befor_6_pm_other_calories_limit", calories);
        edit.apply();
    }

    public static float getBefor6PMOtherCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("befor_6_pm_other_calories_limit", 0);
    }

    public static void saveAfter6PMOtherCalories(Context context, float calories) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("after_6_pm_other_calories_limit", calories);
        edit.apply();
    }

    public static float getAfter6PMOtherCalories(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getFloat("after_6_pm_other_calories_limit", 0);
    }

    public static void saveMealHelpScreen(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("meal_help_screen", status);
        edit.apply();
    }

    /**
     * Each help-screen flag defaults to false, so a screen counts as not yet shown until its save
     * method stores true.
     */
    public static boolean isMealHelpScreen(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("meal_help_screen",
                false);
    }

    public static void saveGridHelpScreen(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("grid_help_screen", status);
        edit.apply();
    }

    public static boolean isGridHelpScreen(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("grid_help_screen",
                false);
    }

    public static void saveSmartHelpScreen(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("smart_help_screen", status);
        edit.apply();
    }

    public static boolean isSmartHelpScreen(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("smart_help_screen",
                false);
    }

    public static void saveDietHelpScreen(Context context, boolean status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("diet_help_screen", status);
        edit.apply();
    }

    public static boolean isDietHelpScreen(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getBoolean("diet_help_screen",
                false);
    }

    /**
     * Stores an int count rather than a boolean flag, unlike the help-screen flags above.
     */
    public static void saveEODMakeplanHelpScreen(Context context, int count) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("eod_make_plan_help_screen", count);
        edit.apply();
    }

    /**
     * The int count saved by saveEODMakeplanHelpScreen, with 0 when unset.
     */
    public static int getEODMakeplanScreenCount(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getInt("eod_make_plan_help_screen", 0);

    }

    public static void saveYesterdayQuota(Context context, String quota){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("yesterday_quota", quota);
        edit.apply();
    }

    public static String getYesterdayQuota(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Returns null when no quota was saved.
        return preferences.getString("yesterday_quota", null);
    }

    public static void setSubscriptionStatus(Context context, String status) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("subscription_status", status);
        edit.apply();
    }

    public static String getSubscriptionStatus(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // With no saved value the status reads as "active", so a fresh install looks like an
        // active subscription to callers.
        return preferences.getString("subscription_status",
                "active");
    }

    /**
     * Writes under "plan_response", the key getUserProfileSteps reads; the key text does not
     * follow the method name, so keep both methods on the same key when changing either one.
     */
    public static void saveUserProfileSteps(Context context, String response){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("plan_response", response);
        edit.apply();
    }

    public static String getUserProfileSteps(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Defaults to the text "NA" rather than null or "".
        return preferences.getString("plan_response", "NA");
    }

    /**
     * Writes under "profile_steps", the key getPaymentPlanResponse reads; as with the pair above,
     * the key and method names differ.
     */
    public static void savePaymentPlanResponse(Context context, String response){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("profile_steps", response);
        edit.apply();
    }

    public static String getPaymentPlanResponse(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("profile_steps", "NA");
    }

    public static void saveNotificationID(Context context, String id) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("NOTIFICATION_ID", id);
        edit.apply();
    }

    /**
     * Returns "0" when no notification id was saved.
     */
    public static String gateNotificationID(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("NOTIFICATION_ID", "0");
    }

    public static int getStandardActivity(Context context) {
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // The value is kept as text and parsed on each read, so the default "2" becomes 2.
        // setStandardActivity writes it with String.valueOf of an int, so values written there
        // always parse; text that is not a number would throw NumberFormatException here.
        return Integer.parseInt(preferences.getString("standard_activity", "2"));
    }

    public static void setStandardActivity(Context context, int activity){
        Editor edit = PreferenceManager.getEditor(context);
        // Stored as text, so the read side must parse it with Integer.parseInt.
        edit.putString("standard_activity", String.valueOf(activity));
        edit.apply();
    }

    public static void setLiveDiaryVoiceOutputActivated(Context context, boolean active){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("live_diary_voice_active", active);
        edit.apply();
    }

    public static boolean isLiveDiaryVoiceOutputActivated(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Voice output counts as on until it is explicitly turned off.
        return preferences.getBoolean("live_diary_voice_active", true);
    }

    public static void setImperialSystemActivated(Context context, boolean active){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("imperial_system_active", active);
        edit.apply();
    }

    public static boolean isImperialSystemActivated(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Metric is assumed until the imperial flag is set to true.
        return preferences.getBoolean("imperial_system_active", false);
    }

    public static void setUserLastLocationLongitude(Context context, double longitude){
        Editor edit = PreferenceManager.getEditor(context);
        // SharedPreferences has no double type, so the value is kept as its String.valueOf text to
        // avoid the precision loss of putFloat. Example: 72.8777 is stored as "72.8777" and parses
        // back to the same double.
        edit.putString("LONGITUDE", String.valueOf(longitude));
        edit.apply();
    }

    public static double getUserLastLocationLongitude(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Parses the stored text back into a double, and an unset key gives -1.0 from the "-1"
        // default.
        return Double.valueOf(preferences.getString("LONGITUDE", "-1"));
    }

    public static void setUserLastLocationLatitude(Context context, double latitude){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("LATITUDE", String.valueOf(latitude));
        edit.apply();
    }

    public static double getUserLastLocationLatitude(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Same text round trip as the longitude, with the same -1.0 result when unset.
        return Double.valueOf(preferences.getString("LATITUDE", "-1"));
    }

    public static void setActivityGoalType(Context context, int activity_goal_type){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("activity_goal_type", activity_goal_type);
        edit.apply();
    }

    public static int getActivityGoalType(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // -1 marks "no goal type chosen"; saved types are read back unchanged.
        return preferences.getInt("activity_goal_type", -1);
    }

    public static void setActivityGoalValue(Context context, long activity_goal_amount){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putLong("activity_goal_value", activity_goal_amount);
        edit.apply();
    }

    public static long getActivityGoalValue(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Stored as a long, so large goal amounts are kept without the int range limit; -1 when
        // unset.
        return preferences.getLong("activity_goal_value", -1);
    }

    public static void saveUserCurrentWeight(Context context, float weight){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("CURRENT_WEIGHT", weight);
        edit.apply();
    }

    public static float getUserCurrentWeight(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // -1 when unset, which is also the value clearPreferences writes.
        return preferences.getFloat("CURRENT_WEIGHT", -1);
    }

    public static void saveUserHeight(Context context, float height){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putFloat("CURRENT_HEIGHT", height);
        edit.apply();
    }

    public static float getUserHeight(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Like the weight, -1 when unset or after clearPreferences.
        return preferences.getFloat("CURRENT_HEIGHT", -1);
    }

    public static void saveUserGender(Context context, int gender){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("GENDER", gender);
        edit.apply();
    }

    public static int getUserGender(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // The default 1 applies only when the key was never written; after clearPreferences the
        // stored -1 is returned instead.
        return preferences.getInt("GENDER", 1);
    }

    public static void saveUserDOB(Context context, String dob){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("DOB", dob);
        edit.apply();
    }

    public static String getUserDOB(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // "" when unset, which is also what clearPreferences writes.
        return preferences.getString("DOB", "");
    }

    public static void setSelectedColoredTrack(Context context,int selectedTrack){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("SELECTION_TRACK", selectedTrack);
        edit.apply();
    }

    public static int getSelectedColoredTrack(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Track 0 is the selection until another value is saved.
        return preferences.getInt("SELECTION_TRACK", 0);
    }

    public static void setConnectedDevice(Context context,int deviceType) {
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("connected_device", deviceType);
        edit.apply();
    }

    public static int getConnectedDevice(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // -1 means no device type has been saved.
        return preferences.getInt("connected_device", -1);
    }

    public static void saveFitBitAccesstoken(Context context, String fitBitAccesstoken){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("fitbit_access_token", fitBitAccesstoken);
        edit.apply();
    }

    public static String getFitBitAccesstoken(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // "" when no token was saved; this key is not reset by clearPreferences.
        return preferences.getString("fitbit_access_token", "");
    }

    public static void saveFitBitClientID(Context context, String fitBitClientID){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("fitbit_client_id", fitBitClientID);
        edit.apply();
    }

    public static String getFitBitClientID(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // "" when no client id was saved.
        return preferences.getString("fitbit_client_id", "");
    }

    public static void saveDirectGeniePlanID(Context context, String directGeniePlanID){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("direct_genie_plan_id", directGeniePlanID);
        edit.apply();
    }

    public static String getDirectGeniePlanID(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // "" when unset; the plan id and the plan text below are stored independently, so one can
        // be set without the other.
        return preferences.getString("direct_genie_plan_id", "");
    }

    public static void saveDirectGeniePlan(Context context, String plan){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("direct_genie_plan", plan);
        edit.apply();
    }

    public static String getDirectGeniePlan(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        return preferences.getString("direct_genie_plan", "");
    }

    public static void saveAutoTwoHoursTime(Context context, boolean active){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("auto_two_hours_time", active);
        edit.apply();
    }

    public static boolean isAutoTwoHoursTime(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // The automatic two-hour setting counts as on until saved as false.
        return preferences.getBoolean("auto_two_hours_time", true);
    }

    public static void setEatingInAlertOn(Context context, boolean onoff){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putBoolean("EATING_IN_ALERT_ON_OFF", onoff);
        edit.apply();
    }

    public static boolean isEatingInAlertOn(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // The eating-in alert counts as on until turned off.
        return preferences.getBoolean("EATING_IN_ALERT_ON_OFF", true);
    }

    public static void setEatingInLastRecipesId(Context context, int Id){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putInt("eating_in_last_recipes_id", Id);
        edit.apply();
    }

    public static int getEatingInLastRecipesId(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // 0 when no recipe id was saved.
        return preferences.getInt("eating_in_last_recipes_id", 0);
    }

    public static void setTipOfDayLastCall(Context context, String datetime){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("tip_of_day_last_call", datetime);
        edit.apply();
    }

    public static String getTipOfDayLastCall(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // clearPreferences writes "" here, so after a logout this reads the same as a value that
        // was never set.
        return preferences.getString("tip_of_day_last_call", "");
    }

    public static void setTipLikeCountLastCall(Context context, String datetime){
        Editor edit = PreferenceManager.getEditor(context);
        edit.putString("tip_like_count_last_call", datetime);
        edit.apply();
    }

    public static String getTipLikeCountLastCall(Context context){
        SharedPreferences preferences = PreferenceManager.getPreferences(context);
        // Unlike the tip-of-day timestamp, this one is not reset by clearPreferences and survives
        // a logout.
        return preferences.getString("tip_like_count_last_call", "");
    }
}
