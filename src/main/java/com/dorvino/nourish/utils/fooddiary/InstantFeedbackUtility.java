/*
 * Checks a day's food diary meal sections against diet rules and builds the feedback and
 * suggestion objects shown to the user. checkQuotaAlert walks sections and foods in order and
 * charges each positive quantity against the prescribed remaining quota, through swap foods when a
 * standard swap exists, so earlier entries use up quota before later ones. checkEatingOften and
 * checkLongBreak compare each section's time with earlier qualifying sections, moving night
 * entries one day later. The single-meal predicates return booleans, getInstantFeedbackObject
 * turns a feedback id into a FeedbackObject with matching texts, and getSuggestionObject wraps an
 * action template into a Suggestion.
 */
package com.dorvino.nourish.utils.fooddiary;

import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InstantFeedbackUtility {

    private static final String TAG = "InstantFeedbackUtility";

    // Max quantity limit
    public static final int MAX_BREAD_ONE_TIME = 2;
    public static final int MAX_BISCUITS_ONE_TIME = 2;
    public static final int MAX_FRUITS_ONE_TIME = 2;

    /**
     * checkAllToether flags a meal whose count of foods with positive quantity is above this
     * value, so seven such foods trigger it and six do not.
     */
    public static final int MAX_ONE_MEAL_FOOD_COUNT = 6;

    // Instant feedback id
    public static class ID {
        /**
         * Feedback ids read by getInstantFeedbackObject, isFeedbackGenieSolved and the title and
         * message switches; any other id maps to the "UNKNOWN" text there.
         */
        public static final int INCORRECT_WAKE_UP_TIME = 1;
        public static final int FIRST_HOUR_OF_RISING = 2;
        public static final int ONLY_TEAL_COFFEE = 3;
        public static final int ALL_TOGETHER = 4;
        public static final int EATING_OFTEN = 5;
        public static final int TEA_COFFEE_WITH_CARBS = 6;
        public static final int FRUITS_WITH_MAIN_MEAL = 7;
        public static final int HEAVY_MEAL = 8;
        public static final int CARBS_NOT_INCLUDE = 9;
        public static final int LONG_BREAK = 10;
        public static final int FLUID_AFTER_MEAL = 11;
        public static final int FLUID_WITH_MEAL = 12;
        public static final int QUOTA_ALERT = 13;
        public static final int DINNER_HEVIER_THAN_LUNCH = 14;
        public static final int MORE_BREADS = 15;
        public static final int MORE_BISCUITS = 16;
        public static final int MORE_FRUITS = 17;
    }

    // Limit of rising time in minutes
    public static final int FIRST_HOUR_RISING_MINUTE = 60;

    // Fluid After Meal - minutes
    public static final int FLUID_AFTER_MEAL_GAP = 45;

    // Long break - minutes
    public static final int LONG_BREAK_GAP = 150;

    // Eating often - minutes and calories
    public static final int EATING_OFTEN_FIRST_MEAL_GAP = 60;
    /**
     * checkEatingOften skips the alert when the gap between the two earlier sections is from 120
     * to 150 minutes inclusive and the current and both earlier sections stay under the filler
     * calories.
     */
    public static final int EATING_OFTEN_TWO_FILLER_MIN_GAP = 120;
    public static final int EATING_OFTEN_TWO_FILLER_MAX_GAP = 150;
    /**
     * Compared strictly: a current section above 100 calories, or an earlier one of 100 or more,
     * cancels the two-filler exemption in checkEatingOften.
     */
    public static final int EATING_OFTEN_FILLER_CALORIES = 100;

    // Night entry start and end time range
    public static final String NIGHT_ENTRY_START_TIME = "00:00 AM";
    public static final String NIGHT_ENTRY_END_TIME = "03:00 AM";

    // Suggestion action codes
    public static final int CODE_NO_MORE_OPTION = -1;
    /**
     * getSuggestionObject picks its action message by these codes; a code not listed leaves the
     * message as "UNKNOWN".
     */
    public static final int CODE_PLUS_FOOD_QTY = 1;
    public static final int CODE_MINUS_FOOD_QTY = 2;
    public static final int CODE_ADD_FOOD = 3;
    public static final int CODE_REMOVE_FOOD = 4;

    // For suggestion type key
    public static final String food_qty_plus = "food_qty_plus";
    /**
     * Keys of the outer allSuggestions map that checkQuotaAlert reads when it is run in correction
     * mode.
     */
    public static final String food_qty_minus = "food_qty_minus";

    /*====================================
        Quota Alert - Start
    ======================================*/
    public static HashMap<String, Object> checkQuotaAlert(List<MealSection> mealSections,
                                                          boolean isCorrection,
                                                          HashMap<String, HashMap<String, List<MealSection.Suggestion>>> allSuggestions) {
        // Food qty minus suggestion
        HashMap<String, List<MealSection.Suggestion>> foodQtyMinusSuggestion = new HashMap<>();

        // All food with actual quantity (Total actual quantity)
        HashMap<String, Double> foodWithQty = new HashMap<>();

        // Returns a map with "food_with_quantity" (amounts charged per quota food) and
        // "diet_prescribed" (the quota maps after every deduction). In correction mode the
        // minus-quantity map is the one held in allSuggestions, so new suggestions are added to
        // the caller's own lists and not to a fresh map.
        if (isCorrection && allSuggestions != null) {
            // Existing food qty minus suggestion
            if (allSuggestions.containsKey(food_qty_minus)) {
                foodQtyMinusSuggestion = allSuggestions.get(food_qty_minus);
            }

            // Existing food qty plus suggestion
            if (allSuggestions.containsKey(food_qty_plus)) {
                HashMap<String, List<MealSection.Suggestion>> foodQtyPlusSuggestion = allSuggestions.get(food_qty_plus);
            }
        }

        // Get prescribed diet quantity
        HashMap<String, HashMap<String, Float>> prescribed = FoodUtility.GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(MyApplication.getInstance()));
        for (MealSection section : mealSections) {
            List<MealSection.FoodItem> foodItems = section.foodItems;
            String mealName = section.mealType;
            String mealTime = section.time;
            List<MealSection.FeedbackObject> feedbackObjects = section.feedbackObjects;
            // Collected per section: the logged food name mapped to the portions its quota could
            // not cover.
            HashMap<String, Double> quotaOverFlowFoods = new HashMap<>();
            boolean isExceedQuota = false;
            List<MealSection.Suggestion> suggestionsList = new ArrayList<>();

            for (MealSection.FoodItem foodItem : foodItems) {
                String foodName = foodItem.foodName;
                // Quota keys use the parent food name, so variants of one parent draw from one
                // shared quota.
                String foodParentName = FoodUtility.getParentFoodName(foodName);
                double qty = foodItem.quantity;

                // Convert skimmed milk/curds quantity with its factor
                if (foodParentName.equalsIgnoreCase("Skimmed Milk/Curds")) {
                    // The quantity is multiplied by a factor looked up by the specific food name,
                    // turning the entry into units of the shared parent quota before any
                    // deduction.
                    qty = qty * NourishConstants.skimmedMilkCurds.get(foodName).floatValue();
                }

                // Add food quantity
                if (qty > 0) {
                    // actualQty counts portions covered by quota. The overflow target defaults to
                    // the parent food with a one-to-one multiplier, which a standard swap replaces
                    // below.
                    double actualQty = 0;
                    String actualFoodName = foodParentName;
                    double mediumTime = 1;

                    // Check standard swap food exist or not
                    if (FoodUtility.STANDARD_SWAP_ARRAY.containsKey(foodParentName)) {

                        // Swap food list
                        List<FoodUtility.SwapFormula.SwapFood> swapFoodList = FoodUtility.STANDARD_SWAP_ARRAY.get(foodParentName).swapFoodList;

                        // Negative foodName , quantity and medium time
                        actualFoodName = FoodUtility.STANDARD_SWAP_ARRAY.get(foodParentName).negativeFoodName;
                        // For swap foods, portions left uncovered by every swap food are charged
                        // to negativeFoodName, multiplied by negativeFoodQuantity.
                        mediumTime = FoodUtility.STANDARD_SWAP_ARRAY.get(foodParentName).negativeFoodQuantity;

                        double otherQty = qty;

                        // Swap foods are tried in list order. One portion of the logged food costs
                        // swapQty units of that swap food's quota. Example: qty 3; A has swapQty 2
                        // and 4 remaining, which covers 2 portions (A drops to 0); B has swapQty 1
                        // and 0.5 remaining, which covers 0.5 (B drops to 0); so actualQty is 2.5
                        // and 0.5 portions overflow.
                        for (FoodUtility.SwapFormula.SwapFood swapFood : swapFoodList) {
                            String sfName = swapFood.foodName;
                            double sfTime = swapFood.swapQty;
                            int sfPriority = swapFood.priority;

                            // Use remaining quota of each swap food in list order
                            if (otherQty > 0 && prescribed.get("quantity_remaining").containsKey(sfName)) {
                                if (prescribed.get("quantity_remaining").get(sfName) > 0) {

                                    // Dividing the remaining units by swapQty gives how many
                                    // portions of the logged food this swap food can still cover.
                                    double totalSwapQty = prescribed.get("quantity_remaining").get(sfName) / sfTime;

                                    // Use only the quantity still needed
                                    if (!(otherQty > totalSwapQty)) {
                                        // Takes only what is still needed, so a swap food is never
                                        // charged for more portions than remain uncovered.
                                        totalSwapQty = otherQty;
                                    }
                                    actualQty += totalSwapQty;

                                    // Get remaining other qty
                                    otherQty = qty - actualQty;

                                    // Add swap food in total actual used food quantity
                                    if (foodWithQty.containsKey(sfName)) {
                                        double newVal = foodWithQty.get(sfName) + (totalSwapQty * sfTime);
                                        foodWithQty.put(sfName, newVal);
                                    } else {
                                        foodWithQty.put(sfName, (totalSwapQty * sfTime));
                                    }

                                    // Change prescribed diet quantity
                                    double swapQty = prescribed.get("quantity_remaining").get(sfName);
                                    // Written back as float because the quota map holds Float
                                    // values.
                                    prescribed.get("quantity_remaining").put(sfName, (float) (swapQty - (totalSwapQty * sfTime)));
                                }
                            }
                        }
                    } else {
                        // For simple food (Not include in standard swap)
                        if (prescribed.get("quantity_remaining").containsKey(foodParentName)) {
                            if (prescribed.get("quantity_remaining").get(foodParentName) > 0) {
                                if (qty > prescribed.get("quantity_remaining").get(foodParentName)) {
                                    // Covers min(qty, remaining). Example: remaining 2 and logged
                                    // 3 give actualQty 2, and the quota drops to 0.
                                    actualQty = prescribed.get("quantity_remaining").get(foodParentName);
                                } else {
                                    actualQty = qty;
                                }

                                // Add total actual food quantity
                                if (foodWithQty.containsKey(foodParentName)) {
                                    double newVal = foodWithQty.get(foodParentName) + actualQty;
                                    foodWithQty.put(foodParentName, newVal);
                                } else {
                                    foodWithQty.put(foodParentName, actualQty);
                                }

                                // Change prescribed remining quantity
                                double swapQty = prescribed.get("quantity_remaining").get(foodParentName);
                                prescribed.get("quantity_remaining").put(foodParentName, (float) (swapQty - actualQty));
                            }
                        }
                    }

                    // Any uncovered part is charged to actualFoodName even if that drives its
                    // quota negative. Continuing the example: 1 uncovered portion times multiplier
                    // 1 takes the quota from 0 to -1, so later entries of that food fail the "> 0"
                    // checks and overflow in full.
                    if (qty > actualQty) {
                        // Get quota overflow quantity
                        if (prescribed.get("quantity_remaining").containsKey(actualFoodName)) {
                            // Add negative food qty
                            double keyPNewValue = qty - actualQty;
                            keyPNewValue = keyPNewValue * mediumTime;

                            // Add negative food in total actual used food quantity
                            if (foodWithQty.containsKey(actualFoodName)) {
                                double prevValue = foodWithQty.get(actualFoodName);
                                double newVal = prevValue + keyPNewValue;
                                foodWithQty.put(actualFoodName, newVal);
                            } else {
                                foodWithQty.put(actualFoodName, keyPNewValue);
                            }

                            // Change prescribed remining quantity
                            double countMinus = prescribed.get("quantity_remaining").get(actualFoodName);

                            prescribed.get("quantity_remaining").put(actualFoodName, (float) (countMinus - keyPNewValue));

                            // Create HashMap of removed food qty and its food name
                            quotaOverFlowFoods.put(foodName, (qty - actualQty));

                            //=== Create suggestion object and managed
                            if (isCorrection) {
                                // Generate suggestion object
                                MealSection.Suggestion suggestion = getSuggestionObject(
                                        foodItems.indexOf(foodItem),
                                        ID.QUOTA_ALERT,
                                        mealName,
                                        mealTime,
                                        foodName,
                                        qty - actualQty,
                                        CODE_MINUS_FOOD_QTY
                                );


                                // Across all sections, minus suggestions are grouped under the
                                // quota food that was overdrawn, not under the logged food.
                                if (foodQtyMinusSuggestion.containsKey(actualFoodName)) {
                                    foodQtyMinusSuggestion.get(actualFoodName).add(suggestion);
                                } else {
                                    foodQtyMinusSuggestion.put(actualFoodName, new ArrayList<>());
                                    foodQtyMinusSuggestion.get(actualFoodName).add(suggestion);
                                }

                                suggestionsList.add(suggestion);
                            }

                            isExceedQuota = true;
                        }
                    }
                }
            }

            // If exceed quota
            if (isExceedQuota) {
                // Only one quota feedback is added per section, however many of its foods
                // overflowed.
                MealSection.FeedbackObject instantFeedbackObject = getInstantFeedbackObject(ID.QUOTA_ALERT, isCorrection);

                // Clone hash map
                instantFeedbackObject.quotaOverflowFoods = (HashMap<String, Double>) quotaOverFlowFoods.clone();

                // Clone all suggestions list
                if (isCorrection) {
                    // Only this section's suggestions go on the feedback; the grouped map above
                    // holds them for every section.
                    instantFeedbackObject.suggestions.addAll(suggestionsList);
                }

                feedbackObjects.add(instantFeedbackObject);
            }

            section.feedbackObjects = feedbackObjects;
        }

        // Holds both the charged amounts and the reduced quota, so the caller sees every deduction
        // made by this pass.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("food_with_quantity", foodWithQty);
        hashMap.put("diet_prescribed", prescribed);

        return hashMap;
    }
    /*====================================
        Quota Alert - End
    ======================================*/

    public static void checkEatingOften(List<MealSection> mealSections, boolean isCorrection) {
        // Adds an EATING_OFTEN feedback to a section eaten less than 60 minutes after the previous
        // non-liquid section, once calories have started. oldSection and oldOldSection hold the
        // last two non-liquid sections so the two-filler exemption can be tested.
        MealSection oldSection = null;
        MealSection oldOldSection = null;
        // Stays true once any section goes above 50 calories, so every later section counts as
        // calorie-bearing even if its own total is lower.
        boolean isHeavyCalories = false;

        for (MealSection section : mealSections) {

            double sectionCalories = FoodUtility.getTotalCaloriesByFoodLog(section.foodItems, false);

            boolean isHeavyCaloriesInThisSection = false;
            if (sectionCalories > 50) {
                isHeavyCalories = true;
                isHeavyCaloriesInThisSection = true;
            } else if (isHeavyCalories) {
                isHeavyCaloriesInThisSection = true;
            }

            // If only liquid meal entry
            if (checkOnlyLiquidMeal(section.foodItems)) {
                isHeavyCaloriesInThisSection = false;
            } else {
                // -1 marks "no earlier section"; the -1 time difference rules out the alert, and
                // the -1 calories enable it unless the exemption applies.
                int timeDiff = -1, oldOldTimeDiff = -1;
                double oldCalories = -1, oldOldCalories = -1;

                if (oldSection != null) {
                    Date oldDate = DateFormatOperation.getDateFromString(oldSection.date + " " + oldSection.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                    Date currentDate = DateFormatOperation.getDateFromString(section.date + " " + section.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

                    // A section that checkNightEntry reports as a night entry is moved one day
                    // later, so a time after midnight falls after the evening meals of the same
                    // date.
                    if (DateFormatOperation.checkNightEntry(oldSection.date, oldDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                        oldDate = DateFormatOperation.addDays(oldDate, 1);
                    }

                    if (DateFormatOperation.checkNightEntry(section.date, currentDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                        currentDate = DateFormatOperation.addDays(currentDate, 1);
                    }

                    timeDiff = DateFormatOperation.calculateTimeDifference(oldDate, currentDate);
                }

                // The gap between the two earlier sections is only needed for the two-filler
                // exemption, so it is worked out only when both exist.
                if (oldSection != null && oldOldSection != null) {
                    Date oldOldDate = DateFormatOperation.getDateFromString(oldOldSection.date + " " + oldOldSection.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                    Date oldDate = DateFormatOperation.getDateFromString(oldSection.date + " " + oldSection.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

                    if (DateFormatOperation.checkNightEntry(oldSection.date, oldDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                        oldDate = DateFormatOperation.addDays(oldDate, 1);
                    }

                    if (DateFormatOperation.checkNightEntry(oldOldSection.date, oldOldDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                        oldOldDate = DateFormatOperation.addDays(oldOldDate, 1);
                    }

                    oldOldTimeDiff = DateFormatOperation.calculateTimeDifference(oldOldDate, oldDate);
                }

                if (oldSection != null) {
                    oldCalories = FoodUtility.getTotalCaloriesByFoodLog(oldSection.foodItems, false);
                }

                if (oldOldSection != null) {
                    oldOldCalories = FoodUtility.getTotalCaloriesByFoodLog(oldOldSection.foodItems, false);
                }


                // Flags when this section is calorie-bearing and under 60 minutes after the
                // previous one, unless it is a filler pattern. Example: sections at 08:00 (80
                // cal), 10:10 (90 cal) and 10:50 (60 cal) give a 40-minute gap, but the earlier
                // gap is 130 and all three are under 100, so no alert; at 150 calories the last
                // one would be flagged.
                if ((isHeavyCaloriesInThisSection)
                        && (timeDiff != -1 && timeDiff < EATING_OFTEN_FIRST_MEAL_GAP)
                        && (sectionCalories > EATING_OFTEN_FILLER_CALORIES
                        || oldOldCalories == -1
                        || !(oldCalories < EATING_OFTEN_FILLER_CALORIES)
                        || !(oldOldCalories < EATING_OFTEN_FILLER_CALORIES)
                        || oldOldTimeDiff > EATING_OFTEN_TWO_FILLER_MAX_GAP
                        || oldOldTimeDiff < EATING_OFTEN_TWO_FILLER_MIN_GAP)
                )
                    isHeavyCaloriesInThisSection = true;
                else
                    isHeavyCaloriesInThisSection = false;

                // Only non-liquid meals are tracked as previous sections
                oldOldSection = oldSection;
                oldSection = section;
            }

            // Feedback is added to the section's own list, so the caller reads the result from the
            // sections rather than from a return value.
            if (isHeavyCaloriesInThisSection) {
                MealSection.FeedbackObject instantFeedbackObject = getInstantFeedbackObject(ID.EATING_OFTEN, isCorrection);

                // Updated feedback list
                section.feedbackObjects.add(instantFeedbackObject);
            }
        }
    }

    /**
     * Returns true when mealSections has a liquid and was logged under 45 minutes after the latest
     * earlier section holding a solid. Tea/coffee-only sections are skipped. The search stops with
     * false at the first section whose time string equals the target's, so only sections listed
     * before it count. Example: solid at 13:00 and liquid target at 13:30 give 30, so true; at
     * 13:50 the result is false.
     */
    public static boolean checkFluidAfterMeal(MealSection mealSections, List<MealSection> allMealSections) {

        MealSection oldSection = null;

        for (MealSection section : allMealSections) {
            if (section.time.equalsIgnoreCase(mealSections.time)) {
                return false;
            }

            if (checkOnlyTeaCoffeeEntry(section.foodItems)) {
                continue;
            } else if (checkSolidInMeal(section.foodItems)) {
                // Only sections with a solid item become the reference; sections with neither
                // solid nor tea/coffee-only content leave the earlier reference in place.
                oldSection = section;
            }

            if (checkLiquidInMeal(mealSections.foodItems)) {
                if (oldSection != null) {
                    // Equal time strings are skipped so the target is never compared with a
                    // section at its own time.
                    if (!mealSections.time.equalsIgnoreCase(oldSection.time)) {
                        Date oldDate = DateFormatOperation.getDateFromString(oldSection.date + " " + oldSection.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                        Date currentDate = DateFormatOperation.getDateFromString(mealSections.date + " " + mealSections.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

                        if (DateFormatOperation.checkNightEntry(oldSection.date, oldDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                            oldDate = DateFormatOperation.addDays(oldDate, 1);
                        }

                        if (DateFormatOperation.checkNightEntry(mealSections.date, currentDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                            currentDate = DateFormatOperation.addDays(currentDate, 1);
                        }

                        int timeDiff = DateFormatOperation.calculateTimeDifference(oldDate, currentDate);

                        if (timeDiff < FLUID_AFTER_MEAL_GAP) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds a LONG_BREAK feedback to each section logged more than 150 minutes after the previous
     * section. Tea/coffee-only sections are skipped both as the current and as the previous
     * section, and the first counted section is never flagged. Example: 10:00 then 12:31 gives
     * 151, so flagged; 12:30 gives 150, so not.
     */
    public static void checkLongBreak(List<MealSection> allMealSections, boolean isCorrection) {
        MealSection oldSection = null;

        for (MealSection section : allMealSections) {

            // Skip tea/coffee only entry
            if (checkOnlyTeaCoffeeEntry(section.foodItems)) {
                continue;
            }

            boolean isLongBreak = false;

            if (oldSection != null) {
                Date oldDate = DateFormatOperation.getDateFromString(oldSection.date + " " + oldSection.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                Date currentDate = DateFormatOperation.getDateFromString(section.date + " " + section.time, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

                if (DateFormatOperation.checkNightEntry(oldSection.date, oldDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                    oldDate = DateFormatOperation.addDays(oldDate, 1);
                }

                if (DateFormatOperation.checkNightEntry(section.date, currentDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
                    currentDate = DateFormatOperation.addDays(currentDate, 1);
                }

                int timeDiff = DateFormatOperation.calculateTimeDifference(oldDate, currentDate);

                if (timeDiff > LONG_BREAK_GAP) {
                    isLongBreak = true;
                }
            }

            if (isLongBreak) {
                MealSection.FeedbackObject instantFeedbackObject = getInstantFeedbackObject(ID.LONG_BREAK, isCorrection);

                // Updated feedback list
                section.feedbackObjects.add(instantFeedbackObject);
            }

            // Updated only for counted sections, so the gap always runs from the last
            // non-tea/coffee entry.
            oldSection = section;
        }
    }

    /**
     * Despite the names, both values are calorie totals; equal totals count as not heavier.
     */
    public static boolean checkDinnerHevierThanLunch(List<MealSection.FoodItem> lunch, List<MealSection.FoodItem> dinner) {
        double lunchQty = FoodUtility.getTotalCaloriesByFoodLog(lunch, false);
        double dinnerQty = FoodUtility.getTotalCaloriesByFoodLog(dinner, false);

        return lunchQty < dinnerQty;
    }

    /**
     * Uses the total from the true flag as carb calories and the rest of the full total as other
     * calories, each tested against limits from preferences. Exceeding either limit makes the meal
     * heavy. Example: carb limit 300 and other limit 200 with 250 carb and 250 other calories
     * gives true.
     */
    public static boolean checkHeavyMeal(String mealDate, String mealTime, List<MealSection.FoodItem> foodItems) {
        double totalCalories = FoodUtility.getTotalCaloriesByFoodLog(foodItems, false);
        double totalCaloriesWithCarbs = FoodUtility.getTotalCaloriesByFoodLog(foodItems, true);
        double otherCal = totalCalories - totalCaloriesWithCarbs;

        double carbsCalories = NourishPreferences.getAfter6PMCarbsCalories(MyApplication.getInstance());
        double carbsBeforeSixCalories = NourishPreferences.getBefor6PMCarbsCalories(MyApplication.getInstance());

        double otherCalories = NourishPreferences.getAfter6PMOtherCalories(MyApplication.getInstance());
        double otherBeforeSixCalories = NourishPreferences.getBefor6PMOtherCalories(MyApplication.getInstance());

        // Check percentage change time
        Date sixPMDate = DateFormatOperation.getDateFromString(mealDate + " " + NourishConstants.Calories.carbsPercentageChangeTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        Date mealDateTime = DateFormatOperation.getDateFromString(mealDate + " " + mealTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        // A night entry moves to the next day, so it always uses the after-change limits.
        if (DateFormatOperation.checkNightEntry(mealDate, mealDateTime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
            mealDateTime = DateFormatOperation.addDays(mealDateTime, 1);
        }

        double changedCarbsCalories;
        double changedOtherCalories;
        if (mealDateTime.before(sixPMDate)) {
            changedCarbsCalories = carbsBeforeSixCalories;
            changedOtherCalories = otherBeforeSixCalories;
        } else {
            changedCarbsCalories = carbsCalories;
            changedOtherCalories = otherCalories;
        }

        // Change to check carbs heavy meal or other heavy meal
        if (totalCaloriesWithCarbs > changedCarbsCalories || otherCal > changedOtherCalories) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when the wake-up time is later than the start time. Only the start is moved a day for
     * night entries, so a start after midnight stays later than any wake-up time that day. Equal
     * times give false.
     */
    public static boolean checkIncorrectWakeUpTime(String sectionDate, String wakeUpTime, String startTime) {
        Date wakeUpDate = DateFormatOperation.getDateFromString(sectionDate + " " + wakeUpTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        Date startDate = DateFormatOperation.getDateFromString(sectionDate + " " + startTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

        if (DateFormatOperation.checkNightEntry(sectionDate, startDate, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM)) {
            startDate = DateFormatOperation.addDays(startDate, 1);
        }

        return wakeUpDate.after(startDate);
    }

    public static boolean checkAllToether(List<MealSection.FoodItem> foodItems) {
        int count = 0;
        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.quantity > 0) {
                count++;
            }
        }

        // Zero-quantity rows are ignored, so only foods actually eaten count.
        return count > MAX_ONE_MEAL_FOOD_COUNT;
    }

    /**
     * Checks each "Bread Slices" row on its own without summing: two rows of 2 give false, one row
     * of 3 gives true.
     */
    public static boolean checkMoreBread(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.foodName.equalsIgnoreCase("Bread Slices") && foodItem.quantity > MAX_BREAD_ONE_TIME) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same per-row test as checkMoreBread, for "Biscuits" against MAX_BISCUITS_ONE_TIME.
     */
    public static boolean checkMoreBiscuits(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.foodName.equalsIgnoreCase("Biscuits") && foodItem.quantity > MAX_BISCUITS_ONE_TIME) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each "Fruits" row with the limit: 1 for the diabetic diet and 2 otherwise. A row of
     * 1.5 is flagged only on that diet.
     */
    public static boolean checkMoreFruits(List<MealSection.FoodItem> foodItems, String dietName) {
        float maxQty = MAX_FRUITS_ONE_TIME;

        // Diabetic diet allows only one fruit portion at a time
        if (dietName.equalsIgnoreCase(MyApplication.getInstance().getString(R.string.diabetic_diet))) {
            maxQty = 1.0F;
        }

        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.foodName.equalsIgnoreCase("Fruits") && foodItem.quantity > maxQty) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only Breakfast, Lunch and Dinner, matched ignoring case, can raise this; any positive
     * "Tea/Coffee" row then gives true.
     */
    public static boolean checkTeaCoffeeWithCarbs(String mealName, List<MealSection.FoodItem> foodItems) {
        boolean isCarbs = mealName.equalsIgnoreCase("Breakfast") || mealName.equalsIgnoreCase("Lunch") || mealName.equalsIgnoreCase("Dinner");

        if (isCarbs) {
            for (MealSection.FoodItem foodItem : foodItems) {
                if (foodItem.foodName.equalsIgnoreCase("Tea/Coffee") && foodItem.quantity > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same main-meal filter as checkTeaCoffeeWithCarbs; any positive "Fruits" row in a main meal
     * gives true.
     */
    public static boolean checkFruitWithMainMeal(String mealName, List<MealSection.FoodItem> foodItems) {
        boolean isCarbs = mealName.equalsIgnoreCase("Breakfast") || mealName.equalsIgnoreCase("Lunch") || mealName.equalsIgnoreCase("Dinner");

        if (isCarbs) {
            for (MealSection.FoodItem foodItem : foodItems) {
                if (foodItem.foodName.equalsIgnoreCase("Fruits") && foodItem.quantity > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean checkCarbsNotIcludeInMainMeal(String mealName, List<MealSection.FoodItem> foodItems) {
        boolean isNotIngredient = mealName.equalsIgnoreCase("Breakfast") || mealName.equalsIgnoreCase("Lunch") || mealName.equalsIgnoreCase("Dinner");

        // A main meal with an empty list or only zero quantities has no carbs, so it is reported.
        return isNotIngredient && !checkCarbsInMeal(foodItems);
    }

    /**
     * Returns true when more than 60 minutes pass between waking and the first meal. Example:
     * wake-up 07:00 and start 08:15 give 75, so true; a start of 08:00 gives 60, so false.
     */
    public static boolean checkFirstHourOfRising(String date, String wakeUpTime, String startTime, List<MealSection.FoodItem> foodItems, List<MealSection> sections) {

        Date wakeUpDate = DateFormatOperation.getDateFromString(date + " " + wakeUpTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        Date startDate = DateFormatOperation.getDateFromString(date + " " + startTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

        int minutes = 0;

        // An inconsistent wake-up time suppresses this alert, so the two alerts never fire
        // together.
        if (checkIncorrectWakeUpTime(date, wakeUpTime, startTime)) {
            return false;
        }

        if (sections.size() > 0) {
            for (MealSection section : sections) {

                // Skip tea/coffee only entry
                if (checkOnlyTeaCoffeeEntry(section.foodItems)) {
                    continue;
                }


                // If first non tea/coffee entry is not start meal
                if (!startTime.equalsIgnoreCase(section.time)) {
                    return false;
                }

                startDate = DateFormatOperation.getDateFromString(date + " " + startTime, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                minutes = DateFormatOperation.calculateTimeDifference(wakeUpDate, startDate);

                break;
            }
        } else {
            // With no sections, the items being logged stand for the first meal. If every section
            // is tea/coffee-only, minutes stays 0 and the result is false.
            if (foodItems != null && foodItems.size() > 0) {

                // Tea/coffee only entry
                if (checkOnlyTeaCoffeeEntry(foodItems)) {
                    return false;
                }

                minutes = DateFormatOperation.calculateTimeDifference(wakeUpDate, startDate);
            } else {
                minutes = DateFormatOperation.calculateTimeDifference(wakeUpDate, startDate);
            }
        }

        return minutes > FIRST_HOUR_RISING_MINUTE;
    }

    /**
     * Sorts each positive item into liquid, solid or other (anything in neither list) and keeps
     * the index of the last item of each kind. Example: solid at index 0 and liquid at index 1
     * give true; the reverse order gives false.
     */
    public static boolean checkFluidWithMeal(List<MealSection.FoodItem> foodItems) {
        boolean isLiquid = false, isSolid = false, isCarbs = false;
        int liquidIndex = -1, solidIndex = -1, carbsIndex = -1;
        List<String> foodNames = new ArrayList<>();
        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.quantity > 0) {
                foodNames.add(foodItem.foodName);
                if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodItem.foodName) && foodItem.quantity > 0) {
                    isLiquid = true;
                    liquidIndex = foodItems.indexOf(foodItem);
                } else if (Arrays.asList(FoodDiaryArrays.solidArray).contains(foodItem.foodName) && foodItem.quantity > 0) {
                    isSolid = true;
                    solidIndex = foodItems.indexOf(foodItem);
                } else {
                    isCarbs = true;
                    carbsIndex = foodItems.indexOf(foodItem);
                }
            }
        }

        // Exactly two foods, Plain Skimmed Milk with Bread Slices, Branflakes or Cornflakes, are
        // never reported.
        if (foodNames.size() == 2 &&
                (foodNames.contains("Bread Slices") && foodNames.contains("Plain Skimmed Milk") ||
                        foodNames.contains("Branflakes") && foodNames.contains("Plain Skimmed Milk") ||
                        foodNames.contains("Plain Skimmed Milk") && foodNames.contains("Cornflakes")
                )) {
            return false;
        }

        // A liquid listed after the last solid or the last other item counts as fluid with the
        // meal. A liquid with only other items, and no solid, is never reported.
        if (isLiquid && isSolid && isCarbs) {
            return liquidIndex > solidIndex || liquidIndex > carbsIndex;
        } else if (isLiquid && isSolid) {
            return liquidIndex > solidIndex;
        } else {
            return false;
        }
    }

    /**
     * Decided by the first positive row alone: Tea/Coffee gives true and anything else false.
     * [Tea/Coffee 1, Biscuits 2] gives true here but false in checkOnlyTeaCoffeeEntry.
     */
    public static boolean checkOnlyTeaCoffeeAlert(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (!foodItem.foodName.equalsIgnoreCase("Tea/Coffee") && foodItem.quantity > 0) {
                return false;
            } else if (foodItem.foodName.equalsIgnoreCase("Tea/Coffee") && foodItem.quantity > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when at least one Tea/Coffee row is positive and no other row is. An empty list
     * gives false, and zero-quantity rows of other foods are ignored.
     */
    public static boolean checkOnlyTeaCoffeeEntry(List<MealSection.FoodItem> foodItems) {
        if (foodItems.size() == 1 && foodItems.get(0).foodName.equalsIgnoreCase("Tea/Coffee") && foodItems.get(0).quantity > 0) {
            return true;
        }

        boolean isTrue = false;

        for (MealSection.FoodItem foodItem : foodItems) {
            if (!foodItem.foodName.equalsIgnoreCase("Tea/Coffee") && foodItem.quantity > 0) {
                return false;
            } else if (foodItem.foodName.equalsIgnoreCase("Tea/Coffee") && foodItem.quantity > 0) {
                isTrue = true;
            }
        }
        return isTrue;
    }

    /**
     * An empty list returns true.
     */
    public static boolean checkAllFoodsWithZeroQty(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (foodItem.quantity > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * List.contains matches exact, case-sensitive names, unlike the equalsIgnoreCase tests
     * elsewhere in this class.
     */
    public static boolean checkCarbsInMeal(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(foodItem.foodName) && foodItem.quantity > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Tests names against liquidArray; checkOnlyLiquidMeal uses the separate
     * liquidArrayForEatingOften list.
     */
    public static boolean checkLiquidInMeal(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (Arrays.asList(FoodDiaryArrays.liquidArray).contains(foodItem.foodName) && foodItem.quantity > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same exact-name test as checkCarbsInMeal, against solidArray.
     */
    public static boolean checkSolidInMeal(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (Arrays.asList(FoodDiaryArrays.solidArray).contains(foodItem.foodName) && foodItem.quantity > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * True unless some positive row is outside liquidArrayForEatingOften, so an empty list or one
     * with only zero quantities counts as liquid-only.
     */
    public static boolean checkOnlyLiquidMeal(List<MealSection.FoodItem> foodItems) {
        for (MealSection.FoodItem foodItem : foodItems) {
            if (!Arrays.asList(FoodDiaryArrays.liquidArrayForEatingOften).contains(foodItem.foodName) && foodItem.quantity > 0) {
                return false;
            }
        }

        return true;
    }

    /*==================================
        Center Genie message handling START
    ====================================*/
    public static MealSection.FeedbackObject getInstantFeedbackObject(int id, boolean isCorrection) {
        // Correction mode takes the correction title and message. Otherwise the regular message is
        // built with fruitQty 1, so MORE_FRUITS always gets its 200 g text. Each object receives
        // two new empty lists.
        if (isCorrection) {
            return new MealSection.FeedbackObject(
                    id,
                    InstantFeedbackUtility.getInstantFeedbackCorrectionTitle(id),
                    InstantFeedbackUtility.getInstantFeedbackCorrectionMsg(id),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    InstantFeedbackUtility.isFeedbackGenieSolved(id)
            );
        } else {
            return new MealSection.FeedbackObject(
                    id,
                    InstantFeedbackUtility.getInstantFeedbackTitle(id),
                    InstantFeedbackUtility.getInstantFeedbackMsg(id, 1),
                    new ArrayList<>(),
                    new ArrayList<>(),
                    InstantFeedbackUtility.isFeedbackGenieSolved(id)
            );
        }
    }

    /**
     * Only these five ids give false; every other id, unknown ones included, gives true.
     */
    public static boolean isFeedbackGenieSolved(int feedbackId) {
        switch (feedbackId) {
            case ID.INCORRECT_WAKE_UP_TIME:
            case ID.FIRST_HOUR_OF_RISING:
            case ID.ALL_TOGETHER:
            case ID.EATING_OFTEN:
            case ID.LONG_BREAK:
                return false;
            default:
                return true;
        }
    }

    /**
     * getNoMoreOptionMessage also uses these titles, so renaming one changes that text as well.
     */
    public static String getInstantFeedbackTitle(int id) {
        switch (id) {
            case ID.INCORRECT_WAKE_UP_TIME:
                return "Incorrect Wakeup";
            case ID.FIRST_HOUR_OF_RISING:
                return "First Hour of Rising";
            case ID.ONLY_TEAL_COFFEE:
                return "Tea/Coffee";
            case ID.ALL_TOGETHER:
                return "All Together";
            case ID.EATING_OFTEN:
                return "Eating Often";
            case ID.TEA_COFFEE_WITH_CARBS:
                return "Tea coffee with main meals";
            case ID.FRUITS_WITH_MAIN_MEAL:
                return "Fruits with main meals";
            case ID.HEAVY_MEAL:
                return "Heavy Meal";
            case ID.CARBS_NOT_INCLUDE:
                return "Carbs not included in main meals";
            case ID.LONG_BREAK:
                return "Long Break";
            case ID.FLUID_AFTER_MEAL:
                return "Fluid After Meal";
            case ID.FLUID_WITH_MEAL:
                return "Fluid With Meal";
            case ID.QUOTA_ALERT:
                return "Quota";
            case ID.DINNER_HEVIER_THAN_LUNCH:
                return "Dinner heavier than lunch";
            case ID.MORE_BREADS:
                return "More Bread";
            case ID.MORE_BISCUITS:
                return "More Biscuit";
            case ID.MORE_FRUITS:
                return "More Fruits";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * fruitQty only affects MORE_FRUITS. The QUOTA_ALERT text keeps its {{food_name}} placeholder
     * and HTML tags, which this method does not replace.
     */
    public static String getInstantFeedbackMsg(int id, int fruitQty) {
        switch (id) {
            case ID.INCORRECT_WAKE_UP_TIME:
                return "It doesn’t look like you’ve noted your wake-up time correctly. As it can’t be edited once you’ve recorded it, do try and get it write.";
            case ID.FIRST_HOUR_OF_RISING:
                return "Our systems indicate that you aren’t eating within the first hour of rising. That’s the best way to kickstart your body into calorie-burning mode so eat to complete your programme.";
            case ID.ONLY_TEAL_COFFEE:
                return "Have you had tea or coffee on an empty stomach first thing in the morning? This is not good for your health. Line your stomach with any food or fruit 20 minutes before drinking caffeine.";
            case ID.ALL_TOGETHER:
                return "Our systems indicate that you’re noting all meals eaten altogether at the same time. Noting down the individual time you ate each meal is a crucial part of the programme so do the write thing.";
            case ID.EATING_OFTEN:
                return "It looks like you’re eating more frequently the two-hour interval and doing so will slow down your results. Eat every two hours to be the best you can be.";
            case ID.TEA_COFFEE_WITH_CARBS:
                return "Intake of any liquids - including tea and coffee - should be at least 45 minutes after main meals. This practice aids digestion and makes the absorption of nutrients more effective.";
            case ID.FRUITS_WITH_MAIN_MEAL:
                return "If you want to get the best antioxidant and anti-ageing effect out of the fruit you eat, please eat it as a stand alone snack and not with or immediately after your main meals.";
            case ID.HEAVY_MEAL:
                return "Our systems indicate that you've been eating too much at one time. In order to get the best results, any one meal should not to be too large even if the food consumed is within the day's quota.";
            case ID.CARBS_NOT_INCLUDE:
                return "When you follow the principle of Eat to Delete, your body loses only fat and not muscle. We did note that your last main meal did not contain any carbohydrates. Going forward, please do include (even if it is in small quantities) some amount of roti, rice, bread, noodles, pasta, poha or idli or whatever is allocated to you in this month’s plan.";
            case ID.LONG_BREAK:
                return "Our systems indicate that you’re not eating every two hours, which is the backbone of the programme. Two-hour eating keeps your body in the burning mode. Eat to delete.";
            case ID.FLUID_AFTER_MEAL:
                return "You seem to have a drinking problem. You’re taking fluids either immediately after or with your meals. Fluids slow down digestion so drink them either immediately before or 45 minutes after main meals.";
            case ID.FLUID_WITH_MEAL:
                return "You are recording fluids <b>with your main meals</b>. Hope you are having the veg juice,tea or buttermilk <b>before</b> your meal and <b>not after</b> as you should have all fluids before any meal or 45 min after main meals.";
            case ID.QUOTA_ALERT:
                return "Oops! Your food diary indicates that you have exceeded the daily quota of <b><i>{{food_name}}</i></b> on your meal plan.DON’T worry but DO remember to stay on track! If you have any clarifications with regard to your meal plan, let us help you by  <b><i>getting in touch</i></b> with us. That’s what we’re here for.";
            case ID.DINNER_HEVIER_THAN_LUNCH:
                return "The size of your meals should always be directly proportionate to your level of activity. We are usually more active during the day than at night. Therefore, to accelerate weight loss, dinner should ideally be smaller in size as compared to lunch.";
            case ID.MORE_BREADS:
                return "Our systems indicate that you’re eating more than two (small) bread slices at a time. Too much refined flour at one go can be counter effective so break your bread.";
            case ID.MORE_BISCUITS:
                return "Are you eating more than two biscuits at a time? Too much refined flour at one go can work against your weight loss goals so crumb it down.";
            case ID.MORE_FRUITS:
                // A fruitQty of 1 selects the 200 g text and any other value the 100 g text.
                if (fruitQty == 1)
                    return "Do note that you cannot eat more than 200 grams of fruits at one time. These can be a variety of more than 2 fruits but total amount should not exceed 200g.";
                else
                    return "Do note that you cannot eat more than 100 grams of fruits at one time. These can be a variety of more than 1 fruit but total amount should not exceed 100g.";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * FLUID_AFTER_MEAL and FLUID_WITH_MEAL share one title here, although their regular titles
     * differ.
     */
    public static String getInstantFeedbackCorrectionTitle(int id) {
        switch (id) {
            case ID.INCORRECT_WAKE_UP_TIME:
                return "Incorrect wakeup";
            case ID.FIRST_HOUR_OF_RISING:
                return "Failure to jumpstart";
            case ID.ONLY_TEAL_COFFEE:
                return "Acid attack alert!";
            case ID.ALL_TOGETHER:
                return "Time please!";
            case ID.EATING_OFTEN:
                return "Space it out!";
            case ID.TEA_COFFEE_WITH_CARBS:
                return "Tea coffee with main meals";
            case ID.FRUITS_WITH_MAIN_MEAL:
                return "Not very fruitful!";
            case ID.HEAVY_MEAL:
                return "That’s a LOT!";
            case ID.CARBS_NOT_INCLUDE:
                return "Hey, you forgot the carbs!";
            case ID.LONG_BREAK:
                return "Starvation alert!";
            case ID.FLUID_AFTER_MEAL:
            case ID.FLUID_WITH_MEAL:
                return "Drinking problem!";
            case ID.QUOTA_ALERT:
                return "This is too much!";
            case ID.DINNER_HEVIER_THAN_LUNCH:
                return "Dinner heavier than lunch!";
            case ID.MORE_BREADS:
                return "More Bread";
            case ID.MORE_BISCUITS:
                return "More Biscuit";
            case ID.MORE_FRUITS:
                return "More Fruits";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * CARBS_NOT_INCLUDE and LONG_BREAK texts keep a {meal_type} placeholder and some texts contain
     * <br> tags; none are replaced here.
     */
    public static String getInstantFeedbackCorrectionMsg(int id) {
        switch (id) {
            case ID.INCORRECT_WAKE_UP_TIME:
                return "It doesn’t look like you’ve noted your wake-up time correctly. As it can’t be edited once you’ve recorded it, do try and get it write.";
            case ID.FIRST_HOUR_OF_RISING:
                return "You must eat within the first hour of rising. That’s the best way to kickstart your body into calorie-burning mode. Please go back and change your first meal time.";
            case ID.ONLY_TEAL_COFFEE:
                return "It seems you have planned to have tea or coffee on an empty stomach first thing in the morning. You must line your stomach with any food or fruit 20 minutes before drinking caffeine to prevent acidity.";
            case ID.ALL_TOGETHER:
                return "Will you really eat all that at once? It looks like you’ve clubbed various meal times together. Noting down the individual time for each meal is a crucial part of the programme to help genie monitor and assess your progress. <br> Please go back and change the timings so you’re eating 2 hourly meals from the time you wake up.";
            case ID.EATING_OFTEN:
                return "You’re breaking genie’s 2 hour rule. It looks like you’ve planned on eating more frequently than the two-hour interval genie advised. Doing so will slow down your results. Eat every two hours to be the best you can be.<br>Please go back and adjust your meal times.";
            case ID.TEA_COFFEE_WITH_CARBS:
                return "The tannins and caffeine in the tea and coffee interfere with the absorption of the vitamins and mineral – would be great if you have this after a 30-45 min of your meals.";
            case ID.FRUITS_WITH_MAIN_MEAL:
                return "It looks like you’re planning on having a fruit with your main meals. If you want to get the best antioxidant and anti-ageing effect out of the fruit you eat, please eat it as a stand alone snack and not with or immediately after your main meals.";
            case ID.HEAVY_MEAL:
                return "According to the plan you have currently made, you’re planning on eating too much at one time. In order to get the best results, any one meal should not to be too large even if the food consumed is within the day's permitted quota.";
            case ID.CARBS_NOT_INCLUDE:
                return "We did note that {meal_type} did not contain any carbohydrates. Make sure you include carbs in all your three main meals.";
            case ID.LONG_BREAK:
                return "You have kept more than a two-hour gap between your meals. Two hourly eating keeps your body in the burning mode. It is the backbone of your fat loss. Eat to delete. Please go back and adjust your {meal_type} timing";
            case ID.FLUID_AFTER_MEAL:
            case ID.FLUID_WITH_MEAL:
                return "You are drinking fluids either to soon after or with your meals. Fluids slow down digestion so drink them either immediately before or 45 minutes after your meals.";
            case ID.QUOTA_ALERT:
                return "The plan you have currently designed exceeds your daily permitted quota of food. If you eat more than your body needs – your weight loss will slow down.";
            case ID.DINNER_HEVIER_THAN_LUNCH:
                return "Your meals should follow the same gradient as your activity patterns. Since waking hours are far lesser post dinner than after lunch, please make sure than your dinner should be lighter than your lunch.";
            case ID.MORE_BREADS:
                return "Cut back on the dough<br>Bread slices should not be eaten more than 2 at a time ever.";
            case ID.MORE_BISCUITS:
                return "Not so many at once!<br>Biscuits should not be eaten more than 2 at a time ever.";
            case ID.MORE_FRUITS:
                return "You’re being too sweet!<br>Too much of even the good thing, is a bad thing. Fruits should not be eaten more than 200 grams at a time.";
            default:
                return "UNKNOWN";
        }
    }
    /*==================================
        Center Genie message handling END
    ====================================*/


    /*==================================
        Suggestion message handling START
    ====================================*/
    public static MealSection.Suggestion getSuggestionObject(
            int foodIndex,
            int feedbackId,
            String mealName,
            String mealTime,
            String foodName,
            double quantity,
            int code) {
        // Builds a Suggestion whose message is chosen by code. The quantity is passed twice, and
        // the parent food name is looked up from foodName.
        String actionMsg = "UNKNOWN";
        switch (code) {
            case CODE_NO_MORE_OPTION:
                actionMsg = getNoMoreOptionMessage(mealName, feedbackId);
                break;
            case CODE_PLUS_FOOD_QTY:
                actionMsg = getPlusFoodMessage(mealName, foodName, quantity);
                break;
            case CODE_MINUS_FOOD_QTY:
                actionMsg = getMinusFoodMessage(mealName, foodName, quantity);
                break;
            case CODE_ADD_FOOD:
                actionMsg = getAddFoodMessage(mealName, foodName, quantity);
                break;
            case CODE_REMOVE_FOOD:
                actionMsg = getRemoveFoodMessage(mealName, foodName, quantity);
                break;
        }

        return new MealSection.Suggestion(foodIndex, feedbackId, mealTime, mealName, foodName, FoodUtility.getParentFoodName(foodName), quantity, quantity, actionMsg);
    }

    /**
     * Names the feedback by its regular title, whichever mode produced it.
     */
    public static String getNoMoreOptionMessage(String mealName, int feedbackId) {
        return "No more options available to manage " + getInstantFeedbackTitle(feedbackId);
    }

    public static String getPlusFoodMessage(String mealName, String foodName, double quantity) {
        // Returns a fixed template containing the $qty, $foodName and $mealType placeholders.
        return "Increase $qty qty. of $foodName in $mealType";
    }

    public static String getMinusFoodMessage(String mealName, String foodName, double quantity) {
        // Fixed decrease template with the same three placeholders. checkQuotaAlert gets this one
        // through CODE_MINUS_FOOD_QTY.
        return "Decrease $qty qty. of $foodName in $mealType";
    }

    public static String getAddFoodMessage(String mealName, String foodName, double quantity) {
        // Fixed add template with the same three placeholders as getPlusFoodMessage.
        return "Add $qty qty. of $foodName in $mealType";
    }

    public static String getRemoveFoodMessage(String mealName, String foodName, double quantity) {
        // The remove template has only $foodName and $mealType, since removal needs no quantity.
        return "Remove $foodName from $mealType";
    }
    /*==================================
        Suggestion message handling END
    ====================================*/

}
