package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row of the sleep-time list: one per sleep slot, with its label, its time range and the
 * start and end rows inserted beneath it when it is expanded.
 */
public class SleepTimeSection implements CellContentTypeInterface, CellExpansionListener, Serializable {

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
     * Id of the UserSleepTime row
     */
    public Long sleepId;
    /**
     * Label of the slot
     */
    public String label;
    /**
     * Time range of the slot, "start - end"
     */
    public String time;

    public ArrayList<SleepTimeContent> contents;

    public SleepTimeSection(Long sleepId, String label, String time, ArrayList<SleepTimeContent> contents) {
        this.sleepId = sleepId;
        this.label = label;
        this.time = time;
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
        return "SleepTimeSection{" +
                "cellExpanded=" + cellExpanded +
                ", sleepId=" + sleepId +
                ", label='" + label + '\'' +
                ", time='" + time + '\'' +
                ", contents=" + contents +
                '}';
    }
}
