/*
 * Computes instant meal feedback in the background. Callers build the request with newInstance,
 * and onHandleIntent checks the required extras and holds a one-minute partial wake lock. Unless
 * the plan is only being verified, it runs updateInstantFeedbackAlert. That method runs
 * InstantFeedbackUtility checks to attach feedback objects to each meal section. It then
 * reconciles them with the rows already stored for each food entry by updating, deleting or
 * inserting rows. Finally it posts a summary notification for the plan-notification record type
 * and broadcasts the updated sections with the record type and whether anything new was inserted.
 */
package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.InstantFeedback;
import com.dorvino.nourish.nourishmanager.NourishNotificationManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.fooddiary.InstantFeedbackUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstantFeedbackIntentService extends IntentService {

    private static final String TAG = "InstantFeedbackIntentSe";

    /**
     * Extra keys used only on the request intent built by newInstance.
     */
    private static final String EXTRA_PLAN_WAKE_UP_TIME = "extra_plan_wake_up_time";
    private static final String EXTRA_DATE = "extra_date";
    private static final String EXTRA_DIET_ID = "extra_diet_id";
    private static final String EXTRA_MEAL_SECTION_LIST = "extra_meal_section_list";
    private static final String EXTRA_IS_VERIFY_PLAN = "extra_is_verify_plan";

    /*followings are the broadcast variable*/
    public static final String EXTRA_MEAL_RECORD_TYPE = "extra_meal_record_type";
    public static final String EXTRA_NEW_FEEDBACK_TRIGGER = "extra_new_feedback_trigger";


    /**
     * Record types are passed unchanged into the result broadcast. In this class only
     * GENIE_PLAN_NOTIFICATION_RECORD changes behaviour, by adding a summary notification.
     */
    public static final int GENIE_PLAN_ALL_MEAL_RECORD = 1;
    public static final int GENIE_PLAN_SENGLE_MEAL_RECORD = 2;
    public static final int SMART_DIARY_OUT_RECORD = 3;
    public static final int SMART_DIARY_IN_RECORD = 4;
    public static final int FOOD_DIARY_RECORD = 5;
    public static final int FOOD_LOG_DELETE_RECORD = 6;
    public static final int FOOD_LOG_UPDATE_RECORD = 7;
    public static final int FILL_DIARY_WITHOUT_PLAN_RECORD = 8;
    public static final int GENIE_PLAN_NOTIFICATION_RECORD = 9;


    /**
     * Overwritten on each handled intent. IntentService handles intents one at a time on its
     * worker thread, so successive requests never interleave these values.
     */
    private int recordType = -1;
    private String wakeUpTime;
    private String dateStr;
    private String dietID;


    /**
     * Only builds the intent, so the caller must start the service itself. The meal list is stored
     * as Serializable, so the list and its MealSection elements must be serializable or the cast
     * or parcelling fails.
     */
    public static Intent newInstance(Context context, String wakeUpTime, String dateStr
            , String dietID, List<MealSection> mealSectionList, boolean isVerifyPlan, int recordType) {

        Intent intent = new Intent(context.getApplicationContext(), InstantFeedbackIntentService.class);
        intent.putExtra(EXTRA_PLAN_WAKE_UP_TIME, wakeUpTime);
        intent.putExtra(EXTRA_DATE, dateStr);
        intent.putExtra(EXTRA_DIET_ID, dietID);
        intent.putExtra(EXTRA_IS_VERIFY_PLAN, isVerifyPlan);
        intent.putExtra(EXTRA_MEAL_SECTION_LIST, (Serializable) mealSectionList);
        intent.putExtra(EXTRA_MEAL_RECORD_TYPE, recordType);
        return intent;
    }

    public InstantFeedbackIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            wakeUpTime = intent.getStringExtra(EXTRA_PLAN_WAKE_UP_TIME);
            dateStr = intent.getStringExtra(EXTRA_DATE);
            dietID = intent.getStringExtra(EXTRA_DIET_ID);
            boolean isVerifyPlan = intent.getBooleanExtra(EXTRA_IS_VERIFY_PLAN, false);
            recordType = intent.getIntExtra(EXTRA_MEAL_RECORD_TYPE, -1);
            List<MealSection> mealSectionList = (List<MealSection>) intent.getSerializableExtra(EXTRA_MEAL_SECTION_LIST);

            // A null or empty date, wake-up time or diet id, or a missing meal list, drops the
            // request silently with no result broadcast.
            if (!StringUtil.isNullOrEmpty(dateStr) && !StringUtil.isNullOrEmpty(wakeUpTime)
                    && !StringUtil.isNullOrEmpty(dietID) && mealSectionList != null) {

                PowerManager.WakeLock mWakeLock = null;

                try {
                    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "nourish:" + TAG);
                        try {
                            // The one-minute timeout caps how long the CPU stays awake if the
                            // release below is not reached. A failed acquire is logged and work
                            // continues without the lock.
                            mWakeLock.acquire(DateFormatOperation.MINUTE_IN_MILLIS);
                        } catch (Exception exception) {
                            Log.d(TAG, exception.getMessage());
                        }
                    }
                } catch (Throwable e) {
                    Log.d(TAG, e.getMessage());
                }
                // Verify-plan requests still take the lock but skip all feedback work, so no
                // result broadcast is sent for them.
                if (!isVerifyPlan) {
                    updateInstantFeedbackAlert(mealSectionList, dateStr, dietID, wakeUpTime, recordType);
                }

                if (mWakeLock != null && mWakeLock.isHeld()) {
                    try {
                        mWakeLock.release();
                    } catch (Throwable th) {
                        // ignoring this exception, probably wakeLock was already released
                        Log.d(TAG, th.getMessage());
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked cast")
    private void updateInstantFeedbackAlert(List<MealSection> mealSectionList, String dateStr
            , String dietId, String wakeUpTime, int recordType) {

        // These three checks take the whole list, unlike the per-section checks in the loop below.
        InstantFeedbackUtility.checkQuotaAlert(mealSectionList, false, null);
        InstantFeedbackUtility.checkLongBreak(mealSectionList, false);
        InstantFeedbackUtility.checkEatingOften(mealSectionList, false);
        MealSection lunchSection = null;
        MealSection dinnerSection = null;
        for (MealSection section : mealSectionList) {

            // Main-meal checks apply only to breakfast, lunch and dinner, matched
            // case-insensitively. The last lunch and dinner sections seen are kept for the
            // comparison after the loop.
            if (section.mealType.equalsIgnoreCase("Breakfast") || section.mealType.equalsIgnoreCase("Lunch") || section.mealType.equalsIgnoreCase("Dinner")) {
                if(section.mealType.equalsIgnoreCase("Lunch"))
                    lunchSection = section;
                if(section.mealType.equalsIgnoreCase("Dinner"))
                    dinnerSection = section;

                if(InstantFeedbackUtility.checkCarbsNotIcludeInMainMeal(section.mealType, section.foodItems)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(9, false));
                }
                if(InstantFeedbackUtility.checkTeaCoffeeWithCarbs(section.mealType, section.foodItems)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(6, false));
                }
                if(InstantFeedbackUtility.checkFruitWithMainMeal(section.mealType, section.foodItems)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(7, false));
                }

            }
            // The tea/coffee-only, wake-up-time and first-hour checks apply only to the section at
            // position 0 of the list.
            if (mealSectionList.indexOf(section) == 0) {
                if (InstantFeedbackUtility.checkOnlyTeaCoffeeAlert(section.foodItems)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(3, false));
                }

                if (InstantFeedbackUtility.checkIncorrectWakeUpTime(section.date, wakeUpTime, section.time)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(1, false));
                }
            }

            if (mealSectionList.indexOf(section) == 0) {
                if (InstantFeedbackUtility.checkFirstHourOfRising(section.date, wakeUpTime, section.time,
                        null, mealSectionList)) {
                    section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(2, false));
                }
            }

            // From here on, checks run for every section regardless of meal type.
            if(InstantFeedbackUtility.checkFluidAfterMeal(section, mealSectionList)) {
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(11, false));
            }

             if(InstantFeedbackUtility.checkFluidWithMeal(section.foodItems)) {
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(12, false));
            }

            if(InstantFeedbackUtility.checkAllToether(section.foodItems)) {
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(4, false));
            }

            /*New Encouragement*/
            if(InstantFeedbackUtility.checkMoreBread(section.foodItems))
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(15, false));

            if(InstantFeedbackUtility.checkMoreBiscuits(section.foodItems))
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(16, false));

            if(InstantFeedbackUtility.checkMoreFruits(section.foodItems, ""))
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(17, false));

            if(InstantFeedbackUtility.checkHeavyMeal(section.date, section.time, section.foodItems))
                section.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(8, false));
        }

        // Runs only when both a lunch and a dinner section exist, and the resulting feedback is
        // attached to the dinner section.
        if(lunchSection!= null && dinnerSection!= null)
            if(InstantFeedbackUtility.checkDinnerHevierThanLunch(lunchSection.foodItems, dinnerSection.foodItems)){
                dinnerSection.feedbackObjects.add(InstantFeedbackUtility.getInstantFeedbackObject(14, false));
            }

        // iContentCount counts inserted rows across all sections and feeds the notification text.
        // isNewFeedbackTriggerd turns true on the first insert.
        int iContentCount = 0;
        boolean isNewFeedbackTriggerd = false;
        /*delete or update the feedback */
        for (MealSection mealSection : mealSectionList) {

            // The entry number for new rows of this food entry is one more than the highest
            // positive stored number, or 0 if there is none. For example, stored numbers 1 and 3
            // give 2 and then 4.
            int iFeedbackEntryNo = 0;
            List<MealSection.FeedbackObject> feedbackObjectList = mealSection.feedbackObjects;
            List<InstantFeedback> instantFeedbackList = InstantFeedback.getFeedbackList(mealSection.foodEntryID);

            Iterator<InstantFeedback> iterator = instantFeedbackList.iterator();
            while (iterator.hasNext()) {
                InstantFeedback instantFeedback = iterator.next();
                if (instantFeedback.getFeedbackEntryNo() > 0 && instantFeedback.getFeedbackEntryNo() >= iFeedbackEntryNo) {
                    iFeedbackEntryNo = instantFeedback.getFeedbackEntryNo();
                    iFeedbackEntryNo++;
                }

                //iterator over a copy instead of for loop to avoid concurrent modification for deletion
                Iterator<MealSection.FeedbackObject> iteratorSection = new ArrayList<>(feedbackObjectList).iterator();
                boolean isAddFeedback = true;
                while (iteratorSection.hasNext()) {
                    MealSection.FeedbackObject feedbackObject = iteratorSection.next();
                    // Rows and objects are matched by title, ignoring case. A match keeps the row
                    // and removes the object from the section so it is not inserted again. For id
                    // 13 the stored message is also refreshed with the current quota-overflow
                    // text.
                    if (instantFeedback.getFeedback().equalsIgnoreCase(feedbackObject.title)) {
                        if (feedbackObject.feedbackID == 13) {
                            instantFeedback.setMessage(feedbackObject.getQuotaOverflowString());
                            instantFeedback.save();
                        }
                        isAddFeedback = false;
                        feedbackObjectList.remove(feedbackObject);
                    }
                }

                // stored feedback that no longer applies is removed
                if (isAddFeedback) {
                    InstantFeedback.deleteFeedbackByID(instantFeedback.getId());
                }
            }

            // Objects still left after matching are new for this entry, and all of them get the
            // same entry number computed above.
            for (MealSection.FeedbackObject feedbackObject : feedbackObjectList) {
                String message = "";
                // Only id 13 with a non-null overflow list carries a message; every other row
                // stores an empty string.
                if (feedbackObject.feedbackID == 13 && feedbackObject.quotaOverflowFoods != null) {
                    message = feedbackObject.getQuotaOverflowString();
                }
                InstantFeedback.insertFeedback(InstantFeedbackIntentService.this, feedbackObject.feedbackID,
                        mealSection.foodEntryID, iFeedbackEntryNo, mealSection.date, dietId, mealSection.time,
                        feedbackObject.title, message);
                // This static ends up holding the time of the last section that got a new row,
                // converted from 24-hour to 12-hour AM/PM format.
                NourishConstants.InstantFeedback.AUTO_EXPAND_TIME = DateFormatOperation.converDateTimeFormat(mealSection.time,
                        DateFormatOperation.TIME_FORMAT_24_HOURS,
                        DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                iContentCount++;
                isNewFeedbackTriggerd = true;
            }
        }

        // Needs a non-empty list and the plan-notification type. The text uses the first section's
        // meal type and the inserted-row count, so two new rows read "You have 2 instant
        // feedbacks".
        if(mealSectionList.size() > 0 && recordType == GENIE_PLAN_NOTIFICATION_RECORD) {
            if(!isNewFeedbackTriggerd) {
                NourishNotificationManager.getInstance().triggerEODPlanNotification(InstantFeedbackIntentService.this, "Meal Recorded",
                        mealSectionList.get(0).mealType + " recorded successfully", "Your diary has been updated",
                        "Your diary has been updated, You have 0 instant feedbacks");
            } else {
                NourishNotificationManager.getInstance().triggerEODPlanNotification(InstantFeedbackIntentService.this, "Meal Recorded",
                        mealSectionList.get(0).mealType + " recorded successfully", "Your diary has been updated, You have " + iContentCount + " instant feedbacks"
                        , "Your diary has been updated, You have " + iContentCount + " instant feedbacks");
            }
        }
        // The broadcast list has been changed by the matching step. Each section's feedbackObjects
        // now holds only the newly inserted objects, not those that already had stored rows.
        convertToIntent(mealSectionList, recordType, isNewFeedbackTriggerd);
    }


    /**
     * Sends the finished action with the meal list, record type and new-feedback flag under the
     * public and shared extra keys.
     */
    private void convertToIntent(List<MealSection> mealSectionList, int recordType, boolean isNewFeedbackTriggerd) {
        Intent intent = new Intent("com.dorvino.nourish.INTENT_INSTANT_FEEDBACK_FINISHED");
        intent.putExtra(EXTRA_MEAL_SECTION_LIST, (Serializable) mealSectionList);
        intent.putExtra(EXTRA_MEAL_RECORD_TYPE, recordType);
        intent.putExtra(EXTRA_NEW_FEEDBACK_TRIGGER, isNewFeedbackTriggerd);
        sendBroadcast(intent);
    }

}
