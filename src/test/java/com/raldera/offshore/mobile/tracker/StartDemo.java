package com.raldera.offshore.mobile.tracker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import lookupserver.LookupServer;

/**
 * The start command (README), not one of the tests: Robolectric plays the host. It launches the
 * manifest's launcher activity, starts each activity the app asks for in turn, taps the gate's
 * button and allows each permission the app asks for, as a user would, and writes a PNG of each
 * screen it reaches to target/screens/. The lookup server stand-in runs meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDemo {

    @Test
    public void run() throws Exception {
        LookupServer server = new LookupServer();
        server.start(LookupServer.DEFAULT_PORT);
        try {
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                AppDriver.idle();
                Thread.sleep(500);
                AppDriver.idle();
                save(activity, screen + "-" + type.getSimpleName());
                intent = AppDriver.nextStarted(activity);
                for (int tap = 0; intent == null && tap < 3; tap++) {
                    View button = activity.findViewById(R.id.tv_allow_permission);
                    if (button == null) {
                        break;
                    }
                    button.performClick();
                    while (AppDriver.answerPermissionRequest(activity, true)) {
                        AppDriver.idle();
                    }
                    intent = AppDriver.nextStarted(activity);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " written to " + file);
    }
}
