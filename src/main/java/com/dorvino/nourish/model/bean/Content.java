package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;

/**
 * A key/value row of the weight-check list, shown beneath its Section when that is expanded.
 */
public class Content implements CellContentTypeInterface, Serializable {

    @Override
    public boolean isOther() {
        return false;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    @Override
    public boolean isSubCategory() {
        return false;
    }

    /**
     * Label of the row, e.g. "Weight (kgs)"
     */
    public String key;
    /**
     * Value of the row as sent by the server
     */
    public String value;

    public Content(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return "Content{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
