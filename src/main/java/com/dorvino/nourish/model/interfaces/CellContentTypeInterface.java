package com.dorvino.nourish.model.interfaces;

/**
 * A row of the expandable lists: the adapters pick the cell layout from these flags.
 */
public interface CellContentTypeInterface {

    /**
     * True for a header row that owns content rows.
     */
    boolean isSection();

    /**
     * True for an "other food" row.
     */
    boolean isOther();

    /**
     * True for a row of a sub-category.
     */
    boolean isSubCategory();
}
