package com.dorvino.nourish.model.bean;

import com.dorvino.nourish.model.interfaces.CellContentTypeInterface;

import java.io.Serializable;

/**
 * A start or end time row of a sleep slot, shown beneath its SleepTimeSection when that is
 * expanded. Tapping it edits that time of the slot.
 */
public class SleepTimeContent implements CellContentTypeInterface, Serializable {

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
     * Id of the UserSleepTime row
     */
    public Long sleepId;
    /**
     * The start or end time of the slot
     */
    public String time;
    /**
     * Value shown with the time
     */
    public String value;
    /**
     * 1 for the start time, 2 for the end time
     */
    public int position;

    public SleepTimeContent(Long sleepId, String time, String value, int position) {
        this.sleepId = sleepId;
        this.time = time;
        this.value = value;
        this.position = position;
    }

    @Override
    public String toString() {
        return "SleepTimeContent{" +
                "sleepId=" + sleepId +
                ", time='" + time + '\'' +
                ", value='" + value + '\'' +
                ", position=" + position +
                '}';
    }
}
