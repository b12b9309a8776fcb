/*
 * Looks up a phone number's operator, line type and location for a chosen country, then opens a
 * result screen with those details. When the view is built, it fills a country autocomplete from
 * the local SQLite tables and preselects the user's country from the SIM or network ISO code,
 * falling back to an IP lookup task. It also sets up a banner and two interstitial ads unless a
 * remove-ads purchase is stored. A search passes from the button through serach_result, which
 * keeps a per-half-day search counter in the "counter" preferences. It runs the searchnumber task
 * directly, or shows a countdown dialog offering a video ad once the counter reaches five. Lookup
 * results and detected country codes live in public static fields, so they outlive a single
 * fragment instance.
 */
package com.raldera.offshore.mobile.tracker.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.adapters.CountryAdapter;
import com.raldera.offshore.mobile.tracker.fragments.models.Country;
import com.raldera.offshore.mobile.tracker.recommended_apps.RecommendedApp_Adapter;
import com.raldera.offshore.mobile.tracker.recommended_apps.RecommendedApp_Arraylist;
import com.raldera.offshore.mobile.tracker.utility.ConnectionDetector;
import com.raldera.offshore.mobile.tracker.utility.CustomAutoCompleteTextView;
import com.raldera.offshore.mobile.tracker.utility.GeocodingLocation;
import com.raldera.offshore.mobile.tracker.utility.SqlLiteDbHelper;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment holding the search form; its inner AsyncTasks, timer and handler write straight into
 * its fields and views, so they must run while the fragment is attached.
 */
public class Fragment_Home extends Fragment {

    Cursor currentCursor;
    String contactName = "";
    TableRow name_linear;
    public static String ph_number = "";
    public static String country = "";
    /**
     * Built in onCreateView by appending every ISD code with a "~" separator, then split back into
     * c_code.
     */
    public static String code = "";
    public static String pstate = "";
    public static String name;

    int per;
    Long c_time, percentage;
    Long count_time, nexttime, t_hrs;
    Long current_time;
    SharedPreferences sharedpreferences1;
    /**
     * Searches made in the current half-day period, mirrored to preference key "counter"; it
     * defaults to 1 and is reset to 1 whenever a new period starts.
     */
    public static int counter_value_viewadd;
    Dialog dialog2;
    /**
     * status becomes "true" once a period has been recorded; next_time and prev_time hold the
     * period's bounds as hour strings, "00" to "12" or "12" to "24".
     */
    String status,hms,strTime,next_time="",nexttime_pbar,start_time_pbar;
    /**
     * date is the dd/MM/yyyy day of the stored period, compared against today in serach_result to
     * decide whether the period is still current.
     */
    String date,prev_time="";

    /**
     * Parallel arrays split from the "~"-joined strings; index i in each refers to the same
     * database row.
     */
    String[] c_country, c_alpha2, c_alpha3;
    String[] data;
    String[] flags,recommended_appicon,recommended_appname,recommended_applink;
    TextView textViewTime;
    ProgressBar progressBar;
    String unusedText = "", flagName = "";
    List<HashMap<String, String>> aList;
    /**
     * String lengths seen before and after each edit of enter_country, compared in
     * afterTextChanged to detect deletions.
     */
    int char_count;
    int char_count1;
    Button btn_search;
    EditText et_country, et_mo_number;
    CustomAutoCompleteTextView enter_country;
    SqlLiteDbHelper dbHelper;
    ProgressDialog pdia;
    /**
     * alpha3_value is the lowercase alpha-3 code sent as the "offshore" parameter; it is set
     * either by the autocomplete click or by the database lookup on the search click.
     */
    String alpha3_value = "", country_value = "", code_value = "", flag_value = "";
    /**
     * Filled by searchnumber from the last element of the response's "result" array; billableas
     * and location are derived from them in onPostExecute.
     */
    public static String result_operator_name, result_operator_state, result_country_name, result_alpha2, billableas, location;
    /**
     * Shared by both AsyncTasks; responseCode is written in doInBackground and read back in
     * onPostExecute of searchnumber.
     */
    HttpURLConnection conn;
    URL url;
    int responseCode;
    public static String coun = "";
    public static String alp2 = "";
    public static String alph3 = "";
    public static String flag = "";
    /**
     * a2 is the upper-case two-letter country code found from the SIM, the network or the IP
     * lookup; a3 is the matching code read from the database.
     */
    public static String a2 = "";
    public static String a3 = "";
    /**
     * interstitial is shown before a search while the counter is under five; interstitial1 is the
     * video ad offered from the limit popup.
     */
    private InterstitialAd interstitial;
    private InterstitialAd interstitial1;
    ConnectionDetector cd;

    AdRequest adRequest;
    AdView mNativeExpressAdView;
    SharedPreferences sp_inapp;
    /**
     * "yes" hides the banner, the recommended-apps list and its title, and leaves both
     * interstitials null.
     */
    String removead_purchased = "no";
    TextView textview_recomnededapp;
    Typeface tf;
    String search_alpha3;
    /**
     * Set by GeocoderHandler when a geocoding result arrives, or zeroed when it fails.
     */
    double lat, longitude;

    CountryAdapter adp_country;
    /**
     * Parallel lists filled in the same row order from Get_Isd, so entries at the same index
     * belong together.
     */
    ArrayList<String> arraylist_countrycode = new ArrayList<>();
    ArrayList<Country> arraylist_isdcountry = new ArrayList<>();
    ArrayList<String> arraylist_alpha2 = new ArrayList<>();
    ArrayList<String> arraylist_countryname = new ArrayList<>();
    ArrayList<String> arraylist_alpha3 = new ArrayList<>();
    ArrayList<String> arraylist_flag = new ArrayList<>();
    String[] c_code = new String[0];

    public RecommendedApp_Adapter recommendedApp_adapter;

    public RecyclerView    recyclerview_recommendedapp;
    public ArrayList<RecommendedApp_Arraylist> recommendedApp_arraylist = new ArrayList<>();

    public static  int icon;

    ImageView c_flag;
    String response;

    private FirebaseAnalytics mFirebaseAnalytics;


    public Fragment_Home() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.home, container, false);
        // The font path comes from a string resource and the same Typeface is applied to every
        // input, button and popup label.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.fontpath));

        mNativeExpressAdView = (AdView) rootView.findViewById(R.id.adView);
        textview_recomnededapp = (TextView) rootView.findViewById(R.id.textview_recomnededapp);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());

        Bundle bundle = new Bundle();
        bundle.putString("name", "Fragment_Home");
        bundle.putString("text", "Fragment_Home");
        // Logs a Firebase Analytics event every time the view is created, not just once per app
        // start.
        mFirebaseAnalytics.logEvent("Fragment_Home_logevent", bundle);

        pdia = new ProgressDialog(getActivity());
        et_mo_number = (EditText) rootView.findViewById(R.id.et_mo_number);
        // setRawInputType brings up a numeric keyboard but does not filter what is typed, so the
        // number is trimmed and length-checked later.
        et_mo_number.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        et_country = (EditText) rootView.findViewById(R.id.et_country);
        enter_country = (CustomAutoCompleteTextView) rootView.findViewById(R.id.enter_country);
        c_flag = (ImageView) rootView.findViewById(R.id.c_flag);
        btn_search = (Button) rootView.findViewById(R.id.btn_search);

        dbHelper = new SqlLiteDbHelper(getActivity());
        cd = new ConnectionDetector(getActivity());

        et_mo_number.setTypeface(tf);
        et_country.setTypeface(tf);
        enter_country.setTypeface(tf);
        btn_search.setTypeface(tf);

        // Reading contacts needs READ_CONTACTS at runtime; the request is made only when it has
        // not been granted yet.
        if (!weHavePermissionToReadContacts()) {
            requestReadContactsPermissionFirst();
        }

        sp_inapp = getActivity().getSharedPreferences("Inapp_Purchase", getActivity().MODE_PRIVATE);
        // Defaults to "no", so ads stay on unless a purchase was stored under "Inapp_Purchase".
        removead_purchased = sp_inapp.getString("removead_purchased", "no");

        recyclerview_recommendedapp = (RecyclerView) rootView.findViewById(R.id.recyclerview_recommendedapp);

        if(!(removead_purchased.equals("yes"))){
            recyclerview_recommendedapp.setVisibility(View.VISIBLE);
            textview_recomnededapp.setVisibility(View.VISIBLE);
            set_recommendedapp(recyclerview_recommendedapp);
        }else{
            recyclerview_recommendedapp.setVisibility(View.GONE);
            textview_recomnededapp.setVisibility(View.GONE);
        }

        // Restores the half-day counter state; an empty status sends the next search down the
        // branch that starts a new period.
        sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
        counter_value_viewadd = sharedpreferences1.getInt("counter", 1);
        status = sharedpreferences1.getString("status","");
        date=sharedpreferences1.getString("current_date", "");
        prev_time=sharedpreferences1.getString("previous_date", "");
        next_time=sharedpreferences1.getString("next_time", "");

        // getUserCountry sets a2 at once when the SIM or network code is known; otherwise the
        // searchbyIP task sets a2 later and fills the fields itself, so a2 may still be empty
        // here.
        getUserCountry(getActivity().getApplicationContext());
        Log.d("a2==>","a2==>"+a2);

        if (!a2.equals("")){
            // Column 0 goes to et_country, column 1 to the autocomplete, column 2 is the flag
            // drawable name and column 3 is kept in a3; when several rows match, the last one
            // wins.
            Cursor cursor = dbHelper.Get_country_bygetsimcountry(a2);
            while(cursor.moveToNext()) {
                Log.d("a3->","a3->"+cursor.getString(3));
                Log.d("et_country->","et_country->"+cursor.getString(0));
                Log.d("a3->","a3->"+cursor.getString(1));

                a3 = cursor.getString(3);

                et_country.setText(cursor.getString(0));
                enter_country.setText(cursor.getString(1));

                try {
                    Resources resources = getActivity().getApplicationContext().getResources();
                    // getIdentifier returns 0 when no drawable has that name, and getDrawable(0)
                    // then throws Resources.NotFoundException, which is caught so the flag simply
                    // stays unchanged.
                    final int resourceId = resources.getIdentifier(cursor.getString(2).toLowerCase(), "drawable",
                            getActivity().getApplicationContext().getPackageName());
                    c_flag.setImageDrawable(resources.getDrawable(resourceId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }

        if (removead_purchased.equals("yes")) {
            mNativeExpressAdView.setVisibility(View.GONE);
        } else {
            // Ads are requested only while online; offline the banner is hidden and both
            // interstitials stay null, which sends the search click straight to serach_result.
            if (cd.isConnectingToInternet()) {
                mNativeExpressAdView.setVisibility(View.VISIBLE);

                adRequest = new AdRequest.Builder().build();
                mNativeExpressAdView.loadAd(adRequest);

                interstitial =  new InterstitialAd(getActivity());
                interstitial.setAdUnitId(getResources().getString(R.string.interstitial));

                interstitial1 =  new InterstitialAd(getActivity());
                interstitial1.setAdUnitId(getResources().getString(R.string.interstitial_video));

                // Both interstitials are loaded ahead of time so isLoaded can be true when the
                // user taps search or the popup's view-ad button.
                load_ad();
                load_ad1();

                // The search is deferred until the ad closes; onAdClosed then runs serach_result
                // and preloads the next ad. A failed load leaves isLoaded false, so the click
                // handler falls back to a direct search.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        serach_result();
                        load_ad();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });

                // Closing the video ad runs searchnumber directly, skipping the counter checks in
                // serach_result, and then preloads another video ad.
                interstitial1.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        new searchnumber().execute();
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

        // A country only counts once it is picked from the dropdown. Typing that shortens the text
        // clears et_country and the flag, so search validation fails until a new pick is made; for
        // example "Indi" to "Ind" gives char_count 4 and char_count1 3.
        final TextWatcher textWatcher1 = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                char_count = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                char_count1 = s.length();
            }

            public void afterTextChanged(Editable s) {

                if (char_count1 < char_count) {
                    et_country.setText("");
                    c_flag.setImageDrawable(null);
                }
            }
        };
        enter_country.addTextChangedListener(textWatcher1);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This local enter_country shadows the view field and holds the chosen country
                // name from et_country.
                String enter_country = et_country.getText().toString();
                ph_number = et_mo_number.getText().toString().trim();

                Cursor cursor = null;

                if (enter_country.equals("")) {

                } else {
                    // Column 3 of the matched row, lowercased, becomes alpha3_value; if no row
                    // matches, the value from the previous pick stays.
                    cursor = dbHelper.Get_val_bycountry(enter_country);

                    while (cursor.moveToNext()) {
                        alpha3_value = cursor.getString(3).toLowerCase();
                    }
                    cursor.close();
                }

                btn_search.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before any toast or ad appears.
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.SHOW_FORCED);
                
                // Checks run in order: connection, then a chosen country, then a non-empty number;
                // serach_result repeats them and also requires at least five characters.
                if (!cd.isConnectingToInternet()) {
                    Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
                } else if (et_country.getText().toString().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Enter_Country_First), Toast.LENGTH_SHORT).show();
                } else if (et_mo_number.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Invalid_Mobile_Number), Toast.LENGTH_SHORT).show();
                } else {

                    // While fewer than five searches are counted, a ready interstitial is shown
                    // first and its onAdClosed runs serach_result; with no ad ready, or at the
                    // limit, serach_result runs at once.
                    if(counter_value_viewadd<5){
                        if (interstitial != null && interstitial.isLoaded()) {
                            interstitial.show();
                        }else{
                            serach_result();
                        }
                    }else{
                        serach_result();

                    }

                }

            }
        });

        arraylist_countrycode.clear();
        arraylist_isdcountry.clear();
        arraylist_alpha2.clear();

        // Get_Isd rows supply column 0 as country name, 1 as ISD code, 2 as alpha-2 and 3 as
        // alpha-3.
        Cursor cursor = dbHelper.Get_Isd();

        while(cursor.moveToNext()){

            arraylist_countrycode.add(cursor.getString(1));
            arraylist_countryname.add(cursor.getString(0));
            arraylist_alpha2.add(cursor.getString(2));
            arraylist_alpha3.add(cursor.getString(3));
            // The flag is stored as the decimal string of a drawable resource id, or "0" when none
            // matches; SimpleAdapter parses such a string as a resource id when binding an
            // ImageView.
            arraylist_flag.add("" + getResources().getIdentifier(cursor.getString(2).toLowerCase(), "drawable", getActivity().getPackageName()));

            arraylist_isdcountry.add(new Country(cursor.getString(1),cursor.getString(0)));
        }
        cursor.close();

        // Joins the list with "~" and splits it back into an array; for example ["91","1"] gives
        // "91~1" and then {"91","1"}. The last element gets no trailing separator, so split yields
        // no empty entry. The joined strings are static, so each view creation starts them empty.
        code = coun = alp2 = alph3 = flag = "";
        for (int i = 0; i < arraylist_countrycode.size(); i++) {
            if (i < arraylist_countrycode.size() - 1) {
                code = code + arraylist_countrycode.get(i) + "~";
            } else if (i == arraylist_countrycode.size() - 1) {
                code = code + arraylist_countrycode.get(i);
            }
        }
        c_code = code.split("~");

        for (int i = 0; i < arraylist_countryname.size(); i++) {
            if (i < arraylist_countryname.size() - 1) {
                coun = coun + arraylist_countryname.get(i) + "~";
            } else if (i == arraylist_countryname.size() - 1) {
                coun = coun + arraylist_countryname.get(i);
            }
        }
        c_country = coun.split("~");

        for (int i = 0; i < arraylist_alpha2.size(); i++) {
            if (i < arraylist_alpha2.size() - 1) {
                alp2 = alp2 + arraylist_alpha2.get(i) + "~";
            } else if (i == arraylist_alpha2.size() - 1) {
                alp2 = alp2 + arraylist_alpha2.get(i);
            }
        }
        c_alpha2 = alp2.split("~");

        for (int i = 0; i < arraylist_alpha3.size(); i++) {
            if (i < arraylist_alpha3.size() - 1) {
                alph3 = alph3 + arraylist_alpha3.get(i) + "~";
            } else if (i == arraylist_alpha3.size() - 1) {
                alph3 = alph3 + arraylist_alpha3.get(i);
            }
        }
        c_alpha3 = alph3.split("~");

        for (int i = 0; i < arraylist_flag.size(); i++) {
            if (i < arraylist_flag.size() - 1) {
                flag = flag + arraylist_flag.get(i) + "~";
            } else if (i == arraylist_flag.size() - 1) {
                flag = flag + arraylist_flag.get(i);
            }
        }
        flags = flag.split("~");

        // One map per country row, keyed "code", "country", "flag", "alpha2" and "alpha3", read
        // back by the item click listener.
        aList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < arraylist_countrycode.size(); i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("code", c_code[i]);
            hm.put("country", c_country[i]);
            hm.put("flag", flags[i]);
            hm.put("alpha2", c_alpha2[i]);
            hm.put("alpha3", c_alpha3[i]);

            aList.add(hm);
        }

        String[] from = {"code", "country", "flag", "alpha2", "alpha3"};
        // SimpleAdapter binds only as many keys as there are view ids, so code, country and flag
        // are shown while alpha2 and alpha3 ride along in the map for the click listener.
        int[] to = {R.id.txt_code, R.id.txt, R.id.flag};
        SimpleAdapter adapter = new SimpleAdapter(getActivity().getBaseContext(), aList, R.layout.autocomplete_layout_home,
                from, to);

        enter_country.setAdapter(adapter);
        // setCursorVisible has an empty body, so this call changes nothing.
        setCursorVisible(false);

        enter_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            private String getItem(SimpleAdapter adapter) {
                return null;
            }

            // Copies the chosen row's codes into the fields used by the search, and writes the
            // name into et_country so the button's country check passes. If the item is not the
            // expected map, it returns before touching the flag.
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> hm = (HashMap<String, String>) parent.getAdapter().getItem(
                            position);

                    flag_value = hm.get("alpha2");
                    alpha3_value = hm.get("alpha3");
                    code_value = hm.get("code");
                    country_value = hm.get("country");

                    et_country.setText(country_value);

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    Resources resources = getActivity().getApplicationContext().getResources();
                    final int resourceId = resources.getIdentifier(flag_value.toLowerCase(), "drawable",
                            getActivity().getApplicationContext().getPackageName());
                    // Any failure to resolve or set the flag drawable is ignored, leaving the
                    // previous image.
                    c_flag.setImageDrawable(resources.getDrawable(resourceId));
                } catch (Exception e) {
                }

            }
        });

        return rootView;
    }

    /**
     * Tries the SIM ISO code, then the network ISO code on non-CDMA phones, and otherwise starts
     * searchbyIP. It sets a2 in upper case and returns the code in lower case, for example "in"
     * gives a2 "IN" and returns "in". It returns null whenever the IP task is started or an
     * exception occurs, and onCreateView ignores the result.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                a2 = simCountry.toUpperCase();
                return simCountry.toLowerCase(Locale.US);
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    a2 = networkCountry.toUpperCase();
                    return networkCountry.toLowerCase(Locale.US);
                } else {
                    new searchbyIP().execute();
                }
            } else {
                new searchbyIP().execute();
            }
        }
        catch (Exception e) { }
        return null;
    }

    public String retrieveContactRecord(String phoneNumber) {
        contactName = "";
        try {
            // PhoneLookup's filter URI matches the number against stored numbers, so formatting
            // differences such as spaces can still match.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String projection[] = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

            ContentResolver contentResolver = getActivity().getContentResolver();

            if (contentResolver != null) {
                Cursor contactLookup = contentResolver.query(contactUri, projection, null, null,
                        ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

                if (contactLookup != null) {
                    // Only the first match is used; its _ID is read but discarded, and only the
                    // display name is kept.
                    if (contactLookup.moveToNext()) {
                        contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Contacts._ID));
                        contactName = contactLookup.getString(contactLookup.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                    contactLookup.close();
                } else {
                    contactName = "";
                }
            }
        } catch (Exception e) {
            contactName = "";
        }
        // Any miss, null cursor or exception leaves contactName empty, which hides name_linear
        // before the empty string is returned.
        if (contactName.equals("")) {
            name_linear.setVisibility(View.GONE);
        }
        return contactName;
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or "" if MD5 is not available.
     */
    public static final String md5(final String toEncrypt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(toEncrypt.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255, and the loop pads to two
                // digits; for example byte 0x0A gives "a" and then "0a".
                String s = Integer.toHexString(bytes[i] & 0xFF);
                while (s.length() < 2) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException exception) {
        }
        return "";
    }


    /**
     * Runs a search through the half-day quota, in one of three cases. If the stored period is
     * today and the current hour is inside it, the counter is checked against five. If the period
     * is today but the hour is outside it, or it was on another day, a new period starts with
     * counter 1. If no period exists yet, one is created. Every path that allows a search persists
     * the state and starts searchnumber.
     */
    public void serach_result() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
        } else {

            try {
                if (enter_country.getText().toString() == "") {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Enter_Country_First), Toast.LENGTH_SHORT).show();
                } else if (et_mo_number.getText().toString() == "" || et_mo_number.getText().toString().length() < 5) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Invalid_Mobile_Number), Toast.LENGTH_SHORT).show();
                } else {

                    // searches are counted per half-day period; from the fifth on the ad popup is shown
                    if(status.equals("true")){
                        Calendar c = Calendar.getInstance();
                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                        strTime = sdf.format(c.getTime());
                        String date1 =sdf1.format(c.getTime());
                        ph_number = et_mo_number.getText().toString().trim();

                        if(date1.equals(date)) {

                            // The hour comes from the first two characters of HH:mm:ss and is
                            // checked against the stored bounds, with the upper bound exclusive;
                            // for example 14 with prev "12" and next "24" is inside.
                            if ((Integer.parseInt(strTime.substring(0, 2)) >= Integer.parseInt(prev_time)) && (Integer.parseInt(strTime.substring(0, 2)) < Integer.parseInt(next_time))){

                                // Each search increments and saves the counter; a new period saves
                                // 1 and searches, and the next four searches raise it to 5, so the
                                // sixth attempt in a period reaches the popup.
                                if(counter_value_viewadd<5){
                                    counter_value_viewadd++;
                                    sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences1.edit();

                                    editor.putInt("counter", counter_value_viewadd);
                                    editor.commit();
                                    new searchnumber().execute();
                                } else if (counter_value_viewadd >= 5) {

                                    // Picks the countdown window for the popup: the afternoon
                                    // period ends at 23:59:59 and the morning one at 11:59:59,
                                    // with matching start times used for the progress bar.
                                    if(next_time.equals("24") && prev_time.equals("12")){
                                        nexttime_pbar = "23:59:59";
                                        start_time_pbar = "12:00:00";
                                    }else if(next_time.equals("12") && prev_time.equals("00")){
                                        nexttime_pbar = "11:59:59";
                                        start_time_pbar = "00:00:00";
                                    }
                                    showadpopup();
                                    sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedpreferences1.edit();

                                    editor.putInt("counter", counter_value_viewadd);
                                    editor.commit();
                                }
                            }
                            else if(Integer.parseInt(strTime.substring(0, 2))>=12){

                                counter_value_viewadd = 1;

                                sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences1.edit();
                                editor.putString("status","true");
                                editor.putInt("counter", counter_value_viewadd);
                                editor.putString("current_date",date1);
                                editor.putString("previous_date","12");
                                editor.putString("next_time","24");

                                prev_time="12";
                                next_time="24";
                                editor.commit();

                                new searchnumber().execute();
                            }
                            else{
                                counter_value_viewadd = 1;

                                sharedpreferences1 = getActivity().getSharedPreferences("counter", getActivity().MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedpreferences1.edit();
                                editor.putString("status","true");
                                editor.putInt("counter", counter_value_viewadd);
                                editor.putString("current_date",date1);
                                editor.putString("previous_date","00");
                                editor.putString("next_time","12");

                                prev_time="00";
                                next_time="12";
                                editor.commit();

                                new searchnumber().execute();
                            }

                        } else {

                            // A stored date from another day always starts a fresh period; here
                            // date is also updated in memory so the next same-day check matches.
                            if(Integer.parseInt(strTime.substring(0, 2))>=12){

                                counter_value_viewadd = 1;

                                SharedPreferences.Editor editor = sharedpreferences1.edit();
                                editor.putString("status","true");
                                editor.putInt("counter", counter_value_viewadd);
                                editor.putString("current_date",date1);
                                editor.putString("previous_date","12");
                                editor.putString("next_time","24");

                                prev_time="12";
                                next_time="24";
                                date = date1;
                                editor.commit();

                                new searchnumber().execute();
                            }
                            else{
                                counter_value_viewadd = 1;

                                SharedPreferences.Editor editor = sharedpreferences1.edit();
                                editor.putString("status","true");
                                editor.putInt("counter", counter_value_viewadd);
                                editor.putString("current_date",date1);
                                editor.putString("previous_date","00");
                                editor.putString("next_time","12");

                                prev_time="00";
                                next_time="12";
                                date = date1;
                                editor.commit();

                                new searchnumber().execute();
                            }

                        }

                    }else{
                        // First search ever, with no status stored: records a period, sets status
                        // in memory as well, and searches.
                        Calendar c = Calendar.getInstance();
                        final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                        strTime = sdf.format(c.getTime());
                        String date1 =sdf1.format(c.getTime());

                        if(Integer.parseInt(strTime.substring(0, 2))>=12){

                            counter_value_viewadd = 1;

                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putString("status","true");
                            editor.putInt("counter", counter_value_viewadd);
                            editor.putString("current_date",date1);
                            editor.putString("previous_date","12");
                            editor.putString("next_time","24");
                            status = "true";
                            prev_time="12";
                            next_time="24";
                            date = date1;
                            editor.commit();

                            ph_number = et_mo_number.getText().toString().trim();
                            new searchnumber().execute();
                        }
                        else{
                            counter_value_viewadd = 1;


                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putString("status","true");
                            editor.putInt("counter", counter_value_viewadd);
                            editor.putString("current_date",date1);
                            editor.putString("previous_date","00");
                            editor.putString("next_time","12");
                            status = "true";
                            prev_time="00";
                            next_time="12";
                            date = date1;
                            editor.commit();

                            ph_number = et_mo_number.getText().toString().trim();
                            new searchnumber().execute();
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the limit dialog with a live countdown to the end of the current period. It needs
     * nexttime_pbar to be set first, as serach_result does, because the countdown length is
     * computed from it before the dialog opens.
     */
    public void showadpopup(){
        dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.popup_add);

        LinearLayout layout_popup_ad = (LinearLayout) dialog2.findViewById(R.id.layout_popup_ad);

        TextView tvAdd1 = (TextView) dialog2.findViewById(R.id.tv_add1);
        TextView tvAdd2 = (TextView) dialog2.findViewById(R.id.tv_add2);

        Button btn_close = (Button) dialog2.findViewById(R.id.btn_close);
        Button btn_viewAd = (Button) dialog2.findViewById(R.id.btn_view_add);
        Button btn_cancel = (Button) dialog2.findViewById(R.id.btn_cancel);
        textViewTime = (TextView) dialog2.findViewById(R.id.textViewTime);
        progressBar = (ProgressBar) dialog2.findViewById(R.id.progressBar);

        tvAdd1.setTypeface(tf);
        tvAdd2.setTypeface(tf);
        btn_close.setTypeface(tf);
        btn_viewAd.setTypeface(tf);
        btn_cancel.setTypeface(tf);

        Calendar cal = Calendar.getInstance();

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        strTime = dateFormat.format(cal.getTime());

        SimpleDateFormat  time = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat curr_time = new SimpleDateFormat("HH:mm:ss");

        try {
            // Both times are parsed with the same HH:mm:ss format onto the same base day, so their
            // difference is just the time-of-day gap in milliseconds.
            Date date = time.parse(nexttime_pbar);
            System.out.println("23:59:59");
            nexttime = date.getTime();
            System.out.println("nexttime in milliseconds : " + nexttime);

            Date date1 = curr_time.parse(strTime);
            System.out.println(strTime);
            current_time = date1.getTime();
            System.out.println("current_time in milliseconds : " + current_time);

            count_time = nexttime-current_time;
            System.out.println("count time : "+ count_time);

            Date date2 = time.parse("00:00:00");
            System.out.println("00:00:00");
            t_hrs = date2.getTime();
            System.out.println("t_hrs in milliseconds : " + t_hrs);

            // Share of the day still left before the period end; for example now 18:00:00 and end
            // 23:59:59 gives 21599000 ms remaining, 86399000 ms range, and 24 after integer
            // division. CounterClass later recalculates it against the period start.
            percentage = (count_time*100)/(nexttime-t_hrs);

            per=percentage.intValue();

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });

        // Viewing the ad is the way past the limit: if the video ad is ready, its onAdClosed runs
        // searchnumber; otherwise the search runs right away without an ad.
        btn_viewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();

                if (interstitial1 != null && interstitial1.isLoaded()) {
                    interstitial1.show();
                }else{
                    new searchnumber().execute();
                }


            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });

        // Counts down the remaining milliseconds, ticking each second to update textViewTime and
        // progressBar, which must already be found in dialog2, until the dialog is dismissed.
        final CounterClass timer = new CounterClass(count_time, 1000);
        dialog2.setOnDismissListener(dialog -> timer.cancel());
        timer.start();

        dialog2.show();


    }

    private boolean weHavePermissionToReadContacts() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadContactsPermissionFirst() {
        // Both branches request the permission; the rationale toast is shown first only when the
        // system reports an earlier denial.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(getActivity(), getString(R.string.permission_READ_CONTACTS), Toast.LENGTH_LONG).show();
            requestForResultContactsPermission();
        } else {
            requestForResultContactsPermission();
        }

    }

    private void requestForResultContactsPermission() {
        // 123 is the request code that onRequestPermissionsResult checks for.
        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 123);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a result for request code 123 whose first entry is granted counts as granted; an
        // empty result array counts as denied.
        if (requestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "Permission Granted", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the purchase flag; view visibility set in onCreateView is not changed here.
        removead_purchased = sp_inapp.getString("removead_purchased", "no");
    }

    public void load_ad(){
        // Skips the request when an ad is already loading or loaded, so repeated calls after each
        // close do not stack requests. It is called only after the interstitial is built in
        // onCreateView.
        if(!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public void load_ad1(){
        if(!interstitial1.isLoading() && !interstitial1.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial1.loadAd(adRequest);
        }
    }

    /**
     * Posts the number and country code to the lookup service and, on HTTP 200, opens the result
     * screen or shows an unknown-number dialog.
     */
    public class searchnumber extends AsyncTask<Void, Object, Void> {
        JSONArray search_result;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog can't be dismissed by an outside touch, so it stays until
            // onPostExecute dismisses it, whatever the status.
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage(getString(R.string.Please_Wait));
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A request that fails before its status is read leaves 0, not an earlier status.
            responseCode = 0;
            try {
                url = new URL(getResources().getString(R.string.url) + "search?");
                String data = URLEncoder.encode("pragma", "UTF-8") + "="
                        + URLEncoder.encode(ph_number, "UTF-8")
                        + "&"
                        + URLEncoder.encode("offshore", "UTF-8") + "="
                        +URLEncoder.encode(alpha3_value.toLowerCase(), "UTF-8")
                        + "&"
                        + URLEncoder.encode("infotech", "UTF-8") + "="
                        +URLEncoder.encode("API_KEY_PLACEHOLDER", "UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();

                // getResponseCode sends the request; getInputStream then throws for error
                // statuses, and the catch below leaves search_result null while responseCode keeps
                // the status.
                responseCode = conn.getResponseCode();

                StringBuilder sb = new StringBuilder();
                Scanner in = new Scanner(conn.getInputStream());
                // Lines are joined without newlines; that is harmless for JSON, which ignores
                // whitespace between tokens.
                while (in.hasNextLine()) {
                    sb.append(in.nextLine());
                }
                in.close();
                if (responseCode == 200) {

                    // Expects an object with a "result" array; when there are several entries, the
                    // loop leaves the static fields holding the last one.
                    JSONObject result = new JSONObject(sb.toString());
                    search_result = result.getJSONArray("result");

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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pdia.dismiss();
            try {
                // Only status 200 reads results; 201 gets a short toast.
                if (responseCode == 200) {
                    // An empty JSONArray prints as "[]", which is how a number with no match is
                    // detected.
                    if (search_result.toString().equals("[]")) { // no result
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.Unknown_Number))
                                .setCancelable(false)
                                .setMessage(getString(R.string.Please_try_again))
                                .setNegativeButton(getString(R.string.OK), null)
                                .create()
                                .show();
                    }
                    else {// result found
                        pdia.dismiss();
                        try {

                            // For India the whole operator_state is the location. Elsewhere
                            // "type;place" is split, so "Mobile;Texas" gives billableas "Mobile"
                            // and location "Texas". States containing "mobile" or "geographic" map
                            // to the mobile and nationwide labels. Any other state is the location
                            // itself, with no billable type.
                            if (result_country_name.equals("India")) {
                                billableas = getString(R.string.Mobile_Number);
                                location = result_operator_state;
                            } else {
                                if (result_operator_state.contains(";")) {
                                    String[] dataArray = result_operator_state.split(";");
                                    billableas = dataArray[0];
                                    location = dataArray[1];
                                } else if (result_operator_state.contains("mobile") || result_operator_state.contains("geographic")) {
                                    billableas = getString(R.string.Mobile_Number);
                                    location = getString(R.string.Nationwide);
                                } else {
                                    billableas = "";
                                    location = result_operator_state;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Geocodes the country when the state is nationwide or blank, otherwise
                        // the state itself. The result reaches GeocoderHandler on the main thread
                        // later, so lat and longitude are not ready when the intent below is built
                        // and are not put into it.
                        if (result_operator_state.trim().equals(getString(R.string.Nationwide)) || result_operator_state.trim().equals("") ) {
                            GeocodingLocation.getAddressFromLocation(result_country_name, getActivity().getApplicationContext(), new GeocoderHandler());
                        } else {
                            GeocodingLocation.getAddressFromLocation(result_operator_state, getActivity().getApplicationContext(), new GeocoderHandler());
                        }
                        // Passes the lookup to result_popup through extras keyed "phone number",
                        // "operator", "billableas", "location", "country" and "alpha2".
                        Intent i = new Intent(getActivity().getApplicationContext(), result_popup.class);
                        i.putExtra("phone number", et_mo_number.getText().toString().trim());
                        i.putExtra("operator", result_operator_name);
                        i.putExtra("billableas", billableas);
                        i.putExtra("location", location);
                        i.putExtra("country", result_country_name);
                        i.putExtra("alpha2", result_alpha2);
                        getActivity().startActivity(i);
                    }

                } else if(responseCode == 201) {
                    Toast.makeText(getActivity().getApplicationContext(), "Not Acceptable", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setCursorVisible(boolean visible)
    {
    }

    /**
     * Drives the limit dialog: each tick shows the remaining time, updates the progress bar, and
     * starts a new period when the display reaches one second left.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining milliseconds into hours, minutes and seconds; for example
            // 3723000 ms shows "01:02:03".
            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

            System.out.println(hms);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            String stringTime = dateFormat.format(cal.getTime());

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            try {
                Date date = sdf.parse(nexttime_pbar);
                System.out.println(nexttime_pbar);
                nexttime = date.getTime();

                Date date1 = sdf.parse(stringTime);
                System.out.println(stringTime);
                current_time = date1.getTime();
                System.out.println("current_time in milliseconds : " + current_time);

                count_time = nexttime-current_time;

                Date date2 = sdf.parse(start_time_pbar);
                System.out.println(start_time_pbar);
                t_hrs = date2.getTime();

                // Remaining share of the period relative to its start; for example with start
                // 12:00:00, end 23:59:59 and now 18:00:00 it gives 21599000*100/43199000 = 49, so
                // the bar shows 51.
                percentage = (count_time*100)/(nexttime-t_hrs);

                per=percentage.intValue();
                int rem = 100-per;
                progressBar.setProgress(rem);

            } catch (ParseException ex) {
                ex.printStackTrace();
            }

            textViewTime.setText(hms);

            // At "00:00:01" this writes a fresh period with counter 1 to the preferences, chosen
            // by the current hour, then closes the dialog and runs the pending search instead of
            // waiting for onFinish.
            if (hms.equals("00:00:01")) {
                final SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat sdf21 = new SimpleDateFormat("dd/MM/yyyy");
                strTime = sdf1.format(cal.getTime());
                String date1 =sdf21.format(cal.getTime());

                if(Integer.parseInt(strTime.substring(0, 2))>=12){

                    counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status","true");
                    editor.putInt("counter", counter_value_viewadd);
                    editor.putString("current_date",date1);
                    editor.putString("previous_date","12");
                    editor.putString("next_time","24");
                    prev_time="12";
                    next_time="24";
                    date = date1;
                    editor.commit();

                    dialog2.dismiss();
                    new searchnumber().execute();
                }
                else{

                    counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status","true");
                    editor.putInt("counter", counter_value_viewadd);
                    editor.putString("current_date",date1);
                    editor.putString("previous_date","00");
                    editor.putString("next_time","12");
                    prev_time = "00";
                    next_time="12";
                    date = date1;
                    editor.commit();

                    dialog2.dismiss();
                    new searchnumber().execute();
                }

            }


        }

        @Override
        public void onFinish() {}
    }

    /**
     * Receives the geocoding result: message.what 1 carries "lat_geo" and "long_geo" in its data
     * bundle, and any other code zeroes both coordinates.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    lat = bundle.getDouble("lat_geo");
                    longitude = bundle.getDouble("long_geo");
                    break;
                default:
                    lat = 0;
                    longitude = 0;
            }

        }
    }

    /**
     * Fallback when neither SIM nor network gives a country: asks the url_ip service for the
     * caller's country code, then fills the country fields as onCreateView does.
     */
    public class searchbyIP extends AsyncTask<Void, Object,Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                url = new URL(getResources().getString(R.string.url_ip) + "get_country.php?");
                // Sends the single form field action=ip; the response is expected to hold a
                // "result" array whose first object has "country_code".
                String data = URLEncoder.encode("action", "UTF-8") + "="
                        + URLEncoder.encode("ip", "UTF-8") ;

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();

                StringBuilder sb = new StringBuilder();
                Scanner in = new Scanner(conn.getInputStream());
                while (in.hasNextLine()) {
                    sb.append(in.nextLine());
                }
                in.close();

                JSONObject result = new JSONObject(sb.toString());
                JSONArray    search_result = result.getJSONArray("result");
                Log.d("result==>","result==>"+search_result);

                // On any failure a2 keeps its earlier value and the exception is only printed.
                a2 = search_result.getJSONObject(0).getString("country_code");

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

                // Runs on the main thread, so it can write the fields and flag view directly; the
                // column meanings are the same as in onCreateView.
                Cursor cursor = dbHelper.Get_country_bygetsimcountry(a2);
                while(cursor.moveToNext()) {
                    Log.d("a3->","a3->"+cursor.getString(3));
                    Log.d("et_country->","et_country->"+cursor.getString(0));
                    Log.d("a3->","a3->"+cursor.getString(1));

                    a3 = cursor.getString(3);

                    et_country.setText(cursor.getString(0));
                    enter_country.setText(cursor.getString(1));

                    try {
                        Resources resources = getActivity().getApplicationContext().getResources();
                        final int resourceId = resources.getIdentifier(cursor.getString(2).toLowerCase(), "drawable",
                                getActivity().getApplicationContext().getPackageName());
                        c_flag.setImageDrawable(resources.getDrawable(resourceId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fills a horizontal RecyclerView from three parallel string-array resources of names, icons
     * and links. Entries are matched by index, so the icon and link arrays need at least as many
     * items as the name array.
     */
    public void set_recommendedapp(RecyclerView recyclerView) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is attached while the list is still empty; notifyDataSetChanged after the
        // loop makes it show the added entries.
        recommendedApp_adapter = new RecommendedApp_Adapter(getActivity(), recommendedApp_arraylist);
        recyclerView.setAdapter(recommendedApp_adapter);

        recommended_appname = getResources().getStringArray(R.array.recommended_app_name);
        recommended_appicon = getResources().getStringArray(R.array.recommended_app_image);
        recommended_applink = getResources().getStringArray(R.array.recommended_app_link);


        for (int i = 0; i < recommended_appname.length; i++) {
            // Arguments go to the constructor in the order name, link, icon.
            recommendedApp_arraylist.add(new RecommendedApp_Arraylist(recommended_appname[i],recommended_applink[i],recommended_appicon[i]));
        }

        recommendedApp_adapter.notifyDataSetChanged();

    }

}
