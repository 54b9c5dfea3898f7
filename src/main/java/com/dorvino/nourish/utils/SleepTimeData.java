/*
 * Converts sleep-entry times between 12-hour and 24-hour strings and checks them against meal
 * times and against each other. Sleep entries travel as two-item string lists, with the start at
 * index 0 and the end at index 1, and the meal-time methods expect each string in "hh:mm a" form.
 * Those methods convert each pair to 24-hour text with convertTo24HoursFormat and pin it to
 * NourishPreferences' current date through the shared dateFormat. When an interval crosses
 * midnight, they move the start back a day. cheEntryAllowed uses check, which compares bare HH:mm
 * times, to reject a new or edited entry that overlaps another entry of the same user and day.
 */
package com.dorvino.nourish.utils;

import android.content.Context;

import com.dorvino.nourish.model.provider.UserSleepTime;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SleepTimeData {

    private static final String TAG = "SleepTimeData";
    /**
     * Shared by the three meal-time methods to parse "<current date> <HH:mm>" into full Dates; a
     * null time from convertTo24HoursFormat becomes the text "null" and fails to parse.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
    private static final DateFormat TWENTY_FOUR_TF = new SimpleDateFormat("HH:mm");
    private static final DateFormat TWELVE_TF = new SimpleDateFormat("hh:mma");



    //convert backend 24h to 12h "KK:mm a"
    public static String convertTimeTo12Hour(String MyTime) {
        // Uses "KK", whose hours run 0–11, so "13:45" gives "01:45 PM" and "12:30" gives "00:30
        // PM"; the AM/PM text follows the default locale, and input that does not parse as HH:mm
        // yields null.
        String timeIn12Hour = null;
        try {
            SimpleDateFormat inParser = new SimpleDateFormat("HH:mm");
            SimpleDateFormat outParser = new SimpleDateFormat("KK:mm a");
            Date TimeinHour = inParser.parse(MyTime);
            timeIn12Hour = outParser.format(TimeinHour).toString();
        } catch (ParseException exception) {
            timeIn12Hour = null;
        }
        return timeIn12Hour;
    }


    //convert backend 24h to 12h "hh:mm a"
    public static String convertTimeTo12HourWithStandar(String MyTime) {
        // Like convertTimeTo12Hour but with "hh", whose hours run 1–12, so "12:30" gives "12:30
        // PM" and "00:15" gives "12:15 AM"; unparseable input yields null.
        String timeIn12Hour = null;
        try {
            SimpleDateFormat inParser = new SimpleDateFormat("HH:mm");
            SimpleDateFormat outParser = new SimpleDateFormat("hh:mm a");
            Date TimeinHour = inParser.parse(MyTime);
            timeIn12Hour = outParser.format(TimeinHour).toString();
        } catch (ParseException exception) {
            timeIn12Hour = null;
        }
        return timeIn12Hour;
    }



    //convert backend 24h to 12h "KK:mm"
    public static String convertTimeTo12HourWithoutAMPM(String MyTime) {
        // The marker is dropped, so "01:45" and "13:45" both come out as "01:45", and the noon and
        // midnight hours show as "00"; unparseable input yields null.
        String timeIn12Hour = null;
        try {
            SimpleDateFormat inParser = new SimpleDateFormat("HH:mm");
            SimpleDateFormat outParser = new SimpleDateFormat("KK:mm");
            Date TimeinHour = inParser.parse(MyTime);
            timeIn12Hour = outParser.format(TimeinHour).toString();
        } catch (ParseException exception) {
            timeIn12Hour = null;
        }
        return timeIn12Hour;
    }


    //convert normal 12h "hh:mm a" to 24h "HH:mm"
    public static String convertTo24HoursFormat(String time) {
        // Parses "hh:mm a" text and reformats it, so "07:30 PM" becomes "19:30" and "12:15 AM"
        // becomes "00:15"; null or blank input returns null without parsing.
        String result = null;
        try {
            if (time != null && !time.trim().equalsIgnoreCase("")) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                Date d = null;
                try {
                    d = sdf2.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If parsing failed, d is still null here and formatting it throws a
                // NullPointerException, which the outer handler records to Crashlytics before null
                // is returned.
                result = sdf.format(d);
            }
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    //convert normal 12h "hh:mm" to 24h "HH:mm"
    public static String convertTo24HoursFormatWithoutampm(String time) {
        // Without a marker the parser treats every time as AM, so "07:30" stays "07:30" but
        // "12:30" becomes "00:30"; null or blank input returns null.
        String result = null;
        try {
            if (time != null && !time.trim().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm");
                Date d = null;
                try {
                    d = sdf2.parse(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A failed parse leaves d null, so this line throws and the handler below records
                // it and returns null.
                result = sdf.format(d);
            }
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }


    /**
     * Finds the latest sleep end (index 1 of each entry) that falls strictly before mealTime on
     * the current date, by keeping the smallest gap. With ends 07:00 and 13:00 and a 14:00 meal,
     * the gaps are 7 h and 1 h, so 13:00 wins. Returns null when the list is empty or no end
     * precedes the meal; an end that fails to convert makes dateFormat throw the ParseException to
     * the caller.
     */
    public static Date getLastSleepTime(List<List<String>> sleepTimeData, Date mealTime, Context context) throws ParseException {
        Date closestSleepTime = (Date) null;
        // -1 marks that nothing has been kept yet; real gaps are positive because only ends before
        // the meal are measured.
        long closestMealTime = -1;
        long difference = mealTime.getTime();
        // if meal time is greater then sleep interval time
        for (List<String> sleepTime : sleepTimeData) {
            Date currentSleepTime = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " +
                    convertTo24HoursFormat(sleepTime.get(1)));
            if (mealTime.compareTo(currentSleepTime) > 0) {
                final long deltaTime = Math.abs(difference - currentSleepTime.getTime());
                if (closestMealTime == -1 || deltaTime < closestMealTime) {
                    closestSleepTime = currentSleepTime;
                    closestMealTime = deltaTime;
                }
            }
        }
        return closestSleepTime;
    }


    /**
     * Reports whether current falls inside any sleep interval of the list, with each start and end
     * pinned to the current date.
     */
    public static Boolean checkMealTime_Between_SleepTime(List<List<String>> sleepTimeData, Date current, Context context) {
        Boolean isSleep = false;
        for (List<String> sleepTime : sleepTimeData) {
            try {
                Date startTime = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " +
                        convertTo24HoursFormat(sleepTime.get(0)));
                Date endTime = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " +
                        convertTo24HoursFormat(sleepTime.get(1)));
                // An end earlier than its start means the interval crosses midnight, so the start
                // moves to the previous day: 23:00–06:00 then covers yesterday 23:00 to today
                // 06:00, and times after today's 23:00 are not inside it.
                if (endTime.before(startTime)) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(startTime);
                    c.add(Calendar.DATE, -1);
                    startTime = c.getTime();
                }
                // Both bounds are inclusive and the first matching entry ends the loop; an entry
                // that fails to parse is skipped.
                if (current.compareTo(startTime) >= 0 && current.compareTo(endTime) <= 0) {
                    isSleep = true;
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return isSleep;
    }

    //checking firstime is before second time
    public static boolean checktimings(String fromtime, String totime) {

        // Parses both times in "hh:mm a" form. When both strings carry the same marker, the times
        // are compared, so "09:00 AM" to "08:00 AM" or two equal times give false. When the
        // markers differ the pair is accepted, so "11:00 PM" to "06:00 AM" gives true. The marker
        // test is case-sensitive on the raw strings, and a parse failure gives false.
        SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");

        try {
            Date date1 = displayFormat.parse(fromtime);
            Date date2 = displayFormat.parse(totime);

            if ((fromtime.contains("AM") && totime.contains("AM")) ||
                    (fromtime.contains("PM") && totime.contains("PM"))) {
                if (date1.before(date2)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Parses both times as HH:mm on the same base day and subtracts the first from the second with
     * no midnight wrap. "08:00" to "09:30" gives 90 minutes, or 1 hour because integer division
     * truncates. "22:00" to "06:00" gives -16 hours. A parse failure leaves the difference at 0.
     */
    public static int calculateTimeDifference(String firsttime, String secondtime, String type) {


        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
        long diffInMilli = 0;
        long finalHorizonDate = 0;
        long initalSleepTime = 0;
        try {
            Date date1 = displayFormat.parse(firsttime);
            Date date2 = displayFormat.parse(secondtime);

            initalSleepTime = date1.getTime();
            finalHorizonDate = date2.getTime();
            diffInMilli = finalHorizonDate - initalSleepTime;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A same-day difference is under 86,400,000 ms, so it fits in an int.
        int duration = (int) diffInMilli;
        // any type other than "hour" yields minutes
        if (type.equalsIgnoreCase("hour")) {
            return duration / (60 * 60 * 1000);
        }
        return duration / (60 * 1000);
    }


    /**
     * Loads this user's UserSleepTime rows for the current date and turns each row that has a
     * start time into a two-item list, start first and end second, which is the layout the other
     * methods index with get(0) and get(1). An empty result gives an empty list, not null.
     */
    public static ArrayList<List<String>> getSleepEntryList(Context context) {
        List<UserSleepTime> list = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context));
        ArrayList<List<String>> sleepEntryList = new ArrayList<List<String>>();
        if (list.size() > 0) {
            for (UserSleepTime userSleeptime : list) {
                if (userSleeptime.starttime != null) {
                    List<String> sleepentry = new ArrayList<>();
                    String sleepingstartTime = userSleeptime.starttime.toString();
                    String sleepingEndTime = userSleeptime.endtime.toString();
                    sleepentry.add(sleepingstartTime);
                    sleepentry.add(sleepingEndTime);
                    sleepEntryList.add(sleepentry);
                }
            }
        }
        return sleepEntryList;
    }

    /**
     * Returns false when the proposed start and end overlap any other same-day entry. The row
     * whose id equals id is skipped, so an entry being edited is not compared with itself. Times
     * arrive in "hh:mm a" form and are converted to HH:mm before each check.
     */
    public static boolean cheEntryAllowed(String finalStartTime, String finalEndTime, Context context, long id) {
        List<UserSleepTime> list = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context));
        for (UserSleepTime userSleeptime : list) {
            if (userSleeptime.getId() != id) {
                boolean newStartInsideSlot = check(convertTo24HoursFormat(userSleeptime.getStarttime()), convertTo24HoursFormat(userSleeptime.getEndtime()), convertTo24HoursFormat(finalStartTime));
                boolean newEndInsideSlot = check(convertTo24HoursFormat(userSleeptime.getStarttime()), convertTo24HoursFormat(userSleeptime.getEndtime()), convertTo24HoursFormat(finalEndTime));
                // The first two catch the new endpoints inside an existing entry, and the last two
                // catch the reverse. Because check uses strict bounds, intervals that only share
                // an endpoint, like 22:00–23:00 and 23:00–06:00, are both allowed.
                boolean slotStartInsideNew = check(convertTo24HoursFormat(finalStartTime), convertTo24HoursFormat(finalEndTime), convertTo24HoursFormat(userSleeptime.getStarttime()));
                boolean slotEndInsideNew = check(convertTo24HoursFormat(finalStartTime), convertTo24HoursFormat(finalEndTime), convertTo24HoursFormat(userSleeptime.getEndtime()));
                // Needed because check uses strict bounds: for an existing 22:00–06:00 and a new
                // 22:00–06:00, none of the four checks is true, so identical intervals are caught
                // only here.
                boolean sameInterval = convertTo24HoursFormat(finalStartTime) != null
                        && convertTo24HoursFormat(finalStartTime).equals(convertTo24HoursFormat(userSleeptime.getStarttime()))
                        && convertTo24HoursFormat(finalEndTime) != null
                        && convertTo24HoursFormat(finalEndTime).equals(convertTo24HoursFormat(userSleeptime.getEndtime()));
                if (newStartInsideSlot || newEndInsideSlot || slotStartInsideNew || slotEndInsideNew || sameInterval) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Tells whether cTime lies strictly between sTime and eTime, all in HH:mm, treating an end
     * earlier than the start as the next day. For 23:00–06:00, 02:00 is moved to the next day and
     * lands inside, giving true, while 23:00 is not after the start and gives false. Equal start
     * and end make an empty range, and any failure, including a parse error, gives false.
     */
    public static boolean check(String sTime, String eTime, String cTime) {
        boolean isTimeBetweenTwoTime = false;
        try {

            //Start Time
            java.util.Date time1 = new SimpleDateFormat("HH:mm").parse(sTime);
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(time1);

            //End Time
            java.util.Date time2 = new SimpleDateFormat("HH:mm").parse(eTime);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(time2);

            //Current Time
            java.util.Date d = new SimpleDateFormat("HH:mm").parse(cTime);
            Calendar calendar3 = Calendar.getInstance();
            calendar3.setTime(d);

            // x is read before any shift, so the test below compares the unshifted end with the
            // start.
            java.util.Date x = calendar2.getTime();
            java.util.Date y = calendar3.getTime();

            // times before the start time belong to the next day
            if (x.before(time1)) {
                calendar2.add(Calendar.DATE, 1);
            }
            // y is re-read after the shift because the final comparison uses it; calendar2 is read
            // fresh there for the same reason.
            if (y.before(time1)) {
                calendar3.add(Calendar.DATE, 1);
                y = calendar3.getTime();
            }
            if (y.after(time1) && y.before(calendar2.getTime())) {
                isTimeBetweenTwoTime = true;
            } else {
                isTimeBetweenTwoTime = false;
            }
        } catch (Exception e) {
        }
        return isTimeBetweenTwoTime;
    }

    // reshedule alarm
    public static String resheduleAlarmAfterSleepTime(List<List<String>> sleepTimeData, Date mealTime, Context context) {
        // Finds the first sleep interval containing mealTime, with the same midnight handling and
        // inclusive bounds as checkMealTime_Between_SleepTime, and returns its end as hours and
        // minutes; returns null when the meal lies in no interval.
        Boolean isSleep = false;
        for (List<String> sleepTime : sleepTimeData) {
            try {
                Date startTime = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " +
                        convertTo24HoursFormat(sleepTime.get(0)));
                Date endTime = dateFormat.parse(NourishPreferences.getCurrentDate(context) + " " +
                        convertTo24HoursFormat(sleepTime.get(1)));
                if (endTime.before(startTime)) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(startTime);
                    c.add(Calendar.DATE, -1);
                    startTime = c.getTime();
                }
                if (mealTime.compareTo(startTime) >= 0 && mealTime.compareTo(endTime) <= 0) {
                    isSleep = true;
                    // getHours and getMinutes give unpadded numbers, so an end of 06:05 comes back
                    // as "6:5".
                    final String hours = String.valueOf(endTime.getHours());
                    final String mins = String.valueOf(endTime.getMinutes());
                    return hours + ":" + mins;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;

    }


}
