/*
 * Wraps a Context to make the weekly_reminder channel and to build reminder notifications on it.
 * Callers take the builder from getWeeklyNotification, may change it, and pass it to notify, which
 * builds and posts it through the manager the constructor fetched.
 */
package com.raldera.offshore.mobile.tracker.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.raldera.offshore.mobile.tracker.R;

/**
 * Posts the reminder on Oreo and later, where a notification needs a channel; the constructor
 * makes the app's channel.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper extends ContextWrapper {

    static final String CHANNEL_ID = "weekly_reminder";
    private NotificationManager manager;

    public NotificationHelper(Context base) {
        super(base);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists makes no second channel, so building a helper
        // for each reminder keeps one channel; its name comes from R.string.Reminders in the
        // current language.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                getString(R.string.Reminders), NotificationManager.IMPORTANCE_DEFAULT));
    }

    public Notification.Builder getWeeklyNotification(String title, String message, PendingIntent pendingIntent) {
        // setAutoCancel removes the notification once the user taps it and pendingIntent is sent.
        return new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.logo_noti)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    public void notify(int id, Notification.Builder builder) {
        manager.notify(id, builder.build());
    }
}
