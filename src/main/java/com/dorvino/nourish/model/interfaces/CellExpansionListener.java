package com.dorvino.nourish.model.interfaces;

/**
 * Expansion state of a header row and whether its expansion arrow is shown.
 */
public interface CellExpansionListener {

    boolean isCellExpanded();

    void setCellExpanded(boolean expanded);

    void showExpansionIndicator(boolean showIndicator);

    boolean isIndicatorShown();
}
