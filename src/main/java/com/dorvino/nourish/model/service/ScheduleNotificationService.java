package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dorvino.nourish.nourishmanager.NourishAlarmManager;

/**
 * Schedules the next meal reminder on devices without JobScheduler (before Android 5.0). It is
 * the counterpart of ScheduleNotificationJob: NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE
 * starts one or the other, with the same int extra "flag" (1 forces the new alarm).
 */
public class ScheduleNotificationService extends IntentService {

    private static final String TAG = "ScheduleNotificationSvc";

    public ScheduleNotificationService() {
        super("ScheduleNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean forcly = intent != null && intent.getIntExtra("flag", 0) == 1;
        Log.d(TAG, "Scheduling the next alarm, forced: " + forcly);
        // SCHEDULE_NEXT_ALARM works on a thread of its own that may outlive this service, so it
        // gets the application context.
        NourishAlarmManager.SCHEDULE_NEXT_ALARM(getApplicationContext(), forcly);
    }
}
