package com.dorvino.nourish.nourishmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.controller.activities.nourishcoin.NourishCoinMainActivity;
import com.dorvino.nourish.model.activitycategory.ActivityCategory;
import com.dorvino.nourish.model.bean.ProgressFitnessActivity;
import com.dorvino.nourish.utils.StringUtil;
import com.dorvino.nourish.utils.TimeUtil;
import com.dorvino.nourish.utils.Utils;

/**
 * Notifications that are not meal reminders (those are in NourishAlarmManager): the note that a
 * meal was recorded from a reminder, the ongoing live tracking notification, and the jump to the
 * main screen when a meal cannot be recorded before the wake-up time is set.
 */
public class NourishNotificationManager {

    private static final String TAG = "NourishNotificationMgr";

    public static final String TRACKING_NOTIFICATION_CHANEL = "TRACKING_NOTIFICATION_CHANEL";
    public static final String TRACKING_NOTIFICATION_CHANEL_TITLE = "Live Tracking";
    /**
     * Request code of the tracking notification's content intent.
     */
    public static final int TRACKING_NOTIFICATION_REQ_CODE = 1015;
    /**
     * Request code of the recorded-meal notification's content intent.
     */
    public static final int RECORDED_MEAL_NOTIFICATION_REQ_CODE = 1016;

    private static NourishNotificationManager instance;

    private NourishNotificationManager() {
    }

    /**
     * One shared instance, created on first use. It holds no state.
     */
    public static synchronized NourishNotificationManager getInstance() {
        if (instance == null) {
            instance = new NourishNotificationManager();
        }
        return instance;
    }

    /**
     * Posts the note that a meal from a reminder was recorded, on the meal plan channel. title
     * and message show while the notification is collapsed, bigTitle and bigMessage when it is
     * expanded. Tapping it opens the main screen. Each note gets the next notification id, so
     * notes of different meals stay separate.
     */
    public void triggerEODPlanNotification(Context context, String title, String bigTitle, String message, String bigMessage) {
        int notificationId = Utils.getNextNotificationId(context);
        Utils.saveNextNotificationId(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext(), NourishAlarmManager.EOD_PLAN_NOTIFICATION_CHANEL);
        builder.setAutoCancel(true);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setColor(ContextCompat.getColor(context, R.color.orange));
        builder.setSmallIcon(R.drawable.ic_notification_nourish);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(bigTitle);
        bigText.bigText(bigMessage);
        builder.setStyle(bigText);

        // MainScreenActivity clears the notifications when it is opened with a notification_id.
        Intent notificationIntent = new Intent(context.getApplicationContext(), MainScreenActivity.class);
        notificationIntent.putExtra("notification_id", notificationId);
        builder.setContentIntent(PendingIntent.getActivity(context, RECORDED_MEAL_NOTIFICATION_REQ_CODE,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag()));

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(
                    NourishAlarmManager.EOD_PLAN_NOTIFICATION_CHANEL,
                    NourishAlarmManager.EOD_PLAN_NOTIFICATION_CHANEL_TITLE,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * The ongoing notification of the tracking service, rebuilt on every update: the activity,
     * whether it is paused, its time and distance so far. Tapping it opens the live tracking
     * screen. It is silent (low importance, alerts only once), because it is replaced every
     * second.
     */
    public static NotificationCompat.Builder createTrackingNotification(Context context, ProgressFitnessActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        TRACKING_NOTIFICATION_CHANEL,
                        TRACKING_NOTIFICATION_CHANEL_TITLE,
                        NotificationManager.IMPORTANCE_LOW));
            }
        }

        String title = ActivityCategory.getActivityCategoryFromType(context, activity.getActivityType()).getTitle();
        if (activity.isPaused()) {
            title = title + " (paused)";
        }
        String text = TimeUtil.getFormattedDuration(activity.getDuration(), true)
                + " - " + StringUtil.getActivityDistanceString(context, (int) activity.getDistance(), true, true);

        Intent intent = new Intent(context, NourishCoinMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, TRACKING_NOTIFICATION_REQ_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | immutableFlag());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, TRACKING_NOTIFICATION_CHANEL);
        builder.setSmallIcon(R.drawable.ic_notification_nourish);
        builder.setColor(ContextCompat.getColor(context, R.color.orange));
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setShowWhen(false);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        return builder;
    }

    /**
     * Opens the main screen on the wake-up time picker, for a meal that cannot be recorded before
     * the day's wake-up time is set. The meal arguments are only logged: once the wake-up time is
     * set, the meal is recorded from the diary as usual.
     */
    public static void openMainAcivityWithWakeUpTime(Context context, String clinicId, String mealType, String mealTime, String date) {
        Log.d(TAG, "Wake-up time needed to record " + mealType + " at " + mealTime + " on " + date);
        Intent intent = new Intent(context, MainScreenActivity.class);
        // MainScreenActivity reads the wake-up extra only next to both redirect extras, with the
        // redirect itself switched off.
        intent.putExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT, false);
        intent.putExtra(MainScreenActivity.EXTRA_FRAGMENT_REDIRECT_TAB, MainScreenActivity.TAB_3);
        intent.putExtra(MainScreenActivity.EXTRA_OPEN_WAKE_UP_TIME, true);
        // Started from a service: a new task is needed, and a main screen already open is
        // replaced so the extras are read again.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * From Android 12 on a PendingIntent must state whether it is mutable; these ones are never
     * filled in by the receiver.
     */
    static int immutableFlag() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
    }
}
