package com.raldera.offshore.mobile.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.raldera.offshore.mobile.tracker.general.Get_Permissions;
import com.raldera.offshore.mobile.tracker.general.MainActivity;
import com.raldera.offshore.mobile.tracker.general.Splash;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import java.util.concurrent.Callable;

import lookupserver.LookupServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app as a user would, and waits for the app's background tasks.
 */
public class AppDriver {

    /**
     * Splash, then the permission gate with both permissions already granted, then MainActivity.
     */
    public static MainActivity startMain() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Activity gate = Robolectric.buildActivity(Get_Permissions.class, next(splash, Get_Permissions.class)).setup().get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(gate, MainActivity.class)).setup().get();
        idle();
        return main;
    }

    /** The next activity the given one started, checked to be of the given class. */
    public static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent intent = nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the activity's background task to start the next activity, of the given class. */
    public static Intent awaitStarted(final Activity from, Class<? extends Activity> expected) throws Exception {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** The next intent the activity started, leaving out its permission requests; null if none. */
    public static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /**
     * Answers the permission request the activity has open, as a user tapping Allow or Deny would:
     * the grant is recorded and the result goes back through the framework. False if none is open.
     */
    public static boolean answerPermissionRequest(Activity activity, boolean allow) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(activity).getNextStartedActivityForResult();
        } while (request != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        if (request == null) {
            return false;
        }
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        return true;
    }

    /** The lookup server stand-in, started for a test class: {@code @ClassRule}. */
    public static ExternalResource lookupServer() {
        return new ExternalResource() {
            LookupServer server;

            @Override
            protected void before() throws Throwable {
                server = new LookupServer();
                server.start(LookupServer.DEFAULT_PORT);
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for background tasks posting back. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
