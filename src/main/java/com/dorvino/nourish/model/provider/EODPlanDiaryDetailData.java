/*
 * Stores one food entry of a plan section as a Sugar ORM row, linking a section id, diet id and
 * diet item id to a food name, quantity, meal type and name, time, content type, an other value, a
 * select status and a priority. getList reads the rows of one section, narrowed by diet id and by
 * time when those are given.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

public class EODPlanDiaryDetailData extends SugarRecord {
    private String dietId;
    private long dietItemId;
    private String foodName;
    private String foodQuantity;
    private String mealType;
    private String mealName;
    private String time;
    private String contentType;
    private String other;
    private int selectStatus;
    private int priority;
    /**
     * sectionId is the one filter getList always applies.
     */
    private long sectionId;

    public EODPlanDiaryDetailData() {
    }

    /**
     * Arguments come as sectionId, dietId, dietItemId, foodName, foodQuantity, priority, mealType,
     * mealName, time, selectStatus, contentType, other, with priority between quantity and meal
     * type, unlike the field order.
     */
    public EODPlanDiaryDetailData(long SectionId, String DietId, long DietItemId, String FoodName, String FoodQuantity, int Priority, String MealType, String MealName, String Time, int SelectStatus, String ContentType, String Other) {
        this.sectionId=SectionId;
        this.dietId = DietId;
        this.foodName = FoodName;
        this.foodQuantity = FoodQuantity;
        this.mealType = MealType;
        this.mealName = MealName;
        this.time = Time;
        this.selectStatus = SelectStatus;
        this.priority = Priority;
        this.dietItemId = DietItemId;
        this.contentType = ContentType;
        this.other = Other;
    }

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public long getDietItemId() {
        return dietItemId;
    }

    public void setDietItemId(long dietItemId) {
        this.dietItemId = dietItemId;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getFoodQuantity() {
        return foodQuantity;
    }

    public void setFoodQuantity(String foodQuantity) {
        this.foodQuantity = foodQuantity;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getSelectStatus() {
        return selectStatus;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    @Override
    public String toString() {
        return "EODPlanDiaryDetailData{" +
                "dietId='" + dietId + '\'' +
                ", dietItemId=" + dietItemId +
                ", foodName='" + foodName + '\'' +
                ", foodQuantity='" + foodQuantity + '\'' +
                ", mealType='" + mealType + '\'' +
                ", mealName='" + mealName + '\'' +
                ", time='" + time + '\'' +
                ", contentType='" + contentType + '\'' +
                ", other='" + other + '\'' +
                ", selectStatus=" + selectStatus +
                ", priority=" + priority +
                ", sectionId=" + sectionId +
                '}';
    }

    /**
     * Three queries, from narrowest to widest. Time narrows the query only together with a diet
     * id: getList(null, t, 5) ignores t and gives every row with section_id 5.
     */
    public static List<EODPlanDiaryDetailData> getList(String dietId, String time, long sectionId) {
        List<EODPlanDiaryDetailData> items;
        // Both dietId and time are tested with StringUtil.isNullOrEmpty before they are used as
        // filters.
        if (!StringUtil.isNullOrEmpty(dietId) && !StringUtil.isNullOrEmpty(time)) {
            String where = "diet_id = ?" + " and " + "time = ?" + " and " + "section_id = ?";
            // Sugar's find binds string arguments, so the long sectionId is turned into its
            // decimal string.
            items = EODPlanDiaryDetailData.find(EODPlanDiaryDetailData.class, where, dietId, time, String.valueOf(sectionId));
        } else if (!StringUtil.isNullOrEmpty(dietId)) {
            String where = "diet_id = ?" + " and " + "section_id = ?";
            items = EODPlanDiaryDetailData.find(EODPlanDiaryDetailData.class, where, dietId, String.valueOf(sectionId));
        } else {
            String where = "section_id = ?";
            items = EODPlanDiaryDetailData.find(EODPlanDiaryDetailData.class, where, String.valueOf(sectionId));
        }
        // The list holds the rows in the order find returns them; the method sorts nothing.
        return items;
    }
}
