/*
 * Drives Home's number search inside MainActivity with the SIM country set to "in" and the lookup
 * server kept running by the class rule. type() fills in the number and taps search, and search()
 * also waits for the result_popup intent. The "counter" preferences count searches in half-day
 * windows through the keys status, counter, current_date ("dd/MM/yyyy"), previous_date ("00" or
 * "12") and next_time ("12" or "24"). window() seeds these keys before MainActivity starts.
 * Recommended-app links and the ads are covered too, the ads switched off by a purchase stored in
 * the "Inapp_Purchase" preferences.
 */
package com.raldera.offshore.mobile.tracker;

import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.fragments.Fragment_Home;
import com.raldera.offshore.mobile.tracker.fragments.result_popup;
import com.raldera.offshore.mobile.tracker.general.MainActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.raldera.offshore.mobile.tracker.AppDriver.awaitStarted;
import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8 to 10 and 18: Home's number search, its half-day limit, the recommended apps and the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @ClassRule
    public static final ExternalResource server = AppDriver.lookupServer();

    /**
     * These are the same preferences the app writes, read back after each search to check the
     * count and window.
     */
    private final SharedPreferences counter = RuntimeEnvironment.getApplication().getSharedPreferences("counter", Context.MODE_PRIVATE);
    /**
     * Same pattern as current_date, so the seeded and expected dates can be compared as strings.
     */
    private final String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    /**
     * True from 12:00 onward. It picks which half of today is the current window, so the window
     * tests match the hour they run in.
     */
    private final boolean afternoon = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12;
    private MainActivity main;

    @Before
    public void indiaFromSim() {
        // a2 is static, so it is cleared before every test, and the country comes from the SIM's
        // "in".
        Fragment_Home.a2 = "";
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("in");
    }

    @Test
    public void searchOpensResultWithTheServersAnswer() throws Exception {
        main = AppDriver.startMain();
        Intent result = search("9810012345");
        // The number is handed on as typed, and the first search with empty preferences sets
        // counter to 1.
        assertEquals("9810012345", result.getStringExtra("phone number"));
        assertEquals("Airtel", result.getStringExtra("operator"));
        assertEquals("Mobile Number", result.getStringExtra("billableas"));
        assertEquals("Delhi", result.getStringExtra("location"));
        assertEquals("India", result.getStringExtra("country"));
        assertEquals("IN", result.getStringExtra("alpha2"));
        assertEquals(1, counter.getInt("counter", 0));
    }

    @Test
    public void billableAndLocationSplitOutsideIndia() throws Exception {
        main = AppDriver.startMain();
        // For a US number the billable type and the place arrive as separate extras: "Landline"
        // and "New York".
        Intent result = search("+12125550100");
        assertEquals("United States", result.getStringExtra("country"));
        assertEquals("Landline", result.getStringExtra("billableas"));
        assertEquals("New York", result.getStringExtra("location"));

        result = search("+447700900123");
        assertEquals("EE", result.getStringExtra("operator"));
        assertEquals("Mobile Number", result.getStringExtra("billableas"));
        assertEquals("Nationwide", result.getStringExtra("location"));
    }

    @Test
    public void unknownNumberAndRejectedNumberAreTold() throws Exception {
        main = AppDriver.startMain();
        type("5550100");
        // The lookup first shows a ProgressDialog. Waiting until the latest alert dialog is
        // something else means the answer's dialog has replaced it.
        idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Unknown number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        type("+999123456");
        idleUntil(() -> "Not Acceptable".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected number must open no result screen.
        assertTrue(AppDriver.nextStarted(main) == null);
    }

    @Test
    public void searchChecksConnectionCountryAndNumberFirst() {
        main = AppDriver.startMain();
        // An empty number and a four-digit one both fail the number check with a toast before
        // anything is sent.
        type("");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());
        type("1234");
        assertEquals("Invalid mobile number", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.et_country)).setText("");
        // With the country field cleared, a valid number is refused until a country is given.
        type("9810012345");
        assertEquals("Enter country first", ShadowToast.getTextOfLatestToast());

        // A null active network makes the search stop at the connection check.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type("9810012345");
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        // status is never written, so none of these refused searches counted.
        assertFalse(counter.contains("status"));
    }

    @Test
    public void sixthSearchInAHalfDayShowsTheLimitPopupAndViewAdStillSearches() throws Exception {
        // Five searches are already recorded in the current half-day, so the sixth shows the limit
        // popup instead of searching.
        window(today, afternoon, 5);
        main = AppDriver.startMain();
        type("9810012345");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The countdown reads hh:mm:ss and the progress bar stays within 0 to 100.
        assertTrue(((TextView) popup.findViewById(R.id.textViewTime)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        int progress = ((ProgressBar) popup.findViewById(R.id.progressBar)).getProgress();
        assertTrue(String.valueOf(progress), progress >= 0 && progress <= 100);
        assertTrue(AppDriver.nextStarted(main) == null);

        // "View ad" closes the popup and still runs the search, but the counter stays at 5, so
        // this search is not counted.
        popup.findViewById(R.id.btn_view_add).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Airtel", awaitStarted(main, result_popup.class).getStringExtra("operator"));
        assertEquals(5, counter.getInt("counter", 0));

        type("9810012345");
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_close).performClick();
        assertFalse(again.isShowing());
        // A closed popup's countdown stops.
        TextView time = again.findViewById(R.id.textViewTime);
        String shown = time.getText().toString();
        // Three seconds pass on the main looper's clock, and a countdown still running would have
        // changed the hh:mm:ss text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, time.getText().toString());
        type("9810012345");
        Dialog third = ShadowDialog.getLatestDialog();
        // The cancel button also closes the popup.
        third.findViewById(R.id.btn_cancel).performClick();
        assertFalse(third.isShowing());
    }

    @Test
    public void counterCountsInsideTheWindowAndStartsAgainOutsideIt() throws Exception {
        // Three searches are seeded in the current window, so one more makes 4.
        window(today, afternoon, 3);
        main = AppDriver.startMain();
        search("9810012345");
        assertEquals(4, counter.getInt("counter", 0));

        // The other half of today: a new window starts at 1.
        window(today, !afternoon, 5);
        // A new MainActivity starts after the preferences are rewritten, so this search reads the
        // seeded window.
        main = AppDriver.startMain();
        search("9810012345");
        assertEquals(1, counter.getInt("counter", 0));
        // The window is restarted at the current half: previous_date becomes "12" in the afternoon
        // and "00" in the morning.
        assertEquals(afternoon ? "12" : "00", counter.getString("previous_date", ""));

        // Another day: a new window too.
        window("01/01/2000", afternoon, 5);
        main = AppDriver.startMain();
        search("9810012345");
        // A stored date of another day also restarts the count at 1 and rewrites current_date to
        // today.
        assertEquals(1, counter.getInt("counter", 0));
        assertEquals(today, counter.getString("current_date", ""));
    }

    @Test
    public void recommendedAppsOpenTheirLinks() {
        main = AppDriver.startMain();
        RecyclerView apps = main.findViewById(R.id.recyclerview_recommendedapp);
        // The RecyclerView lays out its rows only after measure and layout, which getChildAt
        // needs. The bounds 1000 × 200 are enough for the first row.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 200);
        assertEquals(3, apps.getAdapter().getItemCount());
        View first = apps.getChildAt(0);
        assertEquals("Contacts Backup", ((TextView) first.findViewById(R.id.textview_recomnededapp)).getText().toString());

        first.findViewById(R.id.rl_recommendedapp).performClick();
        Intent link = AppDriver.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Tapping a row opens a market search URI with the app name URL-encoded, a space becoming
        // %20.
        assertEquals("market://search?q=contacts%20backup", link.getDataString());
    }

    @Test
    public void adsStayOnUnlessTheRemoveAdsPurchaseIsStored() {
        main = AppDriver.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recyclerview_recommendedapp).getVisibility());

        // commit writes the purchase at once, and tapping Home reloads it, so the ad view and the
        // recommended list must be gone.
        RuntimeEnvironment.getApplication().getSharedPreferences("Inapp_Purchase", Context.MODE_PRIVATE)
                .edit().putString("removead_purchased", "yes").commit();
        main.findViewById(R.id.btn_home).performClick();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerview_recommendedapp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textview_recomnededapp).getVisibility());
    }

    private void window(String date, boolean afternoonHalf, int searches) {
        // commit writes synchronously, so the values are stored before the next MainActivity
        // starts. The afternoon half stores "12"/"24" and the morning half "00"/"12".
        counter.edit().putString("status", "true").putInt("counter", searches).putString("current_date", date)
                .putString("previous_date", afternoonHalf ? "12" : "00").putString("next_time", afternoonHalf ? "24" : "12").commit();
    }

    private void type(String number) {
        ((EditText) main.findViewById(R.id.et_mo_number)).setText(number);
        main.findViewById(R.id.btn_search).performClick();
        // idle() runs what the click queued, so a toast or dialog it shows can be checked right
        // after.
        idle();
    }

    private Intent search(String number) throws Exception {
        type(number);
        // Waits for the lookup to finish and returns the intent that opened result_popup.
        return awaitStarted(main, result_popup.class);
    }
}
