/*
 * Drives MainActivity's contacts and call-log screens against DeviceProvider, which each test
 * resets, and a lookup server that the class rule keeps running for the whole class. open() taps a
 * footer button and waits until the list has an adapter or the no-data label shows. Rows are then
 * built straight from the adapter with getView and read through text(), icon() and photo().
 * Tapping a row runs a number lookup whose answer reaches result_popup as intent extras, and
 * awaitStarted returns that intent. The operator and place names asserted are what the lookup
 * gives for each number.
 */
package com.raldera.offshore.mobile.tracker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.CallLog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.fragments.result_popup;
import com.raldera.offshore.mobile.tracker.general.MainActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.raldera.offshore.mobile.tracker.AppDriver.awaitStarted;
import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 to 14: the contacts and the call log, listed from the device and looked up by a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /**
     * A ClassRule starts the server once before the first test and stops it after the last, so
     * every test shares it.
     */
    @ClassRule
    public static final ExternalResource server = AppDriver.lookupServer();

    /**
     * One day is 86,400,000 ms. It spaces the call timestamps so each row has its own date.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    @Before
    public void device() {
        // Runs before each test, so every test begins from an empty phone book and call log.
        DeviceProvider.install();
    }

    @Test
    public void contactsAreListedCachedAndReloadedFromTheCache() throws Exception {
        // A contact row is {name, number}. An optional third element gives the contact a photo, as
        // in the recycled-row test.
        DeviceProvider.contacts.add(new String[]{"2nd Office", "022 2345 6789"});
        DeviceProvider.contacts.add(new String[]{"Asha", "+91 98100-12345"});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_contact, R.id.lv_contact);

        // A null convertView makes the adapter inflate a fresh row, so nothing carries over from
        // earlier rows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2nd Office", text(row, R.id.cname));
        assertEquals("022 2345 6789", text(row, R.id.cno));
        // The image must be present even though this contact has no photo.
        assertNotNull(((ImageView) row.findViewById(R.id.cimg)).getDrawable());
        assertEquals("Asha", text(list.getAdapter().getView(1, null, list), R.id.cname));
        // The cached list's size is stored as Status_size in the "user1" preferences and must
        // equal the two contacts read.
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("user1", Context.MODE_PRIVATE).getInt("Status_size", 0));

        // Same number of phone rows: the list comes from the cache, not from the phone book.
        DeviceProvider.contacts.set(1, new String[]{"Bharat", "+91 98100-12345"});
        // The phone book still has two rows, the same count the cache recorded, so row 1 still
        // reads "Asha" although the phone book now says "Bharat".
        list = open(main, R.id.btn_contact, R.id.lv_contact);
        assertEquals("Asha", text(list.getAdapter().getView(1, null, list), R.id.cname));

        // A third contact makes the count 3 instead of the cached 2, so the list is reloaded from
        // the phone book and row 1 now shows "Bharat".
        DeviceProvider.contacts.add(new String[]{"Chen", "+1 212 555 0100"});
        list = open(main, R.id.btn_contact, R.id.lv_contact);
        assertEquals("Bharat", text(list.getAdapter().getView(1, null, list), R.id.cname));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void contactTapLooksUpTheCleanedNumber() throws Exception {
        // Every character but the digits and the leading plus must be dropped: "+91 (98100)
        // 123-45" is looked up as "+919810012345".
        DeviceProvider.contacts.add(new String[]{"Asha", "+91 (98100) 123-45"});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_contact, R.id.lv_contact);
        shadowOf(list).performItemClick(0);

        // awaitStarted waits for the asynchronous lookup to finish and returns the intent that
        // opened result_popup.
        Intent result = awaitStarted(main, result_popup.class);
        assertEquals("+919810012345", result.getStringExtra("phone number"));
        assertEquals("Airtel", result.getStringExtra("operator"));
        assertEquals("Delhi", result.getStringExtra("location"));
    }

    @Test
    public void emptyPhoneBookAndCallLogShowNoData() throws Exception {
        // Nothing is added to either table, so both lists must fall back to the tv_nodata label.
        MainActivity main = AppDriver.startMain();
        open(main, R.id.btn_contact, R.id.lv_contact);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nodata).getVisibility());
        open(main, R.id.btn_calllog, R.id.lv_calllogs);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nodata).getVisibility());
    }

    @Test
    public void callLogShowsOperatorStateDirectionAndMissedInRed() throws Exception {
        // A call row is {number, type, date in ms, duration in seconds, cached name}, and a null
        // name means the call log has none.
        long now = System.currentTimeMillis();
        DeviceProvider.contacts.add(new String[]{"Asha", "+919810012345"});
        // The rows are added newest first, one day apart, and the adapter is expected to keep that
        // order, from index 0 (now) to 4 (four days ago).
        DeviceProvider.calls.add(new String[]{"+919810012345", "" + CallLog.Calls.OUTGOING_TYPE, "" + now, "60", "Asha"});
        DeviceProvider.calls.add(new String[]{"+12125550100", "" + CallLog.Calls.MISSED_TYPE, "" + (now - DAY_MS), "0", null});
        DeviceProvider.calls.add(new String[]{"09830012345", "" + CallLog.Calls.INCOMING_TYPE, "" + (now - 2 * DAY_MS), "30", "Bob"});
        DeviceProvider.calls.add(new String[]{"14155550123", "" + CallLog.Calls.REJECTED_TYPE, "" + (now - 3 * DAY_MS), "0", "Dee"});
        DeviceProvider.calls.add(new String[]{"+442079460000", "" + CallLog.Calls.INCOMING_TYPE, "" + (now - 4 * DAY_MS), "5", "Eve"});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_calllog, R.id.lv_calllogs);
        ListAdapter calls = list.getAdapter();
        assertEquals(5, calls.getCount());

        View first = calls.getView(0, null, list);
        assertEquals("Asha", text(first, R.id.name));
        assertEquals("Airtel", text(first, R.id.operat));
        // The view with id duration holds the looked-up place, "Delhi", not the call's length.
        assertEquals("Delhi", text(first, R.id.duration));
        assertEquals(R.drawable.outgoing, icon(first, R.id.calltype));
        // A call that was not missed shows its number in black, while the missed call below shows
        // red.
        assertEquals(Color.BLACK, ((TextView) first.findViewById(R.id.no)).getCurrentTextColor());
        // The date shows a two-digit day, an unpadded month and a four-digit year.
        assertEquals(new java.text.SimpleDateFormat("dd/M/yyyy").format(new java.util.Date(now)), text(first, R.id.tv_date));

        View missed = calls.getView(1, null, list);
        assertEquals("Verizon", text(missed, R.id.operat));
        assertEquals("New York", text(missed, R.id.duration));
        // A null cached name hides the name view entirely instead of leaving it empty.
        assertEquals(View.GONE, missed.findViewById(R.id.name).getVisibility());
        assertEquals(Color.RED, ((TextView) missed.findViewById(R.id.no)).getCurrentTextColor());
        assertEquals(R.drawable.missed, icon(missed, R.id.calltype));

        View incoming = calls.getView(2, null, list);
        assertEquals("Vodafone", text(incoming, R.id.operat));
        assertEquals(R.drawable.incoming, icon(incoming, R.id.calltype));
        // A rejected call uses the cancel icon.
        assertEquals(R.drawable.cancel, icon(calls.getView(3, null, list), R.id.calltype));
        assertEquals("AT&T", text(calls.getView(3, null, list), R.id.operat));

        // No operator for its prefix: nothing shown, not the row before's.
        View unmatched = calls.getView(4, null, list);
        assertEquals("", text(unmatched, R.id.operat));
        assertEquals("", text(unmatched, R.id.duration));
    }

    @Test
    public void recycledCallRowShowsNoEarlierContactsPhoto() throws Exception {
        // The third element "photo" gives Asha a contact photo, which her call row must show.
        DeviceProvider.contacts.add(new String[]{"Asha", "+919810012345", "photo"});
        DeviceProvider.calls.add(new String[]{"+919810012345", "" + CallLog.Calls.OUTGOING_TYPE, "" + System.currentTimeMillis(), "60", "Asha"});
        DeviceProvider.calls.add(new String[]{"+12125550100", "" + CallLog.Calls.MISSED_TYPE, "" + (System.currentTimeMillis() - DAY_MS), "0", null});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_calllog, R.id.lv_calllogs);

        // Row 0 is built fresh with the photo, then handed back as convertView for row 1. The
        // adapter must clear the image for a caller with no contact rather than leave Asha's.
        View row = list.getAdapter().getView(0, null, list);
        assertNotNull(photo(row));
        assertNull(photo(list.getAdapter().getView(1, row, list)));
    }

    @Test
    public void callLogAsksForItsPermissionAndLoadsOnceGranted() throws Exception {
        DeviceProvider.calls.add(new String[]{"+919810012345", "" + CallLog.Calls.OUTGOING_TYPE, "" + System.currentTimeMillis(), "60", "Asha"});
        MainActivity main = AppDriver.startMain();
        // The call-log permission is denied only after main has started, so the denial takes
        // effect when the call-log button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        main.findViewById(R.id.btn_calllog).performClick();
        idle();

        // answerPermissionRequest returns true when a request was pending, so the click must have
        // asked for READ_CALL_LOG. Granting it must then load the list.
        assertTrue(AppDriver.answerPermissionRequest(main, true));
        ListView list = main.findViewById(R.id.lv_calllogs);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void failedCallLogLookupClosesItsProgressDialog() throws Exception {
        // The lookup rejects "+999123456" with the "Not Acceptable" message, which tests the
        // failure path.
        DeviceProvider.calls.add(new String[]{"+999123456", "" + CallLog.Calls.INCOMING_TYPE, "" + System.currentTimeMillis(), "12", null});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_calllog, R.id.lv_calllogs);
        shadowOf(list).performItemClick(0);

        // Once the failure toast appears, the progress dialog shown during the lookup must already
        // be closed.
        idleUntil(() -> "Not Acceptable".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Bitmap photo(View row) {
        // The photo sits in the ImageView with id operator. A row with no photo must still hold a
        // BitmapDrawable whose bitmap is null, because a missing drawable or another drawable type
        // would throw here instead of returning null.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.operator)).getDrawable()).getBitmap();
    }

    @Test
    public void callLogTapLooksUpTheNumber() throws Exception {
        // Spaces and dashes are dropped: "+1 212-555-0100" is looked up as "+12125550100".
        DeviceProvider.calls.add(new String[]{"+1 212-555-0100", "" + CallLog.Calls.INCOMING_TYPE, "" + System.currentTimeMillis(), "12", null});
        MainActivity main = AppDriver.startMain();
        ListView list = open(main, R.id.btn_calllog, R.id.lv_calllogs);
        shadowOf(list).performItemClick(0);

        Intent result = awaitStarted(main, result_popup.class);
        assertEquals("+12125550100", result.getStringExtra("phone number"));
        assertEquals("Landline", result.getStringExtra("billableas"));
        assertEquals("New York", result.getStringExtra("location"));
        assertEquals("United States", result.getStringExtra("country"));
    }

    /** Taps a footer button and waits for the fragment's list to load. */
    private static ListView open(final MainActivity main, int button, int listId) throws Exception {
        main.findViewById(button).performClick();
        // idle() runs the work the click queued. The list then loads off the main thread, so
        // idleUntil keeps running the looper until either outcome appears.
        idle();
        final ListView list = main.findViewById(listId);
        final View noData = main.findViewById(R.id.tv_nodata);
        // The list is returned even when it stayed empty and only the no-data label showed, so
        // callers can check either result.
        idleUntil(() -> list.getAdapter() != null || noData.getVisibility() == View.VISIBLE);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so icons are
        // compared by id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
