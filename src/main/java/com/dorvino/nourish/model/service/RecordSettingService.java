package com.dorvino.nourish.model.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.utils.NourishPreferences;

/**
 * Handles the "I didn't eat this" action of a planned-meal reminder (see
 * NourishAlarmManager.GET_RECORD_SETTING_INTENT_SERVICE). Where "I ate this" (RecordMealService)
 * records the planned meal as it is, this records nothing by itself: it opens the smart diary on
 * the planned meal of that time, so the user can set what was eaten instead. The extras are the
 * same as RecordMealService's: meal_type, meal_time, date, clinic_id, diet_id, notification_id.
 */
public class RecordSettingService extends IntentService {

    private static final String TAG = "RecordSettingService";

    public RecordSettingService() {
        super("RecordSettingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String mealType = intent.getStringExtra("meal_type");
            String mealTime = intent.getStringExtra("meal_time");
            String currentDate = intent.getStringExtra("date");
            String clinicId = intent.getStringExtra("clinic_id");
            int notificationId = intent.getIntExtra("notification_id", -1);

            // The reminder is dismissed whatever happens next.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }

            // As in RecordMealService, only a reminder of the logged-in user for the diary's
            // current date is acted on; any other is only dismissed.
            if (NourishPreferences.getUserId(this).equalsIgnoreCase(clinicId)
                    && NourishPreferences.getCurrentDate(this).equalsIgnoreCase(currentDate)) {
                Log.d(TAG, "Opening the plan of " + mealType + " at " + mealTime);
                Intent mainIntent = new Intent(this, MainScreenActivity.class);
                // The smart diary tab opens the planned meal of this time (12-hour "hh:mm a", as
                // the plan's sections). Without a wake-up time, MainScreenActivity opens the
                // wake-up time picker instead of the tab.
                mainIntent.putExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT, true);
                mainIntent.putExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT_TAB, MainScreenActivity.TAB_3);
                mainIntent.putExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT_TIME, mealTime);
                // Started from a service: a new task is needed, and a main screen already open is
                // replaced so the extras are read again.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
        }
    }
}
