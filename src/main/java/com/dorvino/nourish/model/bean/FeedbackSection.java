package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row of the instant-feedback list: one per feedback of a meal entry, with the meal time,
 * the feedback title and the rows inserted beneath it when it is expanded.
 */
public class FeedbackSection implements CellContentTypeInterface, CellExpansionListener, Serializable {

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
     * Id of the FoodEntry the feedback belongs to
     */
    public long foodEntryId;
    /**
     * Time of the meal
     */
    public String time;
    /**
     * Title of the feedback
     */
    public String feedbackTitle;

    public ArrayList<FeedbackContent> contents;

    public FeedbackSection(long foodEntryId, String time, String feedbackTitle, ArrayList<FeedbackContent> contents) {
        this.foodEntryId = foodEntryId;
        this.time = time;
        this.feedbackTitle = feedbackTitle;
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
        return "FeedbackSection{" +
                "cellExpanded=" + cellExpanded +
                ", foodEntryId=" + foodEntryId +
                ", time='" + time + '\'' +
                ", feedbackTitle='" + feedbackTitle + '\'' +
                ", contents=" + contents +
                '}';
    }
}
