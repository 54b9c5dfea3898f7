/*
 * Persists one food entry of a recent diary section in its own Sugar table, with the same fields
 * and finder shape as the plan-diary detail record. Rows are tied to a section by sectionId.
 * getList returns the entries of one section, optionally narrowed to one exact food name.
 */
package com.dorvino.nourish.model.provider;

import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.util.List;

public class EODRecentDiaryDetailData extends SugarRecord{

    /*
    * variables for quantity details
    * */
    private long sectionId = 0;
    /**
     * Ids default to 0, so an entry saved without setting sectionId is found by getList(0, ...).
     */
    private long dietItemId = 0;
    private String foodName;
    private String foodQuantity;
    private String contentType;
    private String other;
    /**
     * selectStatus and priority default to 0 and are stored as given; no range is checked here.
     */
    private int selectStatus = 0;
    private int priority = 0;

    public EODRecentDiaryDetailData(){
    }

    public EODRecentDiaryDetailData(long sectionId, long dietItemId, String foodName, String foodQuantity, String contentType,String other, int selectStatus, int priority) {
        this.sectionId = sectionId;
        this.dietItemId = dietItemId;
        this.foodName = foodName;
        this.foodQuantity = foodQuantity;
        this.contentType = contentType;
        this.other = other;
        this.selectStatus = selectStatus;
        this.priority = priority;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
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

    @Override
    public String toString() {
        return "EODRecentDiaryDetailData{" +
                "sectionId=" + sectionId +
                ", dietItemId=" + dietItemId +
                ", foodName='" + foodName + '\'' +
                ", foodQuantity='" + foodQuantity + '\'' +
                ", contentType='" + contentType + '\'' +
                ", other='" + other + '\'' +
                ", selectStatus=" + selectStatus +
                ", priority=" + priority +
                '}';
    }

    /**
     * The long id is passed to find as decimal text, e.g. 15 becomes "15", because Sugar's find
     * binds only String arguments.
     */
    public static List<EODRecentDiaryDetailData> getList(long sectionId, String foodName){
        // A null or empty name returns all entries of the section; otherwise the name must match
        // exactly.
        if(!StringUtil.isNullOrEmpty(foodName))
            return EODRecentDiaryDetailData.find(EODRecentDiaryDetailData.class, "section_id = ? and food_name = ?", String.valueOf(sectionId), foodName);
        else
            return EODRecentDiaryDetailData.find(EODRecentDiaryDetailData.class, "section_id = ?", String.valueOf(sectionId));
    }
}
