/*
 * Works out today's meal reminder times, arms one exact system alarm for the next one, and posts
 * the reminder notifications when they fire. SCHEDULE_NEXT_ALARM runs on a background thread. It
 * rebuilds today's Alarm rows from the diet plan times, or from an hourly fallback list when the
 * plan has none. It then picks the first row later than now and hands it to
 * setAlarmNotificationPendingIntent. That broadcast to WakefulBroadcastReciever always uses
 * WAKEFUL_SERVICE_REQ_CODE and the same component, so there is one reminder slot.
 * checkServiceExists and cancelNotificationPendingIntent test and clear that slot, and a new alarm
 * is armed only once the slot is free. The two trigger methods build the notifications; the plan
 * reminder gets two action buttons backed by service PendingIntents.
 */
package com.dorvino.nourish.nourishmanager;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.model.provider.Alarm;
import com.dorvino.nourish.model.provider.FoodEntry;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.model.reciever.WakefulBroadcastReciever;
import com.dorvino.nourish.model.service.RecordMealService;
import com.dorvino.nourish.model.service.RecordSettingService;
import com.dorvino.nourish.model.service.ScheduleNotificationService;
import com.dorvino.nourish.model.service.jobs.ScheduleNotificationJob;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishPreferences;
import com.dorvino.nourish.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so the class keeps no per-instance state between calls.
 */
public class NourishAlarmManager {

    private static final String TAG = "NourishAlarmManager";
    /**
     * Request code of the single alarm broadcast; set, check and cancel must all pass this same
     * code to find the same PendingIntent.
     */
    public static final int WAKEFUL_SERVICE_REQ_CODE = 1012;
    /**
     * Request code of the content intent for hourly reminders; every such notification resolves to
     * the same PendingIntent.
     */
    public static final int TWO_HOURLY_NOTIFICATION_REQ_CODE = 1014;
    public static final int DIALY_NOTIFICATION_REQ_CODE = 1017;
    /**
     * Request code of the content intent for plan reminders, shared by all of them in the same
     * way.
     */
    public static final int EOD_NOTIFICATION_REQ_CODE = 1013;
    /**
     * Gap in minutes to the first fallback reminder when no meal has been recorded for the day.
     */
    public static final int ONE_HOURLY = 60;
    /**
     * Gap in minutes to the first reminder after the latest recorded meal, and between all later
     * fallback reminders.
     */
    public static final int TWO_HOURLY = 120;
    public static String TWO_HOURLY_MESSAGE = "You are planned to take foods in your meal_type so do remember to take it now. Thanks.";
    public static String PLAN_MESSAGE = "You are planned to take foods in your meal_type so do remember to take it now. Thanks.";

    /**
     * Value stored as Alarm type and compared case-insensitively in SCHEDULE_NEXT_ALARM to decide
     * whether meal details are loaded.
     */
    public static final String EOD_PLAN_NOTIFICATION = "EOD_PLAN_NOTIFICATION";
    public static final String TWO_HOURLY_NOTIFICATION = "TWO_HOURLY_NOTIFICATION";
    /**
     * Channel ids and titles registered on Android O and later before each notification is posted.
     */
    public static final String EOD_PLAN_NOTIFICATION_CHANEL_TITLE = "Meal Plan Notification";
    public static final String EOD_PLAN_NOTIFICATION_CHANEL = "EOD_PLAN_NOTIFICATION_CHANEL";
    public static final String TWO_HOURLY_NOTIFICATION_CHANEL_TITLE = "Two Hourly Notification";
    public static final String TWO_HOURLY_NOTIFICATION_CHANEL = "TWO_HOURLY_NOTIFICATION_CHANEL";
    /**
     * Upper bound for the fallback list: only times strictly before the date joined with this
     * value are produced.
     */
    public static final String LAST_NOTIFICATIO_TIME = "24:00";

    /**
     * Returns a new object on each call; since all state is static, any instance behaves the same.
     */
    public static NourishAlarmManager getInstance() {
        return new NourishAlarmManager();
    }

    /**
     * Passes status on as the integer extra "flag" (1 or 0). On Lollipop and later it goes through
     * a JobScheduler job with id 100; scheduling again with that id replaces a pending job. A
     * deadline of 0 lets it run as soon as possible, and persistence keeps it across reboots.
     * Older releases start ScheduleNotificationService directly with the same extra.
     */
    public static void CALL_SCHEDULE_NOTIFICATION_SERVICE(Context context, boolean status) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PersistableBundle bundle = new PersistableBundle();
            bundle.putInt("flag", status ? 1 : 0);
            ComponentName componentName = new ComponentName(context, ScheduleNotificationJob.class.getName());
            JobInfo jobInfo = new JobInfo.Builder(100, componentName)
                    .setExtras(bundle).setOverrideDeadline(0).setPersisted(true).build();
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);
            // A missing scheduler service skips scheduling silently; the result code is only
            // logged.
            if (null != jobScheduler) {
                int resultCode = jobScheduler.schedule(jobInfo);
                if (resultCode == JobScheduler.RESULT_SUCCESS) {
                    Log.d(TAG, "scheduleAlarm: job scheduled");
                } else {
                    Log.d(TAG, "scheduleAlarm: not scheduled");
                }
            }
        } else {
            Intent serviceIntent = new Intent(context, ScheduleNotificationService.class);
            serviceIntent.putExtra("flag", (status ? 1 : 0));
            context.startService(serviceIntent);
        }
    }

    /**
     * The work runs on a new thread because it deletes, saves and queries database rows. The
     * forcly flag lets the arming step run even when cancelNotificationPendingIntent reports the
     * slot still held. Each call starts its own thread, and nothing orders concurrent calls.
     */
    public static void SCHEDULE_NEXT_ALARM(final Context context, final boolean forcly) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The date string formatted here is the key for the NourishData lookup, the Alarm
                // rows and every extra passed on, so all steps must use this one value.
                String date = DateFormatOperation.DATE_FORMAT_STANDARD.format(Calendar.getInstance().getTime());
                NourishData nourishData = NourishData.getNourishDataObject(date, NourishPreferences.getDietId(context));
                String clinicId = "";
                String wakeUpTime = "";
                String dietId = "";
                // Without a NourishData record for today and the stored diet id, nothing is
                // rebuilt or scheduled.
                if (nourishData != null) {
                    // Null fields become empty strings, so the queries and intent extras below
                    // always receive non-null values.
                    clinicId = (nourishData.clinicId == null) ? "" : nourishData.clinicId;
                    wakeUpTime = (nourishData.wakeUpTime == null) ? "" : nourishData.wakeUpTime;
                    dietId = (nourishData.dietId == null) ? "" : nourishData.dietId;
                    // Today's rows must be rewritten before they are read back on the next line;
                    // otherwise the stale list from an earlier call would be used.
                    SCHEDULE_ALARM_FOR_TODAY(date, wakeUpTime, clinicId, dietId, context);
                    List<Alarm> alarmList = NourishAlarmManager.GET_SCHEDULED_ALARM_LIST(date, clinicId);
                    if (alarmList != null && alarmList.size() > 0) {
                        // The chosen alarm is the first one later than now in the order the query
                        // returns, not necessarily the earliest time.
                        Alarm alarm = getNextNotificationTime(alarmList, date);
                        if (alarm != null) {
                            EODAndPlanManager.MealDetail meal = null;
                            String food_name = "";
                            // Only plan alarms load meal details; for hourly alarms meal stays
                            // null, so the meal_type extra is empty and food_name stays "".
                            if (alarm.getType().equalsIgnoreCase(EOD_PLAN_NOTIFICATION)) {
                                meal = EODAndPlanManager.newInstance().GET_PLAN_MEAL_NAME(clinicId, dietId, date, alarm.getTime(), context);
                                String foods = "";
                                for (EODAndPlanManager.FoodItem item : meal.getFoodItemList()) {
                                    // Builds a string such as " 1 Apple, 2 Egg," from quantity and
                                    // name pairs; replaceLast is then called with "," and "".
                                    foods = foods + " " + item.getQuantity() + " " + item.getName() + ",";
                                }
                                food_name = Utils.replaceLast(foods, ",", "");
                            }
                            // The existing broadcast is cancelled first, so the new alarm replaces
                            // it. The notification id is read here but not advanced, and 15
                            // travels only as the "interval" extra.
                            if (cancelNotificationPendingIntent(context, WAKEFUL_SERVICE_REQ_CODE, new Intent(context, WakefulBroadcastReciever.class)) || forcly) {
                                setAlarmNotificationPendingIntent(context, clinicId, dietId, alarm.getType(), date, alarm.getTime(), (meal != null) ? meal.getMealType() : "", food_name, Utils.getNextNotificationId(context), 15);
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Deleting today's rows for the clinic first makes repeated calls replace the list instead of
     * adding duplicates. Plan times take priority; the hourly list is used only when the plan
     * yields null or nothing. Every saved row gets the same type and false as its last constructor
     * argument.
     */
    public static void SCHEDULE_ALARM_FOR_TODAY(final String date, String wakeUp_time, final String clinicId, final String dietId, final Context mContext) {
        Alarm.deleteAll(Alarm.class, "date = ? and clinic_id = ?", date, clinicId);
        List<String> alarmList = new ArrayList<>();
        String type = "";
        // The empty list created above is always replaced by this result.
        alarmList = EODAndPlanManager.newInstance().GET_PLAN_TIME_LIST(clinicId, dietId, date, mContext);
        if (alarmList != null && alarmList.size() > 0) {
            type = EOD_PLAN_NOTIFICATION;
        } else {
            type = TWO_HOURLY_NOTIFICATION;
            alarmList = GET_TWO_HOURLY_TIME_LIST(wakeUp_time, date);
        }
        if (alarmList != null) {
            for (String time : alarmList) {
                Alarm alarm = new Alarm(type, clinicId, date, time, false);
                alarm.save();
            }
        }
    }

    /**
     * Copies the query result into a new ArrayList. The query sets no ordering, so callers get
     * whatever order the database returns.
     */
    public static List<Alarm> GET_SCHEDULED_ALARM_LIST(String date, String clinicId) {
        List<Alarm> alarmList = new ArrayList<>();
        List<Alarm> dbCourses = Alarm.find(Alarm.class, "date = ? and clinic_id = ?", date, clinicId);
        for (Alarm alarm : dbCourses)
            alarmList.add(alarm);
        return alarmList;
    }

    /**
     * Returns an empty list when the wake time is empty. With no meals recorded today, the first
     * slot is wake time plus 60 minutes, then every 120 minutes. For example, a wake time of 07:00
     * gives 08:00, 10:00 and so on through 22:00; the next candidate, 24:00, is not before the
     * cutoff, so the loop stops. Results are converted to the 12-hour AM/PM time format.
     */
    public static List<String> GET_TWO_HOURLY_TIME_LIST(String wakeUp_time, String date) {
        List<String> alarmList = new ArrayList<>();
        if (wakeUp_time != null && !wakeUp_time.equalsIgnoreCase("")) {
            try {
                // The meal query filters by date only, so entries from any clinic or diet count.
                List<FoodEntry> foodEntryList = FoodEntry.find(FoodEntry.class,
                        "date = ?", date);
                // With at least one entry, the start point moves to the latest meal's time and the
                // gap becomes 120 minutes; for example, a last meal at 13:30 gives 15:30 as the
                // first slot.
                int mins = ONE_HOURLY;
                if (foodEntryList != null && foodEntryList.size() > 0) {
                    mins = TWO_HOURLY;
                    for (FoodEntry foodEntry : foodEntryList) {
                        try {
                            // An entry whose date and time fail to parse keeps a null dateTime.
                            // The comparator below treats such entries as equal to every other
                            // entry.
                            foodEntry.dateTime = DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(foodEntry.getDate() + " " + foodEntry.getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                            foodEntry.dateTime = null;
                        }
                    }
                    Collections.sort(foodEntryList, new Comparator<FoodEntry>() {
                        @Override
                        public int compare(FoodEntry o1, FoodEntry o2) {
                            if (o1.dateTime != null && o2.dateTime != null) {
                                return o1.dateTime.compareTo(o2.dateTime);
                            }
                            return 0;
                        }
                    });
                    // Continue from the latest recorded meal of the day
                    wakeUp_time = foodEntryList.get(foodEntryList.size() - 1).getTime();
                }
                // Guards against an empty start time, which yields an empty list instead of a
                // parse failure.
                if (!wakeUp_time.equalsIgnoreCase("")) {
                    String twoHours = DateFormatOperation.addMinutes(date + " " + wakeUp_time, mins, DateFormatOperation.DATE_TIME_FORMAT_24_HOURS);
                    // A ParseException at any step ends the loop; the times already added are
                    // still returned.
                    while (DateFormatOperation.DATE_TIME_FORMAT_24_HOURS.parse(twoHours).before(DateFormatOperation
                            .DATE_TIME_FORMAT_24_HOURS.parse(date + " " + LAST_NOTIFICATIO_TIME))) {
                        alarmList.add(DateFormatOperation.converDateTimeFormat(twoHours, DateFormatOperation
                                .DATE_TIME_FORMAT_24_HOURS, DateFormatOperation.TIME_FORMAT_12_HOURS_WITH_AM_PM));
                        twoHours = DateFormatOperation.addMinutes(twoHours, TWO_HOURLY, DateFormatOperation
                                .DATE_TIME_FORMAT_24_HOURS);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return alarmList;
    }

    /**
     * Now is formatted and parsed back through the same format, so it has the same precision as
     * the alarm times. Only a strictly later time counts, so an alarm equal to the current time is
     * skipped. Returns null when no alarm is later, the list is null, or any alarm time fails to
     * parse.
     */
    public static Alarm getNextNotificationTime(List<Alarm> alarmList, String date) {
        Alarm alarm = null;
        try {
            String strCurrentDate = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.format(Calendar.getInstance().getTime());
            Date currentTime = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(strCurrentDate);
            if (currentTime != null && alarmList != null) {
                for (Alarm alarm1 : alarmList) {
                    Date nextTime = DateFormatOperation.DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(date + " " + alarm1.getTime());
                    if (nextTime.compareTo(currentTime) > 0) {
                        alarm = alarm1;
                        break;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return alarm;
    }

    /**
     * The date and time are parsed together in the 12-hour AM/PM date-time format, so time must be
     * in that form. If a broadcast already holds the slot, the method returns without changing it;
     * callers must clear the slot first. The extras carry everything the receiver needs to build
     * the notification later.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setAlarmNotificationPendingIntent(Context context,
                                                         String clinicId, String dietId, String type, String date, String time,
                                                         String meal_type, String foods, int notificationId, int interval) {
        try {
            Date sheduleTimeDate = DateFormatOperation
                    .DATE_TIME_FORMAT_12_HOURS_WITH_AM_PM.parse(date + " " + time);
            boolean alarmUp = checkServiceExists(context, WAKEFUL_SERVICE_REQ_CODE,
                    new Intent(context, WakefulBroadcastReciever.class));
            if (alarmUp) {
                return;
            }
            AlarmManager alarmMgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr == null) {
                return;
            }
            final Intent intent = new Intent(context,
                    WakefulBroadcastReciever.class);
            intent.putExtra("message", foods);
            intent.putExtra("meal_type", meal_type);
            intent.putExtra("meal_time", time);
            intent.putExtra("type", type);
            intent.putExtra("date", date);
            intent.putExtra("clinic_id", clinicId);
            intent.putExtra("diet_id", dietId);
            intent.putExtra("notification_id", notificationId);
            intent.putExtra("interval", interval);
            try {
                // On Marshmallow and later the alarm may fire during Doze; KitKat and later get an
                // exact alarm; older releases use set, which is exact there.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    DateFormatOperation.calculateTimeDifference(Calendar.getInstance().getTime(), sheduleTimeDate);
                    alarmMgr.setExactAndAllowWhileIdle(
                            AlarmManager.RTC_WAKEUP,
                            sheduleTimeDate.getTime(),
                            PendingIntent.getBroadcast(context,
                                    WAKEFUL_SERVICE_REQ_CODE, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    alarmMgr.setExact(AlarmManager.RTC_WAKEUP,
                            sheduleTimeDate.getTime(),
                            PendingIntent.getBroadcast(context,
                                    WAKEFUL_SERVICE_REQ_CODE, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    alarmMgr.set(AlarmManager.RTC_WAKEUP,
                            sheduleTimeDate.getTime(),
                            PendingIntent.getBroadcast(context,
                                    WAKEFUL_SERVICE_REQ_CODE, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                }
            } catch (Throwable e) {
                Log.e(TAG, "setAlarmNotificationPendingIntent: alarm not set", e);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when no matching broadcast exists afterwards: right away if none existed,
     * otherwise after cancelling it and checking again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean cancelNotificationPendingIntent(Context context, int requestCode, Intent intent) {
        boolean alarmUp = checkServiceExists(context, requestCode, intent);
        if (alarmUp) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                // FLAG_UPDATE_CURRENT retrieves the existing token; matching ignores extras, so an
                // intent with no extras finds the alarm's PendingIntent.
                PendingIntent p = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                alarmMgr.cancel(p);
                // The token is cancelled as well as the alarm, because the FLAG_NO_CREATE lookup
                // keeps finding a token that is still live.
                p.cancel();
            }

            alarmUp = checkServiceExists(context, requestCode, intent);
        } else {
            return true;
        }
        return !alarmUp;
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a token. Matching uses the request code and
     * intent equality (action, data, type, component, categories), not extras. A true result means
     * a matching PendingIntent exists.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkServiceExists(Context context, int requestCode, Intent intent) {
        return (PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE) != null);
    }

    public static void triggerTwoHourlyNotification(Context context, String mealType) {
        String message = context.getResources().getString(R.string.Alerm_Notification_Message);
        String title = context.getResources().getString(R.string.nourish_genie);
        // The id is read and then saveNextNotificationId is called, before the notification is
        // posted with that id.
        int notificationId = Utils.getNextNotificationId(context);
        Utils.saveNextNotificationId(context);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(context, R.color.orange);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context.getApplicationContext(), TWO_HOURLY_NOTIFICATION_CHANEL);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(color);
        }
        Intent notificationIntent = new Intent(context.getApplicationContext(),MainScreenActivity.class);
        notificationIntent.putExtra("notification_id", notificationId);
        // The fixed request code with FLAG_UPDATE_CURRENT means all hourly notifications share one
        // content PendingIntent. Each new one overwrites its notification_id extra, so tapping an
        // older notification delivers the newest id.
        PendingIntent intent = PendingIntent.getActivity(context, TWO_HOURLY_NOTIFICATION_REQ_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle(context.getResources().getString(R.string.nourish_genie));
        bigText.setSummaryText("two hourly notification");
        mBuilder.setContentIntent(intent);
        mBuilder.setSmallIcon(R.drawable.ic_notification_nourish);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        // Priority applies before Android O; from O onward the channel's default importance
        // governs instead.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setStyle(bigText);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist before notify on O and later. Creating it again with the same id
        // does not change its importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = TWO_HOURLY_NOTIFICATION_CHANEL;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    TWO_HOURLY_NOTIFICATION_CHANEL_TITLE,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    public static void triggerEODPlanNotification(Context context, String clinicId, String dietId, String date,
                                                  String meal_type, String meal_time, String foods) {
        // Fills the {foods} and {meal_type} placeholders of the resource message; the title
        // becomes, for example, "Lunch at 01:00 PM" for meal type Lunch and that time.
        String message = context.getResources().getString(R.string.Plan_Alerm_Notification_Message).replace("{foods}", foods).replace("{meal_type}", meal_type);
        String title = meal_type + " at " + meal_time;
        int notificationId = Utils.getNextNotificationId(context);
        Utils.saveNextNotificationId(context);
        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int color = ContextCompat.getColor(context, R.color.orange);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context.getApplicationContext(), EOD_PLAN_NOTIFICATION_CHANEL);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(defaultSound);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setColor(color);
        }
        Intent notificationIntent = new Intent(context.getApplicationContext(),MainScreenActivity.class);
        notificationIntent.putExtra("notification_id", notificationId);
        // Like the hourly reminder, all plan notifications share this content PendingIntent, and
        // the latest notification_id extra wins.
        PendingIntent intent = PendingIntent.getActivity(context, EOD_NOTIFICATION_REQ_CODE,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both action intents use notificationId as their request code, so each notification's
        // buttons keep their own extras. The two services differ in component, so their tokens
        // stay apart even with equal codes.
        PendingIntent recordIntent = GET_DIRECT_RECORD_INTENT_SERVICE(context, clinicId, dietId, date, meal_time, meal_type, notificationId);
        PendingIntent settingIntent = GET_RECORD_SETTING_INTENT_SERVICE(context, clinicId, dietId, date, meal_time, meal_type, notificationId);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        bigText.setBigContentTitle(context.getResources().getString(R.string.nourish_genie));
        bigText.setSummaryText("Time To Eat");
        mBuilder.setContentIntent(intent);
        mBuilder.setSmallIcon(R.drawable.ic_notification_nourish);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setStyle(bigText);
        if (recordIntent != null) {
            mBuilder.addAction(R.drawable.notification_record_action,
                    "I ate this", recordIntent);
        }
        if (settingIntent != null) {
            mBuilder.addAction(R.drawable.notification_record_action,
                    "I didn't eat this", settingIntent);
        }
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = EOD_PLAN_NOTIFICATION_CHANEL;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    EOD_PLAN_NOTIFICATION_CHANEL_TITLE,
                    NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Wraps a RecordMealService start carrying the meal details. The request code comes from the
     * notification_id extra just stored, so -1 is never used, and each notification gets a
     * distinct PendingIntent whose extras are not overwritten.
     */
    public static PendingIntent GET_DIRECT_RECORD_INTENT_SERVICE(Context context,
                                                                 String clinicId, String dietId, String date,
                                                                 String meal_time, String meal_type, int notification_id) {
        Intent service = new Intent(context, RecordMealService.class);
        service.putExtra("meal_type", meal_type);
        service.putExtra("meal_time", meal_time);
        service.putExtra("date", date);
        service.putExtra("clinic_id", clinicId);
        service.putExtra("diet_id", dietId);
        service.putExtra("notification_id", notification_id);
        return PendingIntent.getService(context,
                service.getIntExtra("notification_id", -1), service,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same layout as the record intent, but it targets RecordSettingService; it is keyed by the
     * same notification id and has the same extras.
     */
    public static PendingIntent GET_RECORD_SETTING_INTENT_SERVICE(Context context,
                                                                  String clinicId, String dietId, String date,
                                                                  String meal_time, String meal_type, int notification_id) {
        Intent service = new Intent(context, RecordSettingService.class);
        service.putExtra("meal_type", meal_type);
        service.putExtra("meal_time", meal_time);
        service.putExtra("date", date);
        service.putExtra("clinic_id", clinicId);
        service.putExtra("diet_id", dietId);
        service.putExtra("notification_id", notification_id);
        return PendingIntent.getService(context,
                service.getIntExtra("notification_id", -1), service,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

	/**
	 * Builds an action-only intent with "flag" stored as a boolean, whereas
	 * CALL_SCHEDULE_NOTIFICATION_SERVICE stores it as an int 0 or 1. Receivers must read the type
	 * that matches their sender.
	 */
	public static Intent getScheduleNotificationIntent(String action, boolean status) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("flag", status);
		return intent;
	}
}
