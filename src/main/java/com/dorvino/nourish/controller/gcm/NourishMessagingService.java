/*
 * Turns each pushed data message into a posted notification and hands each new push token off for
 * registration. The notification id drawn from Utils also serves as the PendingIntent request
 * code. Both are fetched before anything is built.
 */
package com.dorvino.nourish.controller.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.dorvino.nourish.R;
import com.dorvino.nourish.controller.activities.MainScreenActivity;
import com.dorvino.nourish.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushed coach messages (data "title" and "body"). Each one is posted as a
 * notification whose tap opens the messages page of the main screen (EXTRA_OPEN_MESSAGE). A new
 * push token is handed to RegistrationIntentService, as MainScreenActivity does.
 */
public class NourishMessagingService extends FirebaseMessagingService {

    private static final String MESSAGE_NOTIFICATION_CHANNEL = "coach_message_notification";
    private static final String MESSAGE_NOTIFICATION_CHANNEL_TITLE = "Coach messages";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Map.get gives null when the push lacks "title" or "body", and the notification then
        // shows no text there.
        String title = remoteMessage.getData().get("title");
        String text = remoteMessage.getData().get("body");
        int notificationId = Utils.getNextNotificationId(this);
        // The id is read before saveNextNotificationId runs. Distinct ids keep earlier
        // notifications and their tap intents from being replaced.
        Utils.saveNextNotificationId(this);

        Intent notificationIntent = new Intent(getApplicationContext(), MainScreenActivity.class);
        notificationIntent.putExtra(MainScreenActivity.EXTRA_OPEN_MESSAGE, true);
        // The messages page is chosen in onCreate, so a running main screen is replaced.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), MESSAGE_NOTIFICATION_CHANNEL);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(this, R.color.orange));
        builder.setSmallIcon(R.drawable.ic_notification_nourish);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // The collapsed notification shows one line of the body; this style shows all of it when
        // expanded.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every message. Creating a channel that already exists keeps the user's
            // settings for it.
            notificationManager.createNotificationChannel(new NotificationChannel(MESSAGE_NOTIFICATION_CHANNEL,
                    MESSAGE_NOTIFICATION_CHANNEL_TITLE, NotificationManager.IMPORTANCE_DEFAULT));
        }
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        // The upload runs on RegistrationIntentService's worker thread, which then records the
        // outcome.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        intent.putExtra("fcm_token", token);
        startService(intent);
    }
}
