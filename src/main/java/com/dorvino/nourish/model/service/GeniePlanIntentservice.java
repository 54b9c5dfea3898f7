/*
 * Builds a one-day meal plan in the background from a wake-up time and a sleep time, then
 * broadcasts it. onHandleIntent holds a partial wake lock while scheduleGeniePlan asks
 * EODAndPlanManager for the day's meal slots and picks, for each slot, at most one shuffled
 * SmartDiaryGridData row whose detail items still fit the diet's quantity limits. Every chosen
 * item is deducted from a shared remaining map and added to a running total map, so earlier slots
 * shrink what later slots may take, and its calories are summed. The EODSection list, the total
 * calories and the waking hours leave through convertToIntent as a single broadcast.
 */
package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.provider.SmartDiaryDetailData;
import com.dorvino.nourish.model.provider.SmartDiaryGridData;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager;
import com.dorvino.nourish.nourishmanager.EODAndPlanManager.MealModel;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants.SwapFormulaData;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.dorvino.nourish.utils.DateFormatOperation.DATE_TIME_FORMAT_24_HOURS;
import static com.dorvino.nourish.utils.DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM;
import static com.dorvino.nourish.utils.DateFormatOperation.TIME_FORMAT_24_HOURS;
import static com.dorvino.nourish.utils.FoodDiaryArrays.carbsArray;
import static com.dorvino.nourish.utils.FoodDiaryArrays.milkItems;
import static com.dorvino.nourish.utils.FoodDiaryArrays.snakItem;
import static com.dorvino.nourish.utils.FoodDiaryArrays.subCategoryItem;
import static com.dorvino.nourish.utils.FoodDiaryArrays.vegetableItems;
import static com.dorvino.nourish.utils.NourishConstants.EndOfDay.LAST_MEAL_DINNER_MIN_GAP;
import static com.dorvino.nourish.utils.NourishConstants.SmartDiary.DEFAULT_ALTER;
import static com.dorvino.nourish.utils.NourishConstants.allCalories;
import static com.dorvino.nourish.utils.NourishConstants.standardSwapFormula;
import static com.dorvino.nourish.utils.NourishConstants.stringSwapFormulaDataMap;
import static com.dorvino.nourish.utils.fooddiary.FoodUtility.GET_DIET_PRESCRIBED_ARRAY;

/**
 * Runs each request on the worker thread of IntentService, so plans are built one at a time and
 * off the main thread; results reach callers only through the broadcast sent by convertToIntent.
 */
public class GeniePlanIntentservice extends IntentService {

    private static final String TAG = "GeniePlanIntentservice";
    /**
     * Extra keys for the two time strings that newInstance writes and onHandleIntent reads back;
     * both must match on each side.
     */
    private static final String EXTRA_PLAN_WAKE_UP_TIME = "extra_plan_wake_up_time";
    private static final String EXTRA_PLAN_SLEEP_TIME = "extra_plan_sleep_time";
    /**
     * Broadcast action and extra keys that receivers of the finished plan must use to read the
     * sections, total calories and waking hours.
     */
    private static final String INTENT_GENIE_PLAN_RECIEVED = "com.dorvino.nourish.INTENT_GENIE_PLAN_RECIEVED";
    private static final String EXTRA_GENIE_PLAN_SECTION_LIST = "extra_genie_plan_section_list";
    private static final String EXTRA_PLAN_TOTAL_CALORIES = "extra_plan_total_calories";
    private static final String EXTRA_PLAN_WAKING_HOURS = "extra_plan_waking_hours";
    /**
     * Meal type and item labels compared case-insensitively against database values, or used as
     * category keys in the limit, remaining and calorie maps.
     */
    private static final String FILLER_MEAL_TYPE = "Filler";
    private static final String DINNER_MEAL_TYPE = "Dinner";
    private static final String VEGETABLE = "Vegetables";
    private static final String VEGETABLE_JUICE = "Vegetable Juice";
    private static final String SKIM_MILK_AND_PANNER = "Skimmed Milk/Curds";
    private static final String SNAK_ITEM = "Snack";
    private static final String DEFAULT = "Default";
    /**
     * Set at the start of every onHandleIntent call and used at the end of a successful plan to
     * log how long the plan took.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public GeniePlanIntentservice() {
        super("GeniePlanIntentservice");
    }

    /**
     * Builds the start intent with the application context, so the intent does not hold on to the
     * caller's context; both times must be non-empty or onHandleIntent does nothing.
     */
    public static Intent newInstance(Context context, String wakeupTime, String sleepTime) {
        Intent intent = new Intent(context.getApplicationContext(), GeniePlanIntentservice.class);
        intent.putExtra(EXTRA_PLAN_WAKE_UP_TIME, wakeupTime);
        intent.putExtra(EXTRA_PLAN_SLEEP_TIME, sleepTime);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        if (intent != null) {
            String wakeUpTime = intent.getStringExtra(EXTRA_PLAN_WAKE_UP_TIME);
            String sleepTime = intent.getStringExtra(EXTRA_PLAN_SLEEP_TIME);
            // The diet id comes from stored preferences rather than the intent, so a plan always
            // follows the diet that is currently saved.
            String dietId = NourishPreferences.getDietId(GeniePlanIntentservice.this);
            if (!(StringUtil.isNullOrEmpty(sleepTime) || StringUtil.isNullOrEmpty(wakeUpTime))) {
                PowerManager powerManager = null;
                PowerManager.WakeLock wakeLock = null;
                try {
                    powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                    if (powerManager != null) {
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:GeniePlanIntentservice");
                        try {
                            // The timeout lets the system drop the lock after two minutes even if
                            // planning has not finished, which is why release below first checks
                            // isHeld.
                            wakeLock.acquire(2 * DateFormatOperation.MINUTE_IN_MILLIS);
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                    }
                } catch (Throwable tr) {
                    Log.d(TAG, tr.getMessage());
                }
                // Runs synchronously on the worker thread; its returned list is not used here
                // because results leave through the broadcast.
                scheduleGeniePlan(wakeUpTime, sleepTime, dietId);
                // The lock may be null when PowerManager was unavailable or acquisition threw, and
                // may no longer be held once the timeout has passed; both cases skip release.
                if (wakeLock != null && wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                    } catch (Throwable e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Walks the day's meal slots in order. For each slot it scans the shuffled grid rows of that
     * meal type, scores each row against the remaining limits, takes the first row that fits or a
     * fallback row on the last pass, and turns the chosen row's details into EODFoodLogData
     * entries, deducting from remaining as it goes. It returns the sections it built, but a
     * NullPointerException, IndexOutOfBoundsException or UnsupportedOperationException ends the
     * method early with only a log entry and no broadcast.
     */
    private List<EODSection> scheduleGeniePlan(String wakeUpTime, String sleepTime, String dietId) {
        List<EODSection> eodSections = new ArrayList<>();
        final long starTime = System.currentTimeMillis();
        try {
            // Per-item and per-category quantity caps for the saved diet, read from the
            // quantity_limit entry of the prescribed array.
            HashMap<String, Float> maxLimitMap = (HashMap<String, Float>) GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(this)).get("quantity_limit");
            // Running amount already placed in the plan per item name or category, checked against
            // maxLimitMap when deciding whether another row still fits.
            HashMap<String, Float> totalQuantity = new HashMap<>();
            // HashMap.clone is shallow, but the values are immutable Floats replaced through put,
            // so deducting from remaining never changes maxLimitMap.
            HashMap<String, Float> remaining = (HashMap<String, Float>) maxLimitMap.clone();
            if (maxLimitMap == null || maxLimitMap.size() <= 0) {
                return eodSections;
            }
            List<String> categoryTitles = new ArrayList<>();
            List<String> mealTimeList = new ArrayList<>();
            int totalWakingMinutes = DateFormatOperation.calculateTimeDifference(wakeUpTime, sleepTime, "minutes", this, DATE_TIME_FORMAT_24_HOURS, TIME_FORMAT_24_HOURS);
            // Integer division truncates to whole hours before the gap is subtracted: 959 minutes
            // gives 15 hours, which is then reduced by LAST_MEAL_DINNER_MIN_GAP. The same value is
            // broadcast as the waking hours.
            double waking = totalWakingMinutes / 60 - LAST_MEAL_DINNER_MIN_GAP;
            // Only a day with more than six waking hours left after the gap gets a plan; a shorter
            // day broadcasts an empty section list with zero calories.
            if (waking > 6) {
                // Counts every filler slot in the day, before and after dinner; it decides how
                // many drink or fruit fillers are wanted below.
                int hasFiller = 0;
                int dinnerMealIndex = -1;
                // Number of fillers after dinner; stays -1 until dinner has been seen
                int fillersAfterDinner = -1;
                // Ends holding the position of the last filler slot that comes after dinner, or -1
                // if none does; the filler fallback uses it to prefer a biscuits row for that
                // final slot.
                int lastFillerIndex = -1;
                int index = 0;
                // The slots come back with a 24-hour time and a meal type; the times are converted
                // to 12-hour display form, and the two lists stay parallel, so index i in both
                // describes the same slot.
                Iterator<MealModel> mealModels = EODAndPlanManager.newInstance().getMealTypeWithTime(wakeUpTime, sleepTime, this).iterator();
                while (mealModels.hasNext()) {
                    MealModel next = mealModels.next();
                    String time = next.getMealTime();
                    mealTimeList.add(DateFormatOperation.converDateTimeFormat(time, TIME_FORMAT_24_HOURS, TIME_FORMAT_12_HOURS_WITH_AM_PM));
                    categoryTitles.add(next.getMealType());
                    if (next.getMealType().equalsIgnoreCase(FILLER_MEAL_TYPE)) {
                        hasFiller++;
                        if (dinnerMealIndex != -1) {
                            fillersAfterDinner++;
                        }
                        if (fillersAfterDinner >= 0) {
                            lastFillerIndex = index;
                        }
                    } else if (next.getMealType().equalsIgnoreCase(DINNER_MEAL_TYPE)) {
                        dinnerMealIndex = index;
                        fillersAfterDinner = 0;
                    }
                    index++;
                }
                // Turns the filler count into how many fillers should carry juice, fruit or
                // buttermilk: 1 or 2 fillers give 1, 3 or 4 give 2, and 5 or more give 3. The
                // value drops each time such an item is placed, which switches later fillers to
                // the after-dinner rules.
                int hasMinMealForFiller = 0;
                if (hasFiller == 0) {
                    hasMinMealForFiller = 0;
                } else if (hasFiller == 1 || hasFiller == 2) {
                    hasMinMealForFiller = 1;
                } else if (hasFiller == 3 || hasFiller == 4) {
                    hasMinMealForFiller = 2;
                } else {
                    hasMinMealForFiller = 3;
                }
                // Day-level tallies shared by all slots: total calories of placed items, and how
                // many juice, fruit, buttermilk, plain skimmed milk and biscuit fillers have
                // already been placed.
                float totalCalories = 0.0f;
                int addVegJuice = 0;
                int addFruits = 0;
                int addBuffetmilk = 0;
                int skimMilk = 0;
                int biscuits = 0;
                // Requires at least one slot and a time for every meal type, which keeps the
                // mealTimeList lookup further down within range.
                if (mealTimeList.size() > 0 && mealTimeList.size() >= categoryTitles.size()) {
                    for (int mealTypeIndex = 0; mealTypeIndex < categoryTitles.size(); mealTypeIndex++) {
                        String locatTit = categoryTitles.get(mealTypeIndex);
                        ArrayList<String> selectedMealOccation = new ArrayList<>();
                        // Loads every grid row for this diet and meal type; shuffling means that,
                        // among rows that fit equally, a different one may be chosen on each run.
                        List<SmartDiaryGridData> smartDiaryGridDataList = SmartDiaryGridData.find(SmartDiaryGridData.class, "diet_id = ? and meal_type = ?", dietId, locatTit);
                        if (smartDiaryGridDataList != null && smartDiaryGridDataList.size() > 0) {
                            Collections.shuffle(smartDiaryGridDataList);
                        }
                        // The score is counted afresh for each row of this meal type
                        int availableScore = 0;
                        // Best row seen so far for this slot, by score and then by number of
                        // detail items; used as the last fallback when no row could be added
                        // directly.
                        int selectedScore = 0;
                        int selectedSize = 0;
                        int mostSuitableIndex = -1;
                        // Remembered row positions for the fallbacks: mindexFiller is an
                        // after-dinner biscuits row, mindexDinner a dinner row with no carbs item,
                        // and mealIndex the latest filler row that was held back.
                        int mindexFiller = -1;
                        int mindexDinner = -1;
                        int mealIndex = -1;
                        // Cleared once a row is added, so each slot gets at most one row and later
                        // rows are only checked for deletion at the bottom of the loop.
                        boolean firstIsValid = true;
                        for (int gridIndex = 0; gridIndex < smartDiaryGridDataList.size(); gridIndex++) {
                            SmartDiaryGridData smartDiaryGridData = smartDiaryGridDataList.get(gridIndex);
                            // Only rows whose meal name contains DEFAULT are considered, and only
                            // until this slot has been filled.
                            if (!selectedMealOccation.contains(smartDiaryGridData.getMealName()) && firstIsValid
                                    && smartDiaryGridData.getMealName().contains(DEFAULT)) {
                                boolean isValidMealItem = false;
                                // Detail items of the row, lowest priority value first; that order
                                // is the order of entries in the logged meal.
                                List<SmartDiaryDetailData> smartDiaryDetailDataList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?", new String[]{dietId, smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName()}).list();
                                for (int detailDataIndex = 0; detailDataIndex < smartDiaryDetailDataList.size(); detailDataIndex++) {
                                    String itemName = smartDiaryDetailDataList.get(detailDataIndex).getItemName();
                                    // Each item name is first mapped to its group label so it can
                                    // be looked up in remaining; if a name sits in more than one
                                    // group array, the later check wins.
                                    if (Arrays.asList(vegetableItems).contains(itemName)) {
                                        itemName = VEGETABLE;
                                    }
                                    if (Arrays.asList(milkItems).contains(itemName)) {
                                        itemName = SKIM_MILK_AND_PANNER;
                                    }
                                    if (Arrays.asList(snakItem).contains(itemName)) {
                                        itemName = SNAK_ITEM;
                                    }
                                    // A row counts as valid if at least one item, or its group,
                                    // still has a positive remaining amount; a row where every
                                    // item is used up is never scored.
                                    if (!isValidMealItem && (remaining.containsKey(itemName) && remaining.get(itemName) > 0.0f)) {
                                        isValidMealItem = true;
                                    }
                                }

                                // addIt starts true for a valid row and becomes false as soon as
                                // any item fails its check; availableScore counts how many items
                                // passed, even after addIt has turned false.
                                boolean addIt = isValidMealItem;
                                availableScore = 0;
                                if (addIt) {
//                            Calculate the score of each row
                                    boolean vegitableJuice = false;
                                    boolean isFruits = false;
                                    boolean buttermilcAllready = false;
                                    boolean seveItem = false;
                                    boolean isBiscuits = false;
                                    boolean isPlainSkimMilk = false;
                                    for (SmartDiaryDetailData smartDiaryDetailData : smartDiaryDetailDataList) {
                                        // Sub-content items are checked by group, such as
                                        // vegetables, milk or snacks, while other items are
                                        // checked below by their own name or through a swap
                                        // formula.
                                        if (smartDiaryDetailData.getCategory().equalsIgnoreCase(getString(R.string.Sub_Content))) {
                                            String strCategory;
                                            if (Arrays.asList(vegetableItems).contains(smartDiaryDetailData.getItemName())) {
                                                strCategory = VEGETABLE;
                                            } else if (smartDiaryDetailData.getItemName().equalsIgnoreCase(VEGETABLE_JUICE)) {
                                                strCategory = VEGETABLE_JUICE;
                                                vegitableJuice = true;
                                            } else if (Arrays.asList(milkItems).contains(smartDiaryDetailData.getItemName())) {
                                                strCategory = SKIM_MILK_AND_PANNER;
                                            } else if (Arrays.asList(snakItem).contains(smartDiaryDetailData.getItemName())) {
                                                strCategory = SNAK_ITEM;
                                            } else {
                                                strCategory = "";
                                            }

                                            if (Arrays.asList(carbsArray).contains(smartDiaryDetailData.getItemName())) {
                                                seveItem = true;
                                            }
                                            boolean addThis = true;
                                            // An item fails only when its group has a limit and
                                            // has already been used: with a limit of 3, 2 already
                                            // placed and an item quantity of 1.5, the sum 3.5
                                            // exceeds 3, so the item is rejected. The first use of
                                            // a group always passes here.
                                            if (maxLimitMap.containsKey(strCategory) && (totalQuantity.containsKey(strCategory) && (totalQuantity.get(strCategory) + smartDiaryDetailData.getQuantity()) > maxLimitMap.get(strCategory))) {
                                                addThis = false;
                                            }

                                            if (addThis) {
                                                availableScore += 1;
                                            }
                                            if (addIt) {
                                                addIt = addThis;
                                            }

                                            // Filler rows are stricter: every item name itself
                                            // must still have a positive remaining amount,
                                            // otherwise the row is not added directly.
                                            if (addIt && (locatTit.equalsIgnoreCase(FILLER_MEAL_TYPE) && (!remaining.containsKey(smartDiaryDetailData.getItemName()) || !(remaining.get(smartDiaryDetailData.getItemName()) > 0)))) {
                                                addIt = false;
                                            }
                                        } else {
                                            boolean addThis = true;
                                            // An item with a standard swap formula fits if its
                                            // quantity is at most the sum of remaining divided by
                                            // swap quantity over its options. With option A
                                            // remaining 4 per 2 and option B remaining 0.5 per 1,
                                            // the bound is 2 + 0.5 = 2.5, so a quantity of 3
                                            // fails. Options without both a limit and a remaining
                                            // entry count as zero, and negative remainders are
                                            // clamped to zero.
                                            if (standardSwapFormula.containsKey(smartDiaryDetailData.getItemName())) {
                                                if (smartDiaryDetailData.getItemName().equalsIgnoreCase("Idli/Khakra") || smartDiaryDetailData.getItemName().equalsIgnoreCase("Sada Dosa")) {
                                                    Log.d(TAG, "updateListView: ");
                                                }
                                                Map<String, Float> itemFormula = standardSwapFormula.get(smartDiaryDetailData.getItemName());
                                                Set<Map.Entry<String, Float>> allEntires = itemFormula.entrySet();
                                                float compareValue = 0.0f;
                                                for (Map.Entry<String, Float> keyPair : allEntires) {
                                                    String optionName = String.valueOf(keyPair.getKey());
                                                    float qunatityValue = keyPair.getValue();
                                                    float maxiLimit = 0.0f;
                                                    if (maxLimitMap.containsKey(optionName) && remaining.containsKey(optionName)) {
                                                        maxiLimit = Math.max(remaining.get(optionName), 0.0f);
                                                    }
                                                    compareValue = compareValue + (maxiLimit / qunatityValue);
                                                }
                                                if (smartDiaryDetailData.getQuantity() <= compareValue) {
                                                    addThis = true;
                                                } else {
                                                    addThis = false;
                                                }
                                            } else {
                                                // Items without a limit always pass; a limited item
                                                // passes on its first use, and after that only while
                                                // the running total plus this quantity stays within
                                                // the limit.
                                                if (maxLimitMap.containsKey(smartDiaryDetailData.getItemName())) {
                                                    if (!totalQuantity.containsKey(smartDiaryDetailData.getItemName())) {
                                                        addThis = true;
                                                    } else {
                                                        addThis = false;
                                                        if ((totalQuantity.get(smartDiaryDetailData.getItemName()) + smartDiaryDetailData.getQuantity()) <= maxLimitMap.get(smartDiaryDetailData.getItemName())) {
                                                            addThis = true;
                                                        }
                                                    }
                                                }
                                            }

                                            if (addThis) {
                                                availableScore += 1;
                                            }
                                            if (addIt) {
                                                addIt = addThis;
                                            }

                                            // These flags describe the row's content for the
                                            // filler rules below; carb items flagged through
                                            // seveItem keep a dinner row from being set aside as a
                                            // carb-free fallback.
                                            if (smartDiaryDetailData.getItemName().equalsIgnoreCase("Fruits")) {
                                                isFruits = true;
                                            } else if (smartDiaryDetailData.getItemName().equalsIgnoreCase("Buttermilk")) {
                                                buttermilcAllready = true;
                                            } else if (!smartDiaryDetailData.getItemName().equalsIgnoreCase("Egg Whites")) {
                                                if (smartDiaryDetailData.getItemName().equalsIgnoreCase("Biscuits")) {
                                                    isBiscuits = true;
                                                } else if (smartDiaryDetailData.getItemName().equalsIgnoreCase("Plain Skimmed Milk")) {
                                                    isPlainSkimMilk = true;
                                                }
                                            }

                                            if (Arrays.asList(carbsArray).contains(smartDiaryDetailData.getItemName())) {
                                                seveItem = true;
                                            }

                                            if (addIt && (locatTit.equalsIgnoreCase(FILLER_MEAL_TYPE) && (!remaining.containsKey(smartDiaryDetailData.getItemName()) || !(remaining.get(smartDiaryDetailData.getItemName()) > 0)))) {
                                                addIt = false;
                                            }
                                        }

                                        // Remember a row that fits as filler or as dinner without carbs
                                        if (addIt && (locatTit.equalsIgnoreCase(FILLER_MEAL_TYPE))) {
                                            // While juice, fruit or buttermilk fillers are still
                                            // wanted, a row carrying one of these is kept for
                                            // direct adding only when none of the kinds it carries
                                            // has been placed yet; any other row is set aside in
                                            // mealIndex and not added directly.
                                            if (hasMinMealForFiller > 0) {
                                                if ((!vegitableJuice || addVegJuice <= 0) && (!isFruits || addFruits <= 0) && (!buttermilcAllready || addBuffetmilk <= 0) && (vegitableJuice || buttermilcAllready || isFruits)) {
                                                    continue;
                                                }
                                            } else {
                                                // Once enough such fillers exist, fillers at or
                                                // before dinner are kept as they are. After dinner,
                                                // a row with plain skimmed milk or biscuits is kept
                                                // the first time that kind appears; a repeat
                                                // biscuits row is also remembered in mindexFiller,
                                                // and every other row is set aside.
                                                if (dinnerMealIndex == -1 || mealTypeIndex <= dinnerMealIndex) {
                                                    continue;
                                                }

                                                if ((isPlainSkimMilk && skimMilk > 0) || (isBiscuits && biscuits > 0)) {
                                                    if (isBiscuits && biscuits > 0) {
                                                        mindexFiller = gridIndex;
                                                    }
                                                } else if (isPlainSkimMilk || isBiscuits) {
                                                    continue;
                                                }
                                            }
                                            mealIndex = gridIndex;
                                        } else {
                                            // For non-filler slots a failing row is simply
                                            // skipped; a passing row is kept unless it is a dinner
                                            // row without a carb item so far, which is remembered
                                            // in mindexDinner and not added directly.
                                            if (!addIt) {
                                                continue;
                                            }
                                            if (!locatTit.equalsIgnoreCase(DINNER_MEAL_TYPE) || seveItem) {
                                                continue;
                                            }
                                            mindexDinner = gridIndex;
                                        }
                                        // Reached only when a row has been set aside above;
                                        // clearing addIt stops it from being added now and makes
                                        // later items of the row skip these rules.
                                        addIt = false;
                                    }
                                    int selectedLength = smartDiaryDetailDataList.size();
                                    // A row replaces the best so far when it scores higher, or
                                    // when it has more items and scores at least as much: a row
                                    // scoring 3 with 5 items beats one scoring 3 with 4 items.
                                    if (availableScore > selectedScore || (selectedLength > selectedSize && availableScore >= selectedScore)) {
                                        selectedSize = selectedLength;
                                        selectedScore = availableScore;
                                        mostSuitableIndex = gridIndex;
                                    }
                                }

                                // On the last row fall back to the remembered filler, dinner or best scored row
                                boolean isLastRow = gridIndex == smartDiaryGridDataList.size() - 1;
                                // These fallbacks run only while the current row is inside the
                                // block above, so they need the final shuffled row to pass the
                                // DEFAULT and firstIsValid checks. Fillers prefer the set-aside
                                // filler row, switching to the remembered biscuits row for the
                                // last filler after dinner; dinner prefers the carb-free row; any
                                // slot otherwise takes the best scored row.
                                if (locatTit.equalsIgnoreCase(FILLER_MEAL_TYPE) && !addIt && isLastRow && mealIndex != -1) {
                                    if ((lastFillerIndex == mealTypeIndex) && mindexFiller != -1) {
                                        mealIndex = mindexFiller;
                                    }
                                    SmartDiaryGridData selectedGridItemData = smartDiaryGridDataList.get(mealIndex);
                                    if (selectedGridItemData != null) {
                                        // The chosen row's details are reloaded so the loop below
                                        // logs that row's items rather than those of the current
                                        // last row.
                                        smartDiaryDetailDataList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?", new String[]{dietId, selectedGridItemData.getMealType(), selectedGridItemData.getMealName()}).list();
                                        smartDiaryGridData = selectedGridItemData;
                                        addIt = true;
                                    }
                                } else if (locatTit.equalsIgnoreCase(DINNER_MEAL_TYPE) && !addIt && isLastRow && mindexDinner != -1) {
                                    SmartDiaryGridData selectedGridItemData = smartDiaryGridDataList.get(mindexDinner);
                                    if (selectedGridItemData != null) {
                                        smartDiaryDetailDataList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?", new String[]{dietId, selectedGridItemData.getMealType(), selectedGridItemData.getMealName()}).list();
                                        smartDiaryGridData = selectedGridItemData;
                                        addIt = true;
                                    }
                                } else if (!addIt && isLastRow && mostSuitableIndex != -1) {
                                    SmartDiaryGridData selectedGridItemData = smartDiaryGridDataList.get(mostSuitableIndex);
                                    if (selectedGridItemData != null) {
                                        smartDiaryDetailDataList = Select.from(SmartDiaryDetailData.class).orderBy("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?", new String[]{dietId, selectedGridItemData.getMealType(), selectedGridItemData.getMealName()}).list();
                                        smartDiaryGridData = selectedGridItemData;
                                        addIt = true;
                                    }
                                }

                                if (addIt) {
                                    // Each meal type takes the time at its own index and there are
                                    // at least as many times as types, so this index stays within
                                    // mealTimeList.
                                    String dailyMealActualTime = mealTimeList.get(mealTypeIndex);
                                    // Each detail item is deducted from remaining and added to
                                    // totalQuantity, so the limits seen by later slots reflect
                                    // this meal.
                                    selectedMealOccation.add(smartDiaryGridData.getMealName());
                                    List<EODFoodLogData> eodFoodLogDataList = new ArrayList<>();
                                    boolean hasCarbs = false;
                                    for (int detfailMealIndex = 0; detfailMealIndex < smartDiaryDetailDataList.size(); detfailMealIndex++) {
                                        SmartDiaryDetailData selectedSmartDiaryDetailData = smartDiaryDetailDataList.get(detfailMealIndex);
                                        String itemName = selectedSmartDiaryDetailData.getItemName();
                                        float eachCatCal;
                                        float qtyDeducted;
                                        if (selectedSmartDiaryDetailData.getCategory().equalsIgnoreCase(getString(R.string.Sub_Content))) {
                                            String strCategory;
                                            // Vegetables, vegetable juice and snacks are costed at
                                            // their group's calorie value, milk items at their
                                            // own, and anything else in this branch at zero.
                                            if (Arrays.asList(vegetableItems).contains(selectedSmartDiaryDetailData.getItemName())) {
                                                eachCatCal = allCalories.containsKey(VEGETABLE) ? allCalories.get(VEGETABLE) : 0;
                                                strCategory = VEGETABLE;
                                            } else if (selectedSmartDiaryDetailData.getItemName().equalsIgnoreCase(VEGETABLE_JUICE)) {
                                                eachCatCal = allCalories.containsKey(VEGETABLE) ? allCalories.get(VEGETABLE) : 0;
                                                strCategory = VEGETABLE_JUICE;
                                            } else if (Arrays.asList(milkItems).contains(selectedSmartDiaryDetailData.getItemName())) {
                                                eachCatCal = allCalories.containsKey(selectedSmartDiaryDetailData.getItemName()) ? allCalories.get(selectedSmartDiaryDetailData.getItemName()) : 0;
                                                strCategory = SKIM_MILK_AND_PANNER;
                                            } else if (Arrays.asList(snakItem).contains(selectedSmartDiaryDetailData.getItemName())) {
                                                eachCatCal = allCalories.containsKey(SNAK_ITEM) ? allCalories.get(SNAK_ITEM) : 0;
                                                strCategory = SNAK_ITEM;
                                            } else {
                                                strCategory = "";
                                                eachCatCal = 0.0f;
                                            }
                                            // Deducts no more than what remains: an item of 2 with
                                            // 1.5 left logs 1.5 and leaves 0. A group with no
                                            // remaining entry deducts nothing and is left out of
                                            // the log.
                                            if (remaining.containsKey(strCategory)) {
                                                if (selectedSmartDiaryDetailData.getQuantity() > remaining.get(strCategory)) {
                                                    qtyDeducted = remaining.get(strCategory);
                                                } else {
                                                    qtyDeducted = selectedSmartDiaryDetailData.getQuantity();
                                                }
                                                remaining.put(strCategory, remaining.get(strCategory) - qtyDeducted);
                                            } else {
                                                qtyDeducted = 0.0f;
                                            }
                                            if (totalQuantity.containsKey(strCategory)) {
                                                totalQuantity.put(strCategory, totalQuantity.get(strCategory) + qtyDeducted);
                                            } else {
                                                totalQuantity.put(strCategory, qtyDeducted);
                                            }
                                        } else {
                                            // Fills the item's quantity from its swap foods in
                                            // list order. For an item of 2, a food with 3 left at
                                            // swap 2 can cover 1.5, so 1.5 is taken and that food
                                            // drops to 0; a second food with 4 left at swap 1
                                            // covers the other 0.5 and keeps 3.5. Once the demand
                                            // reaches zero, later foods are rewritten with their
                                            // unchanged amounts.
                                            if (stringSwapFormulaDataMap.containsKey(selectedSmartDiaryDetailData.getItemName())) {
                                                float demandedQuantity = selectedSmartDiaryDetailData.getQuantity();
                                                qtyDeducted = 0.0f;
                                                for (SwapFormulaData swapFormulaData : stringSwapFormulaDataMap.get(selectedSmartDiaryDetailData.getItemName())) {
                                                    String foodName = swapFormulaData.getFoodName();
                                                    float swapFormula = swapFormulaData.getSwapQty();
                                                    int swapPriority = swapFormulaData.getPriority();
                                                    if (remaining.containsKey(foodName) && remaining.get(foodName) > 0.0f) {
                                                        float swap = remaining.get(foodName) / swapFormula;
                                                        if (demandedQuantity > swap) {
                                                            demandedQuantity = swap;
                                                        }
                                                        qtyDeducted = qtyDeducted + demandedQuantity;
                                                        float leftOver = swap - demandedQuantity;
                                                        demandedQuantity = selectedSmartDiaryDetailData.getQuantity() - qtyDeducted;
                                                        remaining.put(foodName, leftOver * swapFormula);
                                                    }
                                                }
                                            } else if (remaining.containsKey(selectedSmartDiaryDetailData.getItemName())) {
                                                if (selectedSmartDiaryDetailData.getQuantity() > remaining.get(selectedSmartDiaryDetailData.getItemName())) {
                                                    qtyDeducted = remaining.get(selectedSmartDiaryDetailData.getItemName());
                                                } else {
                                                    qtyDeducted = selectedSmartDiaryDetailData.getQuantity();
                                                }
                                                remaining.put(selectedSmartDiaryDetailData.getItemName(), remaining.get(selectedSmartDiaryDetailData.getItemName()) - qtyDeducted);
                                            } else {
                                                qtyDeducted = 0.0f;
                                            }

                                            // Running totals are kept under the item's own name
                                            // here, unlike sub-content items, which add to their
                                            // group's total.
                                            if (totalQuantity.containsKey(selectedSmartDiaryDetailData.getItemName())) {
                                                totalQuantity.put(selectedSmartDiaryDetailData.getItemName(), totalQuantity.get(selectedSmartDiaryDetailData.getItemName()) + qtyDeducted);
                                            } else {
                                                totalQuantity.put(selectedSmartDiaryDetailData.getItemName(), qtyDeducted);
                                            }
                                            eachCatCal = allCalories.containsKey(selectedSmartDiaryDetailData.getItemName()) ? allCalories.get(selectedSmartDiaryDetailData.getItemName()) : 0;
                                        }

                                        // A carb item marks the meal as having carbs only when
                                        // some amount of it was actually placed.
                                        if (Arrays.asList(carbsArray).contains(selectedSmartDiaryDetailData.getItemName()) && (qtyDeducted != 0)) {
                                            hasCarbs = true;
                                        }

                                        // Filler counters feed the rules for later filler slots:
                                        // each juice, fruit or buttermilk placed adds to its
                                        // counter and lowers the number still wanted, and biscuits
                                        // or plain skimmed milk after dinner are counted so that a
                                        // repeat is handled differently.
                                        if (locatTit.equalsIgnoreCase(FILLER_MEAL_TYPE)) {
                                            if (itemName.equalsIgnoreCase(VEGETABLE_JUICE)) {
                                                addVegJuice += 1;
                                                hasMinMealForFiller -= 1;
                                            } else if (itemName.equalsIgnoreCase("Fruits")) {
                                                addFruits += 1;
                                                hasMinMealForFiller -= 1;
                                            } else if (itemName.equalsIgnoreCase("Buttermilk")) {
                                                addBuffetmilk += 1;
                                                hasMinMealForFiller -= 1;
                                            }
                                            if (dinnerMealIndex != -1 && mealTypeIndex > dinnerMealIndex) {
                                                if (!itemName.equalsIgnoreCase("Fruits")) {
                                                    if (itemName.equalsIgnoreCase("Biscuits")) {
                                                        biscuits += 1;
                                                    } else if (itemName.equalsIgnoreCase("Plain Skimmed Milk")) {
                                                        skimMilk += 1;
                                                    }
                                                }
                                            }
                                        }
                                        // Lunch and dinner get one carbs item if none has been added yet
                                        if (locatTit.equalsIgnoreCase("Lunch") || locatTit.equalsIgnoreCase(DINNER_MEAL_TYPE)) {
                                            // Runs on the last detail item only, taking the first
                                            // carbs item in carbsArray order that still has some
                                            // left, capped at 1: with 0.5 left it logs 0.5 and
                                            // leaves 0. This entry is logged before the last
                                            // item's own entry and uses the detail list size as
                                            // its priority.
                                            if ((detfailMealIndex == smartDiaryDetailDataList.size() - 1) && !hasCarbs) {
                                                for (String carbsItem : Arrays.asList(carbsArray)) {
                                                    if (!hasCarbs && (remaining.containsKey(carbsItem) && remaining.get(carbsItem) > 0.0f)) {
                                                        float carbsQty = remaining.get(carbsItem);
                                                        if (carbsQty > 1.0f) {
                                                            carbsQty = 1.0f;
                                                        }
                                                        remaining.put(carbsItem, remaining.get(carbsItem) - carbsQty);
                                                        String carbsCategory;
                                                        if (Arrays.asList(subCategoryItem).contains(carbsItem)) {
                                                            carbsCategory = getString(R.string.Sub_Content);
                                                        } else {
                                                            carbsCategory = getString(R.string.Content);
                                                        }
                                                        eodFoodLogDataList.add(new EODFoodLogData(dietId, selectedSmartDiaryDetailData.getItemId(), carbsItem, String.valueOf(carbsQty), smartDiaryDetailDataList.size(), selectedSmartDiaryDetailData.getMealType(), selectedSmartDiaryDetailData.getMealName(), dailyMealActualTime, 1, carbsCategory, selectedSmartDiaryDetailData.getOther(), String.valueOf(carbsQty)));
                                                        float eachCalorieCount = allCalories.containsKey(carbsItem) ? allCalories.get(carbsItem) : 0;
                                                        totalCalories = totalCalories + (eachCalorieCount * carbsQty);
                                                        hasCarbs = true;
                                                    }
                                                }
                                            }
                                        }

                                        // Items where nothing could be deducted are left out of
                                        // the meal; calories add the per-unit value times the
                                        // amount placed.
                                        if (qtyDeducted != 0) {
                                            eodFoodLogDataList.add(new EODFoodLogData(selectedSmartDiaryDetailData.dietId, selectedSmartDiaryDetailData.getItemId(), selectedSmartDiaryDetailData.getItemName(), String.valueOf(qtyDeducted), selectedSmartDiaryDetailData.getPriority(), selectedSmartDiaryDetailData.getMealType(), selectedSmartDiaryDetailData.getMealName(), dailyMealActualTime, 1, selectedSmartDiaryDetailData.getCategory(), selectedSmartDiaryDetailData.getOther(), String.valueOf(qtyDeducted)));
                                            totalCalories = totalCalories + (eachCatCal * qtyDeducted);
                                        }
                                    }
                                    ArrayList<EODContent> eodContents = new ArrayList<>();
                                    // Each chosen row becomes one section holding a single content
                                    // block with the slot's display time.
                                    eodContents.add(new EODContent(eodFoodLogDataList, dailyMealActualTime, smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName()));
                                    eodSections.add(new EODSection(dailyMealActualTime, smartDiaryGridData.getMealType(), smartDiaryGridData.getMealName(), eodContents, smartDiaryGridData.getLabelName(), false));
                                    firstIsValid = false;
                                }
                            }
                            // Runs for every row visited, chosen or not; rows whose meal name
                            // contains DEFAULT_ALTER are removed from both tables by meal name
                            // alone, across every diet and meal type.
                            if (smartDiaryGridData.getMealName().contains(DEFAULT_ALTER)) {
                                SmartDiaryGridData.deleteAll(SmartDiaryGridData.class, "meal_name = ?", smartDiaryGridData.mealName);
                                SmartDiaryDetailData.deleteAll(SmartDiaryDetailData.class, "meal_name = ?", smartDiaryGridData.mealName);
                            }
                        }
                    }
                }

                // Elapsed time is reported in whole seconds, since the milliseconds are divided as
                // a long.
                convertToIntent(eodSections, totalCalories, waking);
                final long finishTime = System.currentTimeMillis() - starTime;
                if (mFirebaseAnalytics != null) {
                    NourishEvent.getInstance().RefreshPlan(mFirebaseAnalytics, NourishPreferences.getUserId(this), String.valueOf(finishTime / 1000));
                }
            } else {
                convertToIntent(eodSections, 0, waking);
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getMessage());
        } catch (IndexOutOfBoundsException e1) {
            Log.e(TAG, e1.getMessage());
        } catch (UnsupportedOperationException e2) {
            Log.e(TAG, e2.getMessage());
        }
        return eodSections;
    }

    /**
     * Sends one implicit broadcast carrying the sections as a Serializable extra along with the
     * total calories as a float and the waking hours as a double; the list built in
     * scheduleGeniePlan is an ArrayList, so the cast holds.
     */
    private void convertToIntent(List<EODSection> eodSections, float totalCalories, double waking) {
        Intent intent = new Intent(INTENT_GENIE_PLAN_RECIEVED);
        intent.putExtra(EXTRA_GENIE_PLAN_SECTION_LIST, (Serializable) eodSections);
        intent.putExtra(EXTRA_PLAN_TOTAL_CALORIES, totalCalories);
        intent.putExtra(EXTRA_PLAN_WAKING_HOURS, waking);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
