package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;
import com.dorvino.nourish.model.interfaces.CellExpansionListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Header row of the weight-check list: one per weight check, holding its date, its weight and the
 * Content rows inserted beneath it when it is expanded.
 */
public class Section implements CellContentTypeInterface, CellExpansionListener, Serializable {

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
     * Date of the weight check
     */
    public String title;
    /**
     * Weight of the check, shown next to the date
     */
    public String weight;

    public ArrayList<Content> contents;

    public Section(String title, String weight, ArrayList<Content> contents) {
        this.title = title;
        this.weight = weight;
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
        return "Section{" +
                "cellExpanded=" + cellExpanded +
                ", title='" + title + '\'' +
                ", weight='" + weight + '\'' +
                ", contents=" + contents +
                '}';
    }
}
