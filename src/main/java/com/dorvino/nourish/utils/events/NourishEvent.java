package com.dorvino.nourish.utils.events;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's Firebase Analytics events, one method per event. Each method builds the event's
 * parameters and logs them through the FirebaseAnalytics instance of the caller; callers that may
 * have none check it for null before calling.
 * <p>
 * Event and parameter names are what the analytics reports show, so renaming one starts a new
 * series there. Firebase keeps names to 40 characters and string values to 100.
 */
public class NourishEvent {

    private static NourishEvent instance;

    /*
     * Event names.
     */
    private static final String EVENT_ADD_NEW_MEAL_IN_PLAN = "add_new_meal_in_plan";
    private static final String EVENT_END_OF_DAY_FILLING_WITHOUT_PLAN = "end_of_day_filling_without_plan";
    private static final String EVENT_END_OF_DAY_TAP = "end_of_day_tap";
    private static final String EVENT_FILL_DIARY_AS_PLANNED_RECORD_ALL = "fill_diary_as_planned_record_all";
    private static final String EVENT_FILL_DIARY_AS_PLANNED_RECORD_SINGLE = "fill_diary_as_planned_record_single";
    private static final String EVENT_FITBIT_SIGN_IN = "fitbit_sign_in";
    private static final String EVENT_GOOGLE_FIT_SIGN_IN = "google_fit_sign_in";
    private static final String EVENT_LIVE_TRACKING_FINISH = "live_tracking_finish";
    private static final String EVENT_LIVE_TRACKING_NOT_SUPPORT = "live_tracking_not_support";
    private static final String EVENT_LIVE_TRACKING_START = "live_tracking_start";
    private static final String EVENT_LOGOUT_TAP = "logout_tap";
    private static final String EVENT_MACRO_INFO_FOR_PLAN = "macro_info_for_plan";
    private static final String EVENT_MAKE_PLAN = "make_plan";
    private static final String EVENT_MAKE_PLAN_TAP = "make_plan_tap";
    private static final String EVENT_NOURISHABLES_PURCHASE_FAIL = "nourishables_purchase_fail";
    private static final String EVENT_NOURISHABLES_PURCHASE_SUCCESS = "nourishables_purchase_success";
    private static final String EVENT_NOURISHABLES_TAP = "nourishables_tap";
    private static final String EVENT_OPEN_WEIGHT_CALCULATOR_TAP = "open_weight_calculator_tap";
    private static final String EVENT_REFRESH_PLAN = "refresh_plan";
    private static final String EVENT_VERIFY_PLAN = "verify_plan";
    private static final String EVENT_VERIFY_PLAN_CORRECTIONS_FEEDBACK = "verify_plan_corrections_feedback";
    private static final String EVENT_VOICE_CARD_TAP = "voice_card_tap";
    private static final String EVENT_VOICE_LIKE_TAP = "voice_like_tap";

    /*
     * Parameter names.
     */
    private static final String PARAM_USER_ID = "user_id";
    private static final String PARAM_DATE = "date";
    private static final String PARAM_DEVICE_NAME = "device_name";
    private static final String PARAM_PLAN_TYPE = "plan_type";
    private static final String PARAM_MEAL_TYPE = "meal_type";
    private static final String PARAM_OPTION = "option";
    private static final String PARAM_RECORDED = "recorded";
    private static final String PARAM_MESSAGE = "message";
    private static final String PARAM_TIME_TAKEN = "time_taken_seconds";
    private static final String PARAM_STATUS = "status";
    private static final String PARAM_REQUEST_CODE = "request_code";
    private static final String PARAM_ACTIVITY = "activity";
    private static final String PARAM_DURATION = "duration";
    private static final String PARAM_PLAN_RANGE = "plan_range";
    private static final String PARAM_FEEDBACK = "feedback";

    private NourishEvent() {
    }

    /**
     * One shared instance, created on first use. It holds no state.
     */
    public static synchronized NourishEvent getInstance() {
        if (instance == null) {
            instance = new NourishEvent();
        }
        return instance;
    }

    /**
     * A meal was added to a plan; planType names the plan screen, mealType the meal chosen.
     */
    public void AddNewMealInPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String mealType) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_PLAN_TYPE, planType);
        bundle.putString(PARAM_MEAL_TYPE, mealType);
        firebaseAnalytics.logEvent(EVENT_ADD_NEW_MEAL_IN_PLAN, bundle);
    }

    /**
     * The end-of-day diary was filled without a plan; recorded is "YES" or "NO".
     */
    public void EndOfDayFillingWithoutPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String recorded, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_PLAN_TYPE, planType);
        bundle.putString(PARAM_RECORDED, recorded);
        bundle.putString(PARAM_MESSAGE, message);
        firebaseAnalytics.logEvent(EVENT_END_OF_DAY_FILLING_WITHOUT_PLAN, bundle);
    }

    /**
     * An end-of-day option was tapped; option is the button's text.
     */
    public void EndOfDayTap(FirebaseAnalytics firebaseAnalytics, String userId, String option) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_OPTION, option);
        firebaseAnalytics.logEvent(EVENT_END_OF_DAY_TAP, bundle);
    }

    /**
     * The whole planned day was recorded; timeTaken is in seconds.
     */
    public void FillDiaryAsPlannedRecordAll(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_TIME_TAKEN, timeTaken);
        firebaseAnalytics.logEvent(EVENT_FILL_DIARY_AS_PLANNED_RECORD_ALL, bundle);
    }

    /**
     * One planned meal was recorded; timeTaken is in seconds.
     */
    public void FillDiaryAsPlannedRecordSingle(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken, String mealType) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_TIME_TAKEN, timeTaken);
        bundle.putString(PARAM_MEAL_TYPE, mealType);
        firebaseAnalytics.logEvent(EVENT_FILL_DIARY_AS_PLANNED_RECORD_SINGLE, bundle);
    }

    /**
     * The result of a Fitbit authorisation; status is "success" or "denied".
     */
    public void FitBitSignIn(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName, String status) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        bundle.putString(PARAM_STATUS, status);
        firebaseAnalytics.logEvent(EVENT_FITBIT_SIGN_IN, bundle);
    }

    /**
     * A Google Fit permission request returned; requestCode is the request it answered.
     */
    public void GoogleFitSignIn(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName, String requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        bundle.putString(PARAM_REQUEST_CODE, requestCode);
        firebaseAnalytics.logEvent(EVENT_GOOGLE_FIT_SIGN_IN, bundle);
    }

    /**
     * A live tracking activity ended; date is its start date, duration its formatted length.
     */
    public void LiveTrackingFinish(FirebaseAnalytics firebaseAnalytics, String userId, String activity, String deviceName, String date, String duration) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_ACTIVITY, activity);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DURATION, duration);
        firebaseAnalytics.logEvent(EVENT_LIVE_TRACKING_FINISH, bundle);
    }

    /**
     * Live tracking was asked for on a device too old for it.
     */
    public void LiveTrackingNotSupport(FirebaseAnalytics firebaseAnalytics, String userId, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_LIVE_TRACKING_NOT_SUPPORT, bundle);
    }

    /**
     * A live tracking activity was started; activity is its English title.
     */
    public void LiveTrackingStart(FirebaseAnalytics firebaseAnalytics, String userId, String activity, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_ACTIVITY, activity);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_LIVE_TRACKING_START, bundle);
    }

    /**
     * A login attempt, logged as Firebase's standard login event. userName is the e-mail address
     * typed in; it is personal data, which Firebase Analytics must not receive, so it is not
     * logged. message is the server's reply or the reason of a failure.
     */
    public void LogIn(FirebaseAnalytics firebaseAnalytics, String userName, String method, boolean success, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        bundle.putLong(FirebaseAnalytics.Param.SUCCESS, success ? 1 : 0);
        bundle.putString(PARAM_MESSAGE, message);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void LogoutTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_LOGOUT_TAP, bundle);
    }

    /**
     * The macro information of a plan was opened.
     */
    public void MacroInfoForPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_PLAN_TYPE, planType);
        firebaseAnalytics.logEvent(EVENT_MACRO_INFO_FOR_PLAN, bundle);
    }

    /**
     * A plan was saved; planRange tells for which days (today only, a number of days...).
     */
    public void MakePlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String planRange) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_PLAN_TYPE, planType);
        bundle.putString(PARAM_PLAN_RANGE, planRange);
        firebaseAnalytics.logEvent(EVENT_MAKE_PLAN, bundle);
    }

    /**
     * A plan option was tapped; option is the button's text.
     */
    public void MakePlanTap(FirebaseAnalytics firebaseAnalytics, String userId, String option) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_OPTION, option);
        firebaseAnalytics.logEvent(EVENT_MAKE_PLAN_TAP, bundle);
    }

    public void NourishablesPurchaseFail(FirebaseAnalytics firebaseAnalytics, String userId, String date) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        firebaseAnalytics.logEvent(EVENT_NOURISHABLES_PURCHASE_FAIL, bundle);
    }

    public void NourishablesPurchaseSuccess(FirebaseAnalytics firebaseAnalytics, String userId, String date) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        firebaseAnalytics.logEvent(EVENT_NOURISHABLES_PURCHASE_SUCCESS, bundle);
    }

    public void NourishablesTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_NOURISHABLES_TAP, bundle);
    }

    public void OpenWeightCalculatorTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_OPEN_WEIGHT_CALCULATOR_TAP, bundle);
    }

    /**
     * A plan was built again; timeTaken is in seconds.
     */
    public void RefreshPlan(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_TIME_TAKEN, timeTaken);
        firebaseAnalytics.logEvent(EVENT_REFRESH_PLAN, bundle);
    }

    public void VerifyPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_PLAN_TYPE, planType);
        firebaseAnalytics.logEvent(EVENT_VERIFY_PLAN, bundle);
    }

    /**
     * A correction suggested by the plan check was applied; feedback is its title.
     */
    public void VerifyPlanCorrectionsFeedback(FirebaseAnalytics firebaseAnalytics, String userId, String feedback) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_FEEDBACK, feedback);
        firebaseAnalytics.logEvent(EVENT_VERIFY_PLAN_CORRECTIONS_FEEDBACK, bundle);
    }

    public void VoiceCardTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_VOICE_CARD_TAP, bundle);
    }

    public void VoiceLikeTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_USER_ID, userId);
        bundle.putString(PARAM_DATE, date);
        bundle.putString(PARAM_DEVICE_NAME, deviceName);
        firebaseAnalytics.logEvent(EVENT_VOICE_LIKE_TAP, bundle);
    }
}
