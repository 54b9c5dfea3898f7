/*
 * Builds per-food quantity limits, calorie budgets and macro totals from the diet items stored for
 * a diet id, and holds a fixed table of food exchange formulas. The static block fills
 * STANDARD_SWAP_ARRAY once, when the class loads. GET_DIET_PRESCRIBED_ARRAY turns prescribed items
 * into limit maps. updateHeavyCaloriesData combines that limit map with getCaloriesByFoodName to
 * split a stored calorie total into carb and other budgets, which it writes to preferences.
 * getParentFoodName and getFoodUnit fold sub-items into their parent names, and
 * getCaloriesByFoodName does the same before it looks up calories.
 */
package com.dorvino.nourish.utils.fooddiary;

import android.content.Context;
import android.util.Log;

import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.model.provider.DietData;
import com.dorvino.nourish.model.provider.DietDetail;
import com.dorvino.nourish.model.provider.DietItem;
import com.dorvino.nourish.nourishmanager.InstantFeedbackManager;
import com.dorvino.nourish.utils.FoodDiaryArrays;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodUtility {
    /**
     * Keyed by the food being exchanged, with exact strings, so a lookup with different casing
     * misses. Each value lists the alternative foods in ascending priority order. It is only
     * filled in the static block below.
     */
    public static Map<String, SwapFormula> STANDARD_SWAP_ARRAY;

    static {
        /*
         *
         *               SWAP FORMULA Implementation
         *
         * */
        try {
            // The map is created before any entry, so if an exception is caught part way through,
            // the map keeps the entries added so far instead of staying null.
            STANDARD_SWAP_ARRAY = new HashMap<>();
            //1
            List<SwapFormula.SwapFood> biscuitsToFood = new ArrayList<>();
            // SwapFood takes a name, an amount and a priority. Here one biscuit is itself at
            // priority 1 or half a bread slice at priority 2, which mirrors formula 2, where one
            // slice equals two biscuits.
            biscuitsToFood.add(new SwapFormula.SwapFood("Biscuits", 1f, 1));
            biscuitsToFood.add(new SwapFormula.SwapFood("Bread Slices", 0.5f, 2));
            STANDARD_SWAP_ARRAY.put("Biscuits",
                    new SwapFormula("Biscuits", 1.0, biscuitsToFood));
            //2
            List<SwapFormula.SwapFood> breadSlicesToFood = new ArrayList<>();
            breadSlicesToFood.add(new SwapFormula.SwapFood("Bread Slices", 1f, 1));
            breadSlicesToFood.add(new SwapFormula.SwapFood("Biscuits", 2f, 2));
            STANDARD_SWAP_ARRAY.put("Bread Slices",
                    new SwapFormula("Bread Slices", 1.0, breadSlicesToFood));
            //3
            List<SwapFormula.SwapFood> idliToFood = new ArrayList<>();
            // The map key is "Idli/Khakra", but the formula's negativeFoodName is "Biscuits" with
            // quantity 2.0. Code that reads negativeFoodName sees Biscuits, not the key.
            idliToFood.add(new SwapFormula.SwapFood("Bread Slices", 1f, 1));
            idliToFood.add(new SwapFormula.SwapFood("Biscuits", 2f, 2));
            STANDARD_SWAP_ARRAY.put("Idli/Khakra",
                    new SwapFormula("Biscuits", 2.0, idliToFood));
            //4
            List<SwapFormula.SwapFood> rotiToFood = new ArrayList<>();
            // One "Sada Dosa" maps to 2 bread slices or 4 biscuits.
            // getFoodQuantityLimitForAllFoods uses the same ratios in reverse.
            rotiToFood.add(new SwapFormula.SwapFood("Bread Slices", 2f, 1));
            rotiToFood.add(new SwapFormula.SwapFood("Biscuits", 4f, 2));
            STANDARD_SWAP_ARRAY.put("Sada Dosa",
                    new SwapFormula("Biscuits", 4.0, rotiToFood));
            //5
            List<SwapFormula.SwapFood> fruitToFood = new ArrayList<>();
            fruitToFood.add(new SwapFormula.SwapFood("Fruits", 1f, 1));
            fruitToFood.add(new SwapFormula.SwapFood("Biscuits", 2f, 2));
            fruitToFood.add(new SwapFormula.SwapFood("Bread Slices", 1f, 3));
            STANDARD_SWAP_ARRAY.put("Fruits",
                    new SwapFormula("Fruits", 1.0, fruitToFood));
            //6 Dal/Pulses/Sprouts
            List<SwapFormula.SwapFood> dalToFood = new ArrayList<>();
            dalToFood.add(new SwapFormula.SwapFood("Pulses/Dal/Sprouts", 1f, 1));
            STANDARD_SWAP_ARRAY.put("Pulses/Dal/Sprouts",
                    new SwapFormula("Pulses/Dal/Sprouts", 1.0, dalToFood));
            //7
            List<SwapFormula.SwapFood> paneerToFood = new ArrayList<>();
            paneerToFood.add(new SwapFormula.SwapFood("Pulses/Dal/Sprouts", 0.33f, 1));
            STANDARD_SWAP_ARRAY.put("Paneer(small cubes)",
                    new SwapFormula("Pulses/Dal/Sprouts", 0.33f, paneerToFood));
            //8
            List<SwapFormula.SwapFood> chickenFishToFood = new ArrayList<>();
            chickenFishToFood.add(new SwapFormula.SwapFood("Pulses/Dal/Sprouts", 0.5f, 1));
            STANDARD_SWAP_ARRAY.put("Chicken/Fish",
                    new SwapFormula("Pulses/Dal/Sprouts", 0.50, chickenFishToFood));
            //9
            List<SwapFormula.SwapFood> nourishablesToFoood = new ArrayList<>();
            nourishablesToFoood.add(new SwapFormula.SwapFood("Biscuits", 0.25f, 1));
            nourishablesToFoood.add(new SwapFormula.SwapFood("Bread Slices", 0.125f, 2));
            STANDARD_SWAP_ARRAY.put("Nourishables",
                    new SwapFormula("Biscuits", 0.25, nourishablesToFoood));

        } catch (NullPointerException exp) {
            // Only NullPointerException is caught. Any other exception thrown while building the
            // table would fail class initialisation.
            exp.printStackTrace();
            Log.d(InstantFeedbackManager.TAG, "static initializer: " + exp.getMessage());
        }

    }

    /*
     * Computes the calorie split for a heavy meal and saves it in the preferences
     * */
    public static void updateHeavyCaloriesData(
            String userId, String pieNonPie) {
        // The limits are read from the diet id in preferences, not from userId. userId and
        // pieNonPie only select the DietDetail record that supplies the total calories.
        try {
            float defaultValue = 0.0f, totalCalories = 0.0f;
            float carbCalories = defaultValue;
            float otherCalories = defaultValue;
            HashMap<String, Float> foodQuantityLimit = (HashMap<String, Float>) GET_DIET_PRESCRIBED_ARRAY(NourishPreferences.getDietId(MyApplication.getInstance())).get(Key.quantity_limit);
            DietDetail resutl = DietDetail.getDietDetailsRecord(userId, pieNonPie);
            // If there is no detail record or no limit map, the method returns before saving
            // anything, so the previously saved preference values stay as they were.
            if (resutl == null || foodQuantityLimit == null) return;
            // Only NullPointerException is caught below, so a non-numeric nutritionValue lets a
            // NumberFormatException escape to the caller.
            totalCalories = Float.valueOf(resutl.nutritionValue);

            // Sums calories over the heavy-meal carb foods that have a prescribed limit. Each food
            // contributes its per-unit calories times its limit, so a limit of 4 at 30 calories
            // per unit adds 120.
            for (String food : FoodDiaryArrays.carbsArrayHeavyMeal) {
                if (foodQuantityLimit.containsKey(food)) {
                    double rawCalories = getCaloriesByFoodName(food, 1.0);
                    float limitQuantity = foodQuantityLimit.get(food);
                    carbCalories += (rawCalories * limitQuantity);
                }
            }
            // This subtraction must happen before the carb extra percentage is added on the next
            // line. The other share is then based on the raw carb total, for example 1200 total
            // minus 400 carbs gives 800.
            otherCalories = totalCalories - carbCalories;
            carbCalories += carbCalories * NourishConstants.Calories.carbsExtraPercentege / 100;
            // Each share is raised by its own percentage after the split. The saved carb and other
            // values can therefore add up to more than the saved total.
            otherCalories += (float) (otherCalories * NourishConstants.Calories.otherExtraPercentege / 100);

            /*
             * Carbs are split into a share before 6PM and a share after 6PM,
             * other calories use the same percentage for both
             * */

            float carbsCaloriesBefor = (float) (carbCalories * NourishConstants.Calories.carbsCaloriesPercentageBefore6PM / 100);
            // Both 6PM shares come from the already raised carb figure, so the raise is carried
            // into each share.
            float carbsCaloriesAfter = (float) (carbCalories * NourishConstants.Calories.carbsCaloriesPercentageAfter6PM / 100);
            float otherCaloriesBefor = (float) (otherCalories * NourishConstants.Calories.otherCaloriesPercent / 100);
            float otherCaloriesAfter = (float) (otherCalories * NourishConstants.Calories.otherCaloriesPercent / 100);

            // The total saved here is the unmodified nutritionValue, while the carb and other
            // figures saved next include their extra percentages.
            NourishPreferences.saveTotalCalories(MyApplication.getInstance(), totalCalories);
            NourishPreferences.saveCarbsCalories(MyApplication.getInstance(), carbCalories);
            NourishPreferences.saveOtherCalories(MyApplication.getInstance(), otherCalories);

            NourishPreferences.saveBefor6PMCarbsCalories(MyApplication.getInstance(), carbsCaloriesBefor);
            NourishPreferences.saveAfter6PMCarbsCalories(MyApplication.getInstance(), carbsCaloriesAfter);
            NourishPreferences.saveBefor6PMOtherCalories(MyApplication.getInstance(), otherCaloriesBefor);
            NourishPreferences.saveAfter6PMOtherCalories(MyApplication.getInstance(), otherCaloriesAfter);
        } catch (NullPointerException exp) {
            // An exception part way through the saves leaves the earlier preferences written and
            // the later ones unchanged.
            FirebaseCrashlytics.getInstance().recordException(exp);
        }
    }


    /**
     * Returns two maps under Key.quantity_remaining and Key.quantity_limit, both filled from
     * prescribed diet items. Names are matched case-insensitively, and the value is the quantity
     * parsed as a float.
     */
    public static HashMap<String, HashMap<String, Float>> GET_DIET_PRESCRIBED_ARRAY(String dietId) {
        HashMap<String, Float> quantityTemp = new HashMap<>();
        List<DietItem> dietItemsList = DietItem.getDietItemList(dietId);
        for (DietItem dietItemsData : dietItemsList) {
            // Items that are not prescribed are left out entirely, so foods without a prescription
            // have no limit.
            if (dietItemsData.getPrescribed()) {
                DietData.ContentType contentType = DietData.ContentType.NORMAL;
                if (dietItemsData.getFoodName().equalsIgnoreCase("Vegetables")) {
                    contentType = DietData.ContentType.VEGETABLE;
                } else if (dietItemsData.getFoodName().equalsIgnoreCase("Skimmed Milk/Curds")) {
                    contentType = DietData.ContentType.MILK;
                } else if (dietItemsData.getFoodName().equalsIgnoreCase("Snack")) {
                    contentType = DietData.ContentType.SNACK;
                } else if (dietItemsData.getFoodName().equalsIgnoreCase("Other")) {
                    contentType = DietData.ContentType.OTHER;
                }
                if (contentType.equals(DietData.ContentType.NORMAL)) {
                    // Oil and items with a null or empty quantity get no entry. A later item with
                    // the same name overwrites an earlier one in this branch.
                    if (!dietItemsData.getFoodName().equalsIgnoreCase("Oil") && dietItemsData.getQuantity() != null && !dietItemsData.getQuantity().equalsIgnoreCase("")) {
                        quantityTemp.put(dietItemsData.getFoodName(), Float.valueOf(dietItemsData.getQuantity()));
                    }
                } else {
                    // In this branch an existing entry is kept, so the first item with a given
                    // name wins.
                    if (dietItemsData.getQuantity() != null && !dietItemsData.getQuantity().equalsIgnoreCase("") && !quantityTemp.containsKey(dietItemsData.getFoodName())) {
                        // A comma quantity such as "2,1" is stored under fixed names whatever the
                        // item is called: Vegetables gets 2 and Vegetable Juice gets 1. Only the
                        // first two parts are read.
                        if (dietItemsData.getQuantity().contains(",")) {
                            String[] qtyArray = dietItemsData.getQuantity().split(",");
                            if (qtyArray[0] != null && !qtyArray[0].equalsIgnoreCase("") && qtyArray[1] != null && !qtyArray[1].equalsIgnoreCase("")) {
                                quantityTemp.put("Vegetables", Float.valueOf(qtyArray[0]));
                                quantityTemp.put("Vegetable Juice", Float.valueOf(qtyArray[1]));
                            }
                        } else {
                            quantityTemp.put(dietItemsData.getFoodName(), Float.valueOf(dietItemsData.getQuantity()));
                        }
                    }
                }
            }
        }

        // The remaining map starts as a shallow copy of the limit map. Float values are immutable,
        // so putting new values into one map does not change the other.
        @SuppressWarnings("unchecked")
        HashMap<String, Float> quantityMap = (HashMap<String, Float>) quantityTemp.clone();

        HashMap<String, HashMap<String, Float>> mapResult = new HashMap<>();
        mapResult.put(Key.quantity_remaining, quantityMap);
        mapResult.put(Key.quantity_limit, quantityTemp);
        return mapResult;
    }

    /**
     * Unlike GET_DIET_PRESCRIBED_ARRAY, this does not filter on prescription. It also adds limits
     * for sub-category titles and works out limits for some unquantified foods from the swap
     * ratios. It changes the loaded DietItem objects by setting their data lists and section
     * flags.
     */
    public static HashMap<String, Float> getFoodQuantityLimitForAllFoods(Context context) {
        HashMap<String, Float> quantityTemp = new HashMap<>();
        // Normal foods with no quantity are collected here, so their limits can be worked out
        // after every direct quantity is known.
        List<String> noQuantityFoods = new ArrayList<>();
        List<DietItem> dietItemsList = DietItem.getDietItemList(NourishPreferences.getDietId(context));
        for (DietItem dietItemsData : dietItemsList) {
            List<DietData> subCategories = new ArrayList<>();
            DietData.ContentType contentType = DietData.ContentType.NORMAL;
            if (dietItemsData.getFoodName().equalsIgnoreCase("Vegetables")) {
                contentType = DietData.ContentType.VEGETABLE;
            } else if (dietItemsData.getFoodName().equalsIgnoreCase("Skimmed Milk/Curds")) {
                contentType = DietData.ContentType.MILK;
            } else if (dietItemsData.getFoodName().equalsIgnoreCase("Snack")) {
                contentType = DietData.ContentType.SNACK;
            } else if (dietItemsData.getFoodName().equalsIgnoreCase("Other")) {
                contentType = DietData.ContentType.OTHER;
            }
            if (contentType.equals(DietData.ContentType.NORMAL)) {
                // Oil is skipped completely. It gets no limit and is not added to noQuantityFoods
                // either.
                if (dietItemsData.getFoodName().equalsIgnoreCase("Oil")) {
                    continue;
                }
                if (dietItemsData.getQuantity() != null && !dietItemsData.getQuantity().equalsIgnoreCase("")) {
                    quantityTemp.put(dietItemsData.getFoodName(), Float.valueOf(dietItemsData.getQuantity()));
                } else {
                    noQuantityFoods.add(dietItemsData.getFoodName());
                }
            } else {
                if (dietItemsData.getQuantity() != null && !dietItemsData.getQuantity().equalsIgnoreCase("")
                        && !quantityTemp.containsKey(dietItemsData.getFoodName())) {
                    if (dietItemsData.getQuantity().contains(",")) {
                        String[] qtyArray = dietItemsData.getQuantity().split(",");
                        if (qtyArray[0] != null && !qtyArray[0].equalsIgnoreCase("") && qtyArray[1] != null && !qtyArray[1].equalsIgnoreCase("")) {
                            // Only the vegetable bowl count is stored at the top level here. The
                            // juice value is given to the "Vegetable Juice" sub-category title in
                            // the loop below.
                            quantityTemp.put("Vegetables", Float.valueOf(qtyArray[0]));
                        }
                    } else {
                        quantityTemp.put(dietItemsData.getFoodName(), Float.valueOf(dietItemsData.getQuantity()));
                    }
                }

                // Loads the sub-category rows for this item by its id. Each row's title then gets
                // the parent's limit.
                dietItemsData.setDataList(DietData.find(DietData.class, "diet_item_id = ?", String.valueOf(dietItemsData.getId())));

                for (DietData dietData : dietItemsData.getDataList()) {
                    dietData.contentType = contentType;
                    dietData.isSubCategory = true;
                    subCategories.add(dietData);

                    // Every sub-category title inherits the parent's quantity. With "2,1", a title
                    // "Vegetable Juice" gets 1 and any other title gets 2. A later title that
                    // matches an existing key overwrites it.
                    if (dietItemsData.getQuantity() != null && !dietItemsData.getQuantity().equalsIgnoreCase("")) {
                        if (dietItemsData.getQuantity().contains(",")) {
                            String[] qtyArray = dietItemsData.getQuantity().split(",");
                            if (qtyArray[0] != null && !qtyArray[0].equalsIgnoreCase("") && qtyArray[1] != null && !qtyArray[1].equalsIgnoreCase("")) {
                                if (dietData.getTitle().equalsIgnoreCase("Vegetable Juice")) {
                                    quantityTemp.put(dietData.getTitle(), Float.valueOf(qtyArray[1]));
                                } else {
                                    quantityTemp.put(dietData.getTitle(), Float.valueOf(qtyArray[0]));
                                }
                            }
                        } else {
                            if (contentType.equals(DietData.ContentType.NOURISHABLES)) {
                                quantityTemp.put(dietData.getTitle(), 8f);
                            } else {
                                quantityTemp.put(dietData.getTitle(), Float.valueOf(dietItemsData.getQuantity()));
                            }
                        }
                    }
                }

                // Marks the loaded non-normal item as a section. This runs even when it has no
                // quantity or no sub-categories.
                dietItemsData.section = true;
            }
        }

        // handle other available foods from list which havent limit given and they can be made from exchange option
        for (String food : noQuantityFoods) {
            // Must run after the main loop, because it reads limits from it. Sada Dosa equals
            // biscuits divided by 4 plus bread slices divided by 2, so 8 biscuits and 2 slices
            // give 2 + 1 = 3. A missing source counts as 0, and the food is still stored.
            if (food.equalsIgnoreCase("Sada Dosa")) {
                float totalCalculatedValue = 0f;
                if (quantityTemp.containsKey("Biscuits")) {
                    totalCalculatedValue += quantityTemp.get("Biscuits") / 4;
                }
                if (quantityTemp.containsKey("Bread Slices")) {
                    totalCalculatedValue += quantityTemp.get("Bread Slices") / 2;
                }
                quantityTemp.put(food, totalCalculatedValue);
            } else if (food.equalsIgnoreCase("Idli/Khakra")) {
                float totalCalculatedValue = 0f;
                if (quantityTemp.containsKey("Biscuits")) {
                    totalCalculatedValue += quantityTemp.get("Biscuits") / 2;
                }
                if (quantityTemp.containsKey("Bread Slices")) {
                    totalCalculatedValue += quantityTemp.get("Bread Slices");
                }
                quantityTemp.put(food, totalCalculatedValue);
            } else if (food.equalsIgnoreCase("Paneer(small cubes)")) {
                // Paneer is three cubes per unit of pulses, so a pulses limit of 1 gives 3.
                float totalCalculatedValue = 0f;
                if (quantityTemp.containsKey("Pulses/Dal/Sprouts")) {
                    totalCalculatedValue += quantityTemp.get("Pulses/Dal/Sprouts") * 3;
                }
                quantityTemp.put(food, totalCalculatedValue);
            } else if (food.equalsIgnoreCase("Chicken/Fish")) {
                // Chicken/Fish is two per unit of pulses. Any other food without a quantity gets
                // no entry in the returned map.
                float totalCalculatedValue = 0f;
                if (quantityTemp.containsKey("Pulses/Dal/Sprouts")) {
                    totalCalculatedValue += quantityTemp.get("Pulses/Dal/Sprouts") * 2;
                }
                quantityTemp.put(food, totalCalculatedValue);
            }
        }

        quantityTemp.get("Biscuits");
        return quantityTemp;
    }

    /**
     * Checks run in order on the updated name, so a later list can rename a name that an earlier
     * check already changed. A name found in none of the lists is returned unchanged.
     */
    public static String getParentFoodName(String foodName) {
        String parentFoodName = foodName;
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(parentFoodName)) {
            parentFoodName = "Snack";
        }
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(parentFoodName)) {
            parentFoodName = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(parentFoodName)) {
            parentFoodName = "Skimmed Milk/Curds";
        }

        if (Arrays.asList(FoodDiaryArrays.nourishables).contains(parentFoodName)) {
            parentFoodName = "Nourishables";
        }
        return parentFoodName;
    }

    public static String getFoodUnit(String foodName) {
        // "Qty" is the fallback for any name not matched below. Nourishables are not folded into a
        // parent name here, so they fall back to "Qty".
        String unit = "Qty";
        if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
            foodName = "Snack";
        }
        // Sub-items are folded into their parent before the unit is chosen, so a vegetable
        // sub-item resolves to "Vegetables" and then to "Bowl".
        if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
            foodName = "Vegetables";
        }
        if (Arrays.asList(FoodDiaryArrays.milkItems).contains(foodName)) {
            foodName = "Skimmed Milk/Curds";
        }
        if (foodName.equalsIgnoreCase("Oil")) {
            unit = "Teaspoon";
        } else if (foodName.equalsIgnoreCase("Vegetable Juice")) {
            unit = "Glass";
        } else if (foodName.equalsIgnoreCase("Chicken/Fish")) {
            unit = "Piece";
        } else if (foodName.equalsIgnoreCase("Paneer(small cubes)")) {
            unit = "Cubes";
        } else if (foodName.equalsIgnoreCase("Skimmed Milk/Curds")) {
            unit = "Cup";
        } else if (foodName.equalsIgnoreCase("Vegetables") || foodName.equalsIgnoreCase("Snack")
                || foodName.equalsIgnoreCase("Pulses/Dal/Sprouts") || foodName.equalsIgnoreCase("Steamed Rice")) {
            unit = "Bowl";
        }

        return unit;
    }

    /**
     * Returns per-unit calories times quantity, for example 2 units at 50 calories give 100.0. The
     * result is 0.0 when the folded name has no entry in ALL_CALORIES_MAP, matched by exact case.
     */
    public static double getCaloriesByFoodName(String foodName, double quantity) {
        double calories = 0.0;
        try {
            if (Arrays.asList(FoodDiaryArrays.snakItem).contains(foodName)) {
                foodName = "Snack";
            }
            if (Arrays.asList(FoodDiaryArrays.vegetableItems).contains(foodName)) {
                foodName = "Vegetables";
            }
            // Vegetable Juice is charged at the Vegetables rate per unit. Milk items are not
            // folded here, so they need their own entry in the map.
            if (foodName.equalsIgnoreCase("Vegetable Juice")) {
                foodName = "Vegetables";
            }
            if (!InstantFeedbackManager.ALL_CALORIES_MAP.containsKey(foodName)) return calories;
            // Unboxing a null stored value throws NullPointerException, which the catch below
            // turns into 0.0. A null foodName ends the same way.
            float rawCalories = InstantFeedbackManager.ALL_CALORIES_MAP.get(foodName);
            calories = rawCalories * quantity;
        } catch (NullPointerException e) {
            // missing food name or calorie value counts as zero calories
        }
        return calories;
    }

    /**
     * Sums calories over logged items with a quantity above zero, so zero or negative entries add
     * nothing and an empty list gives 0. With foodCarbs set, only names in carbsArray count.
     */
    public static double getTotalCaloriesByFoodLog(List<MealSection.FoodItem> foodItems, boolean foodCarbs) {
        double totalCal = 0;
        for (MealSection.FoodItem food : foodItems) {
            if (food.quantity > 0) {
                if (foodCarbs) {
                    if (Arrays.asList(FoodDiaryArrays.carbsArray).contains(food.foodName)) {
                        totalCal = totalCal + getCaloriesByFoodName(food.foodName, food.quantity);
                    }
                } else {
                    totalCal = totalCal + getCaloriesByFoodName(food.foodName, food.quantity);
                }
            }
        }
        return totalCal;
    }

    // This will return the total calories without calories calculated for Oil
    public static float getTotalCaloriesWithoutOil(String dietId) {
        // Uses NourishConstants.allCalories, not the ALL_CALORIES_MAP that getCaloriesByFoodName
        // reads, so the two totals can differ.
        float totalCalories = 0.0f;
        List<DietItem> items = DietItem.getDietItemList(dietId);
        if (items != null && items.size() > 0) {
            for (DietItem item : items) {
                float qty = 0.0f;
                // "Other" and "Vegetables" are compared by exact case, while "Oil" on the unbraced
                // if below is compared case-insensitively. That if governs the whole if/else under
                // it.
                if (!item.getFoodName().equals("Other")) {
                    if (item.getPrescribed()) {
                        String itemName = item.getFoodName();
                        if (!item.getFoodName().equalsIgnoreCase("Oil"))
                            if (itemName.equals("Vegetables")) {
                                // The vegetables quantity holds bowl and juice counts separated by
                                // a comma, and both count at the Vegetables rate. "2,1" gives 3
                                // times the per-unit value.
                                String[] vegQty = item.getQuantity().split(",");
                                if (NourishConstants.allCalories.containsKey("Vegetables")) {
                                    qty = Float.parseFloat(vegQty[0]) + Float.parseFloat(vegQty[1]);
                                    totalCalories = totalCalories + qty * NourishConstants.allCalories.get("Vegetables");
                                }
                            } else {
                                if (NourishConstants.allCalories.containsKey(item.getFoodName())) {
                                    qty = Float.valueOf(item.getQuantity());
                                    totalCalories = totalCalories + qty * NourishConstants.allCalories.get(item.getFoodName());
                                }
                            }
                    } else {
                        continue;
                    }
                }
            }
        }
        return totalCalories;
    }

    /**
     * Starts every key at zero. Totals are only written at the end, so any exception during the
     * loop returns all five values as zero.
     */
    public static HashMap<String, Float> getMacroInfoForDietID(String dietId) {
        HashMap<String, Float> macroValue = new HashMap<>();
        macroValue.put("CALORIES", 0.0f);
        macroValue.put("PROTEIN", 0.0f);
        macroValue.put("FAT", 0.0f);
        macroValue.put("FIBER", 0.0f);
        macroValue.put("CARBS", 0.0f);

        float totalCalories = 0.0f;
        float totalProtein = 0.0f;
        float totalFat = 0.0f;
        float totalFiber = 0.0f;
        float totalCarbs = 0.0f;
        List<DietItem> items = DietItem.getDietItemList(dietId);
        try {
            if (items != null && items.size() > 0) {
                for (DietItem item : items) {
                    float usedQty = 0.0f;
                    String itemName = item.getFoodName();
                    // "Other", unprescribed items and oil are skipped. This is the same filter as
                    // getTotalCaloriesWithoutOil.
                    if (itemName.equals("Other")) {
                        continue;
                    }
                    if (!item.getPrescribed()) {
                        continue;
                    }
                    if (item.getFoodName().equalsIgnoreCase("Oil")) {
                        continue;
                    }
                    if (itemName.equals("Vegetables")) {
                        // A Vegetables quantity without a comma leaves usedQty at 0, so the item
                        // adds nothing to any total.
                        if (item.getQuantity().contains(",")) {
                            String[] vegQty = item.getQuantity().split(",");
                            float vegBawlQty = Float.parseFloat(vegQty[0]) + Float.parseFloat(vegQty[1]);
                            usedQty = vegBawlQty;
                            itemName = "Vegetables";

                        }
                    } else {
                        usedQty = Float.valueOf(item.getQuantity());
                    }

                    // Each nutrient map is checked on its own. A food missing from one map simply
                    // adds nothing to that nutrient while still counting toward the others.
                    if (NourishConstants.allCalories.containsKey(itemName)) {
                        totalCalories = totalCalories + usedQty * NourishConstants.allCalories.get(itemName);
                    }

                    if (NourishConstants.protein.containsKey(itemName)) {
                        totalProtein = totalProtein + usedQty * NourishConstants.protein.get(itemName);
                    }

                    if (NourishConstants.fat.containsKey(itemName)) {
                        totalFat = totalFat + usedQty * NourishConstants.fat.get(itemName);
                    }

                    if (NourishConstants.fiber.containsKey(itemName)) {
                        totalFiber = totalFiber + usedQty * NourishConstants.fiber.get(itemName);
                    }

                    if (NourishConstants.carbs.containsKey(itemName)) {
                        totalCarbs = totalCarbs + usedQty * NourishConstants.carbs.get(itemName);
                    }
                }
            }
            macroValue.put("CALORIES", totalCalories);
            macroValue.put("PROTEIN", totalProtein);
            macroValue.put("FAT", totalFat);
            macroValue.put("FIBER", totalFiber);
            macroValue.put("CARBS", totalCarbs);
        } catch (Exception e) {
            return macroValue;
        }
        return macroValue;
    }

    /**
     * Pairs a reference food and amount with alternative foods. In the static table, the amount is
     * how much of negativeFoodName one unit of the keyed food equals, for example one Chicken/Fish
     * unit equals 0.5 of Pulses/Dal/Sprouts.
     */
    public static class SwapFormula {
        public String negativeFoodName;
        public Double negativeFoodQuantity;
        public List<SwapFood> swapFoodList;

        public SwapFormula(String negativeFoodName, double negativeFoodQuantity, List<SwapFormula.SwapFood> swapFoodList) {
            this.negativeFoodName = negativeFoodName;
            this.negativeFoodQuantity = negativeFoodQuantity;
            this.swapFoodList = swapFoodList;
        }

        public static class SwapFood {
            public String foodName;
            public float swapQty;
            /**
             * In the static table, priorities start at 1 and rise in the order the foods are
             * listed.
             */
            public int priority;

            public SwapFood(String foodName, float swapQty, int priority) {
                this.foodName = foodName;
                this.swapQty = swapQty;
                this.priority = priority;
            }
        }
    }

    /**
     * quantity_remaining and quantity_limit are the two keys of the map that
     * GET_DIET_PRESCRIBED_ARRAY returns. The other two constants are not used in this class.
     */
    public static class Key {
        public final static String quantity_remaining = "quantity_remaining";
        public final static String quantity_limit = "quantity_limit";
        public final static String diet_prescribed = "diet_prescribed";
        public static final String food_with_quantity = "food_with_quantity";
    }
}
