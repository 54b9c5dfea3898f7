package com.dorvino.nourish.utils;

import com.dorvino.nourish.model.provider.CarbsArray;
import com.dorvino.nourish.model.provider.EatLiquidArray;
import com.dorvino.nourish.model.provider.LiquidArray;
import com.dorvino.nourish.model.provider.SolidArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Food-name lists the food diary, the instant feedback and the plan builder test names against
 * with Arrays.asList(..).contains(..). Matching is exact and case-sensitive, so every entry must
 * be spelled like the food names of the diet data (and of NourishConstants' nutrient maps).
 * <p>
 * The fixed lists group the items of a diet group under it: an item of snakItem, vegetableItems or
 * milkItems is counted as "Snack", "Vegetables" or "Skimmed Milk/Curds". solidArray, liquidArray,
 * liquidArrayForEatingOften and carbsArrayHeavyMeal come from the server's diet constants instead:
 * they are empty until MainScreenActivity.updateConstantData fills them through the setters.
 */
public class FoodDiaryArrays {

    /**
     * Items of the "Skimmed Milk/Curds" group, the keys of NourishConstants.skimmedMilkCurds.
     */
    public static String[] milkItems = {
            NourishConstants.PLAIN_SKIMMED_MILK,
            NourishConstants.CURD,
            NourishConstants.BUTTERMILK,
            NourishConstants.TEA_COFFEE
    };

    /**
     * Items of the "Vegetables" group. "Vegetable Juice" is not one of them: it is handled on its
     * own (its own quota, counted in glasses) wherever a vegetable item is mapped to "Vegetables".
     */
    public static String[] vegetableItems = {
            NourishConstants.COOKED_VEGETABLE,
            NourishConstants.VEGETABLE_Salad,
            NourishConstants.VEGETABLE_Soup
    };

    /**
     * Items of the "Snack" group (one bowl each), the cereals eaten with plain skimmed milk.
     */
    public static String[] snakItem = {
            "Cornflakes",
            "Branflakes"
    };

    /**
     * The Nourishables products, counted in whole pieces (NOURISHABLE_FOOD_QTY_INCR) and grouped
     * as "Nourishables". They are the entries after Chicken/Fish in NourishConstants' nutrient
     * maps.
     */
    public static String[] nourishables = {
            "Almonds",
            "Walnut",
            "Ajwain Corn Chips",
            "Brown Rice Chakli",
            "Herb Wheat Crackers",
            "Jeera Amaranth Crackers",
            "Masala Potato Chips",
            "Methi Jowar Crackers",
            "Olive Buckwheat Crackers",
            "Onion Brown Rice Crackers",
            "Potato Recheado Chips",
            "Sambhar Nachni Chips",
            "Spinach Pepper Bajra Crackers",
            "Wheat Chakli"
    };

    /**
     * Foods stored as sub content (R.string.Sub_Content): the items inside a diet group, that is
     * the vegetable items with Vegetable Juice, the milk items, the snack items and the
     * Nourishables.
     */
    public static String[] subCategoryItem = concat(vegetableItems, new String[]{NourishConstants.VEG_JUICE},
            milkItems, snakItem, nourishables);

    /**
     * Carbohydrate foods. The order matters: a meal that lacks carbs is given the first of these
     * that still has quota left (the main-meal carbs first).
     */
    public static String[] carbsArray = {
            "Roti size1",
            "Roti size2",
            NourishConstants.STEAMED_RICE,
            NourishConstants.BREAD_SLICES,
            NourishConstants.BISCUITS,
            NourishConstants.IDLI_KHAKRA,
            NourishConstants.SADA_DOSA,
            "Cornflakes",
            "Branflakes"
    };

    /**
     * Foods that may be added to lunch or dinner to make up their non-carbohydrate share, tried in
     * this order. Biscuits and Fruits must be here for the breakfast top-up
     * (InstantFeedbackManager.ADD_FOOD_IN_SECTION) to add them.
     */
    public static String[] otherLunchDinnerItems = {
            NourishConstants.VEGETABLES,
            NourishConstants.PULSES_DAL_SPROUTS,
            NourishConstants.PANEER_SMALL_CUBES,
            NourishConstants.CHICKEN_FISH,
            NourishConstants.EGG_WHITES,
            NourishConstants.FRUITS,
            NourishConstants.BISCUITS,
            NourishConstants.BREAD_SLICES
    };

    /**
     * Solid foods, from the diet constants ("solid_item").
     */
    public static String[] solidArray = {};

    /**
     * Fluids, from the diet constants ("liquid_item").
     */
    public static String[] liquidArray = {};

    /**
     * Fluids that may make up a whole meal when eating often, from the diet constants
     * ("liquid_eating_often_item").
     */
    public static String[] liquidArrayForEatingOften = {};

    /**
     * Carbohydrate foods of a heavy meal, from the diet constants ("carbs_food_item").
     */
    public static String[] carbsArrayHeavyMeal = {};

    /**
     * The class holds only static fields and helpers and is never instantiated.
     */
    private FoodDiaryArrays() {
    }

    private static String[] concat(String[]... lists) {
        List<String> all = new ArrayList<>();
        for (String[] list : lists) {
            all.addAll(Arrays.asList(list));
        }
        return all.toArray(new String[0]);
    }

    public static void setSolidArray(List<SolidArray> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getFoodName();
        }
        solidArray = names;
    }

    public static void setLiquidArray(List<LiquidArray> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getFoodName();
        }
        liquidArray = names;
    }

    public static void setLiquidArrayForEatingOften(List<EatLiquidArray> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getFoodName();
        }
        liquidArrayForEatingOften = names;
    }

    public static void setCarbsArrayHeavyMeal(List<CarbsArray> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).getFoodName();
        }
        carbsArrayHeavyMeal = names;
    }
}
