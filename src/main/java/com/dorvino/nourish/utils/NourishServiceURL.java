package com.dorvino.nourish.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * This class provide the url for the service
 */
public class NourishServiceURL {
    private NourishServiceURL() {

    }

    /**
     * Give the url for the login
     *
     * @param user_name  - login user name
     * @param userPass   - login password
     * @param activity-  activity
     * @return - provide string
     */
    public static String loginURL(String user_name, String userPass, Context activity) throws UnsupportedEncodingException {
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);

            return "https://service.example/app_service/apps/user/login?email=" + URLEncoder.encode(user_name, "UTF-8") + "&password=" + URLEncoder.encode(userPass, "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&os=" + URLEncoder.encode("a " + Build.VERSION.RELEASE, "UTF-8") + "&device_name=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8") + "&version=" + URLEncoder.encode(pInfo.versionName, "UTF-8");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Give the url for renew the plan
     *
     * @param activity - activity
     * @return - string url for renew plan
     */
    public static String renewPlan(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/subscription/subscription_packages?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * @param activity  - activity
     * @param userEmail - email of the user
     * @return - forgot password api
     */
    public static String forgotPassword(Context activity, String userEmail) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/forgot_psw?email_id=" + URLEncoder.encode(userEmail, "UTF-8");
    }

    /**
     * @param activity - activity
     * @param gcmKey   - push token
     * @return - url for update token
     */
    public static String updateToken(Context activity, String gcmKey) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/update_token?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&token=" + URLEncoder.encode(gcmKey, "UTF-8");
    }

    /**
     * In this view sync API url
     *
     * @param activity - activity
     * @return return the api for fetching all offline data
     */
    public static String syncData(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/offline/get_all_offline_data?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Fetch all offline data with only Nourishable
     *
     * @param activity - activity
     * @return - provide the string for Nourishable data
     */

    public static String offlineData(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/offline/get_all_offline_data?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&has_nourishable=true";
    }


    public static String backgroundStatus(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_background_status?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&platform=Android&version_code=12";
    }

    /**
     * Start up kit URL for downloding
     *
     * @param activity-actiivty
     * @return string url
     */
    public static String startupKitURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_startup_kit?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Fetch the upcoming online session url
     *
     * @param activity - activity
     * @return - String url of get_upcoming_online_session
     */
    public static String upcomingOnlineSessionURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_upcoming_online_session?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    public static String allOnlineSessionsURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_all_online_session?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Url to get the User Vitamns
     *
     * @param activity - activity
     * @return - string of vitamins
     */

    public static String userVitaminsURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_user_vitamins?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Fetch the weight history of user
     *
     * @param activity - activity
     * @return - weight check happened API
     */

    public static String userWeightCheckDoneURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_user_weight_check_done?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * url for get all messages
     *
     * @param activity  - activity
     * @param sessionId - message id
     * @return - nessage api
     */
    public static String messagesURL(Context activity, String sessionId) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_user_messages?msg_id=" + URLEncoder.encode(sessionId, "UTF-8") + "&clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * This method give the api for saving weight history
     *
     * @param weight     -weight entered
     * @param weightUnit - units of weight
     * @param waist      - waist given
     * @param waistUnit  - unit of waist
     * @param hip        - hip given
     * @param hipUnit    - hip unit
     * @param comment    - comments given
     * @param activity   - activity
     * @return - save weight screen api
     */
    public static String saveWeightURL(String weight, String weightUnit, String waist, String waistUnit, String hip, String hipUnit, String comment, Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/save_user_weights_android?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&weight=" + URLEncoder.encode(weight, "UTF-8") + "&weight_unit=" + URLEncoder.encode(weightUnit, "UTF-8") + "&hip=" + URLEncoder.encode(hip, "UTF-8") + "&hip_unit=" + URLEncoder.encode(hipUnit, "UTF-8") + "&waist=" + URLEncoder.encode(waist, "UTF-8") + "&waist_unit=" + URLEncoder.encode(waistUnit, "UTF-8") + "&comment=" + URLEncoder.encode(comment, "UTF-8");

    }

    /**
     * Reach us section apis
     *
     * @param activity - activity
     * @return string of reach us video1
     */

    public static String reachUsVideo1(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/send_request?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&request=" + URLEncoder.encode("video1", "UTF-8");
    }

    /**
     * Reach us section apis
     *
     * @param activity - activity
     * @return string of reach us video2
     */

    public static String reachUsVideo2(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/send_request?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&request=" + URLEncoder.encode("video2", "UTF-8");
    }

    /**
     * This API call is to save openhouse session question attendence value
     *
     * @param sessionId - session id
     * @param question  - question
     * @param attendence- attendence
     * @param activity  - activity
     * @return - string API to save openhouse session as an attended or didn't attend
     */

    public static String openHouseAttendence(String sessionId, String question, String attendence, Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/save_session_question_attendance?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&session_id=" + URLEncoder.encode(sessionId, "UTF-8") + "&question=" + URLEncoder.encode(question, "UTF-8") + "&attendence=" + URLEncoder.encode(attendence, "UTF-8");
    }

    public static String reachUsFeedback(String msgBody, Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/send_request?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&request=" + URLEncoder.encode("feedback", "UTF-8") + "&msg=" + URLEncoder.encode(msgBody, "UTF-8");
    }

    /**
     * url for reach us open session
     *
     * @param sessionId   - session id
     * @param sessionName - session name
     * @param activity    -activity
     * @return - reach us open hose string
     * @throws UnsupportedEncodingException - encoding error
     */
    public static String reachUsOpenHose(String sessionId, String sessionName, Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/send_request?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&request=" + URLEncoder.encode("open_house", "UTF-8") + "&session_id=" + URLEncoder.encode(sessionId, "UTF-8") + "&session_name=" + URLEncoder.encode(sessionName, "UTF-8");
    }

    /**
     * Fetch the water intake URL
     *
     * @param activity -activity
     * @return - water intake string
     * @throws UnsupportedEncodingException - error
     */

    public static String getWaterIntakeURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/diet/get_water_intake?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&date=" + URLEncoder.encode(NourishPreferences.getDateCheck(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * URL for the get diet api
     *
     * @param activity - activity
     * @return - get diet URL
     * @throws UnsupportedEncodingException - error
     */
    public static String getDietURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/diet/get_diet?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Url for activities
     *
     * @param activity - activity
     * @return string url for activities
     * @throws UnsupportedEncodingException - encoding error
     */
    public static String getActivitiesURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/activity/activity_list?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&date=" + URLEncoder.encode(NourishPreferences.getDateCheck(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Url for balance diet cart activities
     *
     * @param activity- activity
     * @return URL for balance diet cart
     * @throws UnsupportedEncodingException - encoding error
     */

    public static String getBalancedDietURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/diet/balance_diet?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&date=" + URLEncoder.encode(NourishPreferences.getDateCheck(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Get food log A specific day
     *
     * @param activity - activity
     * @return actual url for get food log
     * @throws UnsupportedEncodingException - encoding error
     */
    public static String getFoodLogURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/activity/view_food_log?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&date=" + URLEncoder.encode(NourishPreferences.getDateCheck(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    public static String saveFoodRecordURL(String time, String foodLogs, Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/diet/save_food_logs?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&date=" + URLEncoder.encode(NourishPreferences.getDateCheck(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8") + "&time=" + URLEncoder.encode(time, "UTF-8") + "&food_logs=" + URLEncoder.encode(foodLogs, "UTF-8");
    }

    /**
     * This function return api for update facebook status
     *
     * @param activity  - context
     * @param fbStatus- facebook
     * @return - api string
     */
    public static String updateFaceBookStatus(Context activity, String fbStatus) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/update_fb_status?fb_status=" + URLEncoder.encode(fbStatus, "UTF-8") + "&clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * This function return holiday api
     *
     * @param activity - context
     * @return - api
     */
    public static String callNowHolidays(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/bank_holidays?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    /**
     * Call now api
     *
     * @param activity - context
     * @param saveDate date
     * @param saveTime time
     * @param message  - message
     * @return - api
     */
    public static String callNow(Context activity, String saveDate, String saveTime, String message) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/call_now?date=" + URLEncoder.encode(saveDate, "UTF-8") + "&time=" + URLEncoder.encode(saveTime, "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8") + "&clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    public static String userProfileDetailsURL(Context activity) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/get_client_profile_details?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }

    public static String userProfileUpdatePassword(Context activity, String oldPassword, String password) throws UnsupportedEncodingException {
        return "https://service.example/app_service/apps/user/change_password?clinic_id=" + URLEncoder.encode(NourishPreferences.getUserId(activity), "UTF-8") + "&SID=" + URLEncoder.encode(NourishPreferences.getSID(activity), "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8") + "&old_password=" + URLEncoder.encode(oldPassword, "UTF-8") + "&device_id=" + URLEncoder.encode(Utils.getAndroidId(activity), "UTF-8");
    }
}
