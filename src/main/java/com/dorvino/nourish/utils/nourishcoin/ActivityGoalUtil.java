/*
 * Turns activity goal settings and measured activity into display values: a clamped 1 to 100
 * percentage, a status color, and label and progress strings. Goal types use the same codes
 * everywhere: 0 for distance, 1 for duration and 2 for calories. getActivityGoalProgress feeds an
 * activity's totals into getActivityGoalProgess, and that result suits getActivityGoalColor.
 */
package com.dorvino.nourish.utils.nourishcoin;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.utils.StringUtil;

import java.text.DecimalFormat;

public class ActivityGoalUtil {

    /**
     * Colors are resolved on the first getActivityGoalColor call and kept for the life of the
     * process. A value of 0 marks a color that is not yet loaded, so a resource that resolves to 0
     * is fetched again on every call.
     */
    private static int goalColorBlue;
    private static int goalColorRed;
    private static int goalColorGreen;

    private static DecimalFormat formatZeroDigits =
            new DecimalFormat("0");

    public static int getActivityGoalColor(Context context, int progressValue, boolean errorRed) {
        if (goalColorBlue == 0) {
            goalColorBlue = ContextCompat.getColor(context, R.color.dark_blue);
        }
        if (goalColorRed == 0) {
            goalColorRed = ContextCompat.getColor(context, R.color.red);
        }
        if (goalColorGreen == 0) {
            goalColorGreen = ContextCompat.getColor(context, R.color.green);
        }

        // Progress of 100 or more is green even when errorRed is set; red applies only below 100.
        if (progressValue > 99) {
            return goalColorGreen;
        } else if (errorRed) {
            return goalColorRed;
        } else {
            return goalColorBlue;
        }
    }

    public static int getActivityGoalProgress(int goalType, int goalValue, ProgressFitnessActivity activity) {
        // The activity's duration is divided by 1000 and its distance is truncated to a whole
        // number before the shared percentage calculation.
        return getActivityGoalProgess(goalType,
                activity.getCalories(),
                (int) (activity.getDuration() / 1000),
                (int) activity.getDistance(),
                goalValue);
    }

    public static String getActivityGoalText(Context context, int goalType, float goalValue) {
        switch (goalType) {
            case 0:
                return StringUtil.getActivityDistanceString(context, (int) goalValue, true, false);
            case 1:
                return StringUtil.getFormatedTimeString((int) goalValue) + " hrs";
            case 2:
                // Calories are shown with no fraction digits, so 2500.6 becomes "2501 kcal".
                return formatZeroDigits.format(goalValue) + " kcal";
            default:
                return "";
        }
    }

    public static String getActivityProgressText(Context context, int goalType, int goalCalories, int goalDistance, int goalDuration) {
        switch (goalType) {
            case 0:
                return String.valueOf(StringUtil.getActivityDistanceString(context, goalDistance,false, false));
            case 1:
                return StringUtil.getFormatedTimeString(goalDuration);
            case 2:
                return String.valueOf(goalCalories);
            default:
                return "";
        }
    }

    public static String getActivityCaloriesBurnGoalString(int progressCalories, int goalCalories) {
        int progress = 0;
        if (progressCalories > 0) {
            // The percentage is truncated. 450 of 600 gives 75. 5 of 600 gives 0.83, which
            // truncates to 0 and falls through to the plain "Activity Goal" text.
            progress = (int) (((float) progressCalories / goalCalories) * 100);
        }

        if (progress > 0) {
            if (progress < 100) {
                return "You have completed " + progress + " % of your daily activity goal!";
            }
            return "Congratulations, you have reached your daily activity goal!";
        } else
            return "Activity Goal";
    }

    /**
     * goalValue is the goal for whichever type is selected. Example: 2500 m of a 5000 m goal
     * gives 50.
     */
    public static int getActivityGoalProgess(int goalType, int calories, int duration, int meters, int goalValue) {
        int progress;

        switch (goalType) {
            case 0:
                // Only the measure that matches goalType is used; a zero or negative measure gives
                // 0 before clamping.
                if (meters > 0)
                    progress = (int) (((float) meters / goalValue) * 100);
                else
                    progress = 0;
                break;
            case 1:
                if (duration > 0)
                    progress = (int) (((float) duration / goalValue) * 100);
                else
                    progress = 0;
                break;
            case 2:
                if (calories > 0)
                    progress = (int) (((float) calories / goalValue) * 100);
                else
                    progress = 0;
                break;
            default:
                progress = 0;
                break;
        }

        // The result is clamped to 1..100. An empty activity still reports 1, and 7000 m of a 5000
        // m goal reports 100 instead of 140.
        if (progress < 1)
            return 1;
        else if (progress > 100)
            return 100;
        return progress;
    }

    /**
     * Labels use the same type codes as the other methods; unknown codes give "NA".
     */
    public static String getActivityGoalType(int goalType) {
        switch (goalType) {
            case 0:
                return "Distance";
            case 1:
                return "Duration";
            case 2:
                return "Calories";
            default:
                return "NA";

        }
    }
}
