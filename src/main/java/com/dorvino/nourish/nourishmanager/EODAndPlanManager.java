/*
 * Builds, reads and rewrites a user's daily meal plan in local tables, and drafts meal slots from
 * wake and sleep times. A plan master row for a user, diet and date points to plan section rows,
 * each with diet detail rows. A per-date "recent" copy of those sections and details holds
 * time-shifted meals with a record flag. The reader methods use the recent copy first and fall
 * back to the plan tables when it has no matching rows. SAVE_PLAN_AS_RECENT_CHANGED_PLAN rebuilds
 * that copy on a background thread. GET_FOOD_LOG_LIST sets a section's record flag and
 * CHANGE_RECORD_FLAG_AFTER_DELETE_ENTRY clears it, which decides the times GET_PLAN_TIME_LIST
 * lists.
 */
package com.dorvino.nourish.nourishmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorvino.nourish.controller.activities.fooddiary.MakePlanActivity;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.EODPlanDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanMaster;
import com.dorvino.nourish.model.provider.EODPlanRecentDiaryDetailData;
import com.dorvino.nourish.model.provider.EODPlanRecentSectionData;
import com.dorvino.nourish.model.provider.EODPlanSectionData;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LifeStyle Eating Module class for handle all operation
 */
public class EODAndPlanManager {

    private static final String TAG = "EODAndPlanManager";

    /**
     * Minute offsets used by getMealTypeWithTime. The first filler comes 30 minutes after waking,
     * breakfast comes 60 minutes after that (or after waking), and later slots are 120 minutes
     * apart.
     */
    public static final int FIRST_FILLER_MAX_MINUTE = 30; //minitue
    public static final int B_MAX_MINUTE = 60; //minitue
    public static final int TWO_MEAL_GAP = 120; //minitue
    /**
     * Latest breakfast time, as a 24-hour "HH:mm" string like the other time bounds here.
     * getMealTypeWithTime measures the minutes from wake-up to this time to pick a breakfast
     * branch.
     */
    public static final String B_MAX_TIME = "11:00";
    /**
     * Negative so that adding it to the sleep time gives the plan end time, two hours before
     * sleep. For example, 23:00 becomes 21:00.
     */
    public static final int D_SLEEP_TIEM_MIN_GAP = -120; //minitue
    public static final String D_MAX_TIME = "22:00";
    public static final String D_MIN_TIME = "19:00";
    /**
     * Lower bound of the Dinner window used by getMealTypeWithTime, paired with D_MAX_TIME. A slot
     * matches when it is at or after the lower bound and strictly before the upper one.
     */
    public static final String D_MIN_EXTEND_TIME = "18:00";

    /**
     * Lunch window: a slot at 12:00 or later and before 15:00 qualifies.
     */
    public static final String L_MAX_TIME = "15:00";
    public static final String L_MIN_TIME = "12:00";

    /**
     * Evening snack window: a slot at 16:00 or later and before 19:00 qualifies.
     */
    public static final String ES_MAX_TIME = "19:00";
    public static final String ES_MIN_TIME = "16:00";

    /**
     * Private, so instances come only from newInstance. The class declares no instance fields, so
     * each instance carries no state of its own. The inner model classes still need an enclosing
     * instance to be created.
     */
    private EODAndPlanManager() {
    }

    /**
     * method for get lifestyle eating module instance
     */
    public static EODAndPlanManager newInstance() {
        return new EODAndPlanManager();
    }


    /**
     * Function for start make plan activity for genie plan saved in preferences
     */
    public static void startMakePlanActivityForDirectGeniePlan(Context context) {
        // Only JSONException is caught. It covers a malformed stored plan and missing keys.
        try {
            // An empty preference means no pending plan, so the method returns without touching
            // anything.
            if (StringUtil.isNullOrEmpty(NourishPreferences.getDirectGeniePlan(context))) return;
            JSONObject plan = new JSONObject(NourishPreferences.getDirectGeniePlan(context));
            String planId = plan.getString("eod_pk_id");
            String planDate = plan.getString("plan_date");
            int duration = Integer.valueOf(plan.getString("duration"));

            // A negative result means the stored plan date is earlier than today.
            int dateCompair = DateFormatOperation.compareDate(DateFormatOperation.getDateFromString(planDate, DateFormatOperation.DATE_FORMAT_STANDARD), DateFormatOperation.getDate(DateFormatOperation.DATE_FORMAT_STANDARD));
            // A plan dated before today is restarted from today for the days it has left. If more
            // days have passed than its duration, -1 marks it expired.
            if (dateCompair < 0) {
                // For example, with a plan dated three days ago and duration 7, date is 3, so the
                // plan restarts today with duration 4. Dated ten days ago, 10 is greater than 7,
                // so duration becomes -1 and the plan is dropped below.
                int date = DateFormatOperation.getDaysBetweenDates(DateFormatOperation.getDateFromString(planDate, DateFormatOperation.DATE_FORMAT_STANDARD), DateFormatOperation.getDate(DateFormatOperation.DATE_FORMAT_STANDARD));
                planDate = DateFormatOperation.getDateTime(DateFormatOperation.DATE_FORMAT_STANDARD);
                if (date > duration) {
                    duration = -1;
                } else {
                    duration = duration - date;
                }
            }

            // The stored plan is cleared right away when it is expired or has no id. Otherwise it
            // stays stored until an activity is actually started.
            if (duration != -1 && !StringUtil.isNullOrEmpty(planId)) {
                // The stored sleep time includes seconds. It is reduced to 24-hour "HH:mm", the
                // form MakePlanActivity is given here.
                String sleepTime = DateFormatOperation.converDateTimeFormat(plan.getString("sleep_time"), DateFormatOperation.TIME_FORMAT_24_HOURS_SECONDS,
                        DateFormatOperation.TIME_FORMAT_24_HOURS);
                // Wake-up time comes from the current diet and date in preferences, not from the
                // JSON. If it is empty, nothing is started and the stored plan is kept for a later
                // call.
                String wakeUpTime = Utils.getWakeUpTime(NourishPreferences.getDietId(context),
                        NourishPreferences.getCurrentDate(context));
                if (!StringUtil.isNullOrEmpty(wakeUpTime)) {
                    Intent makePlanActivityIntent = MakePlanActivity
                            .newInstance(context, NourishConstants.EndOfDay.PLAN_FOR_ME, wakeUpTime, sleepTime, planDate, duration, "-1", true);
                    if (makePlanActivityIntent != null) {
                        context.startActivity(makePlanActivityIntent);
                        // Cleared only after startActivity, so a stored plan launches the activity
                        // once.
                        NourishPreferences.saveDirectGeniePlan(context, "");
                    }
                }
            } else {
                NourishPreferences.saveDirectGeniePlan(context, "");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * reset plan when diet change
     */
    public void DELETE_ALL_PLAN_AFTER_DIET_CHANGE(String userId, String dietId, String currentDate) {
        // Removes only plan master rows, matched by user, diet and each date in the 15-entry list
        // built from currentDate. Section, detail and recent rows are not deleted by this method.
        List<String> dates = DateFormatOperation.getDatesList(currentDate, 15, DateFormatOperation.DATE_FORMAT_STANDARD);
        for (String date : dates) {
            EODPlanMaster.deleteAll(EODPlanMaster.class, "clinic_id = ? and diet_id = ? and date = ?", userId, dietId, date);
        }

    }


    /**
     * method for change record flag after we delete any meal
     */
    public void CHANGE_RECORD_FLAG_AFTER_DELETE_ENTRY(Context context, String time) {
        // Uses the current date and diet from preferences. Clearing the flag on every recent
        // section at this time makes GET_PLAN_TIME_LIST list the time again and lets
        // GET_FOOD_LOG_LIST, which asks for unrecorded rows, return it again.
        List<EODPlanRecentSectionData> recentSectionDatas = EODPlanRecentSectionData.getListByTime(NourishPreferences.getCurrentDate(context),
                NourishPreferences.getDietId(context), time);
        if (recentSectionDatas != null) {
            for (EODPlanRecentSectionData sectionData : recentSectionDatas) {
                sectionData.setRecord(false);
                sectionData.save();
            }
        }

    }

    /**
     * method for get plan time list
     */
    public List<String> GET_PLAN_TIME_LIST(String userId, String dietId, String currentDate, Context context) {
        // Stays empty when no active plan exists for the date.
        List<String> planTimeList = new ArrayList<>();
        // The active plan is looked up for currentDate, and the recent rows below are also
        // filtered by currentDate.
        EODPlanMaster planMaster = EODPlanMaster.getActivePlanForDate(userId, currentDate, dietId);
        if (planMaster != null) {
            List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByPlanID(currentDate, dietId, planMaster.getPlanId());

            // Recent rows win whenever any exist, and a time whose row is recorded is skipped. If
            // every recent row is recorded, the result is empty rather than the plan's full list,
            // because the fallback runs only when there are no recent rows at all.
            if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
                for (EODPlanRecentSectionData data : recentSectionDataList) {
                    if (!data.isRecord()) {
                        planTimeList.add(data.getTime());
                    }
                }
            } else {
                // Fallback with no recent copy: every section time of the active plan is listed,
                // since plan sections carry no record flag.
                List<EODPlanSectionData> sectionDatas = EODPlanSectionData.getList(userId, dietId, String.valueOf(planMaster.getPlanId()), null);
                if (sectionDatas.size() > 0) {
                    for (EODPlanSectionData data : sectionDatas) {
                        planTimeList.add(data.getTime());
                    }
                }
            }
        }
        return planTimeList;
    }

    /**
     * method for get meal name and food item list from plan section table
     */
    public MealDetail GET_PLAN_MEAL_NAME(String userId, String dietId, String currentDate, String time, Context context) {
        // Defaults are an empty meal type and label, the requested time, not recorded, and an
        // empty food list. This object is returned as is when neither source has a row for the
        // time.
        MealDetail mealDetail = new MealDetail("", "", time, false, new ArrayList<FoodItem>());
        List<FoodItem> foodItemList = new ArrayList<>();

        List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByTime(currentDate, dietId, time);

        if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
            // Only the first recent section at this time is used. Its food list comes from that
            // section's recent detail rows.
            mealDetail.setMealType(recentSectionDataList.get(0).getMealType());
            mealDetail.setLabel(recentSectionDataList.get(0).getLabel());
            mealDetail.setTime(recentSectionDataList.get(0).getTime());
            mealDetail.setRecord(recentSectionDataList.get(0).isRecord());

            List<EODPlanRecentDiaryDetailData> recentDiaryDetailDataList = EODPlanRecentDiaryDetailData.getList(recentSectionDataList.get(0).getId(), null);
            for (EODPlanRecentDiaryDetailData detailData : recentDiaryDetailDataList) {
                foodItemList.add(new FoodItem(detailData.getFoodName(), detailData.getFoodQuantity()));
            }
            mealDetail.setFoodItemList(foodItemList);
        } else {
            // Fallback: label and time come from the first plan section at this time, and meal
            // type from its first detail row. The record flag keeps its false default.
            EODPlanMaster planMaster = EODPlanMaster.getActivePlanForDate(userId, currentDate, dietId);

            if (planMaster != null) {
                List<EODPlanSectionData> sectionDatas = EODPlanSectionData.getList(userId, dietId, String.valueOf(planMaster.getPlanId()), time);
                if (sectionDatas != null && sectionDatas.size() > 0) {
                    mealDetail.setLabel(sectionDatas.get(0).getLabel());
                    mealDetail.setTime(sectionDatas.get(0).getTime());

                    List<EODPlanDiaryDetailData> detailDataList = EODPlanDiaryDetailData.getList(null, null, sectionDatas.get(0).getId());
                    if (detailDataList != null && detailDataList.size() > 0) {
                        mealDetail.setMealType(detailDataList.get(0).getMealType());
                        for (EODPlanDiaryDetailData detailData : detailDataList) {
                            foodItemList.add(new FoodItem(detailData.getFoodName(), detailData.getFoodQuantity()));
                        }
                    }
                    mealDetail.setFoodItemList(foodItemList);
                }
            }
        }

        return mealDetail;
    }

    /**
     * method for get Eod food log list
     */
    public List<EODFoodLogData> GET_FOOD_LOG_LIST(String userId, String dietId, String currentDate, String time, String mealType, Context context) {
        List<EODFoodLogData> foodLogDataList = new ArrayList<>();

        // The query asks for rows whose record flag is false. Whenever it yields none, including
        // when the recent row for this time is already recorded, the plan section tables are read
        // instead.
        List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getListByTimeAndRecord(currentDate, dietId, time, false);

        if (recentSectionDataList != null && recentSectionDataList.size() > 0) {
            EODPlanRecentSectionData sectionData = recentSectionDataList.get(0);
            List<EODPlanRecentDiaryDetailData> recentDiaryDetailDataList = EODPlanRecentDiaryDetailData.getList(sectionData.getId(), null);

            for (EODPlanRecentDiaryDetailData detailData : recentDiaryDetailDataList) {
                // Each recent detail becomes a log entry. Meal type, meal name and time are taken
                // from the section, and the quantity string is passed in two argument positions.
                foodLogDataList.add(new EODFoodLogData(dietId, detailData.getDietItemId(), detailData.getFoodName(), String.valueOf(detailData.getFoodQuantity()), detailData.getPriority(),
                        sectionData.getMealType(), sectionData.getMealName(),
                        sectionData.getTime(), 1, detailData.getContentType(), detailData.getOther(), String.valueOf(detailData.getFoodQuantity())));
                // The flag is set inside the loop, so a section with no detail rows is saved with
                // its record flag unchanged. Otherwise the single save after the loop stores it as
                // recorded, and GET_PLAN_TIME_LIST stops listing this time.
                sectionData.setRecord(true);
            }
            sectionData.save();

        } else {
            // Fallback entries take every field from the plan detail rows of the first matching
            // section, and no record flag is set on this path.
            EODPlanMaster planMaster = EODPlanMaster.getActivePlanForDate(userId, currentDate, dietId);
            if (planMaster != null) {
                List<EODPlanSectionData> sectionDatas = EODPlanSectionData.getList(userId, dietId, String.valueOf(planMaster.getPlanId()), time);

                if (sectionDatas != null && sectionDatas.size() > 0) {
                    List<EODPlanDiaryDetailData> detailDataList = EODPlanDiaryDetailData.getList(null, null, sectionDatas.get(0).getId());
                    if (detailDataList != null && detailDataList.size() > 0) {
                        for (EODPlanDiaryDetailData detailData : detailDataList) {
                            foodLogDataList.add(new EODFoodLogData(detailData.getDietId(), detailData.getDietItemId(), detailData.getFoodName(), String.valueOf(detailData.getFoodQuantity()), detailData.getPriority(), detailData.getMealType(), detailData.getMealName(),
                                    detailData.getTime(), 1, detailData.getContentType(), detailData.getOther(), String.valueOf(detailData.getFoodQuantity())));
                        }
                    }
                }
            }
        }
        return foodLogDataList;
    }

    /**
     * save plan in recent section table
     */
    public void SAVE_PLAN_AS_RECENT_CHANGED_PLAN(String wakeUpTime, String userID, String dietID, String date, Context context) {

        // The rebuild runs on a new thread, so this method returns before the recent tables are
        // rewritten. Callers must not read them expecting the new data immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Any missing argument ends the thread without changing any table.
                if (TextUtils.isEmpty(wakeUpTime) || context == null || userID == null || dietID == null || date == null) {
                    // Do nothing.
                } else {
                    try {

                        // delete all remove meal section item
                        List<EODPlanRecentSectionData> recentSectionDataList = EODPlanRecentSectionData.getList(userID, date, dietID);
                        if (recentSectionDataList != null) {
                            for (EODPlanRecentSectionData sectionData : recentSectionDataList) {
                                EODPlanRecentDiaryDetailData.deleteAll(EODPlanRecentDiaryDetailData.class, "section_id = ?", String.valueOf(sectionData.getId()));
                            }
                        }

                        EODPlanRecentSectionData.deleteAll(EODPlanRecentSectionData.class, "clinic_id = ? and date = ? and diet_id = ?", userID, date, dietID);

                        // With no active plan, the recent tables stay empty for this date, and
                        // notifications are still rescheduled below.
                        EODPlanMaster planMaster = EODPlanMaster.getActivePlanForDate(userID, date, dietID);

                        if (planMaster != null) {
                            List<EODPlanSectionData> sectionDatas = EODPlanSectionData.getList(userID, dietID, String.valueOf(planMaster.getPlanId()), null);

                            if (sectionDatas != null && sectionDatas.size() > 0) {

                                // Converted to 12-hour form with AM/PM because the plan section
                                // times are compared and shifted in that format.
                                String wakeUpTime12Hours = DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS,
                                        DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                                // minutes to shift every plan time by, based on the gap between wake up time and first plan time
                                int i = 0;
                                if (!wakeUpTime.equalsIgnoreCase("")) {
                                    // The first section in the returned list is the reference.
                                    // Every plan time is shifted by the same i minutes.
                                    int timeCompair = DateFormatOperation.compareDateTime(wakeUpTime12Hours, sectionDatas.get(0).getTime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                    // Waking exactly at the first plan time shifts everything 30
                                    // minutes later. For example, 07:00 AM becomes 07:30 AM.
                                    if (timeCompair == 0) {
                                        i = 30;
                                    } else if (timeCompair > 0) { //wake up time more than plan time
                                        // Waking later: with wake 08:00 and first plan 07:00 the
                                        // difference is 60, so i is 90. A difference over 90 ends
                                        // the thread. The old recent rows are already deleted at
                                        // that point and no notification rescheduling happens.
                                        int timeDiffMinute = DateFormatOperation.calculateTimeDifference(sectionDatas.get(0).getTime(), wakeUpTime12Hours, "Minutes", context,
                                                DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                        if (timeDiffMinute > 90) {
                                            return;
                                        }
                                        i = timeDiffMinute + 30;
                                    } else if (timeCompair < 0) {
                                        // Waking earlier: with wake 06:00 and first plan 07:00 the
                                        // difference is 60, so i is -30. A gap of 30 minutes or
                                        // less keeps i at 0, and a gap over 120 ends the thread as
                                        // above.
                                        int timeDiffMinute = DateFormatOperation.calculateTimeDifference(wakeUpTime12Hours, sectionDatas.get(0).getTime(), "Minutes", context,
                                                DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
                                        if (timeDiffMinute > 120) {
                                            return;
                                        }
                                        if (timeDiffMinute > 30) {
                                            i = (timeDiffMinute - 30) * -1;

                                        }
                                    }
                                }

                                for (EODPlanSectionData sectionData : sectionDatas) {

                                    // Saved first with the unshifted time and empty meal type and
                                    // name so that it has an id for the detail rows. It is filled
                                    // in and saved again after them.
                                    EODPlanRecentSectionData recentSectionData = new EODPlanRecentSectionData(planMaster.getPlanId(), userID, dietID, date,
                                            sectionData.getTime(), sectionData.getLabel(), "", "", false);
                                    recentSectionData.save();

                                    List<EODPlanDiaryDetailData> detailDataList = EODPlanDiaryDetailData.getList(null, null, sectionData.getId());
                                    if (detailDataList != null && detailDataList.size() > 0) {
                                        String mealType = "";
                                        String mealName = "";
                                        for (EODPlanDiaryDetailData detailData : detailDataList) {
                                            detailData.setTime(DateFormatOperation.addMinutes(detailData.getTime(), i, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                                            // Meal type and name are taken from the last detail
                                            // row of the section.
                                            mealType = detailData.getMealType();
                                            mealName = detailData.getMealName();
                                            EODPlanRecentDiaryDetailData recentDiaryDetailData = new EODPlanRecentDiaryDetailData(recentSectionData.getId(), detailData.getDietItemId(), detailData.getFoodName(),
                                                    detailData.getFoodQuantity(), detailData.getContentType(), detailData.getOther(), detailData.getSelectStatus(), detailData.getPriority());
                                            recentDiaryDetailData.save();

                                        }
                                        recentSectionData.setMealType(mealType);
                                        recentSectionData.setMealName(mealName);
                                    }


                                    // Applies the shift to the section time. For example, with i
                                    // of 90, 07:00 AM becomes 08:30 AM.
                                    recentSectionData.setTime(DateFormatOperation.addMinutes(sectionData.getTime(), i, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                                    recentSectionData.save();
                                }
                            }
                        }

                        // Runs only after a complete rebuild, so scheduled notifications follow
                        // the new recent times.
                        NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(context, true);
                        return;
                    } catch (NullPointerException e) {
                        // Only NullPointerException is handled. It is reported to Crashlytics and
                        // logged, and the thread then ends.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e(TAG, "Null pointer ", e);
                    }
                }

            }
        }).start();


    }

    /**
     * method for get macros data from the food items of the plan adapter sections
     */
    public static HashMap<String, Float> getMacrosInfoForPlan(EODListAdapter adapter) {

        // Totals start at zero, so a null adapter yields a map of five zero values.
        float calories = 0.0f;
        float protein = 0.0f;
        float fiber = 0.0f;
        float fat = 0.0f;
        float carbs = 0.0f;
        if (adapter != null) {
            for (CellContentTypeInterface item : adapter.getAllItems()) {
                // Only section items count. Within each section only the first content's
                // foodLogList is read, and other contents are ignored.
                if (item.isSection()) { //get section type
                    EODSection section = (EODSection) item;
                    for (EODFoodLogData foodLogData : section.contents.get(0).foodLogList) {
                        float itemQuantity = Float.valueOf(foodLogData.getFoodQuantity());
                        String textMealName = foodLogData.getFoodName();
                        // Names are normalized before lookup. Any snack name maps to "Snack", and
                        // vegetable names or "Vegetable Juice" map to "Vegetables".
                        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(textMealName)) {
                            textMealName = "Snack";
                        }
                        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(textMealName)) {
                            textMealName = "Vegetables";
                        }
                        if (textMealName.equalsIgnoreCase("Vegetable Juice")) {
                            textMealName = "Vegetables";
                        }
                        // Each table holds a per-unit value multiplied by the item quantity. For
                        // example, a value of 3.5 with quantity 2 adds 7.0 to protein. A name
                        // missing from a table adds nothing to that nutrient.
                        if (NourishConstants.protein.containsKey(textMealName)) {
                            float p = NourishConstants.protein.get(textMealName).floatValue();
                            protein += (p * itemQuantity);
                        }

                        if (NourishConstants.fat.containsKey(textMealName)) {
                            float f = NourishConstants.fat.get(textMealName).floatValue();
                            fat += (f * itemQuantity);
                        }

                        if (NourishConstants.fiber.containsKey(textMealName)) {
                            float fib = NourishConstants.fiber.get(textMealName).floatValue();
                            fiber += (fib * itemQuantity);
                        }

                        if (NourishConstants.carbs.containsKey(textMealName)) {
                            float carb = NourishConstants.carbs.get(textMealName).floatValue();
                            carbs += (carb * itemQuantity);
                        }

                        if (NourishConstants.allCalories.containsKey(textMealName)) {
                            float cal = NourishConstants.allCalories.get(textMealName).floatValue();
                            calories += (cal * itemQuantity);
                        }
                    }
                }
            }
        }
        HashMap<String, Float> macros = new HashMap<>();
        // Each total is passed through StringUtil.convertToTwoDigit and parsed back to Float.
        // Callers read the values under the keys CALORIES, PROTEIN, FAT, FIBER and CARBS.
        macros.put("CALORIES", Float.valueOf(StringUtil.convertToTwoDigit(calories)));
        macros.put("PROTEIN", Float.valueOf(StringUtil.convertToTwoDigit(protein)));
        macros.put("FAT", Float.valueOf(StringUtil.convertToTwoDigit(fat)));
        macros.put("FIBER", Float.valueOf(StringUtil.convertToTwoDigit(fiber)));
        macros.put("CARBS", Float.valueOf(StringUtil.convertToTwoDigit(carbs)));
        return macros;
    }

    /**
     * method for get meal type with time
     */
    public List<MealModel> getMealTypeWithTime(String wakeUpTime, String sleepTime, Context context) {
        List<MealModel> timeList = new ArrayList<>();

        // The last regular slot must fall before this time, for example 21:00 for a 23:00 sleep
        // time.
        String planEndTime = DateFormatOperation.addMinutes(sleepTime, D_SLEEP_TIEM_MIN_GAP, DateFormatOperation.TIME_FORMAT_24_HOURS);

        int wakeUpToSleepTimeDiffMinute = DateFormatOperation.calculateTimeDifference(wakeUpTime, planEndTime, "minutes",
                context, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_24_HOURS);
        int time = wakeUpToSleepTimeDiffMinute / 60;

        String lastPlanTime = wakeUpTime;

        int wakeUpToBMaxTime = DateFormatOperation.calculateTimeDifference(wakeUpTime, B_MAX_TIME, "minutes", context,
                DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_24_HOURS);

        boolean isBreakfastAvailable = false;
        // Three cases by minutes until 11:00. Over 90: filler at wake+30 and breakfast 60 minutes
        // later. From 61 to 90: breakfast at wake+60. From 0 to 60: breakfast exactly at 11:00.
        // For example, waking at 07:00 gives 240 minutes, so the filler is at 07:30 and breakfast
        // at 08:30.
        if (wakeUpToBMaxTime > (FIRST_FILLER_MAX_MINUTE + B_MAX_MINUTE)) { //filler 1
            String meal = DateFormatOperation.addMinutes(wakeUpTime, FIRST_FILLER_MAX_MINUTE, DateFormatOperation.TIME_FORMAT_24_HOURS);
            timeList.add(new MealModel("Filler", meal));
            meal = DateFormatOperation.addMinutes(meal, B_MAX_MINUTE, DateFormatOperation.TIME_FORMAT_24_HOURS);
            timeList.add(new MealModel("Breakfast", meal));
            lastPlanTime = meal;
            isBreakfastAvailable = true;
        } else if (wakeUpToBMaxTime > B_MAX_MINUTE) {
            String meal = DateFormatOperation.addMinutes(wakeUpTime, B_MAX_MINUTE, DateFormatOperation.TIME_FORMAT_24_HOURS);
            timeList.add(new MealModel("Breakfast", meal));
            lastPlanTime = meal;
            isBreakfastAvailable = true;
        } else if (wakeUpToBMaxTime <= B_MAX_MINUTE && wakeUpToBMaxTime >= 0) {
            String meal = DateFormatOperation.addMinutes(wakeUpTime, wakeUpToBMaxTime, DateFormatOperation.TIME_FORMAT_24_HOURS);
            timeList.add(new MealModel("Breakfast", meal));
            lastPlanTime = meal;
            isBreakfastAvailable = true;
        }

        // Fillers start 120 minutes after breakfast, or 30 minutes after waking when there is no
        // breakfast. For example, breakfast at 08:30 makes the first filler 10:30.
        if (isBreakfastAvailable) {
            //add 2 hour
            lastPlanTime = DateFormatOperation.addMinutes(lastPlanTime, TWO_MEAL_GAP, DateFormatOperation.TIME_FORMAT_24_HOURS);
        } else {
            lastPlanTime = DateFormatOperation.addMinutes(wakeUpTime, FIRST_FILLER_MAX_MINUTE, DateFormatOperation.TIME_FORMAT_24_HOURS);
        }

        //here add filler
        Calendar fakeTime;
        try {
            fakeTime = Calendar.getInstance();
            fakeTime.setTime(DateFormatOperation.TIME_FORMAT_24_HOURS.parse(lastPlanTime));
            Calendar sleepCal = Calendar.getInstance();
            sleepCal.setTime(DateFormatOperation.TIME_FORMAT_24_HOURS.parse(planEndTime));
            // Adds a filler every 120 minutes while strictly before the plan end. From 10:30 with
            // an end of 21:00 this gives 10:30, 12:30, 14:30, 16:30, 18:30 and 20:30.
            while (fakeTime.before(sleepCal)) {
                timeList.add(new MealModel("Filler", DateFormatOperation.TIME_FORMAT_24_HOURS.format(fakeTime.getTime())));
                lastPlanTime = DateFormatOperation.TIME_FORMAT_24_HOURS.format(fakeTime.getTime());
                Log.e(TAG, lastPlanTime);
                fakeTime.add(Calendar.MINUTE, TWO_MEAL_GAP);
            }
        } catch (ParseException e) {
        }

        boolean isLunchSet = false;
        boolean isEveningMealSet = false;
        int eveningSnackIndex = -1;
        // Relabels slots in list order. The first slot in the lunch window becomes Lunch and the
        // first in the evening snack window becomes Evening Snack. Continuing the example, 12:30
        // becomes Lunch, 14:30 stays Filler and 16:30 becomes Evening Snack.
        for (int i = 0; i < timeList.size(); i++) {
            int timeCompair = 0;
            timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), L_MIN_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
            if (timeCompair >= 0) {
                timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), L_MAX_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
                if (timeCompair < 0 && !isLunchSet) {
                    timeList.get(i).setMealType("Lunch");
                    isLunchSet = true;
                    continue;
                }
            }

            timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), ES_MIN_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
            if (timeCompair >= 0) {
                timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), ES_MAX_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
                if (timeCompair < 0 && !isEveningMealSet) {
                    timeList.get(i).setMealType("Evening Snack");
                    eveningSnackIndex = i;
                    isEveningMealSet = true;
                }
            }
        }

        // set dinner on the last meal in dinner range, searching back no further than the evening snack
        if (isEveningMealSet && eveningSnackIndex != -1) {
            // Walks back from the end and stops at the evening snack. If no later slot is in the
            // 18:00–22:00 window but the evening snack itself is, the snack is relabeled Dinner.
            // In the example, 20:30 becomes Dinner.
            for (int i = timeList.size() - 1; i >= 0; i--) {
                int timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), D_MIN_EXTEND_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
                if (timeCompair >= 0) {
                    timeCompair = DateFormatOperation.compareDateTime(timeList.get(i).getMealTime(), D_MAX_TIME, DateFormatOperation.TIME_FORMAT_24_HOURS);
                    if (timeCompair < 0) {
                        timeList.get(i).setMealType("Dinner");
                        break;
                    }
                }
                if (eveningSnackIndex == i) {
                    break;
                }
            }
        }

        //set last plan time
        if (timeList.size() > 0) {
            // One more filler is added 120 minutes after lastPlanTime when the last slot is more
            // than 120 minutes before the real sleep time. In the example, 20:30 is 150 minutes
            // before 23:00, so a filler is added at 22:30.
            int timeDiffMinute = DateFormatOperation.calculateTimeDifference(timeList.get(timeList.size() - 1).getMealTime(), sleepTime, "minutes",
                    context, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_24_HOURS);
            if (timeDiffMinute > TWO_MEAL_GAP) {
                String meal = DateFormatOperation.addMinutes(lastPlanTime, 120, DateFormatOperation.TIME_FORMAT_24_HOURS);
                timeList.add(new MealModel("Filler", meal));
            }
        }

        Log.d(TAG, timeList.toString());
        return timeList;
    }

    /**
     * One generated slot, holding a "HH:mm" time and a type string. The type starts as Filler or
     * Breakfast and may be changed to Lunch, Evening Snack or Dinner by the labeling pass.
     */
    public class MealModel {
        private String mealType;
        private String mealTime;

        public MealModel(String mealType, String mealTime) {
            this.mealType = mealType;
            this.mealTime = mealTime;
        }

        public String getMealType() {
            return mealType;
        }

        public void setMealType(String mealType) {
            this.mealType = mealType;
        }

        public String getMealTime() {
            return mealTime;
        }

        public void setMealTime(String mealTime) {
            this.mealTime = mealTime;
        }
    }

    /**
     * One food name with its quantity text, copied from a recent or plan detail row by
     * GET_PLAN_MEAL_NAME.
     */
    public class FoodItem {
        private String name;
        private String quantity;

        public FoodItem(String name, String quantity) {
            this.name = name;
            this.quantity = quantity;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getQuantity() {
            return quantity;
        }

        public void setQuantity(String quantity) {
            this.quantity = quantity;
        }
    }

    /**
     * Result of GET_PLAN_MEAL_NAME. The record field mirrors the recent section's flag and stays
     * false when the data comes from the plan tables.
     */
    public class MealDetail {
        private String mealType;
        private String label;
        private String time;
        private boolean record;
        private List<FoodItem> foodItemList;

        public MealDetail(String mealType, String label, String time, boolean record, List<FoodItem> foodItemList) {
            this.mealType = mealType;
            this.label = label;
            this.time = time;
            this.record = record;
            this.foodItemList = foodItemList;
        }

        public String getMealType() {
            return mealType;
        }

        public void setMealType(String mealType) {
            this.mealType = mealType;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public boolean isRecord() {
            return record;
        }

        public void setRecord(boolean record) {
            this.record = record;
        }

        public List<FoodItem> getFoodItemList() {
            return foodItemList;
        }

        public void setFoodItemList(List<FoodItem> foodItemList) {
            this.foodItemList = foodItemList;
        }
    }


}
