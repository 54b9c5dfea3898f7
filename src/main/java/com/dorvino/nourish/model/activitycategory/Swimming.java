package com.dorvino.nourish.model.activitycategory;

/**
 * Swimming is only logged by hand, never tracked, so it has no category type; only its MET by
 * stroke is needed.
 */
public class Swimming {

    /**
     * MET of a stroke: "Freestyle", "Backstroke", "Breaststroke", "Sidestroke" or "Butterfly", in
     * any letter case. Anything else gives 0.
     */
    public static float getMet(String level) {
        if (level.equalsIgnoreCase("Freestyle")) {
            return 5.8f;
        }
        if (level.equalsIgnoreCase("Backstroke")) {
            return 4.8f;
        }
        if (level.equalsIgnoreCase("Breaststroke")) {
            return 5.3f;
        }
        if (level.equalsIgnoreCase("Sidestroke")) {
            return 7f;
        }
        if (level.equalsIgnoreCase("Butterfly")) {
            return 13.8f;
        }
        return 0f;
    }
}
