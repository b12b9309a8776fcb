/*
 * Opens result_popup directly with the extras a finished lookup passes on, built by open(). Each
 * test runs with a reset DeviceProvider, a fixed ANDROID_ID and GeocoderShadow handling geocoding.
 * The tests check the fields shown, the name row filled from contacts, the call and SMS intents,
 * and the no-connection toast. They also check that the map button passes geocoded coordinates to
 * MapsActivity, which is then started with that same intent so its map fragment's text can be
 * read.
 */
package com.raldera.offshore.mobile.tracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.fragments.result_popup;
import com.raldera.offshore.mobile.tracker.general.MapsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.idleUntil;
import static com.raldera.offshore.mobile.tracker.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 and 16: the result screen and the map, opened with what a lookup hands on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class ResultTest {

    @Before
    public void device() {
        // Clears the phone book, so the name row shows only when a test adds a contact.
        DeviceProvider.install();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // asked is static and set once the geocoder is called, so it is cleared here and each map
        // test waits for its own request.
        GeocoderShadow.asked = false;
    }

    @Test
    public void resultShowsTheLookupAndTheContactsName() {
        // The stored number has spaces but still matches the looked-up "+919810012345", so the
        // name "Asha" is found.
        DeviceProvider.contacts.add(new String[]{"Asha", "+91 98100 12345"});
        result_popup result = open("+919810012345");
        assertEquals("Asha", text(result, R.id.tv_name1));
        assertEquals(View.VISIBLE, result.findViewById(R.id.name_linear).getVisibility());
        assertEquals("+919810012345", text(result, R.id.tv_ph_no1));
        assertEquals("Airtel", text(result, R.id.tv_operator1));
        assertEquals("Mobile Number", text(result, R.id.tv_billable1));
        assertEquals("Delhi", text(result, R.id.tv_location1));
        assertEquals("India", text(result, R.id.tv_country1));

        result.findViewById(R.id.btn_close).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void unknownCallerHidesTheNameRow() {
        result_popup result = open("+919810012345");
        // With no matching contact, both the name row and the view1 line beside it are hidden.
        assertEquals(View.GONE, result.findViewById(R.id.name_linear).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.view1).getVisibility());
    }

    @Test
    public void callAsksForThePermissionThenCalls() {
        result_popup result = open("+919810012345");
        result.findViewById(R.id.btn_call).performClick();
        // The call button asks for CALL_PHONE with request code 101 and starts nothing until that
        // request is answered.
        assertEquals(101, shadowOf(result).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(result).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(AppDriver.nextStarted(result));

        // Granting the permission places the call as ACTION_CALL with a "tel:" URI for the same
        // number.
        assertTrue(AppDriver.answerPermissionRequest(result, true));
        Intent call = AppDriver.nextStarted(result);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+919810012345", call.getDataString());
    }

    @Test
    public void messageOpensAnSmsToTheNumber() {
        result_popup result = open("+919810012345");
        result.findViewById(R.id.btn_message).performClick();
        Intent sms = AppDriver.nextStarted(result);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        assertEquals("+919810012345", sms.getData().getSchemeSpecificPart());
    }

    @Test
    public void mapShowsTheGeocodedLocationWithTheNameAndNumber() throws Exception {
        DeviceProvider.contacts.add(new String[]{"Asha", "+919810012345"});
        result_popup result = open("+919810012345");
        // The screen asks the geocoder while it is set up. The short sleep and idle() let that
        // background work finish and run what it posted back before the map button is tapped.
        idleUntil(() -> GeocoderShadow.asked);
        Thread.sleep(100);
        idle();

        result.findViewById(R.id.bnt_map).performClick();
        Intent map = next(result, MapsActivity.class);
        // The extras "lat" and "long" must be within 0.001 of 28.61 and 77.21. A missing extra
        // reads as 0 and fails.
        assertEquals(28.61, map.getDoubleExtra("lat", 0), 0.001);
        assertEquals(77.21, map.getDoubleExtra("long", 0), 0.001);

        // MapsActivity is built from the exact intent the button produced, so it receives the same
        // extras.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, map).setup().get();
        idle();
        String shown = ((TextView) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
        // The map fragment's text must start with "name,number (lat,long)" and end with the zoom
        // level of 6.0.
        assertTrue(shown, shown.startsWith("Asha,+919810012345 (28.61,77.21)"));
        assertTrue(shown, shown.endsWith("zoom 6.0"));

        shadowOf(maps).clickMenuItem(android.R.id.home);
        assertTrue(maps.isFinishing());
    }

    @Test
    public void mapNeedsAConnection() {
        result_popup result = open("+919810012345");
        // Clearing the active network makes the map button show the toast and start no activity.
        shadowOf((ConnectivityManager) result.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        result.findViewById(R.id.bnt_map).performClick();
        assertEquals("Internet connection not available", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted(result));
    }

    private static result_popup open(String number) {
        // Supplies every extra a lookup hands on: number, operator, billable type, location,
        // country and two-letter code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), result_popup.class)
                .putExtra("phone number", number).putExtra("operator", "Airtel").putExtra("billableas", "Mobile Number")
                .putExtra("location", "Delhi").putExtra("country", "India").putExtra("alpha2", "IN");
        return Robolectric.buildActivity(result_popup.class, intent).setup().get();
    }

    private static String text(result_popup result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }
}
