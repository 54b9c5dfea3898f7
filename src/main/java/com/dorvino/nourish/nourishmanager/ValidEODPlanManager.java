/*
 * Checks a day's meal plan held in an EODListAdapter against diet rules and lets the user apply
 * suggested corrections from a dialog. validAllMealInstantFeedback tallies logged quantities
 * against the diet's remaining quotas and runs the InstantFeedbackManager rule checks in a fixed
 * order. Its findings go into the static InstantFeedbackManager.validInstantFeedbackList, which
 * showVerifyDialog and updateVerifyDialog show as table rows. Tapping a row's apply button runs
 * applySuggestedChanges, which replays the same rule sequence with the chosen feedback and the
 * adapter's own sections; validation then runs again and the table is redrawn. Both passes clear
 * that shared list first and pass one cloned quota map through every balancing call.
 */
package com.dorvino.nourish.nourishmanager;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.adapters.EODListAdapter;
import com.dorvino.nourish.model.bean.EODContent;
import com.dorvino.nourish.model.bean.EODFoodLogData;
import com.dorvino.nourish.model.bean.EODSection;
import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.provider.ValidInstantFeedback;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.SerialUtils;
import com.dorvino.nourish.utils.events.NourishEvent;
import com.dorvino.nourish.utils.fooddiary.FoodUtility;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds one plan's adapter, context, quota map and wake-up time. Only the four-argument
 * constructor sets them; the no-argument constructor and newInstance leave every field null.
 */
public class ValidEODPlanManager {
    private static final String TAG = "ValidEODPlanManager";

    /**
     * Source of the day's rows. Its items mix section cells with other cells, and only items whose
     * isSection() is true are read, each cast to EODSection.
     */
    private EODListAdapter adapter = null;
    private Context context = null;
    /**
     * Set only by the four-argument constructor; the apply handler skips the analytics event while
     * it is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * When this map is non-null at the start of validation, it is replaced by a fresh load from
     * FoodUtility; a null map stays null.
     */
    private HashMap<String, Float> quantityLimit = null;
    /**
     * Expected in the 24-hour format. Validation returns early when it is empty; otherwise it is
     * converted to 12-hour form to time the first meal against the wake-up time.
     */
    private String wakeUpTime = null;

    /**
     * Both button handlers read this field when clicked, which is after builder.create() has
     * assigned it, so they dismiss the dialog that is showing.
     */
    private AlertDialog alertDialogAndroid = null;

    public ValidEODPlanManager() {
    }

    /**
     * Stores the plan's collaborators and gets the Firebase analytics instance for the same
     * context.
     */
    public ValidEODPlanManager(Context context, HashMap<String, Float> quantityLimit, String wakeUpTime, EODListAdapter adapter) {
        this.context = context;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.quantityLimit = quantityLimit;
        this.wakeUpTime = wakeUpTime;
        this.adapter = adapter;
    }

    public static ValidEODPlanManager newInstance() {
        ValidEODPlanManager mgr = new ValidEODPlanManager();
        return mgr;
    }

    /**
     * Runs every plan rule over the adapter's sections and refills
     * InstantFeedbackManager.validInstantFeedbackList. isClone decides whether the first and third
     * passes work on serialized copies of the sections or on the adapter's own objects; the
     * heavy-meal pass always copies. When isShowVarificationDialog is true the findings are shown
     * in the verify dialog. Once the guards are passed and no copy fails, the adapter is refreshed
     * at the end.
     */
    public void validAllMealInstantFeedback(boolean isClone, boolean isShowVarificationDialog) {
        // Cleared first so that only findings from this run remain; the checks below append to
        // this shared static list.
        InstantFeedbackManager.validInstantFeedbackList.clear();

        if (quantityLimit != null) {
            quantityLimit = FoodUtility.getFoodQuantityLimitForAllFoods(context);
        }

        // quantity_remaining maps each food group key to its remaining amount. It is cloned so the
        // decrements and balancing calls below change the copy and never the map the prescribed
        // array returned.
        HashMap<String, ?> quataPre = FoodUtility.GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(context));
        HashMap<String, Float> quata = (HashMap<String, Float>) quataPre.get("quantity_remaining");
        // Creating a for clone quata value
        HashMap<String, Float> clonequata = (HashMap<String, Float>) quata.clone();

        // The quota map is already loaded above, but nothing is checked without an adapter, a
        // context and a non-empty wake-up time.
        if (adapter == null || context == null || wakeUpTime.equalsIgnoreCase("") ) {
            return;
        }

        // These five checks take the whole adapter rather than one section. They run before the
        // tally loop, so CHECK_QUATA_ALERT_MEAL receives the remaining quotas before this run
        // subtracts anything.
        InstantFeedbackManager.CHECK_QUATA_ALERT_MEAL(adapter, clonequata, context);
        InstantFeedbackManager.CHECK_INCORRECT_WAKEUP(adapter, wakeUpTime, context);
        InstantFeedbackManager.CHECK_ALL_TOGETHER(adapter, context);
        InstantFeedbackManager.CHECK_EATING_OFTEN_MEAL(adapter, context);
        InstantFeedbackManager.CHECK_LONG_BREAK(adapter, context);




        // Set when CHEAK_CARBS_IN_MEAL_EOD finds no carbohydrate in that meal. The carbs are added
        // only after the loop, once every section has been tallied.
        boolean needBreakfastCarbs = false;
        boolean needLunchCarbs = false;
        boolean needDinnerCarbs = false;

        // Each holds the last section with that title, compared ignoring case. Each stays null
        // when the day has no such meal, which skips the rules that need it.
        EODSection lunchSection = null;
        EODSection dinnerSection = null;
        EODSection breakfastSection = null;


        // Counts every section, including snacks. showVerifyDialog uses the count to flag an
        // incomplete plan of fewer than four sections.
        int eodSectionCount = 0;
        for (CellContentTypeInterface object : adapter.getAllItems()) {

            if (object.isSection()) {

                eodSectionCount++;
                EODSection baseSectionData = (EODSection) object;
                // If SerialUtils.cloneObject returns null, the whole validation stops here: the
                // list stays partly filled, no dialog opens and the adapter is not refreshed.
                if (isClone) {
                    //Break Food Object from what we got  make duplicate clonedObject
                    baseSectionData = (EODSection) SerialUtils.cloneObject(baseSectionData);
                    if (baseSectionData == null) return;
                }

                // Only the first content block of a section is read, so each section must hold at
                // least one.
                EODContent eodContent = baseSectionData.contents.get(0);
                for (EODFoodLogData foodLogData : eodContent.foodLogList) {

                    // Food names are folded into the group keys used by the quota map. The three
                    // checks run in order, so a name found in several arrays ends with the last
                    // group it matches.
                    String foodName = foodLogData.getFoodName();
                    if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                        foodName = "Snack";
                    }

                    if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                        foodName = "Vegetables";
                    }

                    if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
                        foodName = "Skimmed Milk/Curds";
                    }

                    // Names with no quota entry are skipped. For example, a remaining Vegetables
                    // quota of 3.0 and a logged vegetable of quantity 1.5 leave 1.5; nothing stops
                    // the value from going below zero.
                    if (clonequata.containsKey(foodName)) {
                        clonequata.put(foodName, clonequata.get(foodName) - Float.valueOf(foodLogData.getFoodQuantity()));
                    }

                }

                // Meals are recognised by title, ignoring case. Sections with any other title add
                // to the tally but take no part in the carb, heavy-meal or main-meal rules.
                if (baseSectionData.title.equalsIgnoreCase("Breakfast")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needBreakfastCarbs = true;
                    }
                    breakfastSection = baseSectionData;
                } else if (baseSectionData.title.equalsIgnoreCase("Lunch")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needLunchCarbs = true;
                    }
                    lunchSection = baseSectionData;
                } else if (baseSectionData.title.equalsIgnoreCase("Dinner")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needDinnerCarbs = true;
                    }
                    dinnerSection = baseSectionData;
                }
            }
        }

        // Lunch and dinner carbs are handled here, before the heavy-meal and dinner-versus-lunch
        // rules, and breakfast carbs only after them. Each balancing call returns the quota map
        // that must be handed to the next. The leading nulls take the place of the chosen feedback
        // and the adapter's section that applySuggestedChanges passes.
        clonequata = InstantFeedbackManager.addCarbsFoodInSection(null, null, needLunchCarbs, lunchSection, NourishPreferences.getDietId(context), clonequata, context);
        clonequata = InstantFeedbackManager.addCarbsFoodInSection(null, null, needDinnerCarbs, dinnerSection, NourishPreferences.getDietId(context), clonequata, context);


        // This pass always works on a serialized copy, whatever isClone says.
        for (CellContentTypeInterface object : adapter.getAllItems()) {
            if (object.isSection()) {
                //Break Food Object from what we got  make duplicate clonedObject
                EODSection baseSectionData = (EODSection) SerialUtils.cloneObject((EODSection) object);
                if (baseSectionData == null) return;

                // The int casts drop fractions for the check, so 612.8 calories become 612.
                // BALANCE_HEAVY_MEAL below receives the float values again.
                int calorie = (int) InstantFeedbackManager.getCaloriesBySection(baseSectionData);
                int calorieOfCarbs = (int) InstantFeedbackManager.getCarbsCaloriesBySection(baseSectionData);

                // The section time is stored in the 12-hour form with AM/PM and is converted to
                // the 24-hour form for both heavy-meal calls.
                if (InstantFeedbackManager.CHECK_HEAVY_MEAL(calorie, calorieOfCarbs,
                        DateFormatOperation.converDateTimeFormat(baseSectionData.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                        DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, context)) {

                    clonequata = InstantFeedbackManager.BALANCE_HEAVY_MEAL(null, null, clonequata, baseSectionData,
                            InstantFeedbackManager.getCaloriesBySection(baseSectionData),
                            InstantFeedbackManager.getCarbsCaloriesBySection(baseSectionData),
                            DateFormatOperation.converDateTimeFormat(baseSectionData.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                            DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, context);

                }


            }
        }

        // The dinner-heavier-than-lunch rule needs both meals and compares the sections collected
        // in the first pass.
        if (lunchSection != null && dinnerSection != null) {
            if (InstantFeedbackManager.checkDinnerHeavierThanLunchEOD(lunchSection, dinnerSection, context)) {
                clonequata = InstantFeedbackManager.balanceDinnerLunchEOD(null, null, null, lunchSection, dinnerSection, NourishPreferences.getDietId(context), clonequata, context);
            }
        }

        // Breakfast carbs come last among the balancing steps, after the heavy-meal and
        // dinner-versus-lunch rules.
        clonequata = InstantFeedbackManager.addCarbsFoodInSection(null, null, needBreakfastCarbs, breakfastSection, NourishPreferences.getDietId(context), clonequata, context);

        // isFirstSectionProcessed becomes true at the end of the first section. Because of that,
        // the only-tea/coffee and first-hour-of-rising rules apply only to the first section in
        // adapter order.
        boolean isFirstSectionProcessed = false;
        boolean isFirstMealTimeRuleProcessed = false;
        for (CellContentTypeInterface object : adapter.getAllItems()) {

            if (object.isSection()) {

                EODSection baseSectionData = (EODSection) object;
                if (isClone) {
                    //Break Food Object from what we got  make duplicate clonedObject
                    baseSectionData = (EODSection) SerialUtils.cloneObject(baseSectionData);
                    if (baseSectionData == null) return;
                }


                // These five section rules run on every section in this order. Each takes the
                // quota map left by the one before it.
                if (InstantFeedbackManager.CHECK_MORE_FRUITS(baseSectionData, "", context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_FRUIT_FROM_MEAL(null, null, baseSectionData, clonequata, context, "");
                }

                if (InstantFeedbackManager.CHECK_MORE_BISCUITS(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_BISCUITS_FROM_MEAL(null, null, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_MORE_BREAD(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_BREAD_FROM_MEAL(null, null, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_FLUID_WITH_MEAL(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_FLUID_FROM_MEAL(null, null, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_FLUID_AFTER_MEAL(baseSectionData, adapter, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_FLUID_FROM_MEAL_2(null, null, baseSectionData, clonequata, context);
                }


                // A first section holding only tea or coffee gets the tea/coffee balance. Any
                // other first section goes through the wake-up timing rule instead.
                if (!isFirstSectionProcessed && InstantFeedbackManager.CHECK_ONLY_TEA_COFFEE(baseSectionData)) {
                    clonequata = InstantFeedbackManager.BALANCE_ONLY_TEA_COFFEE(null, null, baseSectionData, clonequata, context, NourishPreferences.getDietId(context));
                } else {

                    if (!isFirstSectionProcessed && !isFirstMealTimeRuleProcessed) {

                        String time = baseSectionData.time;
                        List<EODFoodLogData> foodLogDataList = baseSectionData.contents.get(0).foodLogList;
                        // A first section with a single Tea/Coffee entry skips the timing rule and
                        // leaves isFirstMealTimeRuleProcessed false.
                        if (foodLogDataList.size() != 1 || !foodLogDataList.get(0).getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                            // The wake-up time is converted from 24-hour to 12-hour form so it
                            // matches the section's 12-hour time, and the gap is measured in
                            // minutes.
                            int differenceTime = DateFormatOperation.calculateTimeDifference(DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM), time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                            // Nothing is balanced while the gap stays within first_hour_of_rising.
                            // Above first_hour_of_rising_shift_entry_max, the first variant is
                            // given wake-up plus 30 minutes; for example, a 07:00 wake-up gives
                            // 07:30, passed in 12-hour form with AM/PM. Otherwise the second
                            // variant gets the wake-up time itself.
                            if (differenceTime > NourishConstants.InstantFeedback.first_hour_of_rising) {
                                if (differenceTime > NourishConstants.EndOfDay.first_hour_of_rising_shift_entry_max) {
                                    String time30 = DateFormatOperation.converDateTimeFormat(DateFormatOperation.addMinutes(wakeUpTime, 30, DateFormatOperation.TIME_FORMAT_24_HOURS), DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                                    InstantFeedbackManager.BALANCE_FIRST_HOUR_OF_RISING(adapter, time30, null, null, baseSectionData, clonequata, context, NourishPreferences.getDietId(context));
                                } else {
                                    InstantFeedbackManager.BALANCE_FIRST_HOUR_OF_RISING_2(adapter, wakeUpTime, null, null, baseSectionData, clonequata, context);
                                }

                            }

                            isFirstMealTimeRuleProcessed = true;
                        }
                    }
                }


                // The fruit and tea/coffee main-meal rules run only for sections titled Breakfast,
                // Lunch or Dinner, and the three branches make the same calls.
                if (baseSectionData.title.equalsIgnoreCase("Breakfast")) {


                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }



                } else if (baseSectionData.title.equalsIgnoreCase("Lunch")) {


                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }



                } else if (baseSectionData.title.equalsIgnoreCase("Dinner")) {

                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(null, null, baseSectionData, clonequata, context);
                    }



                }



                isFirstSectionProcessed = true;
            }
        }

        // The findings of this run, as collected in the shared list.
        Log.d(TAG, InstantFeedbackManager.validInstantFeedbackList.toString());

        // The dialog shows whatever this run left in the static list.
        if (isShowVarificationDialog) {
            showVerifyDialog(eodSectionCount);
        }

        // Redraws the adapter's rows once all the rules have run.
        adapter.notifyDataSetChanged();
    }

    /**
     * Replays the validation rule sequence for one chosen feedback. Each rule gets the feedback
     * together with a serialized copy of the section, which is the one checked, and the adapter's
     * own section object. The parameter has the same name as its type, so every
     * ValidInstantFeedback call below is made on this instance.
     */
    private void applySuggestedChanges(ValidInstantFeedback ValidInstantFeedback) {
        // Cleared here, and cleared again by the validation that the apply handler runs right
        // after this method.
        InstantFeedbackManager.validInstantFeedbackList.clear();
        // Applyed the Changes for perticular meal


        HashMap<String, ?> quataPre = FoodUtility.GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(context));
        HashMap<String, Float> quata = (HashMap<String, Float>) quataPre.get("quantity_remaining");
        // Creating a for clone quata value
        HashMap<String, Float> clonequata = (HashMap<String, Float>) quata.clone();

        // Unlike validation, only a null adapter stops this method; the context and wake-up time
        // are not checked.
        if (adapter == null) {
            return;
        }


        List<String> suggestedItemList = new ArrayList();

        boolean needBreakfastCarbs = false;
        boolean needLunchCarbs = false;
        boolean needDinnerCarbs = false;

        EODSection lunchSection = null;
        EODSection dinnerSection = null;
        EODSection breakfastSection = null;

        // These hold adapter-owned sections for the meals this feedback targets, and each stays
        // null when its meal is not targeted. lunchSection and its siblings hold the copies.
        EODSection SuggestedBreakfastSection = null;
        EODSection SuggestedLunchSection = null;
        EODSection SuggestedDinnerSection = null;

        // The first two loops read this live adapter list; the third walks a snapshot of it.
        List<CellContentTypeInterface> list = adapter.getAllItems();

        String feedbackTitle = ValidInstantFeedback.getFeedbackTitle();


        for (CellContentTypeInterface object : list) {

            if (object.isSection()) {

                EODSection baseSectionData = (EODSection) object;
                //Break Food Object from what we got  make duplicate clonedObject
                EODSection cloneBaseSectionData = (EODSection) SerialUtils.cloneObject(baseSectionData);
                if (cloneBaseSectionData == null) return;

                EODContent eodContent = cloneBaseSectionData.contents.get(0);
                for (EODFoodLogData foodLogData : eodContent.foodLogList) {

                    String foodName = foodLogData.getFoodName();

                    if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                        foodName = "Snack";
                    }

                    if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                        foodName = "Vegetables";
                    }

                    if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
                        foodName = "Skimmed Milk/Curds";
                    }

                    if (clonequata.containsKey(foodName)) {
                        clonequata.put(foodName, clonequata.get(foodName) - Float.valueOf(foodLogData.getFoodQuantity()));
                    }

                }

                if (cloneBaseSectionData.title.equalsIgnoreCase("Breakfast")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needBreakfastCarbs = true;
                    }

                    // A section is targeted when its title equals the feedback's meal type,
                    // ignoring case.
                    if (cloneBaseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType())) {
                        SuggestedBreakfastSection = baseSectionData;
                    }

                    breakfastSection = cloneBaseSectionData;
                } else if (cloneBaseSectionData.title.equalsIgnoreCase("Lunch")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needLunchCarbs = true;
                    }

                    // Dinner-heavier-than-lunch feedback targets lunch too, whatever its meal
                    // type, so balanceDinnerLunchEOD below receives both adapter sections.
                    if (cloneBaseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType()) ||
                            feedbackTitle.equalsIgnoreCase("Dinner heavier than lunch!")) {
                        SuggestedLunchSection = baseSectionData;
                    }

                    lunchSection = cloneBaseSectionData;
                } else if (cloneBaseSectionData.title.equalsIgnoreCase("Dinner")) {
                    if (!InstantFeedbackManager.CHEAK_CARBS_IN_MEAL_EOD(eodContent.foodLogList)) {
                        needDinnerCarbs = true;
                    }

                    if (cloneBaseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType())) {
                        SuggestedDinnerSection = baseSectionData;
                    }

                    dinnerSection = cloneBaseSectionData;
                }
            }
        }

        // Same order as validation: lunch and dinner carbs now, breakfast carbs after the
        // heavy-meal and dinner-versus-lunch rules, each given its targeted adapter section or
        // null.
        clonequata = InstantFeedbackManager.addCarbsFoodInSection(ValidInstantFeedback, SuggestedLunchSection, needLunchCarbs, lunchSection, NourishPreferences.getDietId(context), clonequata, context);
        clonequata = InstantFeedbackManager.addCarbsFoodInSection(ValidInstantFeedback, SuggestedDinnerSection, needDinnerCarbs, dinnerSection, NourishPreferences.getDietId(context), clonequata, context);

        for (CellContentTypeInterface object : list) {
            if (object.isSection()) {
                //Break Food Object from what we got  make duplicate clonedObject
                EODSection origbaseSectionData = (EODSection) object;
                // The heavy-meal rule checks the copy, and the adapter's section is passed beside
                // it.
                EODSection baseSectionData = (EODSection) SerialUtils.cloneObject((EODSection) object);
                if (baseSectionData == null) return;


                int calorie = (int) InstantFeedbackManager.getCaloriesBySection(baseSectionData);
                int calorieOfCarbs = (int) InstantFeedbackManager.getCarbsCaloriesBySection(baseSectionData);


                if (InstantFeedbackManager.CHECK_HEAVY_MEAL(calorie, calorieOfCarbs,
                        DateFormatOperation.converDateTimeFormat(baseSectionData.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                        DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, context)) {

                    clonequata = InstantFeedbackManager.BALANCE_HEAVY_MEAL(ValidInstantFeedback, origbaseSectionData, clonequata, baseSectionData,
                            InstantFeedbackManager.getCaloriesBySection(baseSectionData),
                            InstantFeedbackManager.getCarbsCaloriesBySection(baseSectionData),
                            DateFormatOperation.converDateTimeFormat(baseSectionData.time, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                            DateFormatOperation.DATE_TIME_FORMAT_24_HOURS, context);

                }


            }
        }

        // Receives the copies for the comparison and the targeted adapter sections, either of
        // which may be null.
        if (lunchSection != null && dinnerSection != null) {
            if (InstantFeedbackManager.checkDinnerHeavierThanLunchEOD(lunchSection, dinnerSection, context)) {
                clonequata = InstantFeedbackManager.balanceDinnerLunchEOD(ValidInstantFeedback, SuggestedLunchSection, SuggestedDinnerSection, lunchSection, dinnerSection, NourishPreferences.getDietId(context), clonequata, context);
            }
        }

        clonequata = InstantFeedbackManager.addCarbsFoodInSection(ValidInstantFeedback, SuggestedBreakfastSection, needBreakfastCarbs, breakfastSection, NourishPreferences.getDietId(context), clonequata, context);

        boolean isFirstSectionProcessed = false;
        boolean isFirstMealTimeRuleProcessed = false;
        // A copy is walked, because the first-hour-of-rising rule can insert a section into list.
        for (CellContentTypeInterface object : new ArrayList<>(list)) {

            if (object.isSection()) {
                EODSection origbaseSectionData = (EODSection) object;
                //Break Food Object from what we got  make duplicate clonedObject
                EODSection baseSectionData = (EODSection) SerialUtils.cloneObject((EODSection) object);
                if (baseSectionData == null) return;

                // These section rules get the adapter's section for every meal, targeted or not,
                // unlike the main-meal rules below.
                if (InstantFeedbackManager.CHECK_MORE_FRUITS(baseSectionData, "", context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_FRUIT_FROM_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context, "");
                }

                if (InstantFeedbackManager.CHECK_MORE_BISCUITS(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_BISCUITS_FROM_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_MORE_BREAD(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_MORE_BREAD_FROM_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_FLUID_WITH_MEAL(baseSectionData, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_FLUID_FROM_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                }

                if (InstantFeedbackManager.CHECK_FLUID_AFTER_MEAL(baseSectionData, adapter, context)) {
                    clonequata = InstantFeedbackManager.REMOVE_FLUID_FROM_MEAL_2(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                }

                // As in validation, only the first section can reach the tea/coffee balance or the
                // wake-up timing rule.
                if (!isFirstSectionProcessed && InstantFeedbackManager.CHECK_ONLY_TEA_COFFEE(baseSectionData)) {
                    clonequata = InstantFeedbackManager.BALANCE_ONLY_TEA_COFFEE(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context, NourishPreferences.getDietId(context));
                } else {
                    if (!isFirstSectionProcessed && !isFirstMealTimeRuleProcessed) {

                        String time = baseSectionData.time;
                        List<EODFoodLogData> foodLogDataList = baseSectionData.contents.get(0).foodLogList;
                        if (foodLogDataList.size() != 1 || !foodLogDataList.get(0).getFoodName().equalsIgnoreCase("Tea/Coffee")) {
                            int differenceTime = DateFormatOperation.calculateTimeDifference(DateFormatOperation.converDateTimeFormat(wakeUpTime, DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM), time, "minutes", context, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                            if (differenceTime > NourishConstants.InstantFeedback.first_hour_of_rising) {
                                if (differenceTime > NourishConstants.EndOfDay.first_hour_of_rising_shift_entry_max) {
                                    String time30 = DateFormatOperation.converDateTimeFormat(DateFormatOperation.addMinutes(wakeUpTime, 30, DateFormatOperation.TIME_FORMAT_24_HOURS), DateFormatOperation.TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);

                                    InstantFeedbackManager.BALANCE_FIRST_HOUR_OF_RISING(adapter, time30, ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context, NourishPreferences.getDietId(context));
                                } else {
                                    InstantFeedbackManager.BALANCE_FIRST_HOUR_OF_RISING_2(adapter, wakeUpTime, ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                                }

                            }

                            isFirstMealTimeRuleProcessed = true;
                        }
                    }
                }

                if (baseSectionData.title.equalsIgnoreCase("Breakfast")) {

                    // Every breakfast title compares the same way against the meal type. So a
                    // breakfast that fails here means none matched in the first loop,
                    // origbaseSectionData becomes null, and the removals get no adapter section,
                    // as in validation.
                    if (!baseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType())) {
                        origbaseSectionData = SuggestedBreakfastSection;
                    }


                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                    }

                    // Keeps the value actually used: the adapter's section for a targeted
                    // breakfast and null otherwise.
                    SuggestedBreakfastSection = origbaseSectionData;


                } else if (baseSectionData.title.equalsIgnoreCase("Lunch")) {


                    // Lunch gets its adapter section only when targeted. Otherwise
                    // SuggestedLunchSection is still null from the first loop, and the removals
                    // below receive null.
                    if (baseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType()) ||
                            feedbackTitle.equalsIgnoreCase("Dinner heavier than lunch!")) {
                        SuggestedLunchSection = origbaseSectionData;
                    }


                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(ValidInstantFeedback, SuggestedLunchSection, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(ValidInstantFeedback, SuggestedLunchSection, baseSectionData, clonequata, context);
                    }


                } else if (baseSectionData.title.equalsIgnoreCase("Dinner")) {


                    // Same reasoning as breakfast: a dinner that is not the feedback's meal gets
                    // null in place of the adapter's section.
                    if (!baseSectionData.title.equalsIgnoreCase(ValidInstantFeedback.getMealType())) {
                        origbaseSectionData = SuggestedDinnerSection;
                    }


                    if (InstantFeedbackManager.CHECK_FRUIT_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_FRUIT_FROM_MAIN_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                    }

                    if (InstantFeedbackManager.CHECK_TEA_COFFEE_WITH_MAIN_MEAL(baseSectionData)) {
                        clonequata = InstantFeedbackManager.REMOVE_TEA_COFFEE_FROM_MAIN_MEAL(ValidInstantFeedback, origbaseSectionData, baseSectionData, clonequata, context);
                    }

                    SuggestedDinnerSection = origbaseSectionData;


                }



                isFirstSectionProcessed = true;
            }
        }

        // The findings logged here are discarded straight away by the validation that follows in
        // the apply handler.
        Log.d(TAG, InstantFeedbackManager.validInstantFeedbackList.toString());
        adapter.notifyDataSetChanged();

    }

    /**
     * Builds the verification dialog from the static feedback list and shows it. The section count
     * decides the hint text when nothing was found.
     */
    private void showVerifyDialog(int eodSectionCount) {


        InstantFeedbackManager.init(context);

        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.valid_eod_plan_layout, null);

        // Initialize a new instance of alert dialog builder object

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);

        ScrollView scrollView = (ScrollView) customView.findViewById(R.id.scroll_view);

        final TableLayout tableLayout = (TableLayout) customView.findViewById(R.id.tableLayout);
        final TextView hintText = (TextView) customView.findViewById(R.id.hintText);

        ImageButton cancel = (ImageButton) customView.findViewById(R.id.cancel);

        Button applyChanges = (Button) customView.findViewById(R.id.applyChanges);
        // Apply-all dismisses the dialog and re-runs validation on the adapter's own sections
        // (isClone false) without opening another dialog.
        applyChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();

                validAllMealInstantFeedback(false, false);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialogAndroid.dismiss();
            }
        });

        String text = "";

        // With no findings, the hint is shown and the table hidden; INVISIBLE keeps the table's
        // space in the layout. The incomplete-plan text is set only for fewer than four sections,
        // for example three; with four or more, the hint keeps the text from the layout.
        if (InstantFeedbackManager.validInstantFeedbackList.size() == 0) {
            if (eodSectionCount < 4) {
                text += "This is an incomplete plan, please add more meals so that we can verify it.";
                hintText.setText(text);
            }
            hintText.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.INVISIBLE);


        } else {
            hintText.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            updateVerifyDialog(tableLayout);

        }


        // Finally, make the alert dialog using builder
        alertDialogAndroid = builder.create();


        // Display the alert dialog on app interface
        alertDialogAndroid.show();
    }


    /**
     * Sorts the static feedback list by time and rebuilds one table row per item. Each row's apply
     * button calls this method again to redraw once validation has refilled the list.
     */
    private void updateVerifyDialog(TableLayout tableLayout) {
        if (tableLayout == null) {
            return;
        }
        // Rows are rebuilt from scratch each time, so earlier rows and any greyed buttons are
        // discarded.
        tableLayout.removeAllViews();

        LayoutInflater inflater = null;
        Date date = null;
        for (final ValidInstantFeedback item : InstantFeedbackManager.validInstantFeedbackList) {
            try {
                // Joins each item's time to the stored current date and parses it with the 12-hour
                // date-time format. A parse failure sets dateTime to null.
                date = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(NourishPreferences.getCurrentDate(context) + " " + item.getTime());
                item.dateTime = date;
            } catch (ParseException e) {
                e.printStackTrace();
                date = null;
                item.dateTime = date;
            }
        }
        // Items are ordered by parsed time, so a 1:00 PM item comes before an 8:30 PM one. An item
        // with a null dateTime compares equal to every other item, and Collections.sort keeps
        // equal items in their current order.
        Collections.sort(InstantFeedbackManager.validInstantFeedbackList, new Comparator<ValidInstantFeedback>() {
            @Override
            public int compare(ValidInstantFeedback obj1, ValidInstantFeedback obj2) {
                if (obj1.dateTime != null && obj2.dateTime != null)
                    return obj1.dateTime.compareTo(obj2.dateTime);
                else
                    return 0;

            }
        });
        for (final ValidInstantFeedback item : InstantFeedbackManager.validInstantFeedbackList) {

            inflater = LayoutInflater.from(context);
            View cellLayout = inflater.inflate(R.layout.cell_valida_eod_meal, null);
            cellLayout.setTag(item.getTime());


            TextView time = (TextView) cellLayout.findViewById(R.id.time);
            String incorrectTime = item.getTime();
            String mealName = item.getMealType();
            // The row header joins the time and meal with four spaces; time 1:00 PM and meal Lunch
            // show as 1:00 PM followed by (Lunch).
            time.setText(incorrectTime + "    " + "(" + mealName + ")");



            TextView title = (TextView) cellLayout.findViewById(R.id.title);
            title.setText(item.getFeedbackTitle());

            TextView details = (TextView) cellLayout.findViewById(R.id.details);
            details.setText(item.getDescription());

            TextView value = (TextView) cellLayout.findViewById(R.id.valueTV);
            String correctionMsg = "";

            // Each correction message is followed by a newline, so the messages a and b give a,
            // newline, b, newline.
            for (String msg : item.getCorrectionMsg()) {
                correctionMsg += msg + "\n";
            }

            value.setText(correctionMsg);


            final Button applyButton = (Button) cellLayout.findViewById(R.id.apply);
            // The item is stored on the button's tag and read back from it when the button is
            // clicked.
            applyButton.setTag(item);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ValidInstantFeedback instFeedback = (ValidInstantFeedback) applyButton.getTag();

                    // The analytics event is logged with the user id and the feedback title, only
                    // when an analytics instance exists.
                    if (mFirebaseAnalytics != null) {
                        NourishEvent.getInstance().VerifyPlanCorrectionsFeedback(mFirebaseAnalytics,
                                NourishPreferences.getUserId(context), instFeedback.getFeedbackTitle());
                    }

                    // Applies this one suggestion and greys the button. It then re-validates with
                    // isClone true, so the first and third passes work on copies, and redraws the
                    // table from the refilled list.
                    applySuggestedChanges(instFeedback);

                    applyButton.setClickable(false);
                    applyButton.setAlpha(0.5f);
                    applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));

                    // Re-validate the plan and refresh the list after applying the suggestion
                    validAllMealInstantFeedback(true, false);

                    updateVerifyDialog(tableLayout);

                }
            });

            // Feedback whose title is in ONLY_VALID_FEEDBACK_LIST has its apply button disabled,
            // greyed and hidden, but its row is still shown.
            if (InstantFeedbackManager.ONLY_VALID_FEEDBACK_LIST.contains(item.getFeedbackTitle())) {
                applyButton.setClickable(false);
                applyButton.setAlpha(0.5f);
                applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
                applyButton.setVisibility(View.INVISIBLE);
            }



            // Rows are added in the sorted order of the list.
            tableLayout.addView(cellLayout);
        }
    }

}
