/*
 * Stores sleep periods as Sugar ORM records keyed by clinic id and date, and answers time
 * questions against the periods saved for the user and date held in NourishPreferences. Each of
 * the three static helpers starts with the same query on those two preference values, so the slots
 * examined always come from the preference date, even where a date argument is passed. Start and
 * end times are kept as 12-hour text with AM/PM and are parsed, or converted to 24-hour text,
 * before any comparison. The overlap test in cheEntryAllowed hands each containment question to
 * check, which compares clock times on a day that wraps past midnight.
 */
package com.dorvino.nourish.model.provider;

import android.content.Context;

import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.StringUtil;
import com.orm.SugarRecord;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Public fields are read directly by the static helpers; Sugar ORM persists each one as a column,
 * with clinicId stored as clinic_id, the name the queries below use.
 */
public class UserSleepTime extends SugarRecord {
    /**
     * Matched against NourishPreferences.getUserId in every query here.
     */
    public String clinicId;
    public String dietId;
    /**
     * Compared as text with NourishPreferences.getCurrentDate, so a slot is found only when it is
     * stored in exactly that string form.
     */
    public String date;
    /**
     * Both times are parsed with 12-hour AM/PM patterns below; getSleepEntryList and
     * checkTimeBetweenSleepTime skip a slot when either time is null or empty.
     */
    public String starttime;
    public String endtime;
    public String sleeplabel;

    public String getDietId() {
        return dietId;
    }

    public void setDietId(String dietId) {
        this.dietId = dietId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSleeplabel() {
        return sleeplabel;
    }

    public void setSleeplabel(String sleeplabel) {
        this.sleeplabel = sleeplabel;
    }

    public String getClinicId() {
        return clinicId;
    }

    public void setClinicId(String clinicId) {
        this.clinicId = clinicId;
    }


    public UserSleepTime(String clinicId, String dietId, String date, String starttime, String endtime, String sleeplabel) {
        this.clinicId = clinicId;
        this.dietId = dietId;
        this.date = date;
        this.starttime = starttime;
        this.endtime = endtime;
        this.sleeplabel = sleeplabel;
    }

    /**
     * Sugar ORM fills records read from the database through this empty constructor.
     */
    public UserSleepTime() {

    }

    /**
     * Returns one two-element list [start, end] for each complete slot of the current user and
     * preference date, in query order; slots missing either time are dropped, and no match yields
     * an empty list, never null.
     */
    public static List<List<String>> getSleepEntryList(Context context) {
        List<UserSleepTime> list = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context));
        List<List<String>> finalList = new ArrayList<>();
        if (list != null) {
            for (UserSleepTime slot : list
                    ) {
                if (!StringUtil.isNullOrEmpty(slot.starttime) && !StringUtil.isNullOrEmpty(slot.endtime)) {
                    List<String> timeList = new ArrayList<>();
                    timeList.add(slot.starttime);
                    timeList.add(slot.endtime);
                    finalList.add(timeList);
                }
            }
        }

        return finalList;
    }

    /**
     * Tells whether date plus time falls strictly between the start and end of any saved slot,
     * with each slot's times placed on that same given date.
     */
    public static Boolean checkTimeBetweenSleepTime(String date, String time, SimpleDateFormat sdf, Context context) {
        List<UserSleepTime> list = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context));
        // The entry is parsed with the caller's sdf, while slot times below always use the fixed
        // 12-hour AM/PM pattern, so sdf must describe the text date + " " + time.
        Date entryDateTime = DateFormatOperation.getDateFromString(date + " " + time, sdf);
        boolean isTimeBetweenSleepTime = false;
        if (list != null) {
            for (UserSleepTime slot : list
                    ) {
                if (!StringUtil.isNullOrEmpty(slot.starttime) && !StringUtil.isNullOrEmpty(slot.endtime)) {

                    Date sleepStartTime = DateFormatOperation.getDateFromString(date + " " + slot.starttime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM);
                    Date sleepEndTime = DateFormatOperation.getDateFromString(date + " " + slot.endtime, DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM);

                    if (sleepStartTime != null && sleepEndTime != null) {
                        // Both bounds are exclusive: for a slot from 10:00 PM to 11:30 PM, an
                        // entry at exactly 10:00 PM gives false and one at 10:15 PM gives true.
                        if (entryDateTime.before(sleepEndTime) && entryDateTime.after(sleepStartTime)) {
                            isTimeBetweenSleepTime = true;
                            break;
                        }
                    }
                }
            }
        }

        return isTimeBetweenSleepTime;
    }

    /**
     * Returns false when the range sTime to eTime, given as 12-hour AM/PM text, overlaps another
     * slot of the current user and preference date; the slot whose id equals id is skipped, so an
     * edited slot is not compared with its stored copy.
     */
    public static boolean cheEntryAllowed(String sTime, String eTime, Context context, long id) {

        List<UserSleepTime> list = UserSleepTime.find(UserSleepTime.class, "clinic_id = ? and date = ?", NourishPreferences.getUserId(context), NourishPreferences.getCurrentDate(context));
        boolean isEntryAllowed = true;
        for (UserSleepTime slot : list
                ) {
            if (slot.getId() != id) {
                // check(a, b, x) asks whether x lies strictly inside a to b, so these two calls
                // test the new start and end against the slot's range, and the next two test the
                // slot's ends against the new range.
                boolean newStartInsideSlot = check(DateFormatOperation.converDateTimeFormat(slot.getStarttime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(slot.getEndtime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(sTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));

                boolean newEndInsideSlot = check(DateFormatOperation.converDateTimeFormat(slot.getStarttime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(slot.getEndtime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(eTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));

                boolean slotStartInsideNew = check(DateFormatOperation.converDateTimeFormat(sTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(eTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                        DateFormatOperation.converDateTimeFormat(slot.getStarttime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));

                boolean slotEndInsideNew = check(DateFormatOperation.converDateTimeFormat(sTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS)
                        , DateFormatOperation.converDateTimeFormat(eTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS),
                        DateFormatOperation.converDateTimeFormat(slot.getEndtime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));

                // A slot with exactly the same start and end is caught by none of the strict
                // checks above, so it is compared directly.
                String newStart24 = DateFormatOperation.converDateTimeFormat(sTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS);
                String newEnd24 = DateFormatOperation.converDateTimeFormat(eTime, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS);
                boolean isSameSlot = newStart24 != null && newEnd24 != null
                        && newStart24.equals(DateFormatOperation.converDateTimeFormat(slot.getStarttime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS))
                        && newEnd24.equals(DateFormatOperation.converDateTimeFormat(slot.getEndtime(), DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM, DateFormatOperation.TIME_FORMAT_24_HOURS));

                // Any one test is enough to refuse. Touching ranges pass: against a slot from
                // 10:00 to 12:00, a new range from 12:00 to 14:00 fails every strict test and is
                // not the same slot, so it is allowed, while 11:00 to 13:00 is refused because
                // 11:00 lies inside the slot.
                if (newStartInsideSlot || newEndInsideSlot || slotStartInsideNew || slotEndInsideNew || isSameSlot) {
                    isEntryAllowed = false;
                    break;
                }

            }
        }

        // With no other slots the loop does nothing and the entry is allowed.
        return isEntryAllowed;

    }

    // True when the third time lies strictly inside the range from the first to the second, wrapping past midnight.
    public static boolean check(String current, String sTime, String eTime) {
        // The three strings hold only a time of day, so they parse onto the same base day before
        // the shifts below.
        boolean OK = false;
        try {

            Date date = DateFormatOperation.TIME_FORMAT_24_HOURS.parse(current);
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            Date time1 = DateFormatOperation.TIME_FORMAT_24_HOURS.parse(sTime);
            Calendar start = Calendar.getInstance();
            start.setTime(time1);

            Date time2 = DateFormatOperation.TIME_FORMAT_24_HOURS.parse(eTime);
            Calendar end = Calendar.getInstance();
            end.setTime(time2);

            Date startTime = start.getTime();
            Date endTime = end.getTime();
            // The range end sTime is moved a day ahead when it is earlier than current, which lets
            // ranges cross midnight: check("22:00", "06:00", "23:30") moves 06:00 to the next day,
            // and 23:30 then lies between the two, giving true.
            if (startTime.before(c.getTime())) {
                start.add(Calendar.DATE, 1);
            }

            // The candidate eTime is likewise moved a day ahead when earlier than current, so
            // check("22:00", "06:00", "12:00") places 12:00 on the next day, past the moved 06:00,
            // and returns false.
            if (endTime.before(c.getTime())) {
                end.add(Calendar.DATE, 1);
                endTime = end.getTime();
            }
            // Both comparisons are strict, so a candidate equal to either bound gives false, and
            // so does any candidate when current and sTime are equal.
            if (endTime.after(c.getTime()) && endTime.before(start.getTime())) {
                OK = true;
            }
        } catch (Exception ex) {
            OK = false;

        }
        return OK;
    }
}
