package com.dorvino.nourish.model.activitycategory;

/**
 * MET table of an activity logged by pace (Running, Walking, Cycling). Zero speed gives 0, so an
 * activity with no distance or duration earns no calories; a speed in km/h below bounds[i] gives
 * mets[i], and a faster one the last of mets. A manually logged activity names its level: "Slow",
 * "Moderate" or "Fast" (any letter case), or a speed in km/h as text; anything else gives 0.
 */
final class MetBySpeed {

    private final float slow, moderate, fast;
    private final double[] bounds;
    private final float[] mets;

    MetBySpeed(float slow, float moderate, float fast, double[] bounds, float[] mets) {
        this.slow = slow;
        this.moderate = moderate;
        this.fast = fast;
        this.bounds = bounds;
        this.mets = mets;
    }

    float forSpeed(double speed) {
        if (speed <= 0.0) {
            return 0f;
        }
        int i = 0;
        while (i < bounds.length && !(speed < bounds[i])) {
            i++;
        }
        return mets[i];
    }

    float forLevel(String level) {
        if (level.equalsIgnoreCase("Slow")) {
            return slow;
        }
        if (level.equalsIgnoreCase("Moderate")) {
            return moderate;
        }
        if (level.equalsIgnoreCase("Fast")) {
            return fast;
        }
        try {
            return forSpeed(Double.parseDouble(level));
        } catch (NumberFormatException e) {
            return 0f;
        }
    }
}
