/*
 * Holds the header row of an expandable prescription list and the VitaminContent rows that belong
 * to it. The type queries mark it as a section. Two flags, the expanded state and whether the
 * expand indicator shows, both start false and are set and read through the expansion interface.
 */
package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row of the vitamins list: one per prescription, with its creation date and the tablets
 * inserted beneath it when it is expanded.
 */
public class VitaminSection implements CellContentTypeInterface, CellExpansionListener, Serializable {

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public boolean isSection() {
        // Returning true marks this as a header row, unlike the VitaminContent rows beneath it,
        // which return false.
        return true;
    }

    @Override
    public boolean isSubCategory() {
        return false;
    }

    private boolean cellExpanded = false;
    private boolean expansionIndicator = false;

    /**
     * Creation date of the prescription
     */
    public String title;

    /**
     * The constructor keeps the caller's list, not a copy, so later changes to that list show
     * here.
     */
    public ArrayList<VitaminContent> contents;

    public VitaminSection(String title, ArrayList<VitaminContent> contents) {
        this.title = title;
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
        // Prints each tablet through its own toString, and leaves out the indicator flag.
        return "VitaminSection{" +
                "cellExpanded=" + cellExpanded +
                ", title='" + title + '\'' +
                ", contents=" + contents +
                '}';
    }
}
