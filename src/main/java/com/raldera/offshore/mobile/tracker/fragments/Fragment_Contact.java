/*
 * Shows the phone book as a list and, when a number is tapped, normalizes it and asks a remote
 * service for its operator, country and region, then opens result_popup with the answer.
 * onCreateView picks one of two loaders. fetch reads the phone book and caches every entry in the
 * "user1" preferences; fetch2 rebuilds the list from that cache when the number of phone rows has
 * not changed. A tap passes through search_result, which allows a limited number of lookups per
 * half-day window kept in the "counter" preferences and in the shared
 * Fragment_Home.counter_value_viewadd. Past the limit, showadpopup offers an interstitial and
 * counts down to the next window. The country values a2 and a3 set during onCreateView feed the
 * searchcontact request.
 */
package com.raldera.offshore.mobile.tracker.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.adapters.ContactAdapter;
import com.raldera.offshore.mobile.tracker.fragments.models.Contact_All;
import com.raldera.offshore.mobile.tracker.utility.ConnectionDetector;
import com.raldera.offshore.mobile.tracker.utility.GeocodingLocation;
import com.raldera.offshore.mobile.tracker.utility.SqlLiteDbHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment_Contact class is implemented the functionality of Contact list of mobile application
 */

public class Fragment_Contact extends Fragment {

    String strTime;
    /**
     * ISD codes read from column 1 of dbHelper.Get_Isd() on every tap; they are compared in list
     * order against the start of the tapped number, so the first entry that matches wins.
     */
    String[] arr;
    public static final String TAG = "Fragment_Contact";



    TableRow name_linear;
    /**
     * Mirror the "current_date", "previous_date" and "next_time" entries of the "counter"
     * preferences: the dd/MM/yyyy day and the start and end hours ("00"/"12" or "12"/"24") of the
     * current half-day search window.
     */
    String date, prev_time, next_time;
    /**
     * Remaining part of the window as a whole percentage, set by showadpopup and again on each
     * countdown tick.
     */
    int per;
    /**
     * Millisecond value of the window start parsed as a time of day; it is subtracted from
     * nexttime to get the window length.
     */
    Long t_hrs;
    Long percentage;
    /**
     * Time-of-day bounds ("HH:mm:ss") of the current window for the countdown popup; search_result
     * sets them only when the limit is reached, and they must be set before showadpopup runs.
     */
    String start_time_pbar, nexttime_pbar;
    String status;
    /**
     * Static, so the adapter and the lists below outlive a single fragment instance and are shared
     * by all of them; fetch and fetch2 clear and refill them.
     */
    public static ContactAdapter adp_contact;
    /**
     * Parallel lists filled by fetch in the same order, one entry per phone row: display name,
     * number and photo URI string.
     */
    public static ArrayList<String> cname = new ArrayList<String>();
    public static ArrayList<String> cno = new ArrayList<String>();
    public static ArrayList<String> cemail = new ArrayList<String>();
    public static ArrayList<String> cimg = new ArrayList<String>();
    /**
     * The list shown in lv_contact, rebuilt either by fetch from the phone book or by fetch2 from
     * the "user1" cache.
     */
    public static ArrayList<Contact_All> contact_all = new ArrayList<Contact_All>();
    public static ArrayList<Contact_All> contact_all1 = new ArrayList<Contact_All>();
    /**
     * HTTP status of the last searchcontact request; it passes from the background step to
     * onPostExecute through this field.
     */
    int icon, responseCode;
    SharedPreferences preferences;
    /**
     * editor_contactfirst writes the "isfirst" flag of the "contactfirst" preferences; fetch sets
     * it to "no" once a cache has been written.
     */
    SharedPreferences.Editor editor,editor_contactfirst;
    ConnectionDetector cd;
    SqlLiteDbHelper dbHelper;
    /**
     * Country names resolved for the tapped number; cleared at the start of each tap.
     */
    ArrayList<String> co = new ArrayList<String>();
    Cursor c;
    /**
     * interstitial is offered before a search while under the limit, and interstitial1 from the
     * limit popup. Both are created only when ads are enabled and the device is online, so
     * otherwise they stay null.
     */
    private InterstitialAd interstitial,interstitial1;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView textViewTime;
    /**
     * Milliseconds obtained by parsing "HH:mm:ss" strings with one format, so their differences
     * are time-of-day differences; count_time is both the time left until the window end and the
     * countdown length.
     */
    Long current_time, nexttime, count_time;
    ProgressBar progressBar;
    ListView lv_contact;
    ProgressDialog pdia;
    /**
     * deviceId is the upper-case MD5 hex of the ANDROID_ID setting.
     */
    String android_id, deviceId;
    AdRequest adRequest;
    String poperator = "", pstate = "";
    String contact_status;
    /**
     * a2 holds a two-letter upper-case country code taken from the SIM, the network or the IP
     * lookup; a3 holds column 3 of the matching country row and is sent as the "offshore"
     * parameter of searchcontact.
     */
    String a2 = "", a3 = "";
    Typeface tf;
    TextView tv_nodata;
    /**
     * Read from the "Inapp_Purchase" preferences; "yes" hides the banner and skips creating both
     * interstitials.
     */
    String removead_purchased = "no";
    /**
     * sharedpreferences1 is the "counter" preferences file that holds the search window and the
     * count.
     */
    SharedPreferences sharedpreferences1, sp_contactfirst, sp_inapp;
    AdView mNativeExpressAdView;
    /**
     * Last countdown text, the remaining time as HH:mm:ss; onTick dismisses the popup when it
     * reads "00:00:01".
     */
    String hms;
    /**
     * Fields of the last element of the searchcontact "result" array; they keep earlier values
     * when a later request yields none.
     */
    String result_operator_state, result_operator_name, result_country_name, result_alpha2;
    /**
     * number1 keeps the tapped number with spaces, dashes and parentheses removed but its prefix
     * intact, and it is what searchcontact sends. number is further stripped of "+", leading zeros
     * and a matched country code, and countcode is that matched code.
     */
    String number, number1, country, countcode;
    /**
     * Derived in searchcontact.onPostExecute from the result; when no branch there assigns them,
     * they keep the previous search's values.
     */
    String billableas, location;

    public Fragment_Contact() {
    }

    /**
     * Shared by searchbyIP and searchcontact; each task overwrites them when it opens its own
     * connection.
     */
    HttpURLConnection conn;
    URL url;
    /**
     * The limit popup, dismissed by its buttons or by the countdown.
     */
    Dialog dialog2;
    /**
     * Coordinates delivered to GeocoderHandler; set to 0.0 for any message other than what == 1.
     */
    double lat, longti;


    /**
     * get new instance of Fragment_Contact
     */
    public static Fragment_Contact newInstance() {
        Fragment_Contact fragment = new Fragment_Contact();
        return fragment;
    }


    /**
     * on create view of Fragment_Contacts
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        // Font loaded from the asset path in R.string.fontpath and reused for the popup views in
        // showadpopup.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.fontpath));

        // [START shared_app_measurement]
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // Logs one analytics event each time the view is created.
        Bundle params = new Bundle();
        params.putString("name", "Fragment_Contact");
        params.putString("text", "Fragment_Contact");
        mFirebaseAnalytics.logEvent("Fragment_Contact_logevent", params);

        //[END shared_app_measurement]
        mNativeExpressAdView = (AdView) rootView.findViewById(R.id.adView);
        pdia = new ProgressDialog(getActivity());
        lv_contact = (ListView) rootView.findViewById(R.id.lv_contact);
        tv_nodata = (TextView) rootView.findViewById(R.id.tv_nodata);

        // Starts with the list visible; fetch and fetch2 switch to tv_nodata when the list comes
        // back empty.
        tv_nodata.setVisibility(View.GONE);
        lv_contact.setVisibility(View.VISIBLE);
        dbHelper = new SqlLiteDbHelper(getActivity());

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = preferences.edit();

        // "isfirst" defaults to "yes", so a fresh install always reads the phone book.
        sp_contactfirst = getActivity().getSharedPreferences("contactfirst", Context.MODE_PRIVATE);
        editor_contactfirst = sp_contactfirst.edit();
        contact_status = sp_contactfirst.getString("isfirst", "yes");

        cd = new ConnectionDetector(getActivity());

        // Without the permission the list stays empty until onRequestPermissionsResult runs fetch.
        if (weHavePermissionToReadContacts()) {

            // Using the cache needs both an earlier fetch ("isfirst" is "no") and an unchanged
            // number of phone rows. For example, 120 cached entries and 121 phone rows read the
            // phone book again. Only the count is compared, so a phone book of the same size with
            // different entries still loads the cache.
            if (contact_status.equals("no")) {
                SharedPreferences sp_status_size = getActivity().getSharedPreferences("user1", Context.MODE_PRIVATE);
                int size = sp_status_size.getInt("Status_size", 0);

                // The cursor from this query is used only for its row count.
                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASc");
                int count = phones.getCount();
                phones.close();
                if (count == size) {
                    new fetch2().execute();
                } else {
                    new fetch().execute();
                }
            } else {
                new fetch().execute();
            }
        } else {
            requestReadContactsPermissionFirst();
        }

        android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        deviceId = md5(android_id).toUpperCase();

        sp_inapp = getActivity().getSharedPreferences("Inapp_Purchase", Context.MODE_PRIVATE);
        removead_purchased = sp_inapp.getString("removead_purchased", "no");

        // Ads are set up only without the purchase flag and with a connection at creation time.
        // Otherwise the interstitial fields stay null and a tap falls through to search_result
        // directly.
        if (removead_purchased.equals("yes")) {
            mNativeExpressAdView.setVisibility(View.GONE);
        } else {
            if (cd.isConnectingToInternet()) {
                mNativeExpressAdView.setVisibility(View.VISIBLE);

                adRequest = new AdRequest.Builder().build();
                mNativeExpressAdView.loadAd(adRequest);


                //for showing an interstitial ad in response to an important moment in your app.
                interstitial = new InterstitialAd(getActivity());
                interstitial.setAdUnitId(getResources().getString(R.string.interstitial));


                //for showing an interstitial video ad before a search after the counter limit.
                interstitial1 = new InterstitialAd(getActivity());
                interstitial1.setAdUnitId(getResources().getString(R.string.interstitial_video));


                // Starts loading both ads now so one may be ready by the first tap; load_ad and
                // load_ad1 must not be called before the fields above are assigned.
                load_ad();

                load_ad1();


                // Closing the first interstitial continues the tap by running search_result, then
                // starts loading the next ad.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        search_result();
                        load_ad();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                // Closing the second interstitial runs searchcontact directly, so this path skips
                // the counter check in search_result; the next ad is then loaded.
                interstitial1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();

                        new searchcontact().execute();
                        load_ad1();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });

            } else {
                mNativeExpressAdView.setVisibility(View.GONE);
            }
        }

        // search counter state, limited per half-day period
        sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);

        // An empty "status" means no window was ever stored; search_result then starts one.
        status = sharedpreferences1.getString("status", "");
        date = sharedpreferences1.getString("current_date", "");
        prev_time = sharedpreferences1.getString("previous_date", "");
        next_time = sharedpreferences1.getString("next_time", "");

        // Sets a3 from the "IN" row of the country table, keeping the last row returned.
        // getUserCountry changes only a2 unless it falls back to searchbyIP, whose result also
        // replaces a3.
        Cursor cr = dbHelper.Get_country_bygetsimcountry("IN");
        while (cr.moveToNext()) {
            a3 = cr.getString(3);
        }
        cr.close();
        getUserCountry(getActivity());

        // Each tap normalizes the tapped number, works out a country code and country, then either
        // shows the first interstitial or goes straight to search_result.
        lv_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Without a connection only a toast is shown and no state changes.
                if (cd.isConnectingToInternet()) {
                    co.clear();
                    try {
                        // The list item is used as a String; any other item type throws and ends
                        // in the catch below.
                        number = (String) lv_contact.getItemAtPosition(position);

                        // For example "(022) 555-0100" becomes "0225550100".
                        number = number.replace(" ", "");
                        number = number.replace("-", "");
                        number = number.replace("(", "");
                        number = number.replace(")", "");
                        // The number1 field is fixed here, before any prefix is stripped; this is
                        // the value searchcontact sends.
                        number1 = number;
                        c = dbHelper.Get_Isd();
                        arr = new String[c.getCount()];

                        int k = 0;
                        while (c.moveToNext()) {
                            arr[k] = c.getString(1);

                            k++;
                        }
                        c.close();

                        if (number.substring(0, 1).startsWith("+")) {
                            number = number.replace("+", "");
                        }
                        // One "+" was already removed. A leading "00" then drops two characters
                        // and a single "0" drops one, so "0225550100" becomes "225550100".
                        if (number.startsWith("00")) {
                            number = number.substring(2, number.length());
                        } else if (number.startsWith("0")) {
                            number = number.substring(1, number.length());
                        }

                        country = "";
                        countcode = "";
                        // Only numbers longer than 10 digits are treated as carrying a country
                        // code. For example, a 12-digit number whose first two digits equal a
                        // stored two-digit code loses those two digits and keeps 10.
                        if (number.length() > 10) {
                            for (int jt = 0; jt < arr.length; jt++) {
                                // Testing two- and three-character prefixes with startsWith means
                                // a one-digit code matches on the first digit, a two-digit code on
                                // the first two, and a three-digit code only in the second test.
                                // The first list entry that matches wins, even if a longer code
                                // would also match.
                                if (number.substring(0, 2).startsWith(arr[jt])) {
                                    countcode = arr[jt];
                                    if (countcode.length() == 1) {
                                        number = number.substring(1);
                                    } else if (countcode.length() == 2) {
                                        number = number.substring(2);

                                    } else if (countcode.length() == 3) {
                                        number = number.substring(3);
                                    }
                                    break;
                                } else if (number.substring(0, 3).startsWith(arr[jt])) {
                                    countcode = arr[jt];
                                    if (countcode.length() == 1) {
                                        number = number.substring(1);
                                    } else if (countcode.length() == 2) {
                                        number = number.substring(2);

                                    } else if (countcode.length() == 3) {
                                        number = number.substring(3);
                                    }
                                    break;
                                }

                            }
                            // Collects every country name stored for the matched code, and country
                            // keeps the last one; with no match countcode is "" and that is what
                            // is looked up.
                            c = dbHelper.Get_Country_ISD(countcode);
                            co.clear();
                            while (c.moveToNext()) {

                                country = c.getString(0);
                                co.add(c.getString(0));
                            }
                            c.close();
                        } else {
                            // Numbers of 10 digits or fewer are treated as domestic: the country
                            // is set to "India", and co gets the first word of the default time
                            // zone's display name.
                            country = "India";
                            Locale locale = getActivity().getResources().getConfiguration().locale;
                            String[] tz_loc = TimeZone.getDefault().getDisplayName(locale).split("\\s+");// will split on one or more spaces.

                            co.add(tz_loc[0]);
                        }

                        try {
                            number = number.substring(0, number.length());
                        } catch (Exception e) {

                            e.printStackTrace();
                        }

                        // Below the limit, the first interstitial is shown if it is loaded, and
                        // its close callback calls search_result. Otherwise search_result runs
                        // now; at the limit it shows the popup itself.
                        if (Fragment_Home.counter_value_viewadd < 5) {
                            if (interstitial != null && interstitial.isLoaded()) {
                                interstitial.show();
                            } else {
                                search_result();
                            }
                        } else {
                            search_result();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }
    /**
     * Sets a2 from the SIM country, or on non-CDMA phones from the network country, and returns
     * the same code in lower case. A CDMA phone without a SIM country starts searchbyIP and
     * returns null at once. A non-CDMA phone without a network country returns null and leaves a2
     * unchanged, and any exception is swallowed the same way.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                a2 = simCountry.toUpperCase();
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    a2 = networkCountry.toUpperCase();
                    return networkCountry.toLowerCase(Locale.US);
                }
            } else {

                new searchbyIP().execute();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * searchbyIP class looks up the country of the user
     * Get Country ISO code from the User IP   *
     */

    public class searchbyIP extends AsyncTask<Void, Object, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Posts action=ip to get_country.php and stores the country_code of the first "result"
         * element in a2; a network or JSON failure only prints the trace and leaves a2 unchanged.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {


                url = new URL(getResources().getString(R.string.url_ip) + "get_country.php?");
                String data = URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("ip", "UTF-8");

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();
                String response = "";

                Scanner httpResponse = new Scanner(conn.getInputStream());
                while (httpResponse.hasNextLine()) {
                    response += (httpResponse.nextLine());
                }
                httpResponse.close();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray search_country = jsonObject.getJSONArray("result");
                a2 = search_country.getJSONObject(0).getString("country_code");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after the request and maps a2 to a3 through the local country
         * table, again keeping the last row; if a2 did not change, this repeats the earlier
         * lookup.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                Cursor cr = dbHelper.Get_country_bygetsimcountry(a2);
                while (cr.moveToNext()) {
                    a3 = cr.getString(3);
                }
                cr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get contact name from the user phone book
     */
    public String retrieveContactRecord(String address) {
        // Looks up the first contact whose phone number matches address through PhoneLookup and
        // returns its display name, or "" when nothing matches or the query throws.
        String s = "";
        try {
            String[] columns = new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};
            Uri myLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor myCursor = null;
            ContentResolver cr = getActivity().getContentResolver();
            if (cr != null) {
                myCursor = cr.query(myLookupUri, columns, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                if (myCursor != null) {
                    if (myCursor.moveToNext()) {
                        String id = myCursor.getString(myCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        s = myCursor.getString(myCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                    myCursor.close();
                }
            }
        } catch (Exception e) {
            s = "";
        }
        if (s.equals("")) {
            name_linear.setVisibility(View.GONE);
        }
        return s;
    }

    /**
     * Returns the lower-case hex MD5 of the platform-default bytes of s, with two digits per byte
     * (a byte of 0x0A gives "a", padded to "0a"), or "" if MD5 is unavailable; onCreateView
     * upper-cases the result.
     */
    public final static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    /**
     * Enforces the per-window search limit before running searchcontact. The day splits at noon:
     * hours 00 to 11 use window "00"–"12" and hours 12 to 23 use "12"–"24". Inside the stored
     * window on the stored date, the counter decides between searching and the popup. Every other
     * case (a new date, the other half of the day, or no status yet) resets the counter to 1,
     * stores the new window in the preferences and in the fields, and searches.
     */
    public void search_result() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
        } else {
            if (status.equals("true")) {

                final Calendar c1 = Calendar.getInstance();

                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate_time = df1.format(c1.getTime());
                String formattedDate = df.format(c1.getTime());
                if (formattedDate.equals(date)) {
                    // The hour is the first two characters of "HH:mm:ss", for example 13 at
                    // 13:05:00. With window "00"–"12" that hour falls outside, so the branch below
                    // starts window "12"–"24" with the counter at 1.
                    if (Integer.parseInt(formattedDate_time.substring(0, 2)) >= Integer.parseInt(prev_time) && Integer.parseInt(formattedDate_time.substring(0, 2)) < Integer.parseInt(next_time)) {

                        // Counter values below 5 allow a search and are bumped before it runs.
                        // After a reset at 1, five searches fit before the popup: the value 4
                        // becomes 5 and searches, and the next tap gets the popup.
                        if (Fragment_Home.counter_value_viewadd < 5) {
                            Fragment_Home.counter_value_viewadd++;

                            sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                            editor.commit();
                            new searchcontact().execute();

                        } else if (Fragment_Home.counter_value_viewadd >= 5) {
//                        popup here for waiting time
                            if (next_time.equals("24") && prev_time.equals("12")) {
                                // Maps the stored hours to the popup's time-of-day bounds; any
                                // other pair leaves the previous bounds in place.
                                nexttime_pbar = "23:59:59";
                                start_time_pbar = "12:00:00";
                            } else if (next_time.equals("12") && prev_time.equals("00")) {
                                nexttime_pbar = "11:59:59";
                                start_time_pbar = "00:00:00";
                            }
                            showadpopup();
                            // Stores the counter unchanged.
                            sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                            editor.commit();
                        }

                    } else if (Integer.parseInt(formattedDate_time.substring(0, 2)) >= 12) {

                        // Same date but the other half of the day, so the afternoon window starts;
                        // the date field already equals formattedDate here.
                        Fragment_Home.counter_value_viewadd = 1;
                        sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", formattedDate);
                        editor.putString("previous_date", "12");
                        editor.putString("next_time", "24");
                        prev_time = "12";
                        next_time = "24";

                        editor.commit();
                        new searchcontact().execute();
                    } else {

                        Fragment_Home.counter_value_viewadd = 1;
                        sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", formattedDate);
                        editor.putString("previous_date", "00");
                        editor.putString("next_time", "12");
                        prev_time = "00";
                        next_time = "12";

                        editor.commit();
                        new searchcontact().execute();
                    }
                } else {
                    // A new date: the window is chosen from the current hour, and the date field
                    // is moved to today.
                    if (Integer.parseInt(formattedDate_time.substring(0, 2)) >= 12) {

                        Fragment_Home.counter_value_viewadd = 1;
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", formattedDate);
                        editor.putString("previous_date", "12");
                        editor.putString("next_time", "24");
                        prev_time = "12";
                        next_time = "24";
                        date = formattedDate;
                        editor.commit();
                        new searchcontact().execute();
                    } else {
                        Fragment_Home.counter_value_viewadd = 1;
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", formattedDate);
                        editor.putString("previous_date", "00");
                        editor.putString("next_time", "12");
                        prev_time = "00";
                        next_time = "12";
                        date = formattedDate;
                        editor.commit();
                        new searchcontact().execute();
                    }
                }
            } else {
                // No status stored yet: same reset as for a new date, and status becomes "true" so
                // later calls take the branch above.
                final Calendar c1 = Calendar.getInstance();

                SimpleDateFormat df1 = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                String formattedDate_time = df1.format(c1.getTime());
                String formattedDate = df.format(c1.getTime());
                if (Integer.parseInt(formattedDate_time.substring(0, 2)) >= 12) {
                    Fragment_Home.counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status", "true");
                    editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                    editor.putString("current_date", formattedDate);
                    editor.putString("previous_date", "12");
                    editor.putString("next_time", "24");
                    status = "true";
                    prev_time = "12";
                    next_time = "24";
                    date = formattedDate;

                    editor.commit();
                    new searchcontact().execute();
                } else {
                    Fragment_Home.counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status", "true");
                    editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                    editor.putString("current_date", formattedDate);
                    editor.putString("previous_date", "00");
                    editor.putString("next_time", "12");
                    status = "true";
                    prev_time = "00";
                    next_time = "12";
                    date = formattedDate;

                    editor.commit();
                    new searchcontact().execute();
                }

            }
        }

    }

    /**
     * Shows the limit popup with a countdown to the end of the current window, and offers
     * interstitial1 as a way to search anyway.
     */
    public void showadpopup() {
        dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.popup_add);
        LinearLayout layout_popup_ad = (LinearLayout) dialog2.findViewById(R.id.layout_popup_ad);
        TextView tv_add1 = (TextView) dialog2.findViewById(R.id.tv_add1);
        TextView tv_add2 = (TextView) dialog2.findViewById(R.id.tv_add2);
        Button btn_close = (Button) dialog2.findViewById(R.id.btn_close);
        Button btn_view_add = (Button) dialog2.findViewById(R.id.btn_view_add);
        Button btn_cancel = (Button) dialog2.findViewById(R.id.btn_cancel);
        tv_add1.setTypeface(tf);
        tv_add2.setTypeface(tf);
        btn_close.setTypeface(tf);
        btn_view_add.setTypeface(tf);
        btn_cancel.setTypeface(tf);

        textViewTime = (TextView) dialog2.findViewById(R.id.textViewTime);

        progressBar = (ProgressBar) dialog2.findViewById(R.id.progressBar);


        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        String strDate = sdf.format(c.getTime());

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = null;
        try {
            // Both times are parsed with the same "HH:mm:ss" format, so only the time of day
            // counts. For example, nexttime_pbar 11:59:59 and now 09:00:00 give count_time
            // 10,799,000 ms (2:59:59).
            date = format.parse(nexttime_pbar);
            System.out.println("23:59:59");
            nexttime = date.getTime();
            System.out.println("nexttime in milliseconds : " + nexttime);


            Date date1 = format.parse(strDate);
            System.out.println(strDate);

            current_time = date1.getTime();
            System.out.println("current_time in milliseconds : " + current_time);
            count_time = nexttime - current_time;
            System.out.println("count time : " + count_time);
            Date date2 = format.parse("00:00:00");
            System.out.println("00:00:00");

            t_hrs = date2.getTime();
            System.out.println("t_hrs in milliseconds : " + t_hrs);

            // count_time * 100 over the span from midnight to the window end: 10,799,000 * 100 /
            // 43,199,000 gives 24 by integer division. Each tick recomputes this against
            // start_time_pbar instead of midnight.
            percentage = (count_time * 100) / (nexttime - t_hrs);
            per = percentage.intValue();


        } catch (Exception ex) {
            ex.printStackTrace();
        }


        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        // Dismisses the popup and shows interstitial1, whose close callback runs searchcontact;
        // without a loaded ad the search runs at once. Neither way changes the counter.
        btn_view_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
                if (interstitial1 != null && interstitial1.isLoaded()) {
                    interstitial1.show();
                } else {
                    new searchcontact().execute();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        // The countdown lasts count_time ms and ticks once a second, until the dialog is dismissed.
        final CounterClass timer = new CounterClass(count_time, 1000);
        dialog2.setOnDismissListener(dialog -> timer.cancel());
        timer.start();
        dialog2.show();
    }

    /**
     * Countdown for the limit popup; each tick redraws the time text and the progress bar, reusing
     * the nexttime, current_time and count_time fields that showadpopup also writes.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining milliseconds into hours, minutes and seconds; for example
            // 3,725,000 ms gives "01:02:05".
            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished), TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            System.out.println(hms);

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            Calendar c = Calendar.getInstance();
            String strDate = sdf.format(c.getTime());
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(nexttime_pbar);
                System.out.println(nexttime_pbar);
                nexttime = date.getTime();


                Date date1 = format.parse(strDate);
                System.out.println(strDate);
                current_time = date1.getTime();
                System.out.println("current_time in milliseconds : " + current_time);
                count_time = nexttime - current_time;

                Date date2 = format.parse(start_time_pbar);
                System.out.println(start_time_pbar);

                t_hrs = date2.getTime();
                // Progress is the elapsed share of the window. With window 12:00:00–23:59:59 at
                // 18:00:00, 21,599,000 ms left over 43,199,000 gives 49, so the bar shows 51.
                percentage = (count_time * 100) / (nexttime - t_hrs);
                per = percentage.intValue();
                int pes = 100 - per;
                progressBar.setProgress(pes);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            textViewTime.setText(hms);
            // onFinish does nothing, so the popup is closed here once the text shows one second
            // left.
            if (hms.equals("00:00:01")) {
                dialog2.dismiss();
            }
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Decodes Base64 text with DEFAULT flags (0) into a bitmap; BitmapFactory returns null if the
     * bytes are not a readable image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Encodes the bitmap as PNG and then as Base64 with DEFAULT flags, the form fetch writes into
     * the cache and decodeBase64 reads back; the quality value has no effect for PNG.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);

        return imageEncoded;
    }
    /**
     * Loads the cached contact list from shared preferences
     */

    public class fetch2 extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            // Shows the blocking progress dialog, which onPostExecute dismisses.
            super.onPreExecute();
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage(getString(R.string.Please_Wait));
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {


                // Rebuilds contact_all from the "user1" cache for j from 0 to Status_size - 1.
                // Status_j holds the number, Status1j the name and Status2j the Base64 image. With
                // a stored size of 0 the list ends up empty, and onPostExecute shows tv_nodata.
                SharedPreferences sp = getActivity().getSharedPreferences("user1", Context.MODE_PRIVATE);
                int size = sp.getInt("Status_size", 0);
                contact_all.clear();
                for (int j = 0; j < size; j++) {
                    if (sp.getString("Status2" + j, null) != null) {
                        contact_all.add(new Contact_All(sp.getString("Status_" + j, null), sp.getString("Status1" + j, null), decodeBase64(sp.getString("Status2" + j, null))));
                    } else {
                        contact_all.add(new Contact_All(sp.getString("Status_" + j, null), sp.getString("Status1" + j, null),null));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                pdia.dismiss();
                // A non-empty list gets a new adapter; an empty one swaps the list for the no-data
                // text.
                if (contact_all.size() > 0) {
                    tv_nodata.setVisibility(View.GONE);
                    lv_contact.setVisibility(View.VISIBLE);
                    adp_contact = new ContactAdapter(getActivity(), contact_all);

                    lv_contact.setAdapter(adp_contact);
                } else {
                    tv_nodata.setVisibility(View.VISIBLE);
                    lv_contact.setVisibility(View.GONE);
                }

                pdia.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the phone book contacts, builds the contact list and caches it in shared preferences
     */

    public class fetch extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage(getString(R.string.Please_Wait));
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads one row per phone number from the phone book, ordered by display name, and
            // rebuilds cname, cno, cimg and contact_all from it. The lists are cleared only when
            // the query has rows, so an empty phone book keeps the previous lists.
            try {

                ContentResolver cr;

                Uri phoneUri = ContactsContract.Contacts.CONTENT_URI;
                Uri phoneNumUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
                StringBuffer sb = new StringBuffer(); // StringBuffer to handle the separators while iterating
                cr = getActivity().getContentResolver();
                Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASc");

                if (cursor.getCount() > 0) {

                    cname.clear();
                    cno.clear();
                    cemail.clear();
                    cimg.clear();

                    contact_all.clear();
                    while (cursor.moveToNext()) {

                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                        String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        cname.add(name);

                        String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        cno.add(number);
                        // An entry without a name is shown under its number.
                        if (name == null || name.isEmpty()) {
                            name = number;
                        }
                        String img = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        cimg.add(img);
                        // Names starting with a digit or "+" are shown with a leading "#", so "2nd
                        // Office" becomes "#2nd Office". The avatar letter is the first character
                        // in upper case, which retrieveContactPhoto turns into "#" for these
                        // names.
                        if (name.startsWith("0") || name.startsWith("1") || name.startsWith("2") || name.startsWith("3") || name.startsWith("4") || name.startsWith("5") || name.startsWith("6") || name.startsWith("7") || name.startsWith("8") || name.startsWith("9") || name.startsWith("+")) {
                            // retrieveContactRecord1 finds the contact ID for the number, and
                            // retrieveContactPhoto uses it to load the stored photo or draw a
                            // letter avatar.
                            contact_all.add(new Contact_All(number, "#" + name, retrieveContactPhoto(retrieveContactRecord1(number), name.subSequence(0, 1).toString().toUpperCase())));
                        } else {
                            contact_all.add(new Contact_All(number, name, retrieveContactPhoto(retrieveContactRecord1(number), name.subSequence(0, 1).toString().toUpperCase())));
                        }

                        sb.append("\n"); // to give a next line
                    }
                }
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                pdia.dismiss();
                // Replaces the whole "user1" cache. It is cleared and committed first, so no
                // entries from a longer earlier list remain; the size and every entry are then
                // written and committed together.
                SharedPreferences sp = getActivity().getSharedPreferences("user1", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.clear();
                editor.commit();
                editor.putInt("Status_size", contact_all.size());

                for (int j = 0; j < contact_all.size(); j++) {
                    editor.remove("Status_" + j);
                    editor.putString("Status_" + j, contact_all.get(j).cno);
                    editor.putString("Status1" + j, contact_all.get(j).cname);
                    // A missing image is stored as "" rather than left out.
                    if (contact_all.get(j).image != null) {
                        editor.putString("Status2" + j, encodeTobase64(contact_all.get(j).image));
                    } else {
                        editor.putString("Status2" + j, "");
                    }
                }
                editor.commit();
                // Marks the cache as ready, so the next onCreateView can choose fetch2 when the
                // phone row count matches.
                editor_contactfirst.putString("isfirst", "no");
                editor_contactfirst.commit();

                if (contact_all.size() > 0) {
                    tv_nodata.setVisibility(View.GONE);
                    lv_contact.setVisibility(View.VISIBLE);
                    adp_contact = new ContactAdapter(getActivity(), contact_all);

                    lv_contact.setAdapter(adp_contact);
                } else {
                    tv_nodata.setVisibility(View.VISIBLE);
                    lv_contact.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * True only when READ_CONTACTS is granted; onCreateView uses it to choose between loading
     * contacts and asking for the permission.
     */
    private boolean weHavePermissionToReadContacts() {
        int readContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
        return readContactsPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request For Read Contacts permission
     */
    private void requestReadContactsPermissionFirst() {
        // Both branches request the permission; when a rationale is due, a long toast is shown
        // first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(getActivity(), getString(R.string.permission_READ_CONTACTS), Toast.LENGTH_LONG).show();
            requestForResultContactsPermission();
        } else {
            requestForResultContactsPermission();
        }
    }

    private void requestForResultContactsPermission() {
        // Request code 123 is the value onRequestPermissionsResult checks.
        requestPermissions(
                new String[]{Manifest.permission.READ_CONTACTS},
                123);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for code 123 runs fetch, which reads the phone book afresh rather than the
        // cache; any other result only shows the denial toast.
        if (requestCode == 123 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getString(R.string.Permission_Granted), Toast.LENGTH_SHORT).show();
            new fetch().execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.Permission_Denied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the purchase flag only; the banner and interstitials set up in onCreateView stay
        // as they are.
        removead_purchased = sp_inapp.getString("removead_purchased", "no");

    }

    /**
     * Loads the interstitial ad unless it is already loading or loaded
     */

    public void load_ad() {
        // Skips the request while an ad is loading or already loaded, so repeated calls from the
        // close callback start at most one load; interstitial must already exist.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public void load_ad1() {
        // Same guard for interstitial1, which must also already exist.
        if (!interstitial1.isLoading() && !interstitial1.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial1.loadAd(adRequest);
        }
    }

    /**
     * Returns the contact's stored photo when contactId parses as a number and a photo stream
     * opens; otherwise the catch branch draws a letter avatar. A first_letter of "+" or a digit is
     * drawn as "#".
     */
    private Bitmap retrieveContactPhoto(String contactId, String first_letter) {
        String contactName = first_letter;
        if (contactName.equals("+")) {
            contactName = "#";
        } else if (contactName.equals("0")) {
            contactName = "#";
        } else if (contactName.equals("1")) {
            contactName = "#";
        } else if (contactName.equals("2")) {
            contactName = "#";
        } else if (contactName.equals("3")) {
            contactName = "#";
        } else if (contactName.equals("4")) {
            contactName = "#";
        } else if (contactName.equals("5")) {
            contactName = "#";
        } else if (contactName.equals("6")) {
            contactName = "#";
        } else if (contactName.equals("7")) {
            contactName = "#";
        } else if (contactName.equals("8")) {
            contactName = "#";
        } else if (contactName.equals("9")) {
            contactName = "#";
        }
        Bitmap photo = null;

        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            // no photo: draw a coloured circle with the first letter
            String chooseColor_array[] = new String[]{"#EF5350", "#EC407A", "#AB47BC", "#7E57C2", "#5C6BC0", "#42A5F5", "#29B6F6", "#26C6DA", "#26A69A", "#66BB6A", "#9CCC65", "#D4E157", "#FFEE58", "#FFCA28", "#FFA726", "#FF7043", "#8D6E63"};
            // The index is the ceiling of random * 10, so it ranges from 0 (only when random
            // returns exactly 0) to 10, and only the first eleven colours are ever picked; 0.42
            // gives 5.
            int randomNumber = (int) Math.ceil(Math.random() * 10);
            Bitmap myImg1;


            ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
            LayerDrawable mLayerDrawable = new LayerDrawable(new ShapeDrawable[]{mDrawable});
            myImg1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.logo);

            myImg1 = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.round);


            // The avatar is an 80×80 ARGB bitmap; the resources decoded above are replaced before
            // any drawing.
            myImg1 = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
            photo = myImg1;

            Canvas canvas = new Canvas(myImg1);
            Paint mPaint;
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.parseColor(chooseColor_array[randomNumber]));
            mPaint.setStyle(Paint.Style.FILL);


            Paint textPaint = new Paint();
            textPaint.setTextSize(40f);
            textPaint.setColor(Color.WHITE);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Draws a circle of radius 35 centred at (40, 40), then the letter centred
            // horizontally. The y position subtracts half of descent + ascent, where ascent is
            // negative, to centre the glyph vertically.
            canvas.drawCircle(40f, 40f, 35f, mPaint);
            canvas.drawText(contactName, canvas.getWidth() / 2, (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
        }
        return photo;
    }

    /**
     * Returns the _ID of the first PhoneLookup match for address, or "" when nothing matches or
     * anything throws; the display name read alongside is not returned.
     */
    public String retrieveContactRecord1(String address) {
        String photo = "";
        try {
            String[] columns = new String[]{ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};
            Uri myLookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
            Cursor myCursor = null;
            ContentResolver cr = getActivity().getContentResolver();
            if (cr != null) {
                myCursor = cr.query(myLookupUri, columns, null, null, ContactsContract.PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                if (myCursor != null) {
                    if (myCursor.moveToNext()) {
                        String id = myCursor.getString(myCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        photo = id;
                        String s = myCursor.getString(myCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                    myCursor.close();
                }
            }
        } catch (Exception e) {
        }
        return photo;
    }

    /**
     * Passed to GeocodingLocation.getAddressFromLocation in searchcontact. A message with what 1
     * carries "lat_geo" and "long_geo" in its data, and any other message resets the coordinates
     * to 0.0.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    lat = bundle.getDouble("lat_geo");
                    longti = bundle.getDouble("long_geo");

                    break;
                default:
                    lat = 0.0;
                    longti = 0.0;
            }
        }
    }

    /**
     * searchcontact class is implemented the functionality of search Contact
     * Get number status from the server *
     */
    public class searchcontact extends AsyncTask<Void, Object, Void> {
        /**
         * The "result" array of the last response; it stays null unless a 200 response was parsed.
         */
        JSONArray search_result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage(getString(R.string.Please_Wait));
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A request that fails before its status is read leaves 0, not an earlier status.
            responseCode = 0;
            try {


                url = new URL(getResources().getString(R.string.url) + "ContactDetail?");
                String data = URLEncoder.encode("pragma", "UTF-8") + "=" + URLEncoder.encode(number1.trim(), "UTF-8");
                data += "&offshore" + "=" + URLEncoder.encode(a3.toLowerCase(), "UTF-8");
                data += "&" + "infotech" + "=" + URLEncoder.encode("0987654321", "UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                //send the POST out
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();

                // The status is stored before the body is read. getInputStream throws for error
                // statuses, which ends in the catch with responseCode already set; only a 200 body
                // is parsed.
                responseCode = conn.getResponseCode();
                String response = "";

                Scanner httpResponse = new Scanner(conn.getInputStream());
                while (httpResponse.hasNextLine()) {
                    response += (httpResponse.nextLine());
                }
                httpResponse.close();
                if (responseCode == 200) {
                    JSONObject jsonObject = new JSONObject(response);
                    search_result = jsonObject.getJSONArray("result");
                    // Every element is read, but the fields are left holding the last element's
                    // values.
                    for (int i = 0; i < search_result.length(); i++) {
                        result_operator_state = search_result.getJSONObject(i).getString("operator_state");
                        result_operator_name = search_result.getJSONObject(i).getString("operator_name");
                        result_country_name = search_result.getJSONObject(i).getString("country_name");
                        result_alpha2 = search_result.getJSONObject(i).getString("alpha2");

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                pdia.dismiss();
                // Outcomes handled here: 200 with an empty array shows the unknown-number dialog,
                // 200 with data opens result_popup, and 201 shows a toast. Any other status only
                // closes the progress dialog.
                if (responseCode == 200) {
                    if (search_result.toString().equals("[]")) {

                        new AlertDialog.Builder(getActivity()).setTitle(
                                getString(R.string.Unknown_Number)).setCancelable(false).setMessage(getString(R.string.Please_try_again)).setNegativeButton(
                                getString(R.string.OK), null).create().show();
                    } else {

                        pdia.dismiss();
                        Intent intent = new Intent(getActivity().getApplicationContext(), result_popup.class);
                        try {

                            // For "India" the whole operator_state is the location. Elsewhere
                            // "a;b" splits into billableas "a" and location "b", and a state
                            // containing "mobile" or "geographic" gives the Mobile_Number and
                            // Nationwide strings. Any other state is the location itself, with no
                            // billable type.
                            if (result_country_name.equals("India")) {


                                billableas = getString(R.string.Mobile_Number);

                                location = result_operator_state;
                            } else {

                                if (result_operator_state.contains(";")) {
                                    String[] num_billable_as_result_arr = result_operator_state.split(";");
                                    billableas = num_billable_as_result_arr[0];

                                    location = num_billable_as_result_arr[1];
                                } else {
                                    if (result_operator_state.contains("mobile") || result_operator_state.contains("geographic")) {


                                        billableas = getString(R.string.Mobile_Number);

                                        location = getString(R.string.Nationwide);
                                    } else {
                                        billableas = "";
                                        location = result_operator_state;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Geocodes the country name when the state is empty or equals the
                        // Nationwide string, and the state itself otherwise; the answer goes to
                        // GeocoderHandler and is not added to the intent.
                        if (result_operator_state.trim().equals(getString(R.string.Nationwide)) || result_operator_state.trim().equals("")) {
                            GeocodingLocation.getAddressFromLocation(result_country_name,
                                    getActivity().getApplicationContext(), new GeocoderHandler());
                        } else {
                            GeocodingLocation.getAddressFromLocation(result_operator_state,
                                    getActivity().getApplicationContext(), new GeocoderHandler());
                        }
                        // These extra keys, including "phone number" with its space, are the names
                        // result_popup has to read.
                        intent.putExtra("phone number", number1);
                        intent.putExtra("operator", result_operator_name);
                        intent.putExtra("billableas", billableas);
                        intent.putExtra("location", location);
                        intent.putExtra("country", result_country_name);
                        intent.putExtra("alpha2", result_alpha2);
                        getActivity().startActivity(intent);
                    }
                } else if (responseCode == 201) {

                    Toast.makeText(getActivity().getApplicationContext(), "Not Acceptable", Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
