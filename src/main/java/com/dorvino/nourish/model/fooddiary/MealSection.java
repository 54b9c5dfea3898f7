package com.dorvino.nourish.model.fooddiary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One recorded (or to be recorded) meal of the food diary: its foods and the instant feedback
 * the checks attach to it. Serializable, because lists of sections travel in Intent extras.
 */
public class MealSection implements Serializable {

    /**
     * Id of the stored FoodEntry, or -1 for a meal not stored yet
     */
    public long foodEntryID;
    /**
     * Type of the meal, e.g. "Breakfast"
     */
    public String mealType;
    /**
     * Time of the meal, 24-hour
     */
    public String time;
    /**
     * Date of the meal
     */
    public String date;
    /**
     * Date and time of the meal together
     */
    public Date dateTime;
    public List<FoodItem> foodItems;
    public List<FeedbackObject> feedbackObjects;

    /**
     * Both lists are kept by reference, not copied.
     */
    public MealSection(long foodEntryID, String mealType, String time, String date, ArrayList<FoodItem> foodItems,
                       ArrayList feedbackObjects, Date dateTime) {
        this.foodEntryID = foodEntryID;
        this.mealType = mealType;
        this.time = time;
        this.date = date;
        this.foodItems = foodItems;
        this.feedbackObjects = feedbackObjects;
        this.dateTime = dateTime;
    }

    @Override
    public String toString() {
        return "MealSection{" +
                "foodEntryID=" + foodEntryID +
                ", mealType='" + mealType + '\'' +
                ", time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", dateTime=" + dateTime +
                ", foodItems=" + foodItems +
                ", feedbackObjects=" + feedbackObjects +
                '}';
    }

    /**
     * A food of a meal with its quantity.
     */
    public static class FoodItem implements Serializable {

        public String foodName;
        public double quantity;
        /**
         * Category or content type of the food
         */
        public String category;
        /**
         * Order of the food within its meal
         */
        public int priority;
        /**
         * True for a food the user added that is not on the diet
         */
        public boolean isOtherFood;

        public FoodItem(String foodName, double quantity, String category, int priority, MealSection mealSection,
                        boolean isOtherFood) {
            this.foodName = foodName;
            this.quantity = quantity;
            this.category = category;
            this.priority = priority;
            this.isOtherFood = isOtherFood;
        }

        @Override
        public String toString() {
            return "FoodItem{" +
                    "foodName='" + foodName + '\'' +
                    ", quantity=" + quantity +
                    ", category='" + category + '\'' +
                    ", priority=" + priority +
                    ", isOtherFood=" + isOtherFood +
                    '}';
        }
    }

    /**
     * An instant feedback raised for a meal.
     */
    public static class FeedbackObject implements Serializable {

        public int feedbackID;
        public String title;
        public String message;
        public List<Suggestion> suggestions;
        /**
         * Suggestions the user has applied
         */
        public List<Suggestion> appliedSuggestions;
        public boolean isGenieSolved;
        /**
         * For the quota alert: food name to the quantity above the quota
         */
        public HashMap<String, Double> quotaOverflowFoods;

        public FeedbackObject(int feedbackID, String title, String message, ArrayList<Suggestion> suggestions,
                              ArrayList<Suggestion> appliedSuggestions, boolean isGenieSolved) {
            this.feedbackID = feedbackID;
            this.title = title;
            this.message = message;
            this.suggestions = suggestions;
            this.appliedSuggestions = appliedSuggestions;
            this.isGenieSolved = isGenieSolved;
        }

        /**
         * The names of the foods above their quota, separated by ", ". Empty when there are none.
         */
        public String getQuotaOverflowString() {
            StringBuilder builder = new StringBuilder();
            if (quotaOverflowFoods != null) {
                for (String foodName : quotaOverflowFoods.keySet()) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(foodName);
                }
            }
            return builder.toString();
        }

        @Override
        public String toString() {
            return "FeedbackObject{" +
                    "feedbackID=" + feedbackID +
                    ", title='" + title + '\'' +
                    ", message='" + message + '\'' +
                    ", suggestions=" + suggestions +
                    ", appliedSuggestions=" + appliedSuggestions +
                    ", isGenieSolved=" + isGenieSolved +
                    ", quotaOverflowFoods=" + quotaOverflowFoods +
                    '}';
        }
    }

    /**
     * A change the genie proposes for one food of a meal, with the text shown to the user.
     */
    public static class Suggestion implements Serializable {

        /**
         * Index of the food in its meal's food list
         */
        public int foodIndex;
        public int feedbackId;
        public String mealTime;
        public String mealName;
        public String foodName;
        /**
         * Quantity the suggestion is about
         */
        public double quantity;
        public String actionMessage;

        public Suggestion(int foodIndex, int feedbackId, String mealTime, String mealName, String foodName,
                          String parentFoodName, double quantity, double changeQuantity, String actionMessage) {
            this.foodIndex = foodIndex;
            this.feedbackId = feedbackId;
            this.mealTime = mealTime;
            this.mealName = mealName;
            this.foodName = foodName;
            this.quantity = quantity;
            this.actionMessage = actionMessage;
        }

        @Override
        public String toString() {
            return "Suggestion{" +
                    "foodIndex=" + foodIndex +
                    ", feedbackId=" + feedbackId +
                    ", mealTime='" + mealTime + '\'' +
                    ", mealName='" + mealName + '\'' +
                    ", foodName='" + foodName + '\'' +
                    ", quantity=" + quantity +
                    ", actionMessage='" + actionMessage + '\'' +
                    '}';
        }
    }
}
