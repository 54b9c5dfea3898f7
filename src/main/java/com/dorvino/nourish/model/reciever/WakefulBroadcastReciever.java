/*
 * Handles a meal alarm broadcast by reading the notification details from the intent extras. It
 * holds a partial wake lock for up to two minutes while it shows the notification and asks
 * NourishAlarmManager to schedule the next alarm. triggerNotification looks for a stored
 * AlarmNotification with the same clinic, date, time and type, so each alarm slot is shown at most
 * once. It records whether the slot was shown or suppressed by the sleep-notification flag, then
 * updates the sync flag for the date and diet. Failing to get the wake lock does not stop the
 * notification or the rescheduling.
 */
package com.dorvino.nourish.model.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.dorvino.nourish.model.provider.AlarmNotification;
import com.dorvino.nourish.model.provider.Flags;
import com.dorvino.nourish.model.provider.NourishData;
import com.dorvino.nourish.nourishmanager.NourishAlarmManager;
import com.dorvino.nourish.utils.DateFormatOperation;
import com.dorvino.nourish.utils.NourishConstants;
import com.dorvino.nourish.utils.Utils;

import java.util.List;

public class WakefulBroadcastReciever extends BroadcastReceiver {

    private static final String TAG = "WakefulBroadcastRecieve";

    /**
     * Set from the latest onReceive to the application context before any other work, so later
     * calls get a context not tied to this single broadcast.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context.getApplicationContext();

        if (intent != null) {
            String message = intent.getStringExtra("message");
            String mealType = intent.getStringExtra("meal_type");
            String alarmTime = intent.getStringExtra("meal_time");
            String notificationType = intent.getStringExtra("type");
            String alarmDate = intent.getStringExtra("date");

            String clinicId = intent.getStringExtra("clinic_id");
            String dietID = intent.getStringExtra("diet_id");
            intent.getIntExtra("notification_id", Utils.getNextNotificationId(this.context));

            PowerManager.WakeLock mWakeLock = null;
            try {

                PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:" + TAG);
                    try {
                        // The two-minute timeout lets the lock drop by itself if the release at
                        // the end is never reached.
                        mWakeLock.acquire(2 * DateFormatOperation.MINUTE_IN_MILLIS);
                    } catch (Exception exception) {
                        Log.d(TAG, exception.getMessage());

                        // If acquiring fails, the notification and rescheduling run here and the
                        // method returns early, so the shared code further down does not run a
                        // second time.
                        triggerNotification(this.context, clinicId, dietID, alarmDate, mealType, alarmTime, notificationType, message);

                        //Lets reschedule the next one
                        NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(this.context, true);

                        // Releasing a lock that was never acquired may throw; that is caught and
                        // logged before returning.
                        if (mWakeLock != null) {
                            try {
                                mWakeLock.release();
                            } catch (Throwable th) {
                                Log.d(TAG, th.getMessage());
                                return;
                            }
                        }
                        return;
                    }
                }

            } catch (Throwable e) {
                // Reached when getting the service or creating the lock throws, or when acquire
                // throws an Error the inner catch does not take. Notification and rescheduling
                // still run before returning.
                Log.d(TAG, e.getMessage());
                triggerNotification(this.context, clinicId, dietID, alarmDate, mealType, alarmTime, notificationType, message);

                //Lets reschedule the next one
                NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(this.context, true);
                return;
            }

            // Normal path: the notification is handled before rescheduling, and the lock is
            // released only after both have run.
            triggerNotification(this.context, clinicId, dietID, alarmDate, mealType, alarmTime, notificationType, message);

            //Lets reschedule the next one
            NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE(this.context, true);

            // The two-minute timeout may already have dropped the lock, so it is released only if
            // still held.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                try {
                    mWakeLock.release();
                } catch (Throwable th) {
                    // ignoring this exception, probably wakeLock was already released
                    Log.d(TAG, th.getMessage());
                }
            }
        }

    }

    /**
     * notificationType must be non-null or equalsIgnoreCase throws. Types other than the two
     * handled here only update the sync flag.
     */
    public void triggerNotification(Context context, String clinicId, String dietId, String alarmDate, String mealType, String alarmTime, String notificationType, String message) {

        if (notificationType.equalsIgnoreCase("EOD_PLAN_NOTIFICATION")) {

            // When the sleep-notification flag is set, a null or empty list means this slot has
            // not fired yet. In that case it is shown and a record marked true is saved, and any
            // existing record suppresses a repeat.
            if (Flags.getFlagStatus(NourishConstants.Flags.SLEEP_NOTIFICATION)) {

                List<AlarmNotification> list = AlarmNotification.getSpecificAlarmList(clinicId, alarmDate, alarmTime, "EOD_PLAN_NOTIFICATION");
                if (list == null || list.size() == 0) {
                    NourishAlarmManager.triggerEODPlanNotification(context, clinicId, dietId, alarmDate, mealType, alarmTime, message);
                    AlarmNotification.saveAlarmNotification(clinicId, alarmDate, alarmTime, "EOD_PLAN_NOTIFICATION", true);
                }

            } else {
                // With the flag cleared nothing is shown, but a record marked false is saved for
                // this slot.
                AlarmNotification.saveAlarmNotification(clinicId, alarmDate, alarmTime, "EOD_PLAN_NOTIFICATION", false);
            }

        } else if (notificationType.equalsIgnoreCase("TWO_HOURLY_NOTIFICATION")) {
            if (Flags.getFlagStatus(NourishConstants.Flags.SLEEP_NOTIFICATION)) {
                List<AlarmNotification> list = AlarmNotification.getSpecificAlarmList(clinicId, alarmDate, alarmTime, "TWO_HOURLY_NOTIFICATION");
                if (list == null || list.size() == 0) {
                    // For this type only the alarm time is passed to the trigger.
                    NourishAlarmManager.triggerTwoHourlyNotification(context, alarmTime);
                    AlarmNotification.saveAlarmNotification(clinicId, alarmDate, alarmTime, "TWO_HOURLY_NOTIFICATION", true);
                }
            } else {
                AlarmNotification.saveAlarmNotification(clinicId, alarmDate, alarmTime, "TWO_HOURLY_NOTIFICATION", false);
            }
        }

        // Runs for every notification type, whether anything was shown or not.
        NourishData.updateSyncFlag(alarmDate, dietId);
    }
}
