/*
 * Holds the string keys, Intent action names, server endpoint addresses and numeric limits for the
 * app, grouped into static nested classes by concern. It also holds food-name constants and
 * several lookup tables keyed by those names. The tables are filled by two static initializer
 * blocks. These run once, in textual order, when the class is first initialized: the first fills
 * the meal-type list and the two swap tables, and the second fills the per-food nutrient tables. A
 * food name must be spelled exactly the same in every table that uses it, because HashMap lookups
 * compare strings by exact, case-sensitive equality. Many nested-class fields and every map and
 * list here are non-final statics, so a reassignment or edit anywhere in the process is seen by
 * every reader.
 */
package com.dorvino.nourish.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains static constants for Nourish Project
 */

public class NourishConstants {

    /**
     * Intent action strings, each qualified with the app package. A receiver matches only when its
     * filter uses exactly the same value as the sender. Use these constants on both sides rather
     * than retyping the text, because a static final String with a literal value is inlined
     * wherever it is used.
     */
    public static final String INTENT_ACTIVITY_COMPLETED = "com.dorvino.nourish.INTENT_ACTIVITY_COMPLETED";
    public static final String INTENT_GENIE_PLAN_RECIEVED = "com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED";
    public static final String INTENT_INSTANT_FEEDBACK_FINISHED = "com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED";
    public static final String INTENT_RESET_UI = "com.dorvino.nourish.INTENT_RESET_UI";
    public static final String INTENT_DIARY_UPDATE = "com.dorvino.nourish.INTENT_DIARY_UPDATE";
    public static final String INTENT_NOTIFICATIONS_READ = "com.dorvino.nourish.INTENT_NOTIFICATIONS_READ";
    /**
     * The value of this action reads UNIT_SYSTEM_CHANGED, without the INTENT_ prefix that its
     * field name carries. Code that matches the action by text must use the value, not the field
     * name.
     */
    public static final String INTENT_UNIT_SYSTEM_CHANGED = "com.dorvino.nourish.UNIT_SYSTEM_CHANGED";
    public static final String INTENT_NOTIFICATIONS_RECEIVED = "com.dorvino.nourish.INTENT_NOTIFICATIONS_RECEIVED";
    public static final String INTENT_LOCATION_INFORMATION_READY = "com.dorvino.nourish.INTENT_LOCATION_INFORMATION_READY";
    public static final String APP_OPEN_INTENT = "com.dorvino.nourish.APP_OPEN";

    /**
     * Actions for the location-tracking flow: a state change, a permission grant, and pause,
     * resume, stop and start commands, plus the UI, map and animation refresh requests that
     * follow.
     */
    public static final String INTENT_LOCATION_TRACKING_STATE_CHANGED = "com.dorvino.nourish.INTENT_LOCATION_TRACKING_STATE_CHANGED";
    public static final String INTENT_LOCATION_PERMISSION_GRANTED = "com.dorvino.nourish.INTENT_LOCATION_PERMISSION_GRANTED";
    public static final String INTENT_LOCATION_SERVICE_PAUSE = "com.dorvino.nourish.INTENT_LOCATION_SERVICE_PAUSE";
    public static final String INTENT_LOCATION_SERVICE_RESUME = "com.dorvino.nourish.INTENT_LOCATION_SERVICE_RESUME";
    public static final String INTENT_LOCATION_SERVICE_STOP = "com.dorvino.nourish.INTENT_LOCATION_SERVICE_STOP";
    /**
     * The action string ends in INTENT_LOCATION_SERVICE_START, not INTENT_TRACKING_START, so the
     * value and the field name differ. Go through this constant when matching the action.
     */
    public static final String INTENT_TRACKING_START = "com.dorvino.nourish.INTENT_LOCATION_SERVICE_START";
    public static final String INTENT_UPDATE_UI = "com.dorvino.nourish.INTENT_UPDATE_UI";
    public static final String INTENT_UPDATE_GOAL_UI = "com.dorvino.nourish.INTENT_UPDATE_GOAL_UI";
    public static final String INTENT_GPS_DISABLED = "com.dorvino.nourish.INTENT_GPS_DISABLED";
    public static final String INTENT_TRACKING_START_VOICE_FEEDBACK = "com.dorvino.nourish.INTENT_TRACKING_START_VOICE_FEEDBACK";
    public static final String INTENT_EXIT_MAP_FULLSCREEN = "com.dorvino.nourish.INTENT_EXIT_MAP_FULLSCREEN";
    public static final String INTENT_PLAY_TRACKING_FRAGMENT_ANIMATION = "com.dorvino.nourish.INTENT_PLAY_TRACKING_FRAGMENT_ANIMATION";
    public static final String INTENT_REQUEST_TRACKING_UI_UPDATE = "com.dorvino.nourish.INTENT_REQUEST_TRACKING_UI_UPDATE";

    /**
     * Actions for wake-up time and plan editing. Their field names end in _INTENT, but the values
     * still use the same package-qualified form as the actions above.
     */
    public static final String SET_WAKEUP_TIME_INTENT = "com.dorvino.nourish.SET_WAKEUP_TIME";
    public static final String UPDATE_WAKEUP_TIME_INTENT = "com.dorvino.nourish.UPDATE_WAKEUP_TIME";
    public static final String RECORD_FOOD_ENTRY_INTENT = "com.dorvino.nourish.RECORD_FOOD_ENTRY";
    public static final String PLAN_MEAL_TYPE_CHANGE_INTENT = "com.dorvino.nourish.PLAN_MEAL_TYPE_CHANGE";
    public static final String PLAN_LOCAL_TIME_CHANGE_INTENT = "com.dorvino.nourish.PLAN_LOCAL_TIME_CHANGE";
    public static final String PLAN_GLOBAL_TIME_CHANGE_INTENT = "com.dorvino.nourish.PLAN_GLOBAL_TIME_CHANGE";
    public static final String PLAN_DELETE_MEAL_INTENT = "com.dorvino.nourish.PLAN_DELETE_MEAL";
    public static final String SAVE_PLAN_INTENT = "com.dorvino.nourish.SAVE_PLAN";
    public static final String INTENT_PREMIUM_STATUS_CHANGED = "com.dorvino.nourish.INTENT_PREMIUM_STATUS_CHANGED";

    /**
     * Bluetooth GATT connection-state and heart-rate actions. Only the action names are defined
     * here; no payload keys for them appear in this class.
     */
    public static final String INTENT_BLUETOOTH_GATT_CONNECTED = "com.dorvino.nourish.INTENT_BLUETOOTH_GATT_CONNECTED";
    public static final String INTENT_BLUETOOTH_GATT_DISCONNECTED = "com.dorvino.nourish.INTENT_BLUETOOTH_GATT_DISCONNECTED";
    public static final String INTENT_BLUETOOTH_HEART_RATE_DATA_AVAILABLE = "com.dorvino.nourish.INTENT_BLUETOOTH_HEART_RATE_DATA_AVAILABLE";

    public static final String INTENT_UPDATE_MAP = "com.dorvino.nourish.INTENT_UPDATE_MAP";

    /**
     * INTENT_UPDATE_TYPE is a package-qualified action like those above. The three INTENT_EXTRA_
     * keys that follow are short, unqualified names for extras carried inside an Intent.
     */
    public static final String INTENT_UPDATE_TYPE = "com.dorvino.nourish.INTENT_UPDATE_TYPE";
    public static final String INTENT_EXTRA_POINTS_LIST = "points_list";
    public static final String INTENT_EXTRA_FCM_TOKEN = "fcm_token";
    public static final String INTENT_EXTRA_ACTIVITY_TYPE = "activity_type";

    /**
     * A plain identifier, not package-qualified like the action strings above.
     */
    public static final String OFFLINE_DATA_RESPONSE = "OfflineDataResponse";


    /**
     * Time values for alarm scheduling. 3600000 is 60 × 60 × 1000, one hour in milliseconds, and
     * 7200000 is twice that. These fields are not final, so an assignment anywhere changes the
     * value for every later reader.
     */
    public static class AlarmAlertService {
        /**
         * Written in 24-hour HH:mm form, giving the last minute of the day.
         */
        public static String DayEndTime= "23:59";
        public static long oneHourMilliSeconds = 3600000; // 1 Hour
        public static long twoHourMilliSeconds = 7200000; // 2 Hour
    }

    /**
     * Key names for stored flags. None of these fields is final, so reassigning one changes the
     * key that every later reader and writer uses.
     */
    public static class Flags {
        public static String VERSION_CODE="version_code";
        public static String FEEDBACK_MESSAGE="FeedbackMessage";
        public static String VITAMIN_NOTIFICATION="VitaminNotification";
        public static String REM_QUOTA_NOTIFICATION="QuotaNotificationOnOff";
        public static String NEXT_DAY_REM_QUOTA_NOTIFICATION="RemainingQuotaNotification";
        public static String SLEEP_NOTIFICATION="SleepNotification";

        /**
         * The value "AutoTwoHour" differs from Key.AUTO_TWO_HOUR's "auto_two_hours_time", even
         * though the field names match; the two refer to different keys.
         */
        public static String AUTO_TWO_HOUR="AutoTwoHour";
        public static String FB_SHARE_DATE="fb_share_date";
    }

    /**
     * Key strings. The stored value, not the field name, is what a lookup compares, and several
     * names do not match their values: USED_ID holds "clinic_id", PACKAGE_ID holds "packagID" and
     * WEIGHT_LOSS holds "weight_lost". Changing any value here changes the key that all code using
     * the constant reads and writes.
     */
    public static class Key {
        public static final String CONNECTED_DEVICE = "connected_device";
        public static final String DATE_CHECK = "date_check";
        public static final String USED_ID = "clinic_id";
        public static final String USER_DUMMY_ID = "user_dummy_id";
        public static final String DIET_CHANGE_ON = "diet_change_on";
        /**
         * These values are lowercase ("default"), while SmartDiary.DEFAULT is "Default".
         * String.equals is case-sensitive, so the two never compare equal and must not be mixed.
         */
        public static final String DEFAULT = "default";
        public static final String NOT_DEFAULT = "not_default";
        public static final String WEIGHT_LOSS = "weight_lost";
        public static final String CHANGED_DEFAULT = "changed_default";

        public static final String AUTO_TWO_HOUR="auto_two_hours_time";

        public static final String EATING_IN_LAST_RECIPES_ID="eating_in_last_recipes_id";
        public static final String NEXT_WEIGHT_CHECK="next_weight_check";
        public static final String WEIGHT_DUE_DATE = "weight_due_date";

        public static final String POST_URL = "post_url";

        public static final String MSG_ID = "msg_id";
        public static final String EMAIL = "email";
        public static final String PASSWORD = "password";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String Mobile = "mobile";

        public static final String DEVICE_ID = "device_id";

        public static final String PACKAGE_ID = "packagID";
        public static final String DOWNLOAD_URL = "pdf_download_url";
        public static final String PDF_PASSWORD = "pdf_password";
        /**
         * LATITUDE and LONGITUDE use uppercase values, unlike most keys in this class, so a key
         * typed by hand must follow the exact case shown.
         */
        public static final String LATITUDE = "LATITUDE";
        public static final String LONGITUDE = "LONGITUDE";
        /**
         * Answer and goal values, not key names. WEIGHT_GAIN and MUSCLE_GAIN contain a space, so
         * any parsing that splits on whitespace would break them apart.
         */
        public static final String NO = "no";
        public static final String YES = "yes";
        public static final String SOMETIMES = "sometimes";
        public static final String WEIGHT_GAIN = "weight gain";
        public static final String MUSCLE_GAIN = "muscle gain";
        public static final String ACTIVITY_GOAL_TYPE = "activity_goal_type";
        public static final String ACTIVITY_GOAL_VALUE = "activity_goal_value";
        public static final String ACTIVITY_DURATION = "activity_duration";
        public static final String CREATED_DATE = "created_date";
        public static final String MODE_OF_PAYMENT = "modeOfPayment";



        public static final String REGISTERED_DATE = "register_date";
        public static final String SAVED_DATE = "saved_date";
        public static final String STARS = "stars";
        public static final String DIET_COUNT = "dietcount";
        public static final String WATER_COUNT = "water_count";
        /**
         * Subscription status values. Compare them with equals rather than ==, because a status
         * string built at runtime is a different object from this constant.
         */
        public static final String SUBSCIPTION_ACTIVE = "active";
        public static final String SUBSCIPTION_CANCELLED = "cancelled";
        public static final String SUBSCIPTION_PENDING = "pending";
        public static final String SUBSCIPTION_EXPIRED = "expired";


        public static final String YESTERDAY_QOUTA = "yesterday_quota";
        public static final String STANDARD_ACTIVITY = "standard_activity";
        public static final String TIP_LIKE_COUNT_LAST_CALL = "tip_like_count_last_call";
        public static final String TIP_OD_DAY_LAST_CALL = "tip_of_day_last_call";

        public static final String PENDING_INTENT = "pending_intent";

        public static final String START_DATE = "start_date";
        /**
         * For these keys the value is the field name itself.
         */
        public static final String O_NAME = "O_NAME";
        public static final String O_VIDEO_ID = "O_VIDEO_ID";
        public static final String O_END_TIME = "O_END_TIME";
        public static final String O_ST_TIME = "O_ST_TIME";
        public static final String O_USER_ATTENDING = "O_USER_ATTENDING";

        public static final String FOOD_NAME = "food_name";
        public static final String QUANTITY = "quantity";
        public static final String TOTAL_CALORIES = "total_calories";
        public static final String OTHER_CALORISE = "other_calores";

        public static final String SUBSCRIPTION_END_DATE = "subscription_end_date";
        public static final String SID = "SID";
        public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
        public static final String OLD_DATE = "old_date";
        public static final String CURRENT_DATE = "current_date";
        public static final String DAYS = "days";
        public static final String ACTIVITIES = "ACTIVITIES";
        public static final String QUATA_ALERT_FOODS = "quata_alert_foods";

        public static final String FITBIT_CLIENT_ID = "fitbit_client_id";
        public static final String FITBIT_ACCESS_TOKEN = "fitbit_access_token";

        public static final String EMAIL_PASSWORD = "email_password";

        public static final String OPEN_HOUSE_START = "open_house_start";
        public static final String OPEN_HOUSE_END = "open_house_end";
        /**
         * Same kind of flag key as IMPERIAL_SYSTEM_ACTIVE further down; both hold lowercase
         * snake_case values.
         */
        public static  final String LIVE_DIARY_VOICE_ACTIVE= "live_diary_voice_active";


        public static final String CONFIRM_DETAILS = "confirmDetails";
        public static final String COUPON_ID = "couponID";
        public static final String TRANSACTION_ID = "transactionID";

        public static final String REQ_VIDEO_URL = "video_url";
        public static final String REQ_VIDEO_TYPE = "video_type";
        public static final String REQ_VIDEO_PRIVATE_KEY = "video_private_key";

        /**
         * IS_ALREADY_SHARE and IS_FB_DATE hold camelCase values, while IS_ALREADY_LOGGED_IN holds
         * the all-lowercase "isloggedin"; each must be matched exactly as written.
         */
        public static final String IS_ALREADY_SHARE = "isShare";
        public static final String IS_FB_DATE = "isFBDate";
        public static final String CURRENT_WEIGHT = "CURRENT_WEIGHT";
        public static final String CURRENT_HEIGHT = "CURRENT_HEIGHT";
        public static final String SUBSCIPTION_STATUS = "subscription_status";
        public static final String IS_ALREADY_LOGGED_IN = "isloggedin";
        public static final String GENDER = "GENDER";
        public static final String DOB = "DOB";
        public static  final String IMPERIAL_SYSTEM_ACTIVE= "imperial_system_active";
        public static final String BLOOD_REPORT = "blood_report";
        public static final String PAYMENT_PLAN_RESPONSE = "plan_response";
        public static final String PROFILE_STEPS = "profile_steps";
        public static final String SELECTION_TRACK = "SELECTION_TRACK";
        public static final String DIRECT_GENIE_PLAN = "direct_genie_plan";
        public static final String DIRECT_GENIE_PLAN_ID = "direct_genie_plan_id";

        /**
         * Unlike the other Key fields, these five are not final and their values contain spaces
         * and capitals. An assignment at runtime changes them for the whole process. Key.Roti_Size
         * ("Roti Size") does not equal the "Roti size1" and "Roti size2" keys used in the nutrient
         * tables.
         */
        public static String Veggie_Juice_List = "Veggie Juice List";
        public static String List_of_Biscuit_Permitted = "List of Biscuit Permitted";
        public static String Sample_Menu = "Sample Menu";
        public static String Fruit_Portion_Size = "Fruit Portion Size";
        public static String Roti_Size = "Roti Size";

        /**
         * Keys for help-screen states, one per screen. Meal_HELP_SCREEN keeps its mixed-case field
         * name but a lowercase value.
         */
        public static final String DIET_HELP_SCREEN = "diet_help_screen";
        public static final String SMART_HELP_SCREEN = "smart_help_screen";
        public static final String GRID_HELP_SCREEN = "grid_help_screen";
        public static final String Meal_HELP_SCREEN = "meal_help_screen";
        public static final String EOD_MAKE_PLAN_HELP_SCREEN = "eod_make_plan_help_screen";


        /**
         * Keys for values passed between screens, all with lowercase values that start with
         * "extra_". EXTRAS_PLAN_EOD_SECTION_LIST holds "extra_genie_plan_section_list", so its
         * value does not follow its field name.
         */
        public static final String EXTRA_CLOCK_TAG = "extra_clock_tag";
        public static final String EXTRA_CLOCK_TIME = "extra_clock_time";
        public static final String EXTRA_CLOCK_DATE = "extra_clock_date";
        public static final String EXTRA_CLOCK_TITLE = "extra_clock_title";
        public static final String EXTRA_CLOCK_EODSECTION_CHANGE_GLOBAL = "extra_clock_eodsection_change_global";
        public static final String EXTRA_CLOCK_EODSECTION_TIME = "extra_clock_eodsection_time";
        public static final String EXTRAS_IS_DIRECT_GENIE_PLAN = "extra_is_direct_genie_plan";
        public static final String EXTRAS_IS_VERIFY_PLAN = "extra_is_verify_plan";
        public static final String EXTRAS_MEAL_RECORD_TYPE = "extra_meal_record_type";
        public static final String EXTRAS_MEAL_SECTION_LIST = "extra_meal_section_list";
        public static final String EXTRAS_PLAN_EOD_SECTION_LIST = "extra_genie_plan_section_list";
        public static final String EXTRAS_NEW_FEEDBACK_TRIGGER = "extra_new_feedback_trigger";

        /**
         * These three keys use uppercase values, unlike the lowercase extras above.
         */
        public static final String KEY_EOD_PLAN_NOTIFICATION = "EOD_PLAN_NOTIFICATION";
        public static final String KEY_TWO_HOURLY_ALARM = "TWO_HOURLY_ALARM";
        public static final String EATING_IN_ALERT_ON_OFF = "EATING_IN_ALERT_ON_OFF";

        /**
         * WAKE_UP_TIME ("wake_up_time") and EXTRAS_PLAN_WAKE_UP_TIME ("extra_plan_wake_up_time")
         * are separate keys; a value stored under one is not found under the other.
         */
        public static final String WAKE_UP_TIME="wake_up_time";
        public static final String EXTRAS_PLAN_WAKING_HOURS="extra_plan_waking_hours";
        public static final String EXTRAS_PLAN_REFLECT_DAYS="extra_plan_reflect_days";
        public static final String EXTRAS_PLAN_TOTAL_CALORIES="extra_plan_total_calories";
        public static final String EXTRAS_PLAN_SLEEP_TIME="extra_plan_sleep_time";
        public static final String EXTRAS_PLAN_START_DATE="extra_plan_start_date";
        public static final String EXTRAS_PLAN_WAKE_UP_TIME="extra_plan_wake_up_time";

        public static final String EXTRAS_PLAN_ID = "extra_plan_id";
        public static final String EXTRAS_PLAN_OPTION = "extra_plan_select_option";
        public static final String EXTRAS_DATE = "extra_date";
        public static final String EXTRAS_DIET_ID = "extra_diet_id";
        public static final String DIET_ID = "diet_id";
        /**
         * Key names for carbs and other-calorie limits split at 6 pm, the same split point as
         * Calories.carbsPercentageChangeTime ("18:00"). Two of the values are spelled "befor_"; a
         * lookup must use that exact spelling.
         */
        public static final String BEFORE_6_PM_CARBS_CALORIES_LIMIT = "befor_6_pm_carbs_calories_limit";
        public static final String AFTER_6_PM_CARBS_CALORIES_LIMIT = "after_6_pm_carbs_calories_limit";
        public static final String BEFORE_6_PM_OTHER_CALORIES_LIMIT = "befor_6_pm_other_calories_limit";
        public static final String AFTER_6_PM_OTHER_CALORIES_LIMIT = "after_6_pm_other_calories_limit";

        public static final String CARBS_CALORIES = "carbs_calories";

    }

    /**
     * Clock times written as 24-hour HH:mm strings. On Saturdays the end time is 13:00 rather than
     * 16:00. CALL_NOW_SLOT is a bare int whose unit this class does not state. All fields are
     * non-final.
     */
    public static class TIME{
        public static String CALL_NOW_START="10:00";
        public static String CALL_NOW_END ="16:00";
        public static String CALL_NOW_END_SAT ="13:00";
        public static int CALL_NOW_SLOT =15;
        public static String EXTENDED_TIME="03:00";
    }

    /**
     * Percentages are stored as whole numbers, so a caller divides by 100. For example, a 1500
     * total at 40 before 18:00 gives 1500 × 40 / 100 = 600, and at 30 after 18:00 gives 450.
     */
    public static class Calories {
        /**
         * Float percentages. Five percent of a 600 limit is 30, and ten percent of 600 is 60.
         */
        public static float carbsExtraPercentege=5f;
        public static float otherExtraPercentege=10f;
        public static int carbsCaloriesPercentageBefore6PM=40;
        public static int carbsCaloriesPercentageAfter6PM=30;
        public static String carbsPercentageChangeTime="18:00";

        /**
         * Held as a float rather than an int like the carbs percentages, so arithmetic with it
         * keeps fractional results.
         */
        public static float otherCaloriesPercent = 22f;
    }
    /**
     * SmartDiary.DEFAULT is "Default", with a capital D, so it is not equal to Key.DEFAULT.
     */
    public static class SmartDiary{
       public static String DEFAULT = "Default";
       public static String DEFAULT_ALTER = "DefaultAlter";

       /**
        * Boxed Float steps, unboxed when used in arithmetic, so assigning null would make such
        * arithmetic throw. 0.25 is exact in binary floating point, so four steps add to exactly
        * 1.0 with no drift.
        */
       public static Float DEFAUT_FOOD_QTY_DECR=0.25f;
       public static Float DEFAUT_FOOD_QTY_INCR=0.25f;

       /**
        * Nourishable items change by whole units, four times the default step.
        */
       public static Float NOURISHABLE_FOOD_QTY_DECR=1f;
       public static Float NOURISHABLE_FOOD_QTY_INCR=1f;

    }
    /**
     * Bare int and float thresholds; the class gives no units for them. Every field is non-final.
     */
    public static class InstantFeedback{
        public static int eating_often=60;
        public static int eatingOften_allowed=51;

        /**
         * The minimum gap of 120 stays below the maximum of 150; keep that order if either value
         * changes.
         */
        public static int two_filler_entry_gap_minimum =120;
        public static int two_filler_entry_gap_maximum =150;
        /**
         * Computed once, when the class is initialized: 60 + 150 = 210. Later assignments to
         * eating_often or two_filler_entry_gap_maximum do not update it.
         */
        public static int eatingOften_plus_filler= eating_often+ two_filler_entry_gap_maximum;

        /**
         * Float counts, each 2. They are declared as float but assigned int literals, which Java
         * widens to 2.0f.
         */
        public static float more_biscuits= 2;
        public static float more_breads= 2;
        public static float more_fruits= 2;
        public static int fluid_after_meal=45;

        public static int all_together = 6;

        public static int first_hour_of_rising=61;

        public static int long_break=150;

        public static int filler_calories=101;

        /**
         * A boxed Boolean with no initializer, so it stays null until it is assigned. Using it
         * directly in an if or with ! while it is null throws a NullPointerException on unboxing.
         */
        public static Boolean EOD_REDIRECT;

        public static String AUTO_EXPAND_TIME="";
    }
    /**
     * Display strings containing spaces and capitals. A comparison must match them exactly.
     */
    public static class ModeOfPayment{
        public static String CASH = "Cash";
        public static String CREDIT_CARD = "Credit Card";
        public static String CHEQUE = "Cheque";
        public static String DEBIT_CARD = "Debit Card";
        public static String INTERNET_BANKING = "Internet Banking";
    }
    /**
     * Event attribute names in Title_Case with underscores, except DETAILS, which is uppercase.
     * ACTIVITY_TYPE holds "Activity_Name", so the field name and the value differ.
     */
    public static class EventKey {
        public static final String USER_ID = "User_Id";
        public static final String EMAIL_LOGIN = "Email_Login";
        public static final String EMAIL_ID = "Email_Id";
        public static final String DATE = "Date";
        public static final String RECORD = "Record";

        public static final String MEAL_TYPE = "Meal_Type";
        public static final String EXERCISE_NAME = "Exercise_Name";
        public static final String STATUS = "Status";
        public static final String MASSAGE = "Massage";
        public static final String FEEDBACK_TYPE = "Feedback_Type";
        public static final String DETAILS = "DETAILS";
        public static final String REQUIRED_TIME = "Required_Time";
        public static final String DEVICE_NAME = "Device_Name";
        public static final String ACTIVITY_TYPE = "Activity_Name";
        public static final String LOGIN_MSG = "Login_Message";
        public static final String ENROLLMENT_PURPOSE = "Enrollment_Purpose";
        public static final String PLAN_OPTION = "Plan_Option";
        public static final String SAVE_OPTION = "Save_Option";
        public static final String PACKAGE_DURATION = "Package_Duration";
        public static final String SUBSCRIPTION_TYPE = "Subscription_Type";
        public static final String STATUS_CODE = "Status_Code";
    }

    /**
     * Each address is the live base joined to a path at compile time, so each is itself a
     * compile-time constant. The staging base already ends in "apps/", while the live base does
     * not. Swapping one base for the other inside these concatenations would double that segment.
     */
    public static class Url {

        // API staging URL
        public static final String STAGING_URL = "https://clinic.health-app.example/nourish_clinic/apps/";

        // All user related APIs
        public static final String LIVE_NOURISH_CLINIC = "https://clinic.health-app.example/nourish_clinic/";
        /**
         * The path after "apps/" picks the server area: user, activity, registration, profile,
         * diet, subscription or offline. Method holds the same paths without the "apps/" prefix.
         */
        public static final String SEND_REQUEST =  LIVE_NOURISH_CLINIC + "apps/user/send_request";
        public static final String POST_BLOOD_REPORTS = LIVE_NOURISH_CLINIC + "apps/activity/blood_reports";
        public static final String UPDATE_TOKEN = LIVE_NOURISH_CLINIC + "apps/user/update_token";
        public static final String GET_USER_MESSAGES = LIVE_NOURISH_CLINIC + "apps/user/get_user_messages";
        public static final String GET_USER_INFO_DETAIL = LIVE_NOURISH_CLINIC + "apps/user/get_user_info_detail";
        public static final String GET_LOG_DATA = LIVE_NOURISH_CLINIC + "apps/user/get_log_data";
        public static final String GET_TIP_OF_DAY = LIVE_NOURISH_CLINIC + "apps/user/getTipsOfTheDay";
        public static final String SYNC_TIP_OF_DAY = LIVE_NOURISH_CLINIC + "apps/user/syncTipOfTheDay";
        public static final String GET_TIP_OF_DAY_LIKES = LIVE_NOURISH_CLINIC + "apps/user/getTextTipsLikeCount";
        public static final String REGISTER = LIVE_NOURISH_CLINIC + "apps/registration";
        /**
         * Not built from the clinic base; it points at a separate host path.
         */
        public static final String REGISTER_USER = "https://www.health-app.example/get-started";
        public static final String LOGIN = LIVE_NOURISH_CLINIC + "apps/user/login";
        public static final String FORGET_PASSWORD = LIVE_NOURISH_CLINIC + "apps/user/forgot_psw";
        public static final String BACKGROUND_STATUS = LIVE_NOURISH_CLINIC + "apps/user/get_background_status";
        public static final String OPEN_ATTENDENCE = LIVE_NOURISH_CLINIC + "apps/user/save_session_question_attendance";
        public static final String CALL_NOW = LIVE_NOURISH_CLINIC + "apps/user/call_now";
        public static final String VIDEO_REQUEST = LIVE_NOURISH_CLINIC + "apps/user/video_request";
        public static final String VIDEO_COMPLETE = LIVE_NOURISH_CLINIC + "apps/user/video_complete";
        public static final String UPDATE_CLIENT_PROFILE = LIVE_NOURISH_CLINIC + "apps/user/update_client_profile";
        public static final String GET_USER_PROFILE_DETAILS = LIVE_NOURISH_CLINIC + "apps/user/get_client_profile_details";
        public static final String SAVE_USER_WEIGHT = LIVE_NOURISH_CLINIC + "apps/user/save_user_weights_android";
        public static final String GET_USER_PROFILE_UPDATE_PASSWORD = LIVE_NOURISH_CLINIC + "apps/user/change_password";
        public static final String GET_UPCOMING_ONLINE_SESSION = LIVE_NOURISH_CLINIC + "apps/user/get_upcoming_online_session";
        public static final String GET_ALL_ONLINE_SESSION = LIVE_NOURISH_CLINIC + "apps/user/get_all_online_session";
        public static final String GET_USER_VITAMINS = LIVE_NOURISH_CLINIC + "apps/user/get_user_vitamins";
        public static final String GET_HOLIDAYS = LIVE_NOURISH_CLINIC + "apps/user/bank_holidays";
        public static final String GET_USER_WEIGHT_CHECK_DONE = LIVE_NOURISH_CLINIC + "apps/user/get_user_weight_check_done";
        public static final String GET_VOICE_TIPS = LIVE_NOURISH_CLINIC + "apps/user/getVoiceTipsOfTheDay";
        public static final String LIKE_VOICE_TIP_BY_ID = LIVE_NOURISH_CLINIC + "apps/user/syncVoiceTips";
        public static final String GET_VOICE_TIP_LIKES = LIVE_NOURISH_CLINIC + "apps/user/getVoiceTipsLikeCount";
        public static final String GET_STARTUP_KIT = LIVE_NOURISH_CLINIC + "apps/user/get_startup_kit";
        public static final String SAVE_PROFILE_DETAILS = LIVE_NOURISH_CLINIC + "apps/profile/saveProfileDetails";
        public static final String GATE_PROFILE_STEPS_DETAILS = LIVE_NOURISH_CLINIC + "apps/profile/getProfileStepsData";
        /**
         * The same user-area pattern as the lines above, with the spaces around + left out.
         */
        public static final String GET_EATING_IN_RECIPE=LIVE_NOURISH_CLINIC+ "apps/user/getEatingInRecipes";

        //Diet APIs
        public static final String CHECK_WAKEUP = LIVE_NOURISH_CLINIC+ "apps/diet/check_wakeup";
        /**
         * Diet endpoints. Each value equals Method's diet path with the base and "apps/" in front.
         */
        public static final String WAKE_UP = LIVE_NOURISH_CLINIC+ "apps/diet/save_wakeup_time";
        public static final String GET_WATER_INTAKE = LIVE_NOURISH_CLINIC+ "apps/diet/get_water_intake";
        public static final String SAVE_WATER_INTAKE = LIVE_NOURISH_CLINIC+ "apps/diet/save_water_intake";
        public static final String SAVE_FOOD_LOGS = LIVE_NOURISH_CLINIC+ "apps/diet/save_food_logs";
        public static final String GET_BALANCE_DIET = LIVE_NOURISH_CLINIC+ "apps/diet/balance_diet";
        public static final String GET_DIET = LIVE_NOURISH_CLINIC+ "apps/diet/get_diet";

        // subscription APIs
        public static final String RENEW_PLAN = LIVE_NOURISH_CLINIC + "apps/subscription/subscription_packages";
        /**
         * Subscription endpoints in the order the field names suggest: package list, coupon check,
         * payment start, confirmation and status.
         */
        public static final String COUPON = LIVE_NOURISH_CLINIC + "apps/subscription/check_coupon_code";
        public static final String PROCEED_TO_PAYMENT = LIVE_NOURISH_CLINIC + "apps/subscription/proceed_to_make_payment";
        public static final String CONFIRM_PAYMENT = LIVE_NOURISH_CLINIC + "apps/subscription/confirm_payment";
        public static final String STATUS_PAYMENT = LIVE_NOURISH_CLINIC + "apps/subscription/transaction_status";

        // Activity APIs
        public static final String LOG_ACTIVITIES = LIVE_NOURISH_CLINIC + "apps/activity/log_activities";
        /**
         * GET_FOOD_LOG sits under the activity area, not the diet area, although it concerns food.
         */
        public static final String GET_FOOD_LOG = LIVE_NOURISH_CLINIC + "apps/activity/view_food_log";
        public static final String SYNC_GPS_STEPS = LIVE_NOURISH_CLINIC + "apps/activity/sync_gps_data";
        public static final String SYNC_PEDOMETER_STEPS = LIVE_NOURISH_CLINIC + "apps/activity/sync_pedometer_steps_data";
        public static final String GET_ACTIVITIES_ACTIVITY = LIVE_NOURISH_CLINIC + "apps/activity/activity_list";

        // offline Urls
        public static final String SYNC = LIVE_NOURISH_CLINIC + "apps/offline/sync_offline_data";
        /**
         * Offline endpoints for sending and fetching offline data.
         */
        public static final String GET_OFFLINE_DATA = LIVE_NOURISH_CLINIC + "apps/offline/get_all_offline_data";

        // FB Status Update
        public static final String UPDATE_FB_STATUS = LIVE_NOURISH_CLINIC + "apps/user/update_fb_status";

        // Food item lookup Url
        public static final String HC_FOOD_URL = "https://local.health-app.example/food-item-name?food_name=";


    }

    /**
     * Relative paths equal to the Url addresses after their "apps/" segment; for example, LOGIN
     * "user/login" corresponds to Url.LOGIN ending in "apps/user/login". All are private, so only
     * code inside this class and its nested classes can read them.
     */
    public static class Method {

        // All user related APIs
        private static final String SEND_REQUEST =  "user/send_request";
        private static final String BLOOD_REPORTS = "activity/blood_reports";
        private static final String UPDATE_TOKEN = "user/update_token";
        private static final String USER_MESSAGES = "user/get_user_messages";
        private static final String GET_USER_INFO_DETAIL = "user/get_user_info_detail";
        private static final String GET_LOG_DATA = "user/get_log_data";
        private static final String GET_TIP_OF_DAY = "user/getTipsOfTheDay";
        private static final String GET_EATING_IN_RECIPE = "user/getEatingInRecipes";
        private static final String SYNC_TIP_OF_DAY = "user/syncTipOfTheDay";
        private static final String GET_TIP_OF_DAY_LIKES = "user/getTextTipsLikeCount";
        /**
         * REGISTER has no area prefix, matching Url.REGISTER, which ends in "apps/registration".
         */
        private static final String REGISTER = "registration";
        private static final String LOGIN = "user/login";
        private static final String FORGET_PASSWORD = "user/forgot_psw";
        private static final String BACKGROUND_STATUS = "user/get_background_status";
        private static final String OPEN_ATTENDENCE = "user/save_session_question_attendance";
        private static final String CALL_NOW = "user/call_now";
        private static final String UPDATE_CLIENT_PROFILE = "user/update_client_profile";
        private static final String USER_PROFILE_DETAILS = "user/get_client_profile_details";
        private static final String SAVE_USER_WEIGHT = "user/save_user_weights_android";
        private static final String USER_PROFILE_UPDATE_PASSWORD = "user/change_password";
        private static final String UPCOMING_ONLINE_SESSION = "user/get_upcoming_online_session";
        private static final String ALL_ONLINE_SESSION = "user/get_all_online_session";
        private static final String USER_VITAMINS = "user/get_user_vitamins";
        private static final String GET_HOLIDAYS = "user/bank_holidays";
        private static final String USER_WEIGHT_CHECK_DONE = "user/get_user_weight_check_done";
        private static final String GET_VOICE_TIPS = "user/getVoiceTipsOfTheDay";
        private static final String LIKE_VOICE_TIP_BY_ID = "user/syncVoiceTips";
        private static final String GET_VOICE_TIP_LIKES = "user/getVoiceTipsLikeCount";
        private static final String STARTUP_KIT = "user/get_startup_kit";
        private static final String VIDEO_REQUEST = "user/video_request";
        private static final String VIDEO_COMPLETE = "user/video_complete";
        private static final String PROCEED_TO_PAYMENT = "subscription/proceed_to_make_payment";
        private static final String CONFIRM_PAYMENT = "subscription/confirm_payment";
        private static final String STATUS_PAYMENT = "subscription/transaction_status";
        private static final String COUPON = "subscription/check_coupon_code";
        private static final String SAVE_PROFILE_DETAILS = "profile/saveProfileDetails";
        private static final String GATE_PROFILE_STEPS_DETAILS = "profile/getProfileStepsData";
        //Diet APIs
        private static final String CHECK_WAKEUP = "diet/check_wakeup"; // get wake up check
        private static final String WAKE_UP = "diet/save_wakeup_time"; // save wakeup to server
        private static final String GET_WATER_INTAKE = "diet/get_water_intake"; // get water intake
        private static final String SAVE_WATER_INTAKE = "diet/save_water_intake"; // stores water intake count to the server
        private static final String SAVE_FOOD_LOGS = "diet/save_food_logs"; // Save all food logs to the server
        private static final String GET_BALANCE_DIET = "diet/balance_diet";
        private static final String GET_DIET = "diet/get_diet";

        // subscription APIs
        private static final String RENEW = "subscription/subscription_packages";

        // Activity APIs
        private static final String LOG_ACTIVITIES = "activity/log_activities"; // Activities log to the server
        /**
         * The activity-area paths match the Url fields of the same names after "apps/".
         */
        private static final String GET_FOOD_LOG = "activity/view_food_log";
        private static final String SYNC_GPS_STEPS = "activity/sync_gps_data";
        private static final String SYNC_PEDOMETER_STEPS = "activity/sync_pedometer_steps_data";
        private static final String GET_ACTIVITIES_ACTIVITY = "activity/activity_list"; // get activity list

        // offline Urls
        private static final String SYNC = "offline/sync_offline_data"; //  to sync offline data
        /**
         * The field is named OFFLINE_DATA, while the matching Url field is GET_OFFLINE_DATA; the
         * path text is the same.
         */
        private static final String OFFLINE_DATA = "offline/get_all_offline_data";


    }

    /**
     * "true" and "false" are kept as strings. Compare them with equals or Boolean.parseBoolean,
     * because == on strings built at runtime compares object identity.
     */
    public static class Payment {
        public static String SUBSCRIPTION_STATUS_NEW = "New";
        public static String SUBSCRIPTION_STATUS_RENEW = "Renew";
        public static String DEFAULT_TRUE = "true";
        public static String DEFAULT_FALSE = "false";
    }

    /**
     * ADD_DAYS is a day count of 30, VITAMIN_TIME is an HH:mm string, and WEEKS and MONTHS are
     * lowercase unit words. All are non-final and can be reassigned.
     */
    public static class Vitamin {
        public static int ADD_DAYS = 30;
        public static String VITAMIN_TIME = "12:01";
        public static String WEEKS = "weeks";
        public static String MONTHS = "months";
        public static String UPRISE_D3 = "uprise d3";
    }
    /**
     * Tag strings that are mostly the simple class names of fragments. Adding a fragment and
     * finding it later must use the same constant, because a mismatch makes the lookup return
     * nothing.
     */
    public static class Tag{
        public static String END_OF_DAY_MAKEPLAN_FRAGMENT = "EODMakePlanFragment";
        public static String END_OF_DAY_FILLING_FRAGMENT = "EndOfDayFillingFragment";
        public static String END_OF_DAY_Plan_FRAGMENT = "EODPlanFragment";
        public static String EOD_DIET_FRAGMENT = "EODDietFragment";
        public static String DIET_FRAGMENT = "DietFragment";
        public static String SMART_DIET_FRAGMENT = "SmartDietFragment";
        public static String SMART_DIARY = "SmartDiary";
        public static String GRID_FRAGMENT = "GridFragment";
        public static String MEAL_FRAGMENT = "MealFragment";

    }

    /**
     * This field initializer runs before the static block below, because Java runs static
     * initializers in textual order; that is why the block can call add on it. After
     * initialization it holds the five meal types in insertion order. SNACK and OTHER are not
     * included.
     */
    public static List<String> mealTypeList = new ArrayList<>();

    // Maps a food log entry to its priority
    public static HashMap<String, Integer> food_log_entry_with_priority = new HashMap<>();

    /**
     * Holds one swap option: a target food name, the quantity of that food, and its rank within
     * the list. The fields are set only in the constructor and have no setters, so an instance
     * never changes after it is built.
     */
    public static class SwapFormulaData {
        private String foodName;
        private float swapQty;
        private int priority;

        /**
         * Stores the arguments as given and does not check them, so a null name or a zero quantity
         * is accepted.
         */
        public SwapFormulaData(String foodName, float swapQty, int priority) {
            this.foodName = foodName;
            this.swapQty = swapQty;
            this.priority = priority;
        }

        public String getFoodName() {
            return foodName;
        }

        public float getSwapQty() {
            return swapQty;
        }

        public int getPriority() {
            return priority;
        }
    }

    /**
     * Option labels for end-of-day planning. REFLECT_THIS_WEEK_DAYS and REFLECT_THIS_WEEK_DAYS2
     * are different strings, so a label compared with equals matches only one of them.
     */
    public static class EndOfDay {
        public static String PLAN_FOR_ME = "Plan For Me"; // genie plan
        public static String TODAY = "Only For Today";
        public static String REFLECT_OLD_PLAN = "Reflect Old Plan";
        public static String RECENT_PLAN = "Recent Plan";
        public static String REFLECT_THIS_WEEK_DAYS = "For The Week Days";
        public static String REFLECT_THIS_WEEK_DAYS2 = "For The Comming Week Days";
        public static String REFLECT_THIS_WEEK_END = "For The Week End";
        public static String REFLECT_FULL_WEEK = "For This Week";
        public static String MAKE_NEW_PLAN ="Make New Plan";
        public static String START_AND_END_END ="Custom";
        public static String DEFAULT_LABEL = "Unlabelled";
        public static String REFLECT_OLD_EOD_FILL = "Reflect Old Eod Fill";
        /**
         * OLD_PLAN_DAY_LMT is an int count; the three gaps are doubles. FILLER_MIN_GAP_2 (1.5) is
         * smaller than FILLER_MIN_GAP (2.0). All four are non-final.
         */
        public static int OLD_PLAN_DAY_LMT = 20;
        public static double LAST_MEAL_DINNER_MIN_GAP = 1.0;
        public static double FILLER_MIN_GAP = 2.0;
        public static double FILLER_MIN_GAP_2 = 1.5;
        /**
         * Final ints. The minimum gap of 30 is below both maxima, and the early-riser maximum of
         * 120 is larger than the late-riser maximum of 90.
         */
        public static final int WAKE_UP_AND_FIRST_MEAL_GAP = 30;
        public static final int MAX_WAKE_UP_AND_FIRST_MEAL_GAP_WAKE_UP_EARLY = 120;
        public static final int MAX_WAKE_UP_AND_FIRST_MEAL_GAP_WAKE_UP_LATE = 90;

        /**
         * @see InstantFeedback#first_hour_of_rising
         */
        public static int first_hour_of_rising_shift_entry_max=90;

        /**
         * Snake_case plan-type values, distinct from the display labels above. Code that compares
         * a plan type must use these values, not the labels.
         */
        public static final String PLAN_TYPE_VALUE1 = "reflect_old_plan";
        public static final String PLAN_TYPE_VALUE2 = "make_new_plan";
        public static final String PLAN_TYPE_VALUE3 = "genie_plan_for_me_unchanged";
        public static final String PLAN_TYPE_VALUE4 = "genie_plan_for_me_modified";

    }

 /**
  * Null until the first static block assigns it inside its try, and filled there with eight keys.
  */
 public static Map<String,List<SwapFormulaData>> stringSwapFormulaDataMap;

    /**
     * Food names used as keys in the swap and nutrient tables. A table lookup succeeds only with
     * exactly this text, including case, slashes and parentheses.
     */
    public static final String CURD = "Curd";

    /**
     * SKIMMED_MILK_CURDS is a group name that has its own entries in the nutrient tables, separate
     * from the four members listed in skimmedMilkCurds.
     */
    public static final String SKIMMED_MILK_CURDS = "Skimmed Milk/Curds";

    public static final String BUTTERMILK = "Buttermilk";
    public static final String PLAIN_SKIMMED_MILK = "Plain Skimmed Milk";
    public static final String TEA_COFFEE = "Tea/Coffee";
    public static final String FRUITS = "Fruits";
    public static final String PULSES_DAL_SPROUTS = "Pulses/Dal/Sprouts";

    public static final String BISCUITS = "Biscuits";
    public static final String BREAD_SLICES = "Bread Slices";
    public static final String CHICKEN_FISH = "Chicken/Fish";
    public static final String SADA_DOSA = "Sada Dosa";
    public static final String IDLI_KHAKRA = "Idli/Khakra";

    /**
     * The value includes "(small cubes)"; a bare "Paneer" finds no entry in any table.
     */
    public static final String PANEER_SMALL_CUBES = "Paneer(small cubes)";

        /**
         * Meal-type names. SNACK also appears as a key in the nutrient tables, so the same string
         * serves as a meal type and as a food entry.
         */
        public static final String SNACK = "Snack";
        public static final String BREAKFAST = "Breakfast";
        public static final String LUNCH = "Lunch";
        public static final String EVENING_SNACK = "Evening Snack";
        public static final String DINNER = "Dinner";
        public static final String FILLER = "Filler";
        public static final String NOURISHABLES = "Nourishables";
        public static final String OTHER = "Other";
        /**
         * Nutrient labels in uppercase, unlike the title-case food and meal names.
         */
        public static final String CALORIES = "CALORIES";
        public static final String PROTEIN = "PROTEIN";
        public static final String FAT = "FAT";
        public static final String FIBER = "FIBER";
        public static final String CARBS = "CARBS";
        public static final String GENERAL = "GENERAL";
        /**
         * EGG_WHITES is a key in every nutrient table; VEG_JUICE is not a key in any of them.
         */
        public static final String EGG_WHITES = "Egg Whites";
    public static final String VEG_JUICE = "Vegetable Juice";

        //RUNNING
        public static final String SPOT_JOGGING = "Spot Jogging";

    public static final String RUNNING = "Running";

    public static final String WALKING = "Walking";

    public static final String CYCLING = "Cycling";

        //Swimming
    public static final String SWIMMING = "Swimming";
        /**
         * Swimming strokes, followed by three intensity words.
         */
        public static final String FREESTYLE= "Freestyle";
        public static final String BACKSTROKE= "Backstroke";
        public static final String BREASTSTROKE= "Breaststroke";
        public static final String BUTTERFLY= "Butterfly";
        public static final String SIDESTROKE= "Sidestroke";
    public static final String VIGOROUS = "Vigorous";
    public static final String FAST = "Fast";
    public static final String SLOW = "Slow";

        //Aerobics
    public static final String AEROBICS = "Aerobics";
        /**
         * Aerobics intensity labels. HIGHT_IMPACT holds "Hight Impact", and comparisons must use
         * that exact text.
         */
        public static final String LOW_IMPACT= "Low Impact";
        public static final String HIGHT_IMPACT= "Hight Impact";
        public static final String MODERATE= "Moderate";

    /**
     * Holds the same swap quantities as stringSwapFormulaDataMap, checked key by key, but as
     * nested HashMaps with no priority and no iteration order. The two tables are filled
     * separately, so a change to one is not copied to the other.
     */
    public static Map<String,Map<String,Float>> standardSwapFormula;

    /**
     * Per-member factors for the four items in the milk and curd group.
     */
    public static  HashMap<String, Float> skimmedMilkCurds;

    /**
     * Nutrient tables keyed by food name. HashMap.get returns null for a name that is not a key;
     * for example, COOKED_VEGETABLE, VEGETABLE_Salad and VEG_JUICE are keys in none of these
     * tables. Unboxing that null result into a float throws.
     */
    public static HashMap<String,Float> protein;

    public static HashMap<String,Float> fat;
    public static HashMap<String,Float> fiber;
    public static HashMap<String,Float> carbs;
    public static HashMap<String,Float> allCalories;

    /**
     * These names are compile-time constants, so the static blocks can use them no matter where
     * the fields are declared.
     */
    public static final String STEAMED_RICE = "Steamed Rice";
    public static final String COOKED_VEGETABLE = "Cooked Vegetable";
    public static final String VEGETABLES = "Vegetables";
    public static final String OIL = "Oil";
    public static final String VEGETABLE_Salad = "Vegetable Salad";
    public static final String VEGETABLE_Soup = "Vegetable Soup";

    static {

        // Insertion order sets the list indices: Breakfast 0, Lunch 1, Evening Snack 2, Dinner 3
        // and Filler 4.
        mealTypeList.add(BREAKFAST);
        mealTypeList.add(LUNCH);
        mealTypeList.add(EVENING_SNACK);
        mealTypeList.add(DINNER);
        mealTypeList.add(FILLER);

        // A NullPointerException raised while filling the list table is caught and logged, leaving
        // the map partly filled. The standardSwapFormula code after the try runs either way.
        try {
            stringSwapFormulaDataMap = new HashMap<>();

            List<SwapFormulaData> swapFormulaDataList = new ArrayList<>();
            // Priorities in each list start at 1 and rise in insertion order. Wherever both
            // biscuits and bread appear, the biscuit quantity is twice the bread quantity: here
            // 1.0 against 0.5.
            swapFormulaDataList.add(new SwapFormulaData(BISCUITS, 1.0f, 1));
            swapFormulaDataList.add(new SwapFormulaData(BREAD_SLICES, 0.5f, 2));
            stringSwapFormulaDataMap.put(BISCUITS, swapFormulaDataList);

            // A fresh list is needed before each put. Reusing the previous list would make several
            // keys share, and mutate, one list.
            swapFormulaDataList = new ArrayList<>();
            swapFormulaDataList.add(new SwapFormulaData(BREAD_SLICES, 1.0f, 1));
            swapFormulaDataList.add(new SwapFormulaData(BISCUITS, 2.0f, 2));
            stringSwapFormulaDataMap.put(BREAD_SLICES, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            swapFormulaDataList.add(new SwapFormulaData(BREAD_SLICES, 1.0f, 1));
            swapFormulaDataList.add(new SwapFormulaData(BISCUITS, 2.0f, 2));
            stringSwapFormulaDataMap.put(IDLI_KHAKRA, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            // Sada Dosa lists 2.0 bread slices and 4.0 biscuits, keeping the two-to-one
            // biscuit-to-bread ratio.
            swapFormulaDataList.add(new SwapFormulaData(BREAD_SLICES, 2.0f, 1));
            swapFormulaDataList.add(new SwapFormulaData(BISCUITS, 4.0f, 2));
            stringSwapFormulaDataMap.put(SADA_DOSA, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            // The only key with three options, ranked 1 to 3: Fruits, then Biscuits, then Bread
            // Slices.
            swapFormulaDataList.add(new SwapFormulaData(FRUITS, 1.0f, 1));
            swapFormulaDataList.add(new SwapFormulaData(BISCUITS, 2.0f, 2));
            swapFormulaDataList.add(new SwapFormulaData(BREAD_SLICES, 1.0f, 3));
            stringSwapFormulaDataMap.put(FRUITS, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            swapFormulaDataList.add(new SwapFormulaData(PULSES_DAL_SPROUTS, 1.0f, 1));
            stringSwapFormulaDataMap.put(PULSES_DAL_SPROUTS, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            // 0.33f is stored as the nearest float, so it is not an exact third.
            swapFormulaDataList.add(new SwapFormulaData(PULSES_DAL_SPROUTS, 0.33f, 1));
            stringSwapFormulaDataMap.put(PANEER_SMALL_CUBES, swapFormulaDataList);

            swapFormulaDataList = new ArrayList<>();
            swapFormulaDataList.add(new SwapFormulaData(PULSES_DAL_SPROUTS, 0.50f, 1));
            stringSwapFormulaDataMap.put(CHICKEN_FISH, swapFormulaDataList);

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.d("NourishConstant", "static initializer: " + e.getMessage());
        }

        // Built outside the try, so these entries are added even if the list table above failed
        // partway.
        standardSwapFormula = new HashMap<>();

        HashMap<String, Float> swapQty = new HashMap<>();
        swapQty.put(BREAD_SLICES, 0.50f);
        swapQty.put(BISCUITS, 1.00f);
        standardSwapFormula.put(BISCUITS, swapQty);

        // A new map is created before each put, so that each key gets its own inner map rather
        // than one shared, overwritten instance.
        swapQty = new HashMap<>();
        swapQty.put(BISCUITS, 2.00f);
        swapQty.put(BREAD_SLICES, 1.00f);
        standardSwapFormula.put(BREAD_SLICES,swapQty);

        swapQty = new HashMap<>();
        swapQty.put(BISCUITS, 2.00f);
        swapQty.put(BREAD_SLICES, 1.00f);
        standardSwapFormula.put(IDLI_KHAKRA, swapQty);

        swapQty = new HashMap<>();
        swapQty.put(BISCUITS, 4.0f);
        swapQty.put(BREAD_SLICES, 2.00f);
        standardSwapFormula.put(SADA_DOSA, swapQty);

        swapQty = new HashMap<>();
        swapQty.put(BISCUITS, 2.00f);
        swapQty.put(BREAD_SLICES, 1.00f);
        swapQty.put(FRUITS, 1.00f);
        standardSwapFormula.put(FRUITS, swapQty);

        swapQty = new HashMap<>();
        swapQty.put(PULSES_DAL_SPROUTS, 1.00f);
        standardSwapFormula.put(PULSES_DAL_SPROUTS, swapQty);

        swapQty = new HashMap<>();
        swapQty.put(PULSES_DAL_SPROUTS, 0.33f);
        standardSwapFormula.put(PANEER_SMALL_CUBES, swapQty);

        swapQty = new HashMap<>();
        swapQty.put(PULSES_DAL_SPROUTS, 0.50f);
        standardSwapFormula.put(CHICKEN_FISH, swapQty);


    }

    static {

        // Skimmed_Milk_Curds
        skimmedMilkCurds = new HashMap<>();
        // Factors, not nutrient amounts: Plain Skimmed Milk and Curd are 1.00, Buttermilk is 0.25
        // and Tea/Coffee is 0.50.
        skimmedMilkCurds.put(PLAIN_SKIMMED_MILK, 1.00f);
        skimmedMilkCurds.put(CURD, 1.00f);
        skimmedMilkCurds.put(BUTTERMILK, 0.25f);
        skimmedMilkCurds.put(TEA_COFFEE, 0.50f);

        // Protein
        protein = new HashMap<>();
        protein.put(OIL,0.00f);
        protein.put(VEGETABLES,3.00f);
        // "Roti size1" and "Roti size2" are literal keys with no constant, so they are spelled out
        // the same way in all five nutrient tables.
        protein.put("Roti size1",1.815f);
        protein.put("Roti size2",2.42f);
        protein.put(STEAMED_RICE,2.04f);
        // For several entries, the calorie table equals 4 × protein + 4 × carbs + 9 × fat. For
        // Pulses/Dal/Sprouts this is 4 × 6 + 4 × 15 + 9 × 1.8 = 24 + 60 + 16.2 = 100.2, matching
        // allCalories.
        protein.put(PULSES_DAL_SPROUTS,6.00f);
        protein.put(SKIMMED_MILK_CURDS,3.75f);
        protein.put(PLAIN_SKIMMED_MILK,3.75f);
        protein.put(CURD,3.75f);
        protein.put(BUTTERMILK,3.75f);
        protein.put(TEA_COFFEE,3.75f);
        protein.put(FRUITS,0.60f);
        protein.put(BREAD_SLICES,2.00f);
        protein.put(BISCUITS,0.80f);
        protein.put(SNACK,2.00f);
        protein.put(EGG_WHITES,3.60f);
        protein.put(IDLI_KHAKRA,1.25f);
        protein.put(SADA_DOSA,2.00f);
        protein.put(PANEER_SMALL_CUBES,1.80f);
        protein.put(CHICKEN_FISH,12.80f);
        // Almonds and Walnut have 0.00 in every nutrient table, including calories.
        protein.put("Almonds",0.00f);
        protein.put("Walnut",0.00f);
        // Snack items written as literal strings, repeated with the same spelling in each table
        // below.
        protein.put("Ajwain Corn Chips",0.16f);
        protein.put("Brown Rice Chakli",0.66f);
        protein.put("Herb Wheat Crackers",0.20f);
        protein.put("Jeera Amaranth Crackers",0.23f);
        protein.put("Masala Potato Chips",0.23f);
        protein.put("Methi Jowar Crackers",0.13f);
        protein.put("Olive Buckwheat Crackers",0.18f);
        protein.put("Onion Brown Rice Crackers",0.16f);
        protein.put("Potato Recheado Chips",0.20f);
        protein.put("Sambhar Nachni Chips",0.14f);
        protein.put("Spinach Pepper Bajra Crackers",0.16f);
        protein.put("Wheat Chakli",0.82f);

        // Fat
         fat = new HashMap<>();
        // Uses the same key set as the protein table. Oil's 5.00 fat gives 9 × 5 = 45.0, its
        // calorie entry.
        fat.put(OIL,5.00f);
        fat.put(VEGETABLES,0.00f);
        fat.put("Roti size1",0.255f);
        fat.put("Roti size2",0.34f);
        fat.put(STEAMED_RICE,0.15f);
        fat.put(PULSES_DAL_SPROUTS,1.80f);
        fat.put(SKIMMED_MILK_CURDS,0.15f);
        fat.put(PLAIN_SKIMMED_MILK,0.15f);
        fat.put(CURD,0.15f);
        fat.put(BUTTERMILK,0.15f);
        fat.put(TEA_COFFEE,0.00f);
        fat.put(FRUITS,0.00f);
        fat.put(BREAD_SLICES,1.00f);
        fat.put(BISCUITS,1.00f);
        fat.put(SNACK,0.30f);
        fat.put(EGG_WHITES,0.18f);
        fat.put(IDLI_KHAKRA,0.60f);
        fat.put(SADA_DOSA,1.90f);
        fat.put(PANEER_SMALL_CUBES,2.10f);
        fat.put(CHICKEN_FISH,0.30f);
        fat.put("Almonds",0.00f);
        fat.put("Walnut",0.00f);
        fat.put("Ajwain Corn Chips",0.10f);
        fat.put("Brown Rice Chakli",0.72f);
        fat.put("Herb Wheat Crackers",0.01f);
        fat.put("Jeera Amaranth Crackers",0.17f);
        fat.put("Masala Potato Chips",0.10f);
        fat.put("Methi Jowar Crackers",0.10f);
        fat.put("Olive Buckwheat Crackers",0.15f);
        fat.put("Onion Brown Rice Crackers",0.14f);
        fat.put("Potato Recheado Chips",0.12f);
        fat.put("Sambhar Nachni Chips",0.15f);
        fat.put("Spinach Pepper Bajra Crackers",0.12f);
        fat.put("Wheat Chakli",0.79f);

        // Fiber
         fiber = new HashMap<>();
        // The same keys as the protein table in a different order; order does not matter in a
        // HashMap.
        fiber.put(SNACK,0.60f);
        fiber.put(PULSES_DAL_SPROUTS,6.12f);
        fiber.put(STEAMED_RICE,0.50f);
        fiber.put(VEGETABLES,1.33f);
        fiber.put(PANEER_SMALL_CUBES,0.00f);
        fiber.put(SKIMMED_MILK_CURDS,0.00f);
        fiber.put(PLAIN_SKIMMED_MILK,0.00f);
        fiber.put(CURD,0.00f);
        fiber.put(BUTTERMILK,0.00f);
        fiber.put(TEA_COFFEE,0.00f);
        fiber.put(SADA_DOSA,0.00f);
        fiber.put(IDLI_KHAKRA,0.00f);
        fiber.put(BISCUITS,0.00f);
        fiber.put(BREAD_SLICES,0.00f);
        fiber.put(FRUITS,0.00f);
        fiber.put("Roti size2",0.00f);
        fiber.put("Roti size1",0.00f);
        fiber.put(EGG_WHITES,0.40f);
        fiber.put(CHICKEN_FISH,0.00f);
        fiber.put(OIL,0.00f);
        fiber.put("Almonds",0.00f);
        fiber.put("Walnut",0.00f);
        fiber.put("Ajwain Corn Chips",0.00f);
        fiber.put("Brown Rice Chakli",0.00f);
        fiber.put("Herb Wheat Crackers",0.00f);
        fiber.put("Jeera Amaranth Crackers",0.00f);
        fiber.put("Masala Potato Chips",0.00f);
        fiber.put("Methi Jowar Crackers",0.00f);
        fiber.put("Olive Buckwheat Crackers",0.00f);
        fiber.put("Onion Brown Rice Crackers",0.00f);
        fiber.put("Potato Recheado Chips",0.00f);
        fiber.put("Sambhar Nachni Chips",0.00f);
        fiber.put("Spinach Pepper Bajra Crackers",0.00f);
        fiber.put("Wheat Chakli",0.00f);


        // Carbs
         carbs = new HashMap<>();
        // Carbs per food; for example, Vegetables gives 4 × 3.00 protein + 4 × 7.50 carbs = 42.0,
        // its calorie entry.
        carbs.put(OIL,0.00f);
        carbs.put(VEGETABLES,7.50f);
        carbs.put("Roti size1",10.41f);
        carbs.put("Roti size2",13.88f);
        carbs.put(STEAMED_RICE,23.46f);
        carbs.put(PULSES_DAL_SPROUTS,15.00f);
        carbs.put(SKIMMED_MILK_CURDS,6.90f);
        carbs.put(PLAIN_SKIMMED_MILK,6.90f);
        carbs.put(CURD,6.90f);
        carbs.put(BUTTERMILK,6.90f);
        carbs.put(TEA_COFFEE,0.00f);
        carbs.put(FRUITS,15.00f);
        carbs.put(BREAD_SLICES,10.00f);
        carbs.put(BISCUITS,5.00f);
        carbs.put(SNACK,20.00f);
        carbs.put(EGG_WHITES,0.24f);
        carbs.put(IDLI_KHAKRA,13.14f);
        carbs.put(SADA_DOSA,12.60f);
        carbs.put(PANEER_SMALL_CUBES,0.10f);
        carbs.put(CHICKEN_FISH,0.00f);
        carbs.put("Almonds",0.00f);
        carbs.put("Walnut",0.00f);
        carbs.put("Ajwain Corn Chips",1.15f);
        carbs.put("Brown Rice Chakli",3.94f);
        carbs.put("Herb Wheat Crackers",1.34f);
        carbs.put("Jeera Amaranth Crackers",0.95f);
        carbs.put("Masala Potato Chips",1.09f);
        carbs.put("Methi Jowar Crackers",0.88f);
        carbs.put("Olive Buckwheat Crackers",0.85f);
        carbs.put("Onion Brown Rice Crackers",0.88f);
        carbs.put("Potato Recheado Chips",1.08f);
        carbs.put("Sambhar Nachni Chips",1.00f);
        carbs.put("Spinach Pepper Bajra Crackers",0.95f);
        carbs.put("Wheat Chakli",3.64f);

        // All Calories
         allCalories = new HashMap<>();
        // For example, Steamed Rice gives 4 × 2.04 + 4 × 23.46 + 9 × 0.15 = 8.16 + 93.84 + 1.35 =
        // 103.35.
        allCalories.put(OIL,45.0f);
        allCalories.put(VEGETABLES,42.0f);
        allCalories.put("Roti size1",51.19f);
        allCalories.put("Roti size2",68.26f);
        allCalories.put(STEAMED_RICE,103.35f);
        allCalories.put(PULSES_DAL_SPROUTS,100.20f);
        allCalories.put(SKIMMED_MILK_CURDS,43.95f);
        allCalories.put(PLAIN_SKIMMED_MILK,43.95f);
        allCalories.put(CURD,43.95f);
        allCalories.put(BUTTERMILK,43.95f);
        allCalories.put(TEA_COFFEE,0.00f);
        allCalories.put(FRUITS,62.40f);
        allCalories.put(BREAD_SLICES,57.00f);
        allCalories.put(BISCUITS,32.20f);
        allCalories.put(SNACK,90.70f);
        allCalories.put(EGG_WHITES,17.0f);
        allCalories.put(PANEER_SMALL_CUBES,34.30f);
        allCalories.put(SADA_DOSA,120.0f);
        allCalories.put(IDLI_KHAKRA,60.0f);
        allCalories.put(CHICKEN_FISH,50.0f);
        allCalories.put("Almonds",0.00f);
        allCalories.put("Walnut",0.00f);
        allCalories.put("Ajwain Corn Chips",6.25f);
        allCalories.put("Brown Rice Chakli",25.0f);
        allCalories.put("Herb Wheat Crackers",6.25f);
        allCalories.put("Jeera Amaranth Crackers",6.25f);
        allCalories.put("Masala Potato Chips",6.25f);
        allCalories.put("Methi Jowar Crackers",5.0f);
        allCalories.put("Olive Buckwheat Crackers",5.6f);
        allCalories.put("Onion Brown Rice Crackers",5.6f);
        allCalories.put("Potato Recheado Chips",6.25f);
        allCalories.put("Sambhar Nachni Chips",6.25f);
        allCalories.put("Spinach Pepper Bajra Crackers",5.6f);
        allCalories.put("Wheat Chakli",25.0f);
    }

}
