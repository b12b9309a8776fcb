/*
 * Robolectric tests follow the app from its application object through the splash screen and the
 * permission activity to the main activity, then switch fragments with its footer buttons. Each
 * test builds its own activities, through Robolectric or the AppDriver helpers, and reads results
 * from state the shadows expose: the last permission request, drawable resource ids, action bar
 * titles, the fragment in R.id.container and button background colours. The database test works on
 * the real database path of the Robolectric application, so it clears that folder first and
 * deletes its placeholder file at the end.
 */
package com.raldera.offshore.mobile.tracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.fragments.Fragment_Calllogs;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Contact;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Home;
import com.raldera.offshore.mobile.tracker.general.Get_Permissions;
import com.raldera.offshore.mobile.tracker.general.MainActivity;
import com.raldera.offshore.mobile.tracker.general.MyApplication;
import com.raldera.offshore.mobile.tracker.general.Splash;
import com.raldera.offshore.mobile.tracker.utility.SqlLiteDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;

import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 to 3: the start, the permission gate and the main screen's footer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReadiesDatabaseAndReachesHome() {
        // Robolectric creates the manifest's application before each test, so these checks hold
        // before any activity has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertTrue(MyApplication.app_status);

        MainActivity main = AppDriver.startMain();

        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Home);
        // File.length gives 0 for a missing file, so a positive length means the database file was
        // written by the time Home was shown.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("mobileNumberfinder.db").length() > 0);
    }

    @Test
    public void permissionGateAsksContactsThenCallLogThenContinues() {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // next returns an Intent here, and the gate is launched with it.
        Get_Permissions gate = Robolectric.buildActivity(Get_Permissions.class, next(splash, Get_Permissions.class)).setup().get();
        ShadowActivity shadow = shadowOf(gate);
        TextView allow = gate.findViewById(R.id.tv_allow_permission);
        ImageView contactsIcon = gate.findViewById(R.id.iv_readcontacts_permission);
        ImageView callLogIcon = gate.findViewById(R.id.iv_read_calllog_permission);

        // The first click asks for contacts alone, with request code 123; call log is not part of
        // the same request.
        allow.performClick();
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadow.getLastRequestedPermission().requestedPermissions);

        // Granting contacts makes the gate ask for call log (code 112) with no further click,
        // while the call log icon keeps its warning drawable.
        assertTrue(AppDriver.answerPermissionRequest(gate, true));
        assertEquals(R.drawable.right_tick, shadowOf(contactsIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.warning, shadowOf(callLogIcon.getDrawable()).getCreatedFromResId());
        assertEquals(112, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CALL_LOG}, shadow.getLastRequestedPermission().requestedPermissions);

        assertTrue(AppDriver.answerPermissionRequest(gate, true));
        assertEquals(R.drawable.right_tick, shadowOf(callLogIcon.getDrawable()).getCreatedFromResId());
        // With both granted the button turns to Continue, but nothing has been started yet; only
        // the second click below leads to MainActivity.
        assertEquals("Continue", allow.getText().toString());
        assertNull(AppDriver.nextStarted(gate));

        allow.performClick();
        next(gate, MainActivity.class);

        // Back from the gate finishes it rather than returning to an earlier screen.
        gate.onBackPressed();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void deniedPermissionIsAskedAgainOnlyWhileTheSystemStillAsks() {
        Get_Permissions gate = Robolectric.buildActivity(Get_Permissions.class).setup().get();
        // With a rationale still shown by the system, a denial makes the gate ask for contacts
        // again at once.
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        gate.findViewById(R.id.tv_allow_permission).performClick();
        assertTrue(AppDriver.answerPermissionRequest(gate, false));
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, shadowOf(gate).getLastRequestedPermission().requestedPermissions);

        // Denied for good: the system answers at once, and nothing is asked again.
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, false);
        // This answers the request made after the first denial; with no rationale left, the false
        // result on the next line shows no new request followed.
        assertTrue(AppDriver.answerPermissionRequest(gate, false));
        assertFalse(AppDriver.answerPermissionRequest(gate, false));

        // Contacts is granted on the application's shadow directly, so the click skips straight to
        // the call log request, code 112.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, true);
        gate.findViewById(R.id.tv_allow_permission).performClick();
        assertTrue(AppDriver.answerPermissionRequest(gate, false));
        assertEquals(112, shadowOf(gate).getLastRequestedPermission().requestCode);
        shadowOf(gate.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG, false);
        assertTrue(AppDriver.answerPermissionRequest(gate, false));
        assertFalse(AppDriver.answerPermissionRequest(gate, false));
        // While call log stays denied, the gate starts no other activity.
        assertNull(AppDriver.nextStarted(gate));
    }

    @Test
    public void failedDatabaseCopyIsReported() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getDatabasePath("mobileNumberfinder.db").getParentFile();
        // createNewFile returns false when anything already exists at that path, so the folder and
        // its files must be gone first.
        if (folder.exists()) {
            for (File file : folder.listFiles()) {
                file.delete();
            }
            folder.delete();
        }
        // A file where the database folder should be: the copy can't be written.
        assertTrue(folder.createNewFile());
        assertThrows(IOException.class, () -> new SqlLiteDbHelper(RuntimeEnvironment.getApplication()).CopyDataBaseFromAsset());
        // Removes the plain file so the database path is not left blocked.
        folder.delete();
    }

    @Test
    public void footerSwapsFragmentsAndBackReturnsHome() {
        MainActivity main = AppDriver.startMain();
        View home = main.findViewById(R.id.btn_home), contacts = main.findViewById(R.id.btn_contact), calls = main.findViewById(R.id.btn_calllog);

        contacts.performClick();
        // The click's fragment change is checked only after idle, since committed fragment
        // transactions run later on the main thread.
        idle();
        assertEquals("Contacts", main.getSupportActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Contact);
        // The selected footer button takes colorPrimary and the one selected before goes back to
        // footer_btn.
        assertEquals(color(main, R.color.colorPrimary), ((ColorDrawable) contacts.getBackground()).getColor());
        assertEquals(color(main, R.color.footer_btn), ((ColorDrawable) home.getBackground()).getColor());

        calls.performClick();
        idle();
        assertEquals("Call Log", main.getSupportActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Calllogs);
        assertEquals(color(main, R.color.colorPrimary), ((ColorDrawable) calls.getBackground()).getColor());
        assertEquals(color(main, R.color.footer_btn), ((ColorDrawable) contacts.getBackground()).getColor());

        // Back from Call Log lands on Home, not on Contacts, the screen shown before it, and the
        // activity stays open.
        main.onBackPressed();
        idle();
        assertEquals("Home", main.getSupportActionBar().getTitle());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof Fragment_Home);
        assertEquals(color(main, R.color.colorPrimary), ((ColorDrawable) home.getBackground()).getColor());
        assertFalse(main.isFinishing());
    }

    /**
     * Resolves the colour resource to the int that ColorDrawable.getColor returns, so the two can
     * be compared directly.
     */
    private static int color(Activity activity, int id) {
        return activity.getResources().getColor(id);
    }
}
