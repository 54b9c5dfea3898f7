package com.dorvino.nourish.model.bean;

import java.io.Serializable;

/**
 * A pause of a tracked activity, in milliseconds since the epoch. An end time of 0 means the pause
 * is still going on.
 */
public class Pause implements Serializable {

    private long startTime;
    private long endTime;
    /**
     * True when tracking paused itself because the user stopped moving; movement then resumes it.
     */
    private boolean autoPause;

    public Pause(long startTime, boolean autoPause) {
        this.startTime = startTime;
        this.autoPause = autoPause;
    }

    /**
     * A pause the user started now.
     */
    public static Pause getStarted() {
        return new Pause(System.currentTimeMillis(), false);
    }

    /**
     * A pause that tracking started now by itself.
     */
    public static Pause getStartedAutoPause() {
        return new Pause(System.currentTimeMillis(), true);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isAutoPause() {
        return autoPause;
    }

    @Override
    public String toString() {
        return "Pause{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", autoPause=" + autoPause +
                '}';
    }
}
