/*
 * Builds display strings for activity, profile and weight values, switching units and unit labels
 * on NourishPreferences' imperial setting. Most raw values are in metres, km/h, centimetres or
 * kilograms, and CalculationUtil converts them when imperial is on. The shared DecimalFormat
 * fields fix the number of decimals, while duration and pace values pass through TimeUtil for
 * their final layout. Some methods read the setting from the given context and others from
 * MyApplication's instance.
 */
package com.dorvino.nourish.utils;

import android.content.Context;

import com.dorvino.nourish.MyApplication;
import com.dorvino.nourish.R;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.provider.Activity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class StringUtil {

    private static String unitKgShort = "kg";
    private static String unitLbShort = "lb";

    /**
     * These patterns use the default locale's decimal separator and DecimalFormat's half-even
     * rounding, so formatZeroDigits turns 0.5 into "0" and 1.5 into "2".
     */
    private static DecimalFormat formatZeroDigits = new DecimalFormat("0");
    private static DecimalFormat formatOneDigits = new DecimalFormat("0.0");
    private static DecimalFormat formatTwoDigits = new DecimalFormat("0.00");


    /**
     * A string of spaces counts as not empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }


    public static String convertToOneDigit(double value) {
        return formatOneDigits.format(value);
    }

    public static String convertToTwoDigit(double value) {
        return formatTwoDigits.format(value);
    }

    public static String convertToZeroDigit(double value) {
        return formatZeroDigits.format(value);
    }


    /**
     * Altitude is taken in metres and shown in feet when imperial is on; either way it is rounded
     * to a whole number with no unit.
     */
    public static String getActivityAltitudeString(int altitude) {
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(MyApplication.getInstance());
        double altitudeValue = altitude;
        if (imperialSystem) {
            altitudeValue = CalculationUtil.convertMeterToFeet(altitude);
        }
        return formatZeroDigits.format(altitudeValue);
    }

    public static String getActivityCaloriesString(Context context, int calories) {
        return String.valueOf(calories) + " kcal";
    }

    public static String getActivityDistanceString(Context context, int distance, boolean withUnit, boolean twoDigits) {
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(context);
        StringBuilder returnString = new StringBuilder();

        // distance is in metres: 12340 m becomes 12.34 km, shown as "12.3" with one decimal or
        // "12.34" with two, after conversion to miles when imperial is on.
        float distanceInFloat = distance;
        distanceInFloat /= 1000; //for m to km
        if (imperialSystem) {
            distanceInFloat = CalculationUtil.convertKilometerToMile(distanceInFloat);
        }
        DecimalFormat format = (twoDigits) ? formatTwoDigits : formatOneDigits;
        returnString.append(format.format(distanceInFloat));

        if (withUnit) {
            returnString.append(" ");
            returnString.append((imperialSystem) ? "mi" : "km");
        }

        return returnString.toString();
    }

    public static String getActivityDistanceString(Context context, ActivityCategory activityCategory) {
        // Only GPS-tracked categories have a distance; the stored mile or kilometre value is
        // joined with its unit as is, without decimal formatting, and other categories show "-".
        if (activityCategory.isGpsTracked()) {
            boolean imperialSystem = NourishPreferences.isImperialSystemActivated(context);
            return ((imperialSystem) ? activityCategory.getMiles() : activityCategory.getKilometer()) + " " + ((imperialSystem) ? "mi" : "km");
        } else {
            return "-";
        }
    }

    /**
     * Computes total minutes and total hours rather than remainders, so 3725 s gives min 62 and
     * hour 1, and getFormatedTimeString passes each pair to TimeUtil.convert.
     */
    public static String getActivityDurationString(int sec) {
        int min = sec / 60;
        int hour = min / 60;

        return getFormatedTimeString(sec, min, hour);
    }

    public static String getActivityPaceString(float pace) {
        // pace is minutes with a fraction: the whole part gives the minutes and the fraction times
        // 60 gives the seconds, so 5.5 becomes 5 min and (int)330 % 60 = 30 s.
        int min = (int) pace;
        int sec = (int) (60 * pace) % 60;
        return TimeUtil.formatTime(min, sec);
    }

    public static String getActivityPaceString(Context context, ActivityCategory activityCategory, boolean withUnit) {
        StringBuilder returnString = new StringBuilder();

        // The pace value and its unit label both follow the imperial setting.
        if (NourishPreferences.isImperialSystemActivated(context)) {
            float paceMile = (float) activityCategory.getPaceMinMiles();
            returnString.append(getActivityPaceString(paceMile));
            if (withUnit) {
                returnString.append(" ");
                returnString.append("min/mi");
            }
        } else {
            float paceKm = (float) activityCategory.getPaceMinKm();
            returnString.append(getActivityPaceString(paceKm));
            if (withUnit) {
                returnString.append(" ");
                returnString.append("min/km");
            }
        }
        return returnString.toString();
    }

    /**
     * Input is in km/h and is converted to mph when imperial is on, then shown with one decimal
     * and no unit.
     */
    public static String getActivitySpeedString(float speedKmH) {
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(MyApplication.getInstance());
        float speed = speedKmH;
        if (imperialSystem) {
            speed = CalculationUtil.convertKmhToMph(speedKmH);
        }
        return formatOneDigits.format(speed);
    }

    public static String getActivityStepsPerMinuteString(int steps, float durationSeconds) {
        // For example, 1500 steps over 600 s is 1500 / 10 = 150. A zero duration makes the float
        // division infinite, which Math.round turns into Integer.MAX_VALUE, or into 0 when steps
        // is also 0 because 0/0 is NaN.
        int stepsPerMinute = Math.round(steps / (durationSeconds / 60));
        return String.valueOf(stepsPerMinute);
    }

    public static String getAgeString(Context context) {
        int age = TimeUtil.calculateAge(NourishPreferences.getUserDOB(context));
        // An age of 0 is shown as "Unknown"; the conditional yields either a String or a boxed
        // int, and String.valueOf turns both into text.
        return String.valueOf((age == 0) ? "Unknown" : age);
    }

    public static String getBmiString(Context context) {
        float bmi = CalculationUtil.getBmi(context);
        return formatOneDigits.format(bmi);
    }

    /**
     * The code is used as a country with no language, and its name comes back in the default
     * locale's language; null or empty codes give null.
     */
    public static String getCountryName(String countryCode) {
        if (!StringUtil.isNullOrEmpty(countryCode)) {
            Locale locale = new Locale("", countryCode);
            return locale.getDisplayCountry();
        }
        return null;
    }

    /**
     * Reads the separator of the default locale, falling back to a comma when the platform's
     * number format is not a DecimalFormat.
     */
    public static String getDecimalSeparator() {
        NumberFormat format = NumberFormat.getInstance();
        if (format instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) format).getDecimalFormatSymbols();
            return String.valueOf(symbols.getDecimalSeparator());
        }

        return ",";
    }

    public static String getDiaryDateString(Context context, ActivityCategory activityCategory) {
        // Concatenating with an empty string turns whatever getDate returns into text.
        return "" + activityCategory.getDate(context);
    }

    public static String getDiaryTimeString(Context context, ActivityCategory activityCategory) {
        return "" + activityCategory.getTime(context);
    }

    public static String getDuration(ActivityCategory mActivityCategory) {
        // The cast binds to getDuration before the division, so the value is treated as seconds
        // and truncated to whole minutes: 150 gives "2 min ", with a trailing space.
        int min = (int) mActivityCategory.getDuration() / 60;
        return min + " min ";
    }

    public static String getDisplayTitleString(Context context, int type) {
        boolean imperial = NourishPreferences.isImperialSystemActivated(context);
        // Type codes 0–11 map to column titles, and the unit in brackets follows the imperial
        // setting. Every title but the first comes from string resources, and an unknown code
        // gives an empty string.
        switch (type) {
            case 0:
                return "Duration";

            case 1:
                return context.getResources().getString(R.string.category_property_distance) + " (" + ((imperial) ? "mi" : "km") + ")";

            case 2:
                return context.getResources().getString(R.string.category_property_calories);

            case 3:
                return context.getResources().getString(R.string.category_property_pace_avg) + " (" + ((imperial) ? "min/mi" : "min/km") + ")";

            case 4:
                return context.getResources().getString(R.string.category_property_pause);

            case 5:
                return context.getResources().getString(R.string.category_property_steps);

            case 6:
                return context.getResources().getString(R.string.category_property_steps_per_minute);

            case 7:
                return context.getResources().getString(R.string.category_property_speed) + " (" + ((imperial) ? "mph" : "km/h") + ")";

            case 8:
                return context.getResources().getString(R.string.category_property_speed_avg) + " (" + ((imperial) ? "mph" : "km/h") + ")";

            case 9:
                return context.getResources().getString(R.string.category_property_speed_max) + " (" + ((imperial) ? "mph" : "km/h") + ")";

            case 10:
                return context.getResources().getString(R.string.category_property_elevation) + " (" + ((imperial) ? "ft" : "m") + ")";

            case 11:
                return context.getResources().getString(R.string.category_property_elevation_gain) + " (" + ((imperial) ? "ft" : "m") + ")";
        }
        return "";
    }

    /**
     * Only hour and the result of TimeUtil.convert(hour, min) reach the formatter; seconds beyond
     * whole minutes are not passed on.
     */
    public static String getFormatedTimeString(int sec) {
        int min = sec / 60;
        int hour = min / 60;
        return TimeUtil.formatTime(false, 0, hour, TimeUtil.convert(hour, min));
    }

    public static String getFormatedTimeString(int sec, int min, int hour) {
        // Expects totals as produced by getActivityDurationString, with sec, min and hour each
        // counted from zero rather than as remainders.
        int seconds = TimeUtil.convert(min, sec);
        int minutes = TimeUtil.convert(hour, min);
        return TimeUtil.formatTime(hour, minutes, seconds);
    }

    public static String getFormatedWeightString(float weight) {
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(MyApplication.getInstance());
        // Only the label changes with the setting; weight is formatted as given, so the caller
        // must already pass it in pounds or kilograms to match.
        if (imperialSystem) {
            return formatOneDigits.format(weight) + " " + unitLbShort;
        } else {
            return formatOneDigits.format(weight) + " " + unitKgShort;
        }
    }

    public static String getHeightString(Context context, boolean withUnit) {
        DecimalFormat formatWholeNumber = new DecimalFormat("0");
        StringBuilder returnString = new StringBuilder();
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(MyApplication.getInstance());
        if (imperialSystem) {
            float height = NourishPreferences.getUserHeight(context);
            // Height is stored in centimetres; for imperial it goes to metres, then feet, and the
            // fractional foot becomes rounded inches, giving text in a form such as 5' 11".
            float sizeMeters = (float) (height / 100);
            float sizeInFoot = CalculationUtil.convertMeterToFeet(sizeMeters);
            int sizeInFootI = (int) sizeInFoot;
            float sizeInFootDecimal = sizeInFoot - sizeInFootI;
            int inches = Math.round(CalculationUtil.convertFeetToInch(sizeInFootDecimal));

            // The imperial form always carries its foot and inch marks, whatever withUnit is.
            returnString.append(sizeInFootI).append("' ").append(inches).append("\"");

            return returnString.toString();
        } else {
            returnString.append(formatWholeNumber.format(NourishPreferences.getUserHeight(context)));
            if (withUnit) {
                returnString.append(" ");
                returnString.append("cm");
            }
            return returnString.toString();
        }
    }


    public static String getUserWeightString(Context context, boolean withUnit, boolean oneDecimal) {
        // Current weight is read in kilograms and converted to pounds when imperial is on;
        // oneDecimal picks between the "0.0" and "0" patterns.
        boolean imperialSystem = NourishPreferences.isImperialSystemActivated(context);
        double weight = NourishPreferences.getUserCurrentWeight(context);
        if (imperialSystem) {
            weight = CalculationUtil.convertKgToLb((float) weight);
        }
        DecimalFormat format = new DecimalFormat((oneDecimal) ? "0.0" : "0");

        StringBuilder returnString = new StringBuilder();
        returnString.append(format.format(weight));
        if (withUnit) {
            returnString.append(" ");
            returnString.append((imperialSystem) ? "lb" : "kg");
        }
        return returnString.toString();
    }


    public static String getWeightGoalString(Context context) {
        DecimalFormat formatOneDecimal = new DecimalFormat("0.0");
        if (NourishPreferences.isImperialSystemActivated(context)) {
            float weightGoalPound = CalculationUtil.convertKgToLb(-1);
            return formatOneDecimal.format(weightGoalPound) + " lb";
        } else {
            return formatOneDecimal.format(-1) + " kg";
        }
    }


    /**
     * Returns the duration and date string
     */
    public static String getDurationAndDistanceString(Activity item) {

        // Joins activityDuration as minutes with item.date reformatted from the standard date
        // pattern to the one with the month, giving "<minutes> min - <date>".
        String durationDate = String.valueOf(item.activityDuration) + " min - " +
                DateFormatOperation.converDateTimeFormat(item.date, DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH);
        return durationDate;
    }


    public static String getDurationString(Activity item) {

        String durationDate = String.valueOf(item.activityDuration) + " min";
        return durationDate;
    }


    /**
     * Returns the date string
     */
    public static String getDateString(Activity item) {

        String durationDate = DateFormatOperation.converDateTimeFormat(item.date, DateFormatOperation.DATE_FORMAT_STANDARD, DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH);
        return durationDate;
    }


    public static String getActivityName(Activity activityData) {
        String ActivityName = "";
        // An empty activityType gives the plain name. Otherwise it must be numeric, since
        // Integer.valueOf throws NumberFormatException on other text. Types 1 and 2 get the "
        // (Live Tracking)" suffix, while all other numbers keep the plain name.
        if (!activityData.activityType.equalsIgnoreCase("")) {

            switch (Integer.valueOf(activityData.activityType)) {

                case 0:
                    ActivityName = activityData.activityName;
                    break;
                case 1:

                    ActivityName = activityData.activityName + " (Live Tracking)";
                    break;
                case 2:

                    ActivityName = activityData.activityName + " (Live Tracking)";
                    break;
                case 3:
                    ActivityName = activityData.activityName;
                    break;
                default:
                    ActivityName = activityData.activityName;
                    break;
            }
        } else {
            ActivityName = activityData.activityName;
        }

        return ActivityName;
    }

    public static String getGenderString(int gender) {
        // 0 maps to Female, 1 to Male, and any other code to Unknown.
        switch (gender) {
            case 0:
                return "Female";

            case 1:
                return "Male";

            default:
                return "Unknown";
        }
    }


}
