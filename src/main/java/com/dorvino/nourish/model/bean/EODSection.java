/*
 * Represents a meal section header in the list of meal cells, grouping EODContent entries under a
 * title, time, meal name and label. Through CellContentTypeInterface it always reports itself as a
 * section. Through CellExpansionListener it stores whether its cell is expanded and whether the
 * expansion indicator is shown. Sections sort by dateTime, which the constructor does not set, so
 * callers must assign it before sorting to get time order.
 */
package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class EODSection implements CellContentTypeInterface, CellExpansionListener, Comparable<EODSection>, Serializable {

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public boolean isSubCategory() {
        return false;
    }

    /**
     * The expansion and indicator flags are independent fields, so setting one never changes the
     * other.
     */
    private boolean cellExpanded = false;
    private boolean expansionIndicator = false;
    private boolean tillEdited = false;
    private boolean record = false;
    /**
     * Title Name of the Section
     */
    public String title;
    /**
     * Time of the Meal
     */
    public String time;
    /**
     * Name of the Meal
     */
    public String mealName;
    /**
     * Meal Label Name
     */
    public String label;

    /**
     * Not set by the constructor, so it stays null until assigned. compareTo treats a null here as
     * equal to any other section.
     */
    public Date dateTime;

    public ArrayList<EODContent> contents;

    /**
     * record is the only one of the four state flags set at construction. The other three start
     * false.
     */
    public EODSection(String time, String title, String mealName, ArrayList<EODContent> contents, String label, boolean record) {
        this.time = time;
        this.mealName = mealName;
        this.title = title;
        this.contents = contents;
        this.label = label;
        this.record = record;
    }


    @Override
    public boolean isCellExpanded() {
        return cellExpanded;
    }

    @Override
    public void setCellExpanded(boolean expanded) {
        this.cellExpanded = expanded;
    }

    @Override
    public void showExpansionIndicator(boolean showIndicator) {
        this.expansionIndicator = showIndicator;
    }

    @Override
    public boolean isIndicatorShown() {
        return this.expansionIndicator;
    }

    public boolean isTillEdited() {
        return tillEdited;
    }

    public void setTillEdited(boolean tillEdited) {
        this.tillEdited = tillEdited;
    }

    public boolean isRecord() {
        return record;
    }

    public void setRecord(boolean isLog) {
        this.record = isLog;
    }

    /**
     * Comparing date Time; sections without a date compare as equal
     */
    @Override
    public int compareTo(EODSection o) {
        // Returning 0 when either date is null keeps such sections in their relative order under a
        // stable sort such as Collections.sort, but the ordering is then not transitive. For
        // example, with A at 8:00, B with no date and C at 7:00, A equals B and B equals C, yet A
        // sorts after C.
        if (this.dateTime != null && o.dateTime != null)
            return this.dateTime.compareTo(o.dateTime);
        else return 0;
    }

    @Override
    public String toString() {
        return "EODSection{" +
                "cellExpanded=" + cellExpanded +
                ", expansionIndicator=" + expansionIndicator +
                ", tillEdited=" + tillEdited +
                ", record=" + record +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", mealName='" + mealName + '\'' +
                ", label='" + label + '\'' +
                ", dateTime=" + dateTime +
                ", contents=" + contents +
                '}';
    }
}
