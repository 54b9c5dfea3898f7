/*
 * Holds one stored row of a smart-diary meal template and turns the rows of one meal into a
 * MealSection that can be recorded. Each row is keyed by diet id, meal type and meal name, and
 * carries an item, its category, a quantity and a display priority. Rows are read through Sugar
 * ORM queries whose snake_case column names come from the field names. Bulk deletes pick template
 * rows by substrings of the meal name. convertToMealSectionWithoutTimeDate calls
 * getDataWithMealTypeAndName and keeps only the rows with a positive quantity.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.model.fooddiary.MealSection;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.orm.SugarRecord;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartDiaryDetailData extends SugarRecord {

            public  String dietId;
            public  long itemId;
            public  String mealType;
            public  String mealName;
            public  String category;
            public  String itemName;
            public  int priority;
    /**
     * Rows with a quantity of 0 or below are left out of the MealSection, and recordGridData
     * treats this value as the least a user must enter for an item of a default meal.
     */
    public float quantity;
    /**
     * Compared with "0" to set the FoodItem's isCalorieGrid flag, so it must be non-null for any
     * row with a positive quantity.
     */
    public   String other;
    public   String defaultItem;

    /**
     * Sugar ORM uses this no-argument constructor to build instances when it loads rows.
     */
    public SmartDiaryDetailData() {
            }

    public SmartDiaryDetailData(String dietId, long itemId, String mealType, String mealName, String category, String itemName, float quantity, int priority, String other,String defaultItem) {
        this.dietId = dietId;
        this.itemId = itemId;
        this.mealType = mealType;
        this.mealName = mealName;
        this.category = category;
        this.itemName = itemName;
        this.quantity = quantity;
        this.priority = priority;
        this.other = other;
        this.defaultItem = defaultItem;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public long getItemId() {
        return itemId;
    }
    public String getItemName() { return itemName; }

    public String getCategory() {
        return category;
    }

    public String getMealName() {
        return mealName;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getMealType() {
        return mealType;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getDefaultItem() {
        return defaultItem;
    }

    public void setDefaultItem(String defaultItem) {
        this.defaultItem = defaultItem;
    }

    @Override
    public String toString() {
        return "SmartDiaryDetailData{" +
                ""+"dietId="+dietId+""+
                "itemId=" + itemId +
                ", quantity=" + quantity +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", category='" + category + '\'' +
                ", itemName='" + itemName + '\'' +
                ", priority='" + priority + '\'' +
                ", other='" + other + '\'' +
                ", defaultItem='" + defaultItem + '\'' +
                '}';
    }

    public static void deleteDefaultAllData(String dietId){
        // Removes this diet's rows whose meal name contains "default" but not the DEFAULT_ALTER
        // text; SQLite LIKE ignores ASCII case, so "Default" matches too, and a null diet id
        // deletes nothing.
        if(dietId != null)
            deleteAll(SmartDiaryDetailData.class,"diet_id = ? and meal_name like ? and meal_name not like ?",dietId,"%default%","%"+NourishConstants.SmartDiary.DEFAULT_ALTER+"%");
    }
    public static void deleteDefaultAndDefaultAlterAllData(String dietId){
        // Removes every row of the diet whose meal name contains "default", with no DEFAULT_ALTER
        // exclusion, so it deletes at least what deleteDefaultAllData would.
        if(dietId != null)
            deleteAll(SmartDiaryDetailData.class,"diet_id = ? and meal_name like ?",dietId,"%default%");
    }

    // Data for the given meal type and meal name, ordered by priority.
    public static List<SmartDiaryDetailData> getDataWithMealTypeAndName(String dietId,String mealType, String mealName){
        // All three columns must match exactly, so templates of different diets stay apart even
        // when their meal type and name are the same.
        return  Select.from(SmartDiaryDetailData.class).orderBy
                ("priority ASC").where("diet_id = ? and meal_type = ? and meal_name = ?",new String[]{dietId,mealType, mealName}).list();
    }


    /**
     * Builds a MealSection with id -1 for one meal template; time may be empty but not null, and
     * it is stored in the section as given.
     */
    public static MealSection convertToMealSectionWithoutTimeDate(String dietId,String typeOfMeal, String nameOfMeal, String date,String time)
    {
        List<SmartDiaryDetailData> detailDataList=getDataWithMealTypeAndName(dietId,typeOfMeal, nameOfMeal);

        Date dateTime;
        // An empty time parses the date alone in the standard date format; otherwise date and time
        // are joined with a space and parsed in the 24-hour format.
        if(time.isEmpty()){
            dateTime = DateFormatOperation.getDateFromString(date, DateFormatOperation.DATE_FORMAT_STANDARD);
        }else{
            dateTime = DateFormatOperation.getDateFromString(date +" "+time,
                    DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
        }

        MealSection section=new MealSection(-1L,typeOfMeal,time,date,new ArrayList<MealSection.FoodItem>()
                ,new ArrayList<MealSection.FoodItem>(),dateTime);
        List<MealSection.FoodItem> list=new ArrayList<>();

        for(SmartDiaryDetailData data:detailDataList) {

            // Rows with zero or negative quantity are dropped, so quantities 1.5, 0 and 2 give a
            // section with two food items.
            if((data.getQuantity())>0.0F){
                boolean isCalorieGrid = data.getOther().equalsIgnoreCase("0");

                MealSection.FoodItem foodItem = new MealSection.FoodItem(
                        data.getItemName(),
                        (data.getQuantity()),
                        data.getCategory(),
                        data.getPriority(),
                        section,
                        isCalorieGrid
                );
                list.add(foodItem);
            }
            // foodItems is assigned only inside the loop, so when there are no rows the section
            // keeps whatever its constructor set.
            section.foodItems=list;
            int size=list.size();
        }

        return  section;
    }

}
