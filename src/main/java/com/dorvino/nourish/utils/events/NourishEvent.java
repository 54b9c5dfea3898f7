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
     * Logs event with the string parameters given as name, value, name, value...
     */
    private static void log(FirebaseAnalytics firebaseAnalytics, String event, String... namesAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < namesAndValues.length; i += 2)
            bundle.putString(namesAndValues[i], namesAndValues[i + 1]);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * A meal was added to a plan; planType names the plan screen, mealType the meal chosen.
     */
    public void AddNewMealInPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String mealType) {
        log(firebaseAnalytics, "add_new_meal_in_plan",
                "user_id", userId, "plan_type", planType, "meal_type", mealType);
    }

    /**
     * The end-of-day diary was filled without a plan; recorded is "YES" or "NO".
     */
    public void EndOfDayFillingWithoutPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String recorded, String message) {
        log(firebaseAnalytics, "end_of_day_filling_without_plan",
                "user_id", userId, "plan_type", planType, "recorded", recorded, "message", message);
    }

    /**
     * An end-of-day option was tapped; option is the button's text.
     */
    public void EndOfDayTap(FirebaseAnalytics firebaseAnalytics, String userId, String option) {
        log(firebaseAnalytics, "end_of_day_tap", "user_id", userId, "option", option);
    }

    /**
     * The whole planned day was recorded; timeTaken is in seconds.
     */
    public void FillDiaryAsPlannedRecordAll(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken) {
        log(firebaseAnalytics, "fill_diary_as_planned_record_all",
                "user_id", userId, "time_taken_seconds", timeTaken);
    }

    /**
     * One planned meal was recorded; timeTaken is in seconds.
     */
    public void FillDiaryAsPlannedRecordSingle(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken, String mealType) {
        log(firebaseAnalytics, "fill_diary_as_planned_record_single",
                "user_id", userId, "time_taken_seconds", timeTaken, "meal_type", mealType);
    }

    /**
     * The result of a Fitbit authorisation; status is "success" or "denied".
     */
    public void FitBitSignIn(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName, String status) {
        log(firebaseAnalytics, "fitbit_sign_in",
                "user_id", userId, "date", date, "device_name", deviceName, "status", status);
    }

    /**
     * A Google Fit permission request returned; requestCode is the request it answered.
     */
    public void GoogleFitSignIn(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName, String requestCode) {
        log(firebaseAnalytics, "google_fit_sign_in",
                "user_id", userId, "date", date, "device_name", deviceName, "request_code", requestCode);
    }

    /**
     * A live tracking activity ended; date is its start date, duration its formatted length.
     */
    public void LiveTrackingFinish(FirebaseAnalytics firebaseAnalytics, String userId, String activity, String deviceName, String date, String duration) {
        log(firebaseAnalytics, "live_tracking_finish",
                "user_id", userId, "activity", activity, "device_name", deviceName, "date", date, "duration", duration);
    }

    /**
     * Live tracking was asked for on a device too old for it.
     */
    public void LiveTrackingNotSupport(FirebaseAnalytics firebaseAnalytics, String userId, String deviceName) {
        log(firebaseAnalytics, "live_tracking_not_support", "user_id", userId, "device_name", deviceName);
    }

    /**
     * A live tracking activity was started; activity is its English title.
     */
    public void LiveTrackingStart(FirebaseAnalytics firebaseAnalytics, String userId, String activity, String deviceName) {
        log(firebaseAnalytics, "live_tracking_start",
                "user_id", userId, "activity", activity, "device_name", deviceName);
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
        bundle.putString("message", message);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    public void LogoutTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        log(firebaseAnalytics, "logout_tap", "user_id", userId, "date", date, "device_name", deviceName);
    }

    /**
     * The macro information of a plan was opened.
     */
    public void MacroInfoForPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType) {
        log(firebaseAnalytics, "macro_info_for_plan", "user_id", userId, "plan_type", planType);
    }

    /**
     * A plan was saved; planRange tells for which days (today only, a number of days...).
     */
    public void MakePlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType, String planRange) {
        log(firebaseAnalytics, "make_plan",
                "user_id", userId, "plan_type", planType, "plan_range", planRange);
    }

    /**
     * A plan option was tapped; option is the button's text.
     */
    public void MakePlanTap(FirebaseAnalytics firebaseAnalytics, String userId, String option) {
        log(firebaseAnalytics, "make_plan_tap", "user_id", userId, "option", option);
    }

    public void NourishablesPurchaseFail(FirebaseAnalytics firebaseAnalytics, String userId, String date) {
        log(firebaseAnalytics, "nourishables_purchase_fail", "user_id", userId, "date", date);
    }

    public void NourishablesPurchaseSuccess(FirebaseAnalytics firebaseAnalytics, String userId, String date) {
        log(firebaseAnalytics, "nourishables_purchase_success", "user_id", userId, "date", date);
    }

    public void NourishablesTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        log(firebaseAnalytics, "nourishables_tap",
                "user_id", userId, "date", date, "device_name", deviceName);
    }

    public void OpenWeightCalculatorTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        log(firebaseAnalytics, "open_weight_calculator_tap",
                "user_id", userId, "date", date, "device_name", deviceName);
    }

    /**
     * A plan was built again; timeTaken is in seconds.
     */
    public void RefreshPlan(FirebaseAnalytics firebaseAnalytics, String userId, String timeTaken) {
        log(firebaseAnalytics, "refresh_plan", "user_id", userId, "time_taken_seconds", timeTaken);
    }

    public void VerifyPlan(FirebaseAnalytics firebaseAnalytics, String userId, String planType) {
        log(firebaseAnalytics, "verify_plan", "user_id", userId, "plan_type", planType);
    }

    /**
     * A correction suggested by the plan check was applied; feedback is its title.
     */
    public void VerifyPlanCorrectionsFeedback(FirebaseAnalytics firebaseAnalytics, String userId, String feedback) {
        log(firebaseAnalytics, "verify_plan_corrections_feedback", "user_id", userId, "feedback", feedback);
    }

    public void VoiceCardTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        log(firebaseAnalytics, "voice_card_tap", "user_id", userId, "date", date, "device_name", deviceName);
    }

    public void VoiceLikeTap(FirebaseAnalytics firebaseAnalytics, String userId, String date, String deviceName) {
        log(firebaseAnalytics, "voice_like_tap", "user_id", userId, "date", date, "device_name", deviceName);
    }
}
