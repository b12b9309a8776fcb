/*
 * Each test sets one country source on the telephony shadow, starts the app through AppDriver, and
 * checks the et_country, enter_country and c_flag views on Home. The class rule keeps the server
 * from AppDriver.lookupServer running for the whole class; the test with neither SIM nor network
 * country depends on it.
 */
package com.raldera.offshore.mobile.tracker;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.raldera.offshore.mobile.tracker.fragments.Fragment_Home;
import com.raldera.offshore.mobile.tracker.general.MainActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.raldera.offshore.mobile.tracker.AppDriver.idle;
import static com.raldera.offshore.mobile.tracker.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: Home's country, from the SIM, the network or the IP service, and from the autocomplete.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @ClassRule
    public static final ExternalResource server = AppDriver.lookupServer();

    /**
     * Fragment_Home.a2 is a static field, so whatever a test leaves in it would outlive that test;
     * it is set back to "" before each one.
     */
    @Before
    public void freshProcess() {
        Fragment_Home.a2 = "";
    }

    @Test
    public void countryComesFromSim() {
        // Only the SIM country is set, so the name, dialling code and flag must all follow from
        // "us".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        MainActivity main = AppDriver.startMain();
        assertEquals("United States", text(main, R.id.et_country));
        assertEquals("1", text(main, R.id.enter_country));
        assertEquals(R.drawable.us, shadowOf(((ImageView) main.findViewById(R.id.c_flag)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void countryComesFromIpServiceWithoutSimOrNetwork() throws Exception {
        // No SIM or network country is set, so the country arrives later; idleUntil runs the main
        // looper until the answer shows in et_country.
        final MainActivity main = AppDriver.startMain();
        idleUntil(() -> text(main, R.id.et_country).equals("India"));
        assertEquals("91", text(main, R.id.enter_country));
    }

    @Test
    public void autocompleteListsCountriesAndPickFillsThem() throws Exception {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("in");
        final MainActivity main = AppDriver.startMain();
        // Leaving Home and coming back builds the rows again.
        main.findViewById(R.id.btn_contact).performClick();
        idle();
        main.findViewById(R.id.btn_home).performClick();
        idle();

        final EditText code = main.findViewById(R.id.enter_country);
        // The exact code 44 should narrow the suggestions to one row; idleUntil waits for the
        // filter result to reach the adapter.
        code.setText("44");
        idleUntil(() -> adapter(main).getCount() == 1);
        HashMap<?, ?> row = (HashMap<?, ?>) adapter(main).getItem(0);
        assertEquals("44", row.get("code"));
        assertEquals("United Kingdom", row.get("country"));
        // The flag column holds the drawable id as a String, not an int.
        assertEquals(String.valueOf(R.drawable.gb), row.get("flag"));

        ListView dropDown = new ListView(main);
        dropDown.setAdapter(adapter(main));
        ((android.widget.AutoCompleteTextView) code).getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        assertEquals("United Kingdom", text(main, R.id.et_country));
        ImageView flag = main.findViewById(R.id.c_flag);
        assertEquals(R.drawable.gb, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // A partial code such as 4 names no single country, so the country text and flag are
        // expected to clear at once, with no looper run.
        code.setText("4");
        assertEquals("", text(main, R.id.et_country));
        assertNull(flag.getDrawable());

        List<Object> codes = new ArrayList<>();
        // The collected codes go into the message of the first assert, so a wrong count also shows
        // which rows were listed.
        ListAdapter all = adapter(main);
        code.setText("");
        for (int i = 0; i < all.getCount(); i++) {
            codes.add(((HashMap<?, ?>) all.getItem(i)).get("code"));
        }
        assertEquals(codes.toString(), 7, codes.size());
        assertEquals("91", codes.get(0));
        assertEquals("971", codes.get(6));
    }

    /**
     * enter_country is an AutoCompleteTextView whose adapter holds the suggestion rows as
     * HashMaps.
     */
    static ListAdapter adapter(MainActivity main) {
        return ((android.widget.AutoCompleteTextView) main.findViewById(R.id.enter_country)).getAdapter();
    }

    /**
     * Reads both et_country and enter_country, which works because AutoCompleteTextView extends
     * EditText.
     */
    static String text(MainActivity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }
}
