/*
 * Each test starts from AppDriver.startMain, drives MainActivity through its back handling,
 * options menu or rate prompt, and follows each started intent by building the next activity from
 * it with Robolectric. Rate tests seed launch_times before starting, since startMain itself adds
 * one start. Before a second MainActivity, MyApplication.app_status is set back to true by hand,
 * so that start counts as a fresh one.
 */
package com.raldera.offshore.mobile.tracker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.fragments.About_Us;
import com.raldera.offshore.mobile.tracker.general.MainActivity;
import com.raldera.offshore.mobile.tracker.general.MyApplication;
import com.raldera.offshore.mobile.tracker.language_selection.Activity_LanguageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 to 6: leaving from Home, the menu's screens and language, and the rate prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void twoBackPressesOnHomeLeaveOrShowRecommendedApps() {
        MainActivity main = AppDriver.startMain();
        main.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // This press comes well within two seconds of the first. Finishing and showing a
        // recommended-apps dialog are both accepted, but if the dialog shows, its positive button
        // must then finish.
        main.onBackPressed();
        idle();
        // Two toasts in all means the second press also showed one.
        assertEquals(2, ShadowToast.shownToastCount());
        if (!main.isFinishing()) {
            android.app.AlertDialog apps = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(apps.isShowing());
            apps.getButton(Dialog.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartStay() throws Exception {
        MainActivity main = AppDriver.startMain();
        main.onBackPressed();
        // 2300 ms is past the two-second window, so the second press counts as a new first press,
        // with no exit and no dialog.
        Thread.sleep(2300);
        main.onBackPressed();
        idle();
        assertFalse(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void viewMoreOpensAboutAfterTheInterstitial() {
        MainActivity main = AppDriver.startMain();
        shadowOf(main).clickMenuItem(R.id.action_view_more);
        // next checks that the started intent targets About_Us before the screen is built from it.
        About_Us about = Robolectric.buildActivity(About_Us.class, next(main, About_Us.class)).setup().get();

        // The expected text depends on the build's versionName and on the English Version string.
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void chosenLanguageChangesStringsAndSurvivesRestart() {
        MainActivity main = AppDriver.startMain();
        shadowOf(main).clickMenuItem(R.id.action_language);
        Activity_LanguageList list = Robolectric.buildActivity(Activity_LanguageList.class, next(main, Activity_LanguageList.class)).setup().get();
        // Activity_LanguageList sets a bare ListView as its content view, so it is the content
        // frame's first child; position 1 is the "es" entry.
        ListView languages = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(languages).performItemClick(1);

        Intent back = next(list, MainActivity.class);
        // The flag is checked on the intent, and the new MainActivity is then built from that
        // intent by hand.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(list.isFinishing());
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // "Inicio" as the title shows that applyLanguage changed the app's resources before the
        // new activity was made.
        assertEquals("Inicio", spanish.getSupportActionBar().getTitle());

        // A restart: the process comes up with the device's language, and the app's start applies
        // the kept one.
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Putting English back on the shared resources makes the process look freshly started in
        // the device language.
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(Locale.ENGLISH);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // Confirms the reset took effect before the app's start is run again.
        assertEquals("Home", RuntimeEnvironment.getApplication().getString(R.string.Home));
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // onCreate read the kept "es" from the settings preferences and applied it again.
        assertEquals("Inicio", RuntimeEnvironment.getApplication().getString(R.string.Home));
    }

    @Test
    public void ratePromptShowsAtTheThresholdAndRateOpensTheStore() {
        SharedPreferences pref = prefs();
        // 4 plus the start inside startMain gives 5, the threshold, so the prompt shows on this
        // start.
        pref.edit().putInt("launch_times", 4).commit();
        MainActivity main = AppDriver.startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(MyApplication.app_status);

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // nextStarted skips permission requests; the store intent is built from the app's package
        // name.
        Intent store = AppDriver.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.raldera.offshore.mobile.tracker", store.getDataString());
        assertTrue(pref.getBoolean("opt_out", false));
    }

    @Test
    public void ratePromptWaitsForTheThresholdAndLaterCountsAgain() {
        SharedPreferences pref = prefs();
        // From 3, the start inside startMain reaches only 4, one short of the threshold.
        pref.edit().putInt("launch_times", 3).commit();
        AppDriver.startMain();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(4, pref.getInt("launch_times", 0));

        // Marks a fresh start, so this MainActivity's start is counted again, reaching 5 and
        // showing the prompt.
        MyApplication.app_status = true;
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Later resets the count to 0; the default of -1 shows that the key was written, not
        // missing.
        assertEquals(0, pref.getInt("launch_times", -1));
        assertFalse(pref.getBoolean("opt_out", false));
    }

    @Test
    public void noThanksStopsTheRatePrompt() {
        SharedPreferences pref = prefs();
        // 10 is past the threshold, so the first start already shows the prompt.
        pref.edit().putInt("launch_times", 10).commit();
        AppDriver.startMain();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Resetting drops the first dialog, so the null check below sees only dialogs from the
        // next start.
        ShadowDialog.reset();

        MyApplication.app_status = true;
        // The count is still past the threshold, so only opt_out keeps this fresh start from
        // showing the prompt.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static SharedPreferences prefs() {
        // The same preferences file RateThisApp uses, so tests can seed and read its keys.
        return RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
    }
}
