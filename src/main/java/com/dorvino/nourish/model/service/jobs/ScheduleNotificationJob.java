package com.dorvino.nourish.model.service.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

import com.dorvino.nourish.nourishmanager.NourishAlarmManager;

/**
 * Job 100: schedules the next meal reminder. NourishAlarmManager.CALL_SCHEDULE_NOTIFICATION_SERVICE
 * schedules it to run at once, with the int extra "flag" (1 forces the new alarm); being
 * persisted, a job still pending runs again after a reboot.
 */
public class ScheduleNotificationJob extends JobService {

    private static final String TAG = "ScheduleNotificationJob";

    /**
     * SCHEDULE_NEXT_ALARM does its work on a thread of its own and returns at once, so the job
     * reports no work left (false) and needs no jobFinished call.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        boolean forcly = params.getExtras().getInt("flag", 0) == 1;
        Log.d(TAG, "Scheduling the next alarm, forced: " + forcly);
        NourishAlarmManager.SCHEDULE_NEXT_ALARM(getApplicationContext(), forcly);
        return false;
    }

    /**
     * Nothing to stop or retry: the next call of CALL_SCHEDULE_NOTIFICATION_SERVICE schedules the
     * job again.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
