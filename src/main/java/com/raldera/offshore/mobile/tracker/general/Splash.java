package com.raldera.offshore.mobile.tracker.general;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.raldera.offshore.mobile.tracker.notification.NotificationBroadcastReciever;
import com.raldera.offshore.mobile.tracker.utility.SqlLiteDbHelper;

import java.io.IOException;

/**
 * Launcher: copies the bundled database into place before any screen queries it, schedules the
 * weekly reminder, then opens the permission gate and finishes.
 */
public class Splash extends AppCompatActivity {

    static final long WEEK = 7 * AlarmManager.INTERVAL_DAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            new SqlLiteDbHelper(Splash.this).CopyDataBaseFromAsset();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The same request code and intent each time, so a new start replaces the alarm.
        PendingIntent reminder = PendingIntent.getBroadcast(Splash.this, 0,
                new Intent(Splash.this, NotificationBroadcastReciever.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + WEEK, WEEK, reminder);

        startActivity(new Intent(Splash.this, Get_Permissions.class));
        finish();
    }
}
