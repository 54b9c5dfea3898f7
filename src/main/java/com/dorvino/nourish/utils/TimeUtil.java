package com.dorvino.nourish.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Durations shown as clock text ("1:05:09", "5:30") and the few date strings of the live tracking
 * screens. Dates are parsed and formatted through DateFormatOperation, whose formats use the app
 * locale (DateFormatOperation.getAppLocal).
 */
public class TimeUtil {

    /**
     * The class holds only static helpers and is never instantiated.
     */
    private TimeUtil() {
    }

    /**
     * Whole years from a "yyyy-MM-dd" date of birth to today. A birthday still to come this year
     * counts one year less. A missing or unparseable date, or one in the future, gives 0.
     */
    public static int calculateAge(String dob) {
        Date birthDate = DateFormatOperation.getDateFromString(dob, DateFormatOperation.DATE_FORMAT_STANDARD);
        if (birthDate == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The part of a total that is left over after the larger unit: convert(hours, totalMinutes)
     * gives the minutes within the hour, convert(totalMinutes, totalSeconds) the seconds within
     * the minute. For example, convert(1, 95) gives 35.
     */
    public static int convert(int largerUnitTotal, int smallerUnitTotal) {
        return smallerUnitTotal - largerUnitTotal * 60;
    }

    /**
     * "h:mm:ss", for example 1:05:09.
     */
    public static String formatTime(int hours, int minutes, int seconds) {
        return String.format(DateFormatOperation.getAppLocal(), "%d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * "m:ss", for example 5:30 for a pace of five and a half minutes.
     */
    public static String formatTime(int minutes, int seconds) {
        return String.format(DateFormatOperation.getAppLocal(), "%d:%02d", minutes, seconds);
    }

    /**
     * A number of seconds as "h:mm:ss" when withHours is set, otherwise as "m:ss" with all the
     * minutes before the colon. 3909 seconds gives "1:05:09", or "65:09" without hours.
     */
    public static String formatTime(int totalSeconds, boolean withHours) {
        int minutes = totalSeconds / 60;
        int seconds = convert(minutes, totalSeconds);
        if (withHours) {
            int hours = minutes / 60;
            return formatTime(hours, convert(hours, minutes), seconds);
        }
        return formatTime(minutes, seconds);
    }

    /**
     * Hours and minutes as "h:mm", or "d:hh:mm" when withDays is set. Without days, the days are
     * folded into the hours, so 1 day and 2 hours gives "26:00".
     */
    public static String formatTime(boolean withDays, int days, int hours, int minutes) {
        if (withDays) {
            return String.format(DateFormatOperation.getAppLocal(), "%d:%02d:%02d", days, hours, minutes);
        }
        return String.format(DateFormatOperation.getAppLocal(), "%d:%02d", days * 24 + hours, minutes);
    }

    /**
     * A duration in milliseconds, shown like formatTime(int, boolean). Parts of a second are
     * dropped.
     */
    public static String getFormattedDuration(long durationMillis, boolean withHours) {
        return formatTime((int) (durationMillis / DateFormatOperation.SECOND_IN_MILLIS), withHours);
    }

    /**
     * The date and time of a timestamp in milliseconds, for example "05-Mar-2019 07:30 AM".
     */
    public static String getCityTimeDate(Long timeMillis) {
        return DateFormatOperation.getDateTime(timeMillis, DateFormatOperation.DATE_FORMAT_STANDARD__WITH_MONTH)
                + " " + DateFormatOperation.getDateTime(timeMillis, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM);
    }

    /**
     * The time of day of a timestamp in milliseconds, in the device's 12 or 24 hour setting.
     */
    public static String getTimeAsString(long timeMillis, Context context) {
        return DateFormat.getTimeFormat(context).format(new Date(timeMillis));
    }
}
