/*
 * Decides, on each broadcast, whether to show or withdraw a reminder notification carrying a
 * randomly chosen text. onReceive stores the ActivityManager in a field, reads the foreground
 * packages through one of two helpers picked by SDK level, then cancels the reminder if this app's
 * package is among them or otherwise posts one that opens Splash. On Oreo and later, posting goes
 * through postNotification and NotificationHelper under id 105; below Oreo the notification is
 * built inline under id 1.
 */
package com.raldera.offshore.mobile.tracker.notification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.general.Splash;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Posts a random reminder from R.array.notification_text when the app is not in the foreground,
 * and cancels it when it is.
 */
public class NotificationBroadcastReciever extends BroadcastReceiver {

    /**
     * Set at the start of onReceive; both package helpers read it, so they must not be called
     * before then.
     */
    ActivityManager manager;
    NotificationManager notifManager;
    private NotificationHelper notificationHelper;
    /**
     * Shared by the Oreo post and the Oreo cancel so the cancel removes the same notification.
     */
    private static final int notification_five = 105;


    @Override
    public void onReceive(Context mContext, Intent intent) {

        //유효성 위해서 현재 버전이 Oreo 이상인지 검사
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created only on Oreo and later, which is the only path that calls postNotification.
            notificationHelper = new NotificationHelper(mContext);

        }


        manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

        String[] activePackages;
        // API 21 and above reads foreground processes; older versions read the top running task.
        if (Build.VERSION.SDK_INT > 20) {
            activePackages = getActivePackages();
        } else {
            activePackages = getActivePackagesCompat();
        }
        Log.d("package_name", "package_name" + mContext.getPackageName());
        Resources resources = mContext.getResources();

        String[] items = resources.getStringArray(R.array.notification_text);
        Random generator = new Random();
        // The bound is the array length, so five texts give an index from 0 to 4; an empty array
        // makes nextInt throw.
        int index = generator.nextInt(items.length);
        String item = items[index];

        // One decision for the whole list: this app among the foreground packages cancels the
        // reminder, otherwise it is posted once. On Android 5.1 and later the list holds only
        // this app's own processes, so an empty list means another app is in front.
        if (activePackages != null) {

            if (Arrays.asList(activePackages).contains(mContext.getPackageName())) {
                // App is in the foreground: remove the reminder

                NotificationManager nc = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 1 matches the pre-Oreo notify call below; the Oreo path posts under
                // notification_five.
                nc.cancel(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? notification_five : 1);

            } else {
                //starting activity
                int i = (int) System.currentTimeMillis();

                // The truncated current time is used as the request code, so each reminder gets a
                // distinct PendingIntent rather than reusing an earlier one.
                Intent intent1 = new Intent(mContext, Splash.class);
                // If Splash is already in the task, the activities above it are cleared and that
                // instance is reused instead of stacking a new one.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, i, intent1, 0);
                // Only the pre-Oreo builder uses this sound.
                Uri soundUri_1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


                    postNotification(notification_five, mContext.getString(R.string.app_name), item, pendingIntent);


                } else {
                    // Auto-cancel removes the notification once it is tapped.
                    Notification notification = new Notification.Builder(mContext)
                            .setContentTitle(mContext.getString(R.string.app_name))
                            .setContentText(item)
                            .setSmallIcon(R.drawable.logo_noti)
                            .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo))
                            .setSound(soundUri_1)
                            .setContentIntent(pendingIntent)
                            .setAutoCancel(true)
                            .build();
                    NotificationManager nc = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // notificationID allows you to update the notification later on.
                    nc.notify(1, notification);
                }

            }
        }
    }

    /**
     * Returns a one-element array holding the top task's package; get(0) expects at least one
     * running task.
     */
    public String[] getActivePackagesCompat() {
        final List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
        final ComponentName componentName = taskInfo.get(0).topActivity;
        final String[] activePackages = new String[1];
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }

    /**
     * The set removes duplicates, because several foreground processes can list the same package
     * and one process can list several packages; if no process is foreground, the result is an
     * empty array.
     */
    public String[] getActivePackages() {
        final Set<String> activePackages = new HashSet<>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }

/**
 * Only the id notification_five maps to a builder; any other id leaves builder null, and nothing
 * is posted.
 */
public void postNotification(int id, String title, String message, PendingIntent pendingIntent){

    Notification.Builder builder = null;
    if (id == notification_five){
        builder = notificationHelper.getWeeklyNotification(title,message,pendingIntent );
    }

    if(builder!=null){
        notificationHelper.notify(id, builder);
    }
}
}
