package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row of the food log: one per FoodEntry, with its time, its meal name and the logged
 * foods inserted beneath it when it is expanded.
 */
public class FoodLogSection implements CellContentTypeInterface, CellExpansionListener, Serializable {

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

    private boolean cellExpanded = false;
    private boolean expansionIndicator = false;

    /**
     * Id of the FoodEntry
     */
    public Long foodEntryId;
    /**
     * Time of the meal
     */
    public String time;
    /**
     * Meal name shown as the header
     */
    public String title;

    public ArrayList<FoodLogContent> contents;

    public FoodLogSection(Long foodEntryId, String time, String title, ArrayList<FoodLogContent> contents) {
        this.foodEntryId = foodEntryId;
        this.time = time;
        this.title = title;
        // The list is kept by reference, not copied.
        this.contents = contents;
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
        return expansionIndicator;
    }

    @Override
    public String toString() {
        return "FoodLogSection{" +
                "cellExpanded=" + cellExpanded +
                ", foodEntryId=" + foodEntryId +
                ", time='" + time + '\'' +
                ", title='" + title + '\'' +
                ", contents=" + contents +
                '}';
    }
}
