package com.raldera.offshore.mobile.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.general.Get_Permissions;
import com.raldera.offshore.mobile.tracker.general.MainActivity;
import com.raldera.offshore.mobile.tracker.general.MyApplication;
import com.raldera.offshore.mobile.tracker.general.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(MyApplication.app_status);

        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Get_Permissions.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG);
        Activity gate = Robolectric.buildActivity(Get_Permissions.class, next).setup().get();
        Intent main = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(home.getMainLooper()).idle();
        assertEquals("Home", home.getSupportActionBar().getTitle());
        assertTrue(home.findViewById(R.id.btn_search).isShown());
    }
}
