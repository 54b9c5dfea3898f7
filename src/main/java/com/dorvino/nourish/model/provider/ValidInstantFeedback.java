/*
 * Persists one feedback item (time, title, meal type, description and correction messages) as a
 * Sugar ORM record, and supplies builders that assemble the English message and description
 * strings for each kind of correction. The correction list is not a column itself: save copies it
 * into a JSON text field, and getCorrectionMsgList reads that field back, so after a load from the
 * database only the latter returns the messages. The dateTime field exists only in memory, for
 * ordering through compareTo.
 */
package com.dorvino.nourish.model.provider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class ValidInstantFeedback extends SugarRecord implements Comparable<ValidInstantFeedback> {


    String time;
    String feedbackTitle;
    /**
     * mealType and description start as empty strings, so a record built without them stores empty
     * text rather than null.
     */
    String mealType = "";
    String description = "";


    /**
     * JSON copy of correctionMsg written by save; it is the only form of the messages that reaches
     * the database.
     */
    private String myStringListStore;


    /**
     * Excluded from the table, so a record loaded by Sugar ORM has this null until it is set
     * again.
     */
    @Ignore
    private List<String> correctionMsg;


    /**
     * Not persisted, so it must be set in memory before compareTo can order items.
     */
    @Ignore
    public Date dateTime;


    /**
     * Orders by dateTime when both sides have one; if either is null the pair compares as equal.
     */
    @Override
    public int compareTo(ValidInstantFeedback o) {

        if (dateTime != null && o.dateTime != null)
            return dateTime.compareTo(o.dateTime);


        return 0;
    }

    private EODPlanRoot eodPlanRoot;

    /**
     * Empty constructor used by Sugar ORM when it builds records from rows.
     */
    public ValidInstantFeedback() {

    }

    public ValidInstantFeedback(String time, String feedbackTitle, List<String> correctionMsg, String mealType) {
        this.time = time;
        this.feedbackTitle = feedbackTitle;
        this.correctionMsg = correctionMsg;
        this.mealType = mealType;

    }


    /**
     * Serializes correctionMsg before delegating, so the stored JSON matches the list at save
     * time; a null list is written as the JSON text null.
     */
    @Override
    public long save() {
        myStringListStore = new Gson().toJson(this.correctionMsg);
        return super.save();

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFeedbackTitle() {
        return feedbackTitle;
    }

    public void setFeedbackTitle(String feedbackTitle) {
        this.feedbackTitle = feedbackTitle;
    }

    public List<String> getCorrectionMsg() {
        return correctionMsg;
    }

    public void setCorrectionMsg(List<String> correctionMsg) {
        this.correctionMsg = correctionMsg;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public EODPlanRoot getEodPlanRoot() {
        return eodPlanRoot;
    }

    public void setEodPlanRoot(EODPlanRoot eodPlanRoot) {
        this.eodPlanRoot = eodPlanRoot;
    }

    /**
     * Rebuilds the list from the stored JSON through a TypeToken for List<String>; it returns null
     * when nothing or null was stored, and a new list on each call, so changes to the result are
     * not saved.
     */
    public List<String> getCorrectionMsgList() {
        Type listType = new TypeToken<List<String>>() {
        }.getType();

        return new Gson().fromJson(myStringListStore, listType);

    }

    /**
     * Prints correctionMsg rather than the stored JSON, so a freshly loaded record shows null
     * there; description is left out.
     */
    @Override
    public String toString() {
        return "ValidInstantFeedback{" +
                "time='" + time + '\'' +
                ", feedbackTitle='" + feedbackTitle + '\'' +
                ", correctionMsg=" + correctionMsg +
                ", mealType=" + mealType +
                '}';
    }


    /**
     * Fills the {meal_type} placeholder: bulidCabsDescription("lunch") yields "We did note that
     * lunch did not contain any carbohydrates...".
     */
    public String bulidCabsDescription(String mealTime) {
        String str = "We did note that {meal_type} did not contain any carbohydrates. Make sure you include carbs in all your three main meals.";
        return str.replace("{meal_type}", mealTime);
    }

    public String bulidCabsMessage(String foodName, String quantity, String mealTime) {


        String str = "Add " + quantity + "  " + foodName + " to complete your " + mealTime + ".";
//        Add 3/4 tbsp oil to complete your lunch.
        return str;
    }

    /**
     * Uses the same {meal_type} substitution, here at the end of the last sentence.
     */
    public String buildLongBreakDescription(String mealTime) {
        String str = "You have kept more than a two-hour gap between your meals. Two hourly eating keeps your body in the burning mode. It is the backbone of your fat loss. Eat to delete. Please go back and adjust your {meal_type} timing";
        return str.replace("{meal_type}", mealTime);
    }

    public String bulidBalanceDinnerLunchAddMessage(String foodItem, String value, String mealType) {
        return "Please add " + value + " " + foodItem + " in " + mealType;
    }

    /**
     * Add and remove messages share one shape, value then item then meal: ("rice", "1 cup",
     * "dinner") gives "Please remove 1 cup rice from dinner".
     */
    public String bulidBalanceDinnerLunchRemoveMessage(String foodItem, String value, String mealType) {
        return "Please remove " + value + " " + foodItem + " from " + mealType;
    }

    /**
     * Gives the same text as bulidBalanceDinnerLunchRemoveMessage and
     * bulidFruitWithMainMealMessage for the same arguments.
     */
    public String bulidBalanceHeavyMealMessage(String foodItem, String value, String mealType) {
        return "Please remove " + value + " " + foodItem + " from " + mealType;
    }

    public String bulidBalanceDinnerLunchDescription(String mealTime) {
        String str = "Your meals should follow the same gradient as your activity patterns. Since waking hours are far lesser post dinner than after lunch, please make sure than your dinner should be lighter than your lunch.";

        return str;
    }

    public String bulidBalanceHeavyMealDescription(String mealTime) {


        String str = "According to the plan you have currently made, you’re planning on eating too much at one time. In order to get the best results, any one meal should not to be too large even if the food consumed is within the day's permitted quota.";


        return str;
    }


    public String bulidFruitWithMainMealMessage(String foodItem, String value, String mealType) {
        return "Please remove " + value + " " + foodItem + " from " + mealType;
    }

    public String bulidTeaCoffeeWithMainMealMessage(String foodItem, String value, String mealType) {
        return "Remove " + value + " " + foodItem + " from " + mealType;
    }

    /**
     * value is read as a float and scaled by 100 with a grams suffix, so "1.5" becomes
     * "150.0grams"; a non-numeric value throws NumberFormatException.
     */
    public String bulidMoreFruitWithMealMessage(String foodItem, String value, String mealType) {
        String newValue = String.valueOf(100 * Float.valueOf(value)) + "grams";
        return "Please reduce " + newValue + " " + foodItem + " from " + mealType;

    }

    public String bulidMoreBiscuitsWithMealMessage(String foodItem, String value, String mealType) {
        return "Please reduce " + value + " " + foodItem + " from " + mealType;

    }

    public String bulidMoreBreadWithMealMessage(String foodItem, String value, String mealType) {
        return "Please reduce " + value + " " + foodItem + " from " + mealType;

    }

    /**
     * The line break after "remove" puts the amount and item on a second line;
     * bulidFluidAfterMealMessage returns identical text.
     */
    public String bulidFluidWithMealMessage(String foodItem, String value, String mealType) {

        return "Please do remove\n" + value + "  " + foodItem + " in " + mealType;
    }

    public String bulidFluidAfterMealMessage(String foodItem, String value, String mealType) {

        return "Please do remove\n" + value + "  " + foodItem + " in " + mealType;
    }

    public String bulidOnlyTeaCoffeeWithMessage(String foodItem, String value, String mealType) {

        return "Please add " + value + " " + foodItem + " in " + mealType;
    }

    /**
     * For example, ("milk", "1 cup", meal, "7:30 AM") gives "Add one entry at 7:30 AM as 1 cup
     * milk to start burning mode.".
     */
    public String bulidFirstHourOfRisingMessage(String foodItem, String value, String mealType, String time) {
        return "Add one entry at " + time + " as " + value + " " + foodItem + " to start burning mode.";

    }

    /**
     * The text begins with a line break and a space, and inserts fromTime and toTime exactly as
     * given.
     */
    public String bulidFirstHourOfRisingShiftMessage(String fromTime, String toTime, String foodItem) {


        return "\n Shift first " + foodItem + " entry at " + fromTime + " to " + toTime + " and shift" +
                " all the other entry by the amount first entry was shift";
    }

    /**
     * buildQuotaAlertMsg("rice", "lunch") gives "Please go back and reduce the quantities of rice
     * in your lunch.".
     */
    public String buildQuotaAlertMsg(String itemStr, String foodType) {
        String str = "Please go back and reduce the quantities of " + itemStr + " in your " + foodType + ".";

        return str;

    }


}
