/*
 * Stores which meal templates a diet has and records a template's food items as a diary entry.
 * Each row holds a diet id, meal type and meal name, plus a label and a synced flag. The query and
 * delete helpers choose rows by whether the meal name contains "default" or the DEFAULT_ALTER
 * text, either for the whole diet or for one meal type. They return null, or do nothing, when an
 * argument is null. recordGridData checks entered quantities against the matching
 * SmartDiaryDetailData rows and builds a MealSection from them. Once the user picks a time in a
 * dialog, it passes that section to FoodEntry.recordFoodEntry.
 */
package com.dorvino.nourish.model.provider;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.ToastHelper;
import com.dorvino.nourish.utils.Utils;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SmartDiaryGridData extends SugarRecord {

    public String dietId;
    public int recordId;
    public String mealType;
    public String mealName;
    /**
     * Starts as an empty string rather than null, including for instances made with the
     * no-argument constructor.
     */
    public String labelName="";
    public boolean synced;
    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public SmartDiaryGridData() {
    }

    public SmartDiaryGridData(String dietId,int recordId, String mealType, String mealName, String labelName,boolean synced) {
        this.dietId=dietId;
        this.recordId = recordId;
        this.mealType = mealType;
        this.mealName = mealName;
        this.labelName = labelName;
        this.synced=synced;
    }

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public String getMealType() {
        return mealType;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String toString() {
        return "SmartDiaryGridData{" +
               "dietId="+dietId+""+
               "recordId=" + recordId +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", labelName='" + labelName + '\'' +
                ", synced='" + synced + '\'' +
                '}';
    }
    /**
     * Returns null, not an empty list, for a null diet id. Otherwise it selects rows with
     * "default" in the meal name but not DEFAULT_ALTER, the same filter deleteDefaultAllData uses.
     */
    public static List<SmartDiaryGridData> getDefaultAllData(String dietId){
        if(dietId == null)
            return null;

        return  findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_name like ? " +
                "and meal_name not like ?",dietId, "%default%","%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }




    /**
     * Same filter as getDefaultAllData, narrowed to one meal type; a null in either argument gives
     * null.
     */
    public static List<SmartDiaryGridData> getDefaultDataForMealType(String dietId,String mealType){
        if(dietId == null || mealType == null)
            return null;

        return  findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_type = ? " +
                "and meal_name like ? " +
                "and meal_name not like ?",dietId,mealType, "%default%","%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }

    // Records for default alter.
    public static List<SmartDiaryGridData> getDefaultAlterAllData(String dietId){
        if(dietId == null)
            return null;

        // Matches any meal name that contains the DEFAULT_ALTER text, with no separate "default"
        // condition.
        return  findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_name like ?",dietId, "%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }

    public static List<SmartDiaryGridData> getDefaultAlterDataForMealType(String dietId,String mealType){
        if(dietId == null || mealType == null)
            return null;

        return  findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_type = ? " +
                "and meal_name like ?",dietId,mealType, "%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }

    public static List<SmartDiaryGridData> getDefaultAndDefaultAlterAllData(String dietId){
        if(dietId == null)
            return null;

        // Plain default rows and default-alter rows both qualify as long as the meal name contains
        // "default"; nothing is excluded.
        return   findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_name like ?" ,dietId, "%default%");

    }

    public static List<SmartDiaryGridData> getDefaultAndDefaultAlterDataForMealType(String dietId,String mealType){
        if(dietId == null || mealType == null)
            return null;

        // The pattern is built from NourishConstants.SmartDiary.DEFAULT, not from the "default"
        // literal that getDefaultAndDefaultAlterAllData uses.
        return  findWithQuery(SmartDiaryGridData.class,
                "Select" +
                        " * from smart_diary_grid_data " +
                        "where diet_id = ? " +
                "and meal_type = ? " +
                "and meal_name like ?",dietId,mealType, "%"+NourishConstants.SmartDiary.DEFAULT+"%");

    }

    public static void deleteDefaultAllData(String dietId){
        // Deletes the rows getDefaultAllData would return; a null diet id deletes nothing.
        if(dietId != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_name like ? and meal_name not like ?",dietId,"%default%","%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }

    /**
     * Deletes the rows getDefaultDataForMealType would return, and is skipped when either argument
     * is null.
     */
    public static void deleteDefaultDataForMealType(String dietId,String mealType){
        if(dietId != null && mealType != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_type = ? and meal_name like ? and meal_name not like ?",dietId,mealType,"%default%","%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }


    /**
     * Deletes the rows getDefaultAlterAllData selects.
     */
    public static void deleteDefaultAlterAllData(String dietId){
        if(dietId != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_name like ?",dietId,"%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }

    public static void deleteDefaultAlterDataForMealType(String dietId,String mealType){
        if(dietId != null && mealType != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_type = ? and meal_name like ?",dietId,mealType,"%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }



    /**
     * Deletes the rows getDefaultAndDefaultAlterAllData selects.
     */
    public static void deleteDefaultAndDefaultAlterAllData(String dietId){
        if(dietId != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_name like ?",dietId,"%default%");
    }
    /**
     * Uses the DEFAULT constant pattern, in the same way as
     * getDefaultAndDefaultAlterDataForMealType.
     */
    public static void deleteDefaultAndDefaultAlterDataForMealType(String dietId, String mealType){
        if(dietId != null && mealType != null)
        deleteAll(SmartDiaryGridData.class,"diet_id = ? and meal_type = ? and meal_name like ?",dietId, mealType, "%"+NourishConstants.SmartDiary.DEFAULT+"%");
    }


    /**
     * Returns the first row matching all three columns, or null when none match; with several
     * matches, the first one in query order wins.
     */
    public static SmartDiaryGridData getDataWithMealTypeAndName(String dietId,String mealType, String mealName ){
    List<SmartDiaryGridData> dataList=find
           (SmartDiaryGridData.class,"diet_id = ? and meal_type = ? and meal_name = ?",dietId,mealType, mealName );
        SmartDiaryGridData data;
        if(dataList.size()>0){
            data=dataList.get(0);
        }else{
            data=null;
        }

        return  data;
}

    /**
     * Does nothing for a null gridItem; recordType is passed unchanged to
     * FoodEntry.recordFoodEntry.
     */
    public static void recordGridData(final Context mContext, HashMap<String, Float> foodEntryMap,  SmartDiaryGridData gridItem, final int recordType){
        boolean foodEntryCreationAllowed = true;
        if(gridItem == null)
            return;

        final  String mealType = gridItem.getMealType();
        final String mealName = gridItem.getMealName();


        // A default meal is not recorded when an entered quantity is below the default quantity.
        if (gridItem.getMealName().contains("Default") && foodEntryMap != null) {
            // The check is case-sensitive on "Default" and is skipped when foodEntryMap is null.
            // Detail rows are loaded for the diet id held in preferences, not for gridItem's own
            // dietId.
            List<SmartDiaryDetailData> dataList = SmartDiaryDetailData.getDataWithMealTypeAndName
                    (NourishPreferences.getDietId(mContext),mealType, gridItem.getMealName());

            for (SmartDiaryDetailData data : dataList) {

                // Template items missing from the map are not checked. For example, a template
                // quantity of 2.0 against an entered 1.5 makes 2.0 > 1.5 true, so recording is
                // refused; an entry of 2.0 or more passes.
                if (foodEntryMap.containsKey(data.getItemName())) {

                    if (data.getQuantity() > foodEntryMap.get(data.getItemName())) {
                        foodEntryCreationAllowed = false;
                        break;
                    }

                }
            }
        }


        if (foodEntryCreationAllowed) {

            // The date comes from preferences, and the wake-up time for that date feeds the
            // suggested meal time.
            String currentDate=NourishPreferences.getCurrentDate(mContext);

            String wakeUpTime=Utils.getWakeUpTime(NourishPreferences
                    .getDietId(mContext),currentDate);


            // The empty time makes the section's dateTime hold only the date until the user picks
            // a time.
            MealSection section=SmartDiaryDetailData.convertToMealSectionWithoutTimeDate
                    (NourishPreferences.getDietId(mContext),mealType, mealName,currentDate,"");

            if(section != null) {

                List<MealSection.FoodItem> itemList = section.foodItems;

                // When no item has a positive quantity, no dialog is shown and nothing is
                // recorded.
                if(itemList.size()>0) {
                    // Declared final so the anonymous listener can capture it.
                    final String date = currentDate;

                    final String dietId=NourishPreferences.getDietId(mContext);

                    // The next meal time, worked out from the wake-up time, gives the picker its
                    // starting hour and minute.
                    Calendar calendar = DateFormatOperation.getNextMealTime(mContext,dietId,date,wakeUpTime);

                    final MealSection mealSection = section;

                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    // The false argument shows the picker in 12-hour mode, but the chosen time is
                    // still stored in 24-hour form.
                    TimePickerDialog mTimePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {

                            // Only the selected hour and minute are used; today's calendar date is
                            // dropped, because the time string is joined again with the stored
                            // date.
                            Calendar newCalendar=Calendar.getInstance();
                            newCalendar.set(newCalendar.get(Calendar.YEAR),newCalendar.get(Calendar.MONTH),
                                    newCalendar.get(Calendar.DAY_OF_MONTH),selectedHour,selectedMinute);

                            String time=DateFormatOperation.TIME_FORMAT_24_HOURS
                                    .format(newCalendar.getTime());

                            Date dateWithTime = DateFormatOperation.getDateFromString(date +" "+time,
                                    DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);

                            // Replaces the section's placeholder time, date and dateTime before it
                            // is recorded as a list of one section.
                            mealSection.time = time;
                            mealSection.date = date;
                            mealSection.dateTime = dateWithTime;

                            List<MealSection> sectionList = new ArrayList<>();
                            sectionList.add(mealSection);

                            FoodEntry.recordFoodEntry(sectionList, date,dietId, recordType, mContext);
                        }
                    }, hour, minute, false);

                    mTimePicker.setTitle("Select Meal Time");
                    mTimePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {

                        }
                    });
                    // Cancelling the dialog never calls onTimeSet, so nothing is recorded.
                    mTimePicker.show();
                }


            }


        }
        else {
            // Shown when an entered quantity is below the template's quantity for a default meal.
            ToastHelper.showLongMessage(mContext, mContext
                    .getString(R.string.record_alert));
        }



    }










}
