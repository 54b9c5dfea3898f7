package com.dorvino.nourish.utils;

/**
 * Switches of the live tracking screens that are not stored anywhere. They live only as long as
 * the process and start from the values below after every restart.
 */
public class TempConstant {

    /**
     * Whether starting an activity goes through the countdown screen (StepCountDownActivity)
     * instead of starting the tracking service at once.
     */
    public static boolean is_activity_countdown_activated = true;

    /**
     * Whether goal milestones are announced by voice while tracking.
     */
    public static boolean is_voice_output_activated = true;

    /**
     * Premium features (pace intervals, step statistics) stay locked while this is false. Nothing
     * here sets it to true.
     */
    public static boolean is_premium_active = false;

    /**
     * Whether a premium sale is running. It is only read.
     */
    public static boolean is_sale_active = false;

    /**
     * Index into PaceFragment's pace interval array, which has four entries, so it must stay
     * between 0 and 3.
     */
    public static int selected_pace_interval = 0;
}
