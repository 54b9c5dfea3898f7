package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;

/**
 * One prescribed tablet, shown beneath its VitaminSection when that is expanded.
 */
public class VitaminContent implements CellContentTypeInterface, Serializable {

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
     * Name of the tablet
     */
    public String name;
    /**
     * When to take it
     */
    public String when;
    /**
     * For how long to take it
     */
    public String howLong;

    public VitaminContent(String name, String when, String howLong) {
        this.name = name;
        this.when = when;
        this.howLong = howLong;
    }

    @Override
    public String toString() {
        return "VitaminContent{" +
                "name='" + name + '\'' +
                ", when='" + when + '\'' +
                ", howLong='" + howLong + '\'' +
                '}';
    }
}
