/*
 * Checks the weekly reminder with Robolectric. Starting Splash must register a repeating wake-up
 * alarm about a week ahead. When that alarm's PendingIntent fires, or when the receiver is called
 * directly, one notification must be posted if another package is in front and removed if this
 * package is. Which package is in front is faked by replacing ActivityManager's process list with
 * a single entry through listed(). Each test instance reads the application and its
 * NotificationManager into fields, and the manager's shadow records what the receiver posts.
 */
package com.raldera.offshore.mobile.tracker;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.raldera.offshore.mobile.tracker.general.Splash;
import com.raldera.offshore.mobile.tracker.notification.NotificationBroadcastReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: the start schedules the weekly reminder, which is posted while another app is in front
 * and cancelled while this one is.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager keeps every posted notification, so the tests count and inspect
     * what the receiver left there.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void startSchedulesWeeklyReminderThatPostsWhenAnotherAppIsInFront() throws Exception {
        // Another package is put in front before Splash starts so that, when the alarm is fired
        // further down, the receiver sees this app in the background and posts.
        inFront("com.example.other");
        Robolectric.buildActivity(Splash.class).setup();

        // getNextScheduledAlarm returns the alarm Splash registered while it was set up, including
        // its type, interval, trigger time and PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // A weekly repeat: 7 × 86,400,000 ms = 604,800,000 ms.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first trigger must be more than six days away, so starting the app schedules the
        // first reminder rather than posting one at once.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 6 * AlarmManager.INTERVAL_DAY);

        // Sending the PendingIntent queues the broadcast, and idle() runs it, so the receiver's
        // work is done before the notifications are read.
        alarm.operation.send();
        AppDriver.idle();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        // The posted text may be any entry of notification_text, so the test passes whichever
        // entry the receiver picks.
        List<String> texts = Arrays.asList(app.getResources().getStringArray(R.array.notification_text));
        assertTrue(texts.contains(shadowOf(reminder).getContentText().toString()));
        assertEquals("Mobile Number Tracker", shadowOf(reminder).getContentTitle().toString());
        assertEquals(R.drawable.logo_noti, reminder.getSmallIcon().getResId());
        // The FLAG_AUTO_CANCEL bit must be set, so tapping the reminder dismisses it.
        assertTrue((reminder.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The reminder's tap intent targets Splash, so tapping it reopens the app from its start
        // screen.
        assertEquals(Splash.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderIsCancelledWhenThisAppIsInFront() {
        inFront("com.example.other");
        // onReceive is called directly with an empty Intent, so the receiver needs no extras to
        // decide whether to post.
        new NotificationBroadcastReciever().onReceive(app, new Intent());
        assertEquals(1, shadowOf(notifications).size());

        // With this package in front, a second delivery must remove the reminder the first one
        // posted, taking the count from 1 to 0.
        inFront(app.getPackageName());
        new NotificationBroadcastReciever().onReceive(app, new Intent());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void reminderIsPostedWhenOnlyThisAppsBackgroundProcessIsListed() {
        // From Android 5.1 the list holds only the app's own processes.
        listed(app.getPackageName(), ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // An own process listed as IMPORTANCE_CACHED is not foreground, so the reminder is still
        // posted.
        new NotificationBroadcastReciever().onReceive(app, new Intent());
        assertEquals(1, shadowOf(notifications).size());
    }

    private void inFront(String packageName) {
        listed(packageName, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    }

    /**
     * Builds a process with pid 1 whose package list holds only packageName, then replaces the
     * whole list with it, so exactly one process is ever listed.
     */
    private void listed(String packageName, int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(packageName, 1, new String[]{packageName});
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }
}
