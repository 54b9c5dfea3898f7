package com.dorvino.nourish.utils;

import android.content.Context;
import android.util.Log;

import com.dorvino.nourish.model.provider.FoodEntry;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFormatOperation {

    public static final long SECOND_IN_MILLIS = 1000;
    public static final long MINUTE_IN_MILLIS = 60 * SECOND_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = 60 * MINUTE_IN_MILLIS;
    public static final long DAY_IN_MILLIS = 24 * HOUR_IN_MILLIS;
    public static final long WEEK_IN_MILLIS = 7 * DAY_IN_MILLIS;
    /**
     * 52 weeks is 364 days, one day shorter than a calendar year.
     */
    public static final long YEAR_IN_MILLIS = 52 * WEEK_IN_MILLIS;
    public static final String STRING_STANDARD_DATE_FORMAT = "yyyy-MM-dd";
    private static final String TAG = "DateFormatOperation";

    /**
     * Standard date format in "yyyy-MM-dd" format
     */
    public static SimpleDateFormat DATE_FORMAT_STANDARD = new SimpleDateFormat("yyyy-MM-dd", getAppLocal());

    /* Date Format to show day on which date(5 january) falls
     * like Friday 5 january*/
    public static SimpleDateFormat DATE_FORMAT_E_D_M = new SimpleDateFormat("EEEE d MMM", getAppLocal());

    /**
     * Standard date format in "dd-MMM-yyyy" format
     */
    public static SimpleDateFormat DATE_FORMAT_STANDARD__WITH_MONTH = new SimpleDateFormat("dd-MMM-yyyy", getAppLocal());

    /**
     * Date format in "dd-MMM-EEE" format
     */
    public static SimpleDateFormat DATE__MONTH_DAY = new SimpleDateFormat("dd-MMM-EEE", getAppLocal());

    /**
     * Standard date and time format in "yyyy-MM-dd HH:mm" 24 hours format
     */
    public static SimpleDateFormat DATE_TIME_FORMAT_24_HOURS = new SimpleDateFormat("yyyy-MM-dd HH:mm", getAppLocal());

    /**
     * Standard date and time format in "yyyy-MM-dd HH:mm:ss" 24 hours + seconds format
     */
    public static SimpleDateFormat DATE_TIME_FORMAT_24_HOURS_MINUTES_SECONDS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getAppLocal());

    /**
     * Standard date and time format in "yyyy-MM-dd hh:mm a" 12 h + am/pm format
     */
    public static SimpleDateFormat DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM = new SimpleDateFormat("yyyy-MM-dd hh:mm a", getAppLocal());

    /**
     * Standard date and time format in "yyyy-MM-dd hh:mm:ss a" 12 h + am/pm  + seconds format
     */
    public static SimpleDateFormat DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM_SECOND = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", getAppLocal());

    /**
     * Standard date and time format in "yyyy-MM-dd hh:mm" 12 hours without am/pm
     */
    public static SimpleDateFormat DATE_TIME_FORMAT_12_HOURS_WITHOUT_AM_PM = new SimpleDateFormat("yyyy-MM-dd hh:mm", getAppLocal());

    /**
     * Standard time format in "HH:mm" 24 hours (without Date) format
     */
    public static SimpleDateFormat TIME_FORMAT_24_HOURS = new SimpleDateFormat("HH:mm", getAppLocal());

    /**
     * Standard time format in "HH:mm:ss" 24 hours (without Date) format
     */
    public static SimpleDateFormat TIME_FORMAT_24_HOURS_SECONDS = new SimpleDateFormat("HH:mm:ss", getAppLocal());

    /**
     * Standard time format in "hh:mm a" 12 hours with am/pm (without Date) format
     */
    public static SimpleDateFormat TIME_FORMAT_12_HOURS_WITH_AM_PM = new SimpleDateFormat("hh:mm a", getAppLocal());

    /**
     * Standard time format in "hh:mm" 12 hours without am/pm (without Date) format
     */
    public static SimpleDateFormat TIME_FORMAT_12_HOURS_WITHOUT_AM_PM = new SimpleDateFormat("hh:mm", getAppLocal());


    /*
     * Method to get the Locale used by the app (always US)
     * @return
     */
    public static Locale getAppLocal() {
        // A fixed US locale keeps month names, day names and AM/PM markers in English, whatever
        // the device language. Parsing therefore matches text produced by these same formats.
        return Locale.US;
    }


    /**
     * Method to get the date format based on the pattern
     *
     * @param pattern
     * @return
     */
    public static SimpleDateFormat getDateFormat(String pattern) {
        // Returns null for a null or empty pattern, so callers that format directly must pass a
        // non-empty one.
        if (!StringUtil.isNullOrEmpty(pattern)) {
            return new SimpleDateFormat(pattern, getAppLocal());
        } else {
            return null;
        }
    }

    /**
     * Method to convert the date or time format according to given pattern
     *
     * @param date
     * @param fromFormat
     * @param toFormst
     * @return
     */
    public static String converDateTimeFormat(String date, DateFormat fromFormat, DateFormat toFormst) {
        // Returns "" when date does not match fromFormat.
        String outputDateTime = "";
        try {
            outputDateTime = toFormst.format(fromFormat
                    .parse(date));
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        }
        return outputDateTime;
    }

    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        //Add one to month {0 - 11}
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Time fields are set to zero, so any time of day in the input is dropped. Year, month and
        // day are read in the default time zone.
        DateTime todayDate = new DateTime(year, month, day, 0, 0, 0, 0);
        return todayDate;
    }

    public static Date convertDateTimeToDate(DateTime dateTime) {
        int year = dateTime.getYear();
        int month = dateTime.getMonth();
        int date = dateTime.getDay();

        Calendar calendar = Calendar.getInstance();
        // clear() zeroes hour, minute, second and millisecond, so the result is local midnight.
        // Without it, set(y, m, d) would keep the current time of day from getInstance.
        calendar.clear();

        //Subtract 1 from month as calendar reads{0 - 11}
        calendar.set(year, month - 1, date);

        Date dateCal = calendar.getTime();

        return dateCal;
    }

    /**
     * Calendar date.
     *
     * @param strDate the str date
     * @param format  format for parsing in string
     * @return Data in DateTime form
     */
    public static DateTime getDateTimeFromString(String strDate, String format) {
        return convertDateToDateTime(getDateFromString(strDate, format));
    }


    public static String getStringFromDateTime(DateTime dateTime, String format) {
        Date eventDate = convertDateTimeToDate(dateTime);
        if (format == null) {
            // A null format falls back to yyyy-MM-dd.
            return DATE_FORMAT_STANDARD.format(eventDate);
        } else {
            return getDateFormat(format).format(eventDate);
        }
    }

    public static String getCurrentDateInSpecificFormat(Calendar calendar) {
        // The suffix is quoted so SimpleDateFormat prints it literally instead of reading its
        // letters as pattern fields. It depends on this calendar's day, so the pattern is rebuilt
        // on every call. Day 22 gives " 22nd", then the month abbreviation and the year. The
        // leading space matches the " d MMM yyyy" pattern used to parse it back.
        SimpleDateFormat dateformat = getDateFormat(" d'" + DateFormatOperation.getDayNumberSuffix(calendar
                .get(Calendar.DAY_OF_MONTH)) + "' MMM yyyy");
        String date = dateformat.format(calendar.getTime());
        return date;

    }

    /**
     * Adds amount of days provided of date time.
     * <p>Example: If input date was 06-Aug-2015 and want to add 10 days then default method will return 16-Aug-2015</p>
     *
     * @param originalDate
     * @param numberofDays
     * @return Date
     */

    public static Date addDays(Date originalDate, int numberofDays) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originalDate);
        // Calendar.add rolls over months and years: the 30th of a 31-day month plus 5 days gives
        // the 4th of the next month.
        calendar.add(Calendar.DATE, numberofDays);
        return calendar.getTime();
    }


    /**
     * Adds amount of days provided of date time.
     * <p>Example: If input date was 06-Aug-2015 and want to add 10 days then default method will return 16-Aug-2015</p>
     */

    public static Date addDays(String dateTime, int numberofDays, SimpleDateFormat simpleDateFormat) {
        Calendar calendar = Calendar.getInstance();

        try {
            // If parsing fails, the calendar keeps the current moment, so the result is now plus
            // numberofDays.
            calendar.setTime(simpleDateFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        calendar.add(Calendar.DATE, numberofDays);
        return calendar.getTime();
    }

    /**
     * return the date after adding numberOfMinutes in currentDate
     *
     * @param currentDate     currentDate on which operation need to perform
     * @param numberOfMinutes which needs to be add to currentDate
     * @param format          required format for parsing and getting
     * @return currentDate with numberOfMinutes added
     */
    public static String addMinutes(String currentDate, int numberOfMinutes, SimpleDateFormat format) {
        Calendar calendar = Calendar.getInstance();
        try {
            // The result is re-formatted with the same format, so fields it lacks are lost. With
            // HH:mm, 23:50 plus 20 gives 00:10 with no date change. A parse failure returns "".
            calendar.setTime(format.parse(currentDate));
            calendar.add(Calendar.MINUTE, numberOfMinutes);
            return format.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Return the String of current date and time with provide format.
     *
     * @param format to parse the date
     * @return
     */
    public static String getDateTime(SimpleDateFormat format) {
        Date date = new Date();
        String dateTime = format.format(date);
        return dateTime == null ? "" : format.format(date);
    }


    /**
     * get String of date from milliseconds provided with provide format.
     *
     * @param millis time in millis
     * @param format to parse the date
     * @return
     */

    public static String getDateTime(long millis, SimpleDateFormat format) {
        Calendar currentDay = Calendar.getInstance();
        currentDay.setTimeInMillis(millis);
        String dateTime = format.format(currentDay.getTime());
        return dateTime == null ? "" : format.format(currentDay.getTime());
    }


    /**
     * Return the date according to the provide from current date
     *
     * @param format for which date needs to be fetch
     * @return
     */
    public static Date getDate(SimpleDateFormat format) {
        Calendar currentDay = Calendar.getInstance();
        try {
            // Formatting then parsing keeps only the fields in the pattern. With
            // DATE_FORMAT_STANDARD, the result is local midnight today.
            Date date = format.parse(format.format(currentDay.getTime()));
            return date;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * compares two string date time of provide format
     *
     * @param strDate1
     * @param strDate2
     * @param simpleDateFormat
     * @return
     */
    public static int compareDateTime(String strDate1, String strDate2, SimpleDateFormat simpleDateFormat) {
        Date date1 = null, date2 = null;

        try {
            date1 = simpleDateFormat.parse(strDate1);
            date2 = simpleDateFormat.parse(strDate2);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The result is limited to -1, 0 or 1, so callers may test it with equality.
        if (date1.compareTo(date2) > 0) {
            System.out.println("Date1 is after Date2");
            return 1;
        } else if (date1.compareTo(date2) < 0) {
            System.out.println("Date1 is before Date2");
            return -1;
        } else if (date1.compareTo(date2) == 0) {
            System.out.println("Date1 is equal to Date2");
            return 0;
        } else {
            System.out.println("How to get here?");
            return 0;
        }
    }


    /**
     * compares two date objects
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int compareDate(Date date1, Date date2) {
        if (date1.compareTo(date2) > 0) {
            System.out.println("Date1 is after Date2");
            return 1;
        } else if (date1.compareTo(date2) < 0) {
            System.out.println("Date1 is before Date2");
            return -1;
        } else if (date1.compareTo(date2) == 0) {
            System.out.println("Date1 is equal to Date2");
            return 0;
        } else {
            System.out.println("How to get here?");
            return 0;
        }
    }

    /**
     * calculate the time difference between endtime and starttime of any activity
     *
     * @param startTime  of activity
     * @param endTime    of activity
     * @param unitType   to determine the returned value in hours or minutes
     * @param context
     * @param dateFormat to format the date
     * @param timeFormat format of provided time
     * @return time difference according to the provided format
     */
    public static int calculateTimeDifference(String startTime, String endTime, String unitType, Context context, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        Date date1 = null, date2 = null, time1 = null, time2 = null;
        try {
            date1 = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " + startTime);
            date2 = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " + endTime);
            // Both times are parsed with the time-only format, so they share one epoch day and
            // only the clock times are compared. date1 and date2 exist only to test the night
            // window on the current date.
            time1 = timeFormat.parse(startTime);
            time2 = timeFormat.parse(endTime);
            int difference = (int) (time2.getTime() - time1.getTime());
            // Both values truncate toward zero: 90 minutes gives hour 1 and minutes 90, and 59
            // seconds gives minutes 0.
            int hour = (int) (difference / HOUR_IN_MILLIS);
            int minutes = (int) (difference / MINUTE_IN_MILLIS);
            if (unitType.equalsIgnoreCase("hour")) {
                return hour;
            } else {
                // A meal crossing midnight comes out negative: start 23:00 and end 00:30 give
                // -1410 minutes. When only the end falls in the night window, the result becomes
                // 1440 - 1410 = 30. The "hour" unit returns before this correction is applied.
                if (DateFormatOperation.checkNightEntry(context, date2) && !DateFormatOperation.checkNightEntry(context, date1)) {
                    return (60 * 24) - Math.abs(minutes);
                }
            }
            return minutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * calculate the time difference between endDate and startDate of any activity
     *
     * @param startDate of activity
     * @param endDate   of activity
     * @return time difference in minutes
     */
    public static int calculateTimeDifference(Date startDate, Date endDate) {
        // The result truncates toward zero: 119 seconds gives 1 minute. It is negative when
        // endDate precedes startDate.
        int difference = (int) (endDate.getTime() - startDate.getTime());
        int minutes = (int) (difference / MINUTE_IN_MILLIS);
        int hour = (int) (difference / HOUR_IN_MILLIS);

        return minutes;
    }


    /**
     * Returns the date object from String of provide format
     *
     * @param dateStr
     * @param strFormat
     * @return Date object for input String represent Date
     */

    public static Date getDateFromString(String dateStr, SimpleDateFormat strFormat) {

        if (dateStr != null) {
            try {

                // Surrounding whitespace is trimmed before parsing. A null or unparseable input
                // returns null.
                return (strFormat.parse(dateStr.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.d(TAG, e.getLocalizedMessage());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * parse string into date according to the provided format
     *
     * @param dateStr   date in string format
     * @param strFormat to parse the date
     * @return date object
     */
    public static Date getDateFromString(String dateStr, String strFormat) {
        SimpleDateFormat simpleDateFormat = DateFormatOperation.getDateFormat(strFormat);
        if (dateStr != null) {
            try {
                // Behaves like the overload above, but builds the format from the pattern string.
                return (simpleDateFormat.parse(dateStr.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LoggerNourish.d(e);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @param date see if given {@code date} is between provided interval
     * @return true if inside interval else false
     */
    public static boolean checkNightEntry(Context context, Date date) {
        try {
            Date nightMidNightTime = DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " 00:00");
            Date extendedTime = DATE_TIME_FORMAT_24_HOURS.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.TIME.EXTENDED_TIME);
            // True for times from midnight up to, but not including, the extended time on the
            // preference date. Midnight itself is accepted through the equals branch. A parse
            // failure gives false.
            boolean before = date.after(nightMidNightTime);
            boolean after = date.before(extendedTime);
            if (before && after) {
                return true;
            } else if (date.equals(nightMidNightTime)) {
                        if (date.before(extendedTime)) {
                            return true;
                        }
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * @param date see if given {@code date} is between provided interval
     * @return true if inside interval else false
     */
    public static boolean checkNightEntry(Context context, Date date, SimpleDateFormat format) {
        try {
            // This is the same half-open window as the 24-hour version, but built with a 12-hour
            // format by appending " AM" to both bounds.
            Date nightMidNightTime = format.parse(NourishPreferences.getCurrentDate(context) + " 00:00 AM");
            Date extendedTime = format.parse(NourishPreferences.getCurrentDate(context) + " " + NourishConstants.TIME.EXTENDED_TIME + " AM");
            boolean before = date.after(nightMidNightTime);
            boolean after = date.before(extendedTime);
            if (before && after) {
                return true;
            } else if (date.equals(nightMidNightTime)) {
                if (date.before(extendedTime)) {
                    return true;
                }
            }
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * @param date see if given {@code date} is between provided interval
     * @return true if inside interval else false
     */
    public static boolean checkNightEntry(String currentDate, Date date, SimpleDateFormat format) {
        try {
            // This is the same window as the version above, using the supplied date instead of the
            // stored preference.
            Date nightMidNightTime = format.parse(currentDate + " 00:00 AM");
            Date extendedTime = format.parse(currentDate + " " + NourishConstants.TIME.EXTENDED_TIME + " AM");
            boolean before = date.after(nightMidNightTime);
            boolean after = date.before(extendedTime);
            if (before && after) {
                return true;
            } else if (date.equals(nightMidNightTime)) {
                if (date.before(extendedTime)) {
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Log.d(TAG, e.getLocalizedMessage());
        } catch (ParseException e) {

        }
        return false;
    }

    /**
     * get the difference between two dates of provide format
     * @param strDate1
     * @param strDate2
     * @param format. in which format date1 and date2 are provided
     * @return difference between provided two dates
     */
    public static int getDaysBetweenDates(String strDate1, String strDate2, SimpleDateFormat format) {
        Date date1 = null, date2 = null;
        try {
            date1 = format.parse(strDate1);
            date2 = format.parse(strDate2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        long milliseconds1 = cal1.getTimeInMillis() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET);
        long milliseconds2 = cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);
        long diff = milliseconds2 - milliseconds1;
        // The day count truncates toward zero and is positive when the second date is later. 10
        // days plus 23 hours gives 10.
        int diffDays = (int) (diff / DAY_IN_MILLIS);

        return diffDays;
    }


    /**
     * get the difference between two dates of provide format
     * @param date1
     * @param date2
     * @return
     */
    public static int getDaysBetweenDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        long milliseconds1 = cal1.getTimeInMillis() + cal1.get(Calendar.ZONE_OFFSET) + cal1.get(Calendar.DST_OFFSET);
        long milliseconds2 = cal2.getTimeInMillis() + cal2.get(Calendar.ZONE_OFFSET) + cal2.get(Calendar.DST_OFFSET);
        long diff = milliseconds2 - milliseconds1;
        // The sign and truncation work as in the string version: later date2 means a positive
        // count.
        int diffDays = (int) (diff / DAY_IN_MILLIS);

        return diffDays;
    }


    /**
     * get next meal time when auto two hours time is on: two hours after the last
     * entry of the meal type, otherwise one hour after the default time
     *
     * @param context
     * @return
     */
    public static Calendar getNextMealTime(Context context, String mealType, String date, String defaultTime) {
        // With the preference off, or with no entries and no default time, the current moment is
        // returned.
        if (!NourishPreferences.isAutoTwoHoursTime(context)) {
            return Calendar.getInstance();
        }
        String time = defaultTime;
        int minutes = 1;
        // If the meal type has entries, the time comes from the last element of the list, so the
        // list order decides which entry is used. That time plus 2 hours is returned; otherwise
        // the default time plus 1 hour is used. For example, a last entry at 13:30 gives 15:30.
        List<FoodEntry> foodEntry = FoodEntry.getFoodEntryList(date, mealType);
        if (foodEntry != null && foodEntry.size() > 0) {
            time = foodEntry.get(foodEntry.size() - 1).getTime();
            minutes = 2;
        } else if (StringUtil.isNullOrEmpty(defaultTime)) {
            return Calendar.getInstance();
        }
        Calendar calendar = Calendar.getInstance();
        // date must be yyyy-MM-dd and time HH:mm for this 24-hour parse to succeed.
        calendar.setTime(getDateFromString(date + " " + time, DATE_TIME_FORMAT_24_HOURS));
        calendar.add(Calendar.MINUTE, (minutes * 60));
        return calendar;
    }

    /**
     * Return the week number for the given day count, or -1 if it is not positive
     *
     * @param currentDate
     * @return
     */
    public static int getWeekNumber(int currentDate) {
        //current date in int.

        if (currentDate > 0) {
            // This is ceiling division by 7: day 1 gives week 1, day 14 gives week 2 and day 15
            // gives week 3.
            int currentMonth = currentDate / 7;
            if (currentDate % 7.0f == 0) {
                return currentMonth;
            } else {
                currentMonth++;
                return currentMonth;
            }
        }
        return -1;

    }


    /**
     * get the day number sufix as st, nd, th for n'th day of month
     *
     * @param n
     * @return
     */
    public static String getDayNumberSuffix(int n) {
        // 11, 12 and 13 end in 1 to 3 but read 11th, 12th and 13th, so they are caught before the
        // last-digit switch. 21 still gives "st" and 22 gives "nd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }


    /**
     * Remove all the day number suffix (st,nd,rd,th) if any present in the string
     *
     * @param string
     * @return
     */
    public static String removeDayNumberSuffix(String string) {
        // Every occurrence is removed, including ones inside words. Text from
        // getCurrentDateInSpecificFormat passes through intact because no US month abbreviation
        // contains these pairs.
        string = string.replace("st", "");
        string = string.replace("nd", "");
        string = string.replace("rd", "");
        string = string.replace("th", "");
        return string;
    }


    /**
     * calculate the next week weight check date according to the weight date provided
     * @param checkedWeightDate
     * @param nextWeightDate
     * @return
     */
    public static String checkNextWeightCheck(String checkedWeightDate, String nextWeightDate) {
        try {
            nextWeightDate = removeDayNumberSuffix(nextWeightDate);
            checkedWeightDate = removeDayNumberSuffix(checkedWeightDate);
            SimpleDateFormat dateFormat = getDateFormat(" d MMM yyyy");
            Date nextCheckWeightDate = dateFormat.parse(checkedWeightDate);
            // When the checked date is already past, the next check is shown three days before
            // nextWeightDate.
            Date nextWeightCheck = addDays(dateFormat.parse(nextWeightDate), -3);
            Calendar calendar = Calendar.getInstance();
            // Formatting and re-parsing drops the time of day, so the comparison is by date only.
            // A checked date equal to today is not "before" and is returned unchanged.
            String currentDate = dateFormat.format(Calendar.getInstance().getTime());
            Date currentTime = dateFormat.parse(currentDate);
            if (nextCheckWeightDate.before(currentTime)) {
                calendar.setTime(nextWeightCheck);
                return getCurrentDateInSpecificFormat(calendar);
            } else {
                calendar.setTime(nextCheckWeightDate);
                return getCurrentDateInSpecificFormat(calendar);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * get list of specific day between two date provided
     *
     * @param startDate
     * @param endDate
     * @param dayNumber  Sunday = 1 Saturday = 7
     * @param dateFormat to parse the date
     * @return
     */
    public static List<String> getSpecticDayBetweenTwoDates(Date startDate, Date endDate, int dayNumber, SimpleDateFormat dateFormat) {

        if (dayNumber > 7 && dayNumber < 1) {
            return new ArrayList<>();
        }

        List<String> dateList = new ArrayList<>();

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);

        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        // Swap the dates so that start comes first
        if (start.getTimeInMillis() > end.getTimeInMillis()) {
            start.setTime(endDate);
            end.setTime(startDate);
        }

        // do-while means the first day is always examined, even when start equals end. The loop
        // stops once start reaches end's instant. For Monday to the next Monday at the same time
        // with dayNumber 2, only the first Monday is listed.
        do {
            if (start.get(Calendar.DAY_OF_WEEK) == dayNumber) {
                dateList.add(dateFormat.format(start.getTime()));
            }
            start.add(Calendar.DATE, 1);
        } while (start.getTimeInMillis() < end.getTimeInMillis());

        return dateList;
    }


    /**
     * split date time in {@code splitTimeInMinutes} minutes slot in 12h + am/pm format
     *
     * @param startTime          of slot
     * @param endTime            of slot
     * @param splitTimeInMinutes slot time in minutes
     * @param simpleDateFormat
     * @return
     */
    public static List<String> splitDateTimeInSlot(String startTime, String endTime, int splitTimeInMinutes, SimpleDateFormat simpleDateFormat) {
        List<String> arrayList = new ArrayList<>();
        try {

            Calendar calendarStartTime = Calendar.getInstance();
            calendarStartTime.setTime(simpleDateFormat.parse(startTime));
            Calendar calendarEndTime = Calendar.getInstance();
            calendarEndTime.setTime(simpleDateFormat.parse(endTime));
            String dateStartTime = DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(calendarStartTime.getTime());
            calendarStartTime.add(Calendar.MINUTE, splitTimeInMinutes);
            // A slot is added only if it ends at or before endTime, so a trailing partial slot is
            // dropped. With 09:00 to 10:15 in 30-minute slots, the result is 09:00-09:30 and
            // 09:30-10:00. Labels are always in 12-hour "hh:mm a" form, whatever the input format.
            while (calendarEndTime.after(calendarStartTime) || calendarEndTime.equals(calendarStartTime)) {
                String dateMidTime = DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM.format(calendarStartTime.getTime());
                arrayList.add(dateStartTime + " - " + dateMidTime);
                calendarStartTime.add(Calendar.MINUTE, splitTimeInMinutes);
                dateStartTime = dateMidTime;
            }
        } catch (ParseException e) {
            Log.d(TAG, "date in wrong format");
        }
        return arrayList;
    }


    /**
     * get the list of dates in string from {@code currentDate} up to {@code daysNo} days after it
     *
     * @param currentDate
     * @param daysNo
     * @param dateFormat
     * @return
     */
    public static List<String> getDatesList(String currentDate, int daysNo, SimpleDateFormat dateFormat) {
        List<String> datesList = new ArrayList<>();
        Date date = null;
        try {
            date = dateFormat.parse(currentDate);
            // This fills from currentDate + daysNo down to currentDate, then reverses into
            // ascending order. That gives daysNo + 1 entries: daysNo 2 returns [d, d+1, d+2]. A
            // negative daysNo or a parse failure returns an empty list.
            while (daysNo >= 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, daysNo);
                String nextDate = dateFormat.format(calendar.getTime());
                datesList.add(nextDate);
                daysNo--;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return datesList;
        }
        Collections.reverse(datesList);
        return datesList;
    }

    /**
     * get the list of dates in string from {@code currentDate} up to {@code daysNo} days after it
     *
     * @param currentDate
     * @param daysNo
     * @return
     */
    public static List<String> getPlanRflectDates(String currentDate, int daysNo) {
        List<String> datesList = new ArrayList<>();
        Date date = null;
        try {
            date = DATE_FORMAT_STANDARD.parse(currentDate);
            // The logic matches getDatesList but is fixed to yyyy-MM-dd. daysNo 2 returns [d, d+1,
            // d+2].
            while (daysNo >= 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, daysNo);
                String nextDate = DATE_FORMAT_STANDARD.format(calendar.getTime());
                datesList.add(nextDate);
                daysNo--;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return datesList;
        }
        Collections.reverse(datesList);
        return datesList;
    }


    /**
     * Get the last twelve months in "MMM-yyyy" format, starting with the current month
     * @return
     */
    public static List<String> getLastTwelweMonths() {
        List<String> tenMonths = new ArrayList<>();
        SimpleDateFormat dateFormat = getDateFormat("MMM-yyyy");
        // Round-tripping through "MMM-yyyy" lands on the first of the month. Stepping back by
        // months then never hits end-of-month clamping.
        String currentDate = getDateTime(dateFormat);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormat.parse(currentDate));
            // This yields exactly 12 entries, newest first, with the current month included.
            for (int i = 1; i <= 12; i++) {
                tenMonths.add(dateFormat.format(calendar.getTime()));
                calendar.add(Calendar.MONTH, -1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return tenMonths;
    }


    /**
     * get the list of week days from current date of specific type
     *
     * @param showDialogOfday. type of week days like this full week, This end of week, this week days
     * @return
     */
    public static List<String> getWeekDays(String showDialogOfday, String effectiveDate) {
        Calendar calendar = Calendar.getInstance();
        Calendar inputDate = Calendar.getInstance();
        int noOfDays = 0;
        try {
            // Value 2 is Monday. This moves to Monday within the calendar's current week, as the
            // default locale defines that week.
            calendar.set(Calendar.DAY_OF_WEEK, 2);
            inputDate.setTime(DATE_FORMAT_STANDARD.parse(effectiveDate));
            // For weekday reflection starting on a Saturday or Sunday, 12 days are scanned instead
            // of 7, so the following week's Monday to Friday are reached.
            if (showDialogOfday.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS) && (inputDate.get(Calendar.DAY_OF_WEEK) == 7 || inputDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY))
                noOfDays = 12;
            else
                noOfDays = 7;
        } catch (ParseException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
        List<String> todayList = new ArrayList<>();
        List<String> fullWeekDayList = new ArrayList<>();
        List<String> weekendList = new ArrayList<>();
        List<String> weekDaysList = new ArrayList<>();

        for (int i = 0; i < noOfDays; i++) {
            String currentDate = DATE_FORMAT_STANDARD.format(calendar.getTime());
            // Only dates on or after effectiveDate are kept. This relies on compareDateTime
            // returning exactly 1 or 0.
            if (compareDateTime(currentDate, effectiveDate, DATE_FORMAT_STANDARD) == 1 || compareDateTime(currentDate, effectiveDate, DATE_FORMAT_STANDARD) == 0) {
                fullWeekDayList.add(currentDate);
                int dayName = calendar.get(Calendar.DAY_OF_WEEK);
                switch (dayName) {

                    case Calendar.SUNDAY:
                        weekendList.add(currentDate);
                        break;

                    case Calendar.SATURDAY:
                        weekendList.add(currentDate);
                        break;

                    default:
                        weekDaysList.add(currentDate);
                }
            }
            calendar.add(Calendar.DATE, 1);
        }
        // TODAY ignores the lists built above and returns just today's date. An unrecognised type
        // returns an empty list.
        if (showDialogOfday.equalsIgnoreCase(NourishConstants.EndOfDay.TODAY)) {
            Calendar calendarToday = Calendar.getInstance();
            todayList.add(DATE_FORMAT_STANDARD.format(calendarToday.getTime()));
            return todayList;
        } else if (showDialogOfday.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_FULL_WEEK)) {
            return fullWeekDayList;
        } else if (showDialogOfday.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_DAYS)) {
            return weekDaysList;
        } else if (showDialogOfday.equalsIgnoreCase(NourishConstants.EndOfDay.REFLECT_THIS_WEEK_END)) {
            return weekendList;
        }
        return new ArrayList<>();
    }


    /**
     * checks that startTime and endTime provided is valid or not
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static boolean checkSleepTimeValid(String startTime, String endTime) {
        try {
            Date startTime1 = TIME_FORMAT_12_HOURS_WITHOUT_AM_PM.parse(startTime);
            Date endTime1 = TIME_FORMAT_12_HOURS_WITHOUT_AM_PM.parse(endTime);
            // parse(String) stops once the pattern is matched, so a trailing " AM" or " PM" is
            // ignored and hour 12 is read as hour 0. Order is checked only when both times carry
            // the same marker. Mixed markers are treated as an overnight span and are always
            // valid. A parse failure gives false.
            if (startTime.contains("AM") && endTime.contains("AM") || startTime.contains("PM") && endTime.contains("PM")) {
                return startTime1.before(endTime1);
            }
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


}
