/*
 * Shows the phone's call log as a list and, when an entry is tapped, cleans the tapped number,
 * posts it with a country value to a lookup service and opens result_popup with the reply.
 * onCreateView starts call_details, or first asks for READ_CALL_LOG. It also loads country and ISD
 * rows from SqlLiteDbHelper and sets up a banner ad and two interstitial ads unless the
 * "removead_purchased" preference is "yes". A tap goes through the item listener to search_result,
 * which counts lookups per half-day window in the "counter" preferences. Below five it runs
 * searchcontact; at five or more it shows a countdown popup that offers a video ad instead. The
 * static lists filled by call_details, and fields such as number1, a3 and the result_* strings,
 * are state shared between these steps.
 */
package com.raldera.offshore.mobile.tracker.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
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
import com.raldera.offshore.mobile.tracker.fragments.adapters.CallAdapter;
import com.raldera.offshore.mobile.tracker.utility.ConnectionDetector;
import com.raldera.offshore.mobile.tracker.utility.GeocodingLocation;
import com.raldera.offshore.mobile.tracker.utility.SqlLiteDbHelper;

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

public class Fragment_Calllogs extends Fragment {
    ListView lv_calllogs;
    CallAdapter adp_calllog;
    ConnectionDetector cd;
    TextView textViewTime, tv_nodata;
    /**
     * Set from column 3 of the Get_ContactDetails row for each call. Being static, the last
     * matched value stays after the load ends.
     */
    public static int icon;
    ProgressDialog pdia;
    Dialog dialog2;
    Typeface tf;
    public static final String TAG = Fragment_Calllogs.class.getSimpleName();
    private InterstitialAd interstitial;
    private InterstitialAd interstitial1;
    /**
     * Parallel lists filled one row per call by call_details, so index i in each list describes
     * the same call. They are static, so every instance shares them, and they are cleared at the
     * start of each load. cdate and ctime are appended inside their own try, so a row whose date
     * formatting throws gets no entry in those two.
     */
    public static ArrayList<String> cname = new ArrayList<>();
    public static ArrayList<String> cno = new ArrayList<>();
    public static ArrayList<String> cdate = new ArrayList<>();
    public static ArrayList<String> ctime = new ArrayList<>();
    /**
     * Receives the state column from the prefix lookup.
     */
    public static ArrayList<String> cstate = new ArrayList<>();
    public static ArrayList<String> cope = new ArrayList<>();
    public static ArrayList<String> coperator = new ArrayList<>();
    /**
     * ctype holds the direction icon for each call and ctype1 the matching label; both get exactly
     * one entry per row, "CANCEL" included.
     */
    public static ArrayList<Drawable> ctype = new ArrayList<>();
    public static ArrayList<String> ctype1 = new ArrayList<>();
    AdRequest adRequest;
    TableRow name_linear;
    SqlLiteDbHelper dbHelper;
    Cursor c;
    /**
     * Column 1 of every Get_ISD row. The item click listener matches these against the leading
     * digits of a tapped number to strip its country code.
     */
    public static ArrayList<String> isdcode = new ArrayList<>();
    String number, countcode;
    SharedPreferences sp_inapp;
    /**
     * Operator and state found by the prefix lookup in call_details for the current call. Both are
     * reset for each call, so a prefix that matches no row gives empty texts.
     */
    public static String operator = "", state = "";
    SharedPreferences sharedpreferences1;
    /**
     * Mirrors of the "counter" preferences. status is "true" once a window has been stored, date
     * is the window's day as dd/MM/yyyy, and prev_time/next_time are the window's hour bounds,
     * either "00"/"12" or "12"/"24".
     */
    String status, date, prev_time, next_time, location;
    String poperator = "", pstate = "";
    /**
     * start_time_pbar and nexttime_pbar are HH:mm:ss bounds for the countdown popup, set by
     * search_result before showadpopup runs. hms is the text shown on each tick.
     */
    String start_time_pbar, nexttime_pbar, hms;
    /**
     * Millisecond values shared by showadpopup and CounterClass.onTick. Each tick overwrites them.
     */
    Long nexttime, current_time, count_time;
    Long percentage, t_hrs;
    int per;
    ProgressBar progressBar;

    /**
     * Written by GeocoderHandler when a geocoding reply arrives on the main thread.
     */
    double lat, longti;
    /**
     * Country names for the number being tapped. They decide whether three or four digits go into
     * numberfinder.
     */
    ArrayList<String> arraylist_country = new ArrayList<String>();
    String countri = "";
    AdView mNativeExpressAdView;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Takes no arguments, so the fragment needs no Bundle to be rebuilt.
     */
    public static Fragment_Calllogs newInstance() {
        Fragment_Calllogs fragment = new Fragment_Calllogs();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calllogs, container, false);
        // Font loaded from the asset path in R.string.fontpath and applied to the popup's texts
        // and buttons.
        tf = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.fontpath));
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
        // Logged every time the view is created, under the event name "Fragment_Calllogs".
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "6");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Fragment_Calllogs");
        mFirebaseAnalytics.logEvent("Fragment_Calllogs", bundle);

        //***** Native Express AD ID ************************************
        mNativeExpressAdView = (AdView) rootView.findViewById(R.id.adView);
        // dbHelper and pdia must exist before call_details starts below, because its onPreExecute
        // shows pdia and its doInBackground queries dbHelper.
        dbHelper = new SqlLiteDbHelper(getActivity());
        pdia = new ProgressDialog(getActivity());
        lv_calllogs = (ListView) rootView.findViewById(R.id.lv_calllogs);
        //***** No data found ***************************************
        tv_nodata = (TextView) rootView.findViewById(R.id.tv_nodata);
        tv_nodata.setVisibility(View.GONE);
        lv_calllogs.setVisibility(View.VISIBLE);

        // With the permission granted, the log loads now. Otherwise onRequestPermissionsResult
        // starts call_details once the user grants it.
        if (weHavePermissionToReadCallLog()) {
            new call_details().execute();
        } else {
            requestReadCallLogPermissionFirst();
        }
        cd = new ConnectionDetector(getActivity());
        sharedpreferences1 = getActivity().getSharedPreferences("counter", Context.MODE_PRIVATE);
        // Seeds a3 with column 3 of the last "IN" row. Only searchbyIP replaces a3 later, and it
        // runs only on the CDMA path of getUserCountry.
        Cursor cursor = dbHelper.Get_country_bygetsimcountry("IN");
        while (cursor.moveToNext()) {
            a3 = cursor.getString(3);
        }
        cursor.close();
        // The return value is ignored; the call matters only for setting a2 and for possibly
        // starting searchbyIP.
        getUserCountry(getActivity());
        //********** Counter, Date for Add *********************************************************
        Fragment_Home.counter_value_viewadd = sharedpreferences1.getInt("counter", 1);
        status = sharedpreferences1.getString("status", "");
        date = sharedpreferences1.getString("current_date", "");
        prev_time = sharedpreferences1.getString("previous_date", "");
        next_time = sharedpreferences1.getString("next_time", "");

        // sp_inapp is kept so onResume can read the purchase flag again.
        sp_inapp = getActivity().getSharedPreferences("Inapp_Purchase", getActivity().MODE_PRIVATE);
        removead_purchased = sp_inapp.getString("removead_purchased", "no");

        //********** FIND UNIQUE DEVICE ID *****************************************************************************************
        android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceId = md5(android_id).toUpperCase();
        // A purchase hides the banner and creates no interstitials. So interstitial and
        // interstitial1 stay null unless this branch finds cd.isConnectingToInternet() true, and
        // every later use checks for null first.
        if (removead_purchased.equals("yes")) {
            mNativeExpressAdView.setVisibility(View.GONE);
        } else {
            if (cd.isConnectingToInternet()) {
                //*******Native Express AD ****************************************************
                mNativeExpressAdView.setVisibility(View.VISIBLE);
                adRequest = new AdRequest.Builder().build();
                mNativeExpressAdView.loadAd(adRequest);
                //*******Initialize interstitial ad ********************************************
                interstitial = new InterstitialAd(getActivity());
                interstitial.setAdUnitId(getResources().getString(R.string.interstitial));
                interstitial1 = new InterstitialAd(getActivity());
                interstitial1.setAdUnitId(getResources().getString(R.string.interstitial_video));
                load_ad();
                load_ad1();
                // An interstitial can be shown only once. Closing it therefore continues the
                // interrupted lookup through search_result and then requests a fresh ad for the
                // next tap.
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
                // Closing the video ad runs searchcontact directly, without passing through
                // search_result. That lookup leaves the counter unchanged.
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

        // isdcode is static and cleared on every view creation, so codes never pile up. A database
        // error is caught and leaves the list with whatever rows were read.
        isdcode.clear();
        try {
            Cursor cursor1 = dbHelper.Get_ISD();
            while (cursor1.moveToNext()) {
                isdcode.add(cursor1.getString(1));
            }
            cursor1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every tap needs cd.isConnectingToInternet() to be true. Any exception thrown while
        // parsing, such as substring on a number shorter than four characters, is caught and the
        // tap then does nothing.
        lv_calllogs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                try {
                    if (cd.isConnectingToInternet()) {
                        arraylist_country.clear();
                        // The cast requires the adapter's item at this position to be the number
                        // string.
                        number = (String) lv_calllogs.getItemAtPosition(position);
                        // Removes spaces, dashes and parentheses. number1 keeps this form, leading
                        // "+" included, and it is what searchcontact sends. For example "+91 (98)
                        // 765-43210" becomes "+919876543210", and number then drops the "+" to
                        // give "919876543210".
                        number = number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
                        number1 = number;
                        if (number.substring(0, 1).
                                startsWith("+")) {
                            number = number.replace("+", "");
                        }
                        // A leading "00" is removed, or failing that a single leading "0". For
                        // example "00441234567890" becomes "441234567890".
                        if (number.startsWith("00")) {
                            number = number.substring(2, number.length());
                        } else if (number.startsWith("0")) {
                            number = number.substring(1, number.length());
                        }


                        // Numbers longer than ten digits are taken to start with a country code.
                        // Each ISD code is tried in list order, first against the first two digits
                        // and then against the first three. The first match wins and exactly
                        // countcode.length() digits are stripped, so "919876543210" with code "91"
                        // leaves "9876543210". If nothing matches, countcode keeps the value from
                        // an earlier tap.
                        if (number.length() > 10) {
                            for (int j = 0; j < isdcode.size(); j++) {
                                if (number.substring(0, 2).startsWith(isdcode.get(j))) {
                                    countcode = isdcode.get(j);

                                    if (countcode.length() == 1) {
                                        number = number.substring(1);
                                    } else if (countcode.length() == 2) {
                                        number = number.substring(2);
                                    } else if (countcode.length() == 3) {
                                        number = number.substring(3);
                                    }
                                    break;
                                } else if (number.substring(0, 3).startsWith(isdcode.get(j))) {
                                    countcode = isdcode.get(j);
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
                            // Every country row for the code goes into arraylist_country, and
                            // countri ends with the last one.
                            c = dbHelper.Get_Country_ISD(countcode);
                            arraylist_country.clear();
                            while (c.moveToNext()) {
                                arraylist_country.add(c.getString(0));
                                countri = c.getString(0);
                            }
                            c.close();
                        } else {
                            // Numbers of ten digits or fewer are treated as domestic. The first
                            // word of the default time zone's display name is added as the
                            // country, so "India Standard Time" gives "India".
                            countri = "India";
                            Locale current = getActivity().getResources().getConfiguration().locale;
                            String code = TimeZone.getDefault().getDisplayName(current);
                            String[] code1 = code.split("\\s+");
                            arraylist_country.add(code1[0]);
                        }

                        // Only the last entry in the list decides the result: "India" takes four
                        // leading digits and anything else takes three.
                        for (int j = 0; j < arraylist_country.size(); j++) {
                            if (arraylist_country.get(j).equals("India")) {
                                numberfinder = number.substring(0, 4);
                            } else {
                                numberfinder = number.substring(0, 3);
                            }
                        }
                        // Under five uses, a loaded interstitial is shown first and search_result
                        // runs from its onAdClosed. At five or more, no interstitial is shown
                        // here, because search_result opens the popup instead.
                        if (Fragment_Home.counter_value_viewadd < 5) {
                            if (interstitial != null && interstitial.isLoaded()) {
                                interstitial.show();
                            } else {
                                search_result();
                            }
                        } else {
                            search_result();
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    /**
     * Returns the lowercase hex MD5 of s, two characters per byte, so always 32 characters. If the
     * algorithm is missing it returns "". A null s throws from getBytes.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform's default charset, so the hash depends on it for
            // non-ASCII input.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // The 0xFF mask turns a negative byte into 0–255, so -1 becomes "ff". A byte of 10
                // gives "a", which the loop pads to "0a".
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
     * Limits lookups per half-day window, either 00–12 or 12–24 by hour of day, using the counter,
     * date and bounds kept in the "counter" preferences. A fresh window resets the counter to 1
     * and runs one lookup. Each later tap with a counter of 1–4 raises it by one and looks up, so
     * five lookups run before the popup appears at 5.
     */
    public void search_result() {
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(), getString(R.string.Internet_connection_not_available), Toast.LENGTH_SHORT).show();
        } else {
            // An unset status, stored as "", goes to the first-use branch at the end.
            if (status.equals("true")) {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("dd/MM/yyyy");
                String d = sdf.format(cal.getTime());
                String date1 = simpleDateFormat.format(cal.getTime());
                // Same stored day and the current hour inside [prev_time, next_time) means the
                // window is still open. With "00"/"12" at 10:xx, hour 10 qualifies.
                if (date1.equals(date)) {
                    if (Integer.parseInt(d.substring(0, 2)) >= Integer.parseInt(prev_time) && Integer.parseInt(d.substring(0, 2)) < Integer.parseInt(next_time)) {
                        // For example, a counter of 4 becomes 5 and is saved before the lookup, so
                        // the next tap in this window reaches the popup branch.
                        if ((Fragment_Home.counter_value_viewadd) < 5) {
                            Fragment_Home.counter_value_viewadd++;
                            sharedpreferences1 = getActivity().getSharedPreferences("counter",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                            editor.commit();

                            new searchcontact().execute();
                        } else if (Fragment_Home.counter_value_viewadd >= 5) {
                            if (next_time.equals("24") && prev_time.equals("12")) {
                                nexttime_pbar = "23:59:59";
                                start_time_pbar = "12:00:00";
                            } else if (next_time.equals("12") && prev_time.equals("00")) {
                                nexttime_pbar = "11:59:59";
                                start_time_pbar = "00:00:00";
                            }
                            showadpopup();
                            //************ Store Counter Value **************************************
                            sharedpreferences1 = getActivity().getSharedPreferences("counter",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences1.edit();
                            editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                            editor.commit();
                        }

                    } else if (Integer.parseInt(d.substring(0, 2)) >= 12) {
                        Fragment_Home.counter_value_viewadd = 1;
                        sharedpreferences1 = getActivity().getSharedPreferences("counter",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", date1);
                        editor.putString("previous_date", "12");
                        editor.putString("next_time", "24");
                        prev_time = "12";
                        next_time = "24";
                        editor.commit();

                        new searchcontact().execute();
                    } else {
                        Fragment_Home.counter_value_viewadd = 1;
                        sharedpreferences1 = getActivity().getSharedPreferences("counter",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", date1);
                        editor.putString("previous_date", "00");
                        editor.putString("next_time", "12");
                        prev_time = "00";
                        next_time = "12";
                        editor.commit();
                        new searchcontact().execute();
                    }
                } else {
                    if (Integer.parseInt(d.substring(0, 2)) >= 12) {
                        Fragment_Home.counter_value_viewadd = 1;
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", date1);
                        editor.putString("previous_date", "12");
                        editor.putString("next_time", "24");
                        prev_time = "12";
                        next_time = "24";
                        date = date1;
                        editor.commit();
                        new searchcontact().execute();
                    } else {
                        Fragment_Home.counter_value_viewadd = 1;
                        SharedPreferences.Editor editor = sharedpreferences1.edit();
                        editor.putString("status", "true");
                        editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                        editor.putString("current_date", date1);
                        editor.putString("previous_date", "00");
                        editor.putString("next_time", "12");
                        prev_time = "00";
                        next_time = "12";
                        date = date1;
                        editor.commit();
                        new searchcontact().execute();
                    }
                }
            } else {
                Calendar cal = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("dd/MM/yyyy");
                String d = sdf.format(cal.getTime());
                String date1 = simpleDateFormat.format(cal.getTime());

                if (Integer.parseInt(d.substring(0, 2)) >= 12) {
                    Fragment_Home.counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status", "true");
                    editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                    editor.putString("current_date", date1);
                    editor.putString("previous_date", "12");
                    editor.putString("next_time", "24");
                    status = "true";
                    prev_time = "12";
                    next_time = "24";
                    date = date1;
                    editor.commit();

                    new searchcontact().execute();
                } else {
                    Fragment_Home.counter_value_viewadd = 1;
                    SharedPreferences.Editor editor = sharedpreferences1.edit();
                    editor.putString("status", "true");
                    editor.putInt("counter", Fragment_Home.counter_value_viewadd);
                    editor.putString("current_date", date1);
                    editor.putString("previous_date", "00");
                    editor.putString("next_time", "12");
                    status = "true";
                    prev_time = "00";
                    next_time = "12";
                    date = date1;
                    editor.commit();
                    new searchcontact().execute();
                }
            }
        }
    }

    // Shows the ad popup with a countdown to the end of the current half-day period
    public void showadpopup() {
        // Kept in a field so the button listeners and CounterClass can dismiss it.
        dialog2 = new Dialog(getActivity());
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.popup_add);
        LinearLayout layout = (LinearLayout) dialog2.findViewById(R.id.layout_popup_ad);
        TextView tv_popup = (TextView) dialog2.findViewById(R.id.tv_add1);
        TextView tv_popup2 = (TextView) dialog2.findViewById(R.id.tv_add2);
        Button close_popup = (Button) dialog2.findViewById(R.id.btn_close);
        Button view_ad = (Button) dialog2.findViewById(R.id.btn_view_add);
        Button cancel = (Button) dialog2.findViewById(R.id.btn_cancel);
        // Kept in fields so each CounterClass tick can update them after this method returns.
        textViewTime = (TextView) dialog2.findViewById(R.id.textViewTime);
        progressBar = (ProgressBar) dialog2.findViewById(R.id.progressBar);
        tv_popup.setTypeface(tf);
        tv_popup2.setTypeface(tf);
        close_popup.setTypeface(tf);
        view_ad.setTypeface(tf);
        cancel.setTypeface(tf);
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String d = sdf.format(cal.getTime());
        // Both times are parsed from HH:mm:ss on the same base day in the same zone, so their
        // difference is the time left in the window and any zone offset cancels out. At 10:30:00
        // with an end of "11:59:59", count_time is 5,399,000 ms.
        SimpleDateFormat oSDF = new SimpleDateFormat("HH:mm:ss");

        try {
            Date oDate = oSDF.parse(nexttime_pbar);
            System.out.println("23:59:59");
            nexttime = oDate.getTime();
            System.out.println("nexttime in milliseconds : " + nexttime);
            Date cDate = oSDF.parse(d);
            System.out.println(d);
            current_time = cDate.getTime();
            System.out.println("current_time in milliseconds : " + current_time);

            count_time = nexttime - current_time;
            System.out.println("count time : " + count_time);
            Date nDate = oSDF.parse("00:00:00");
            System.out.println("00:00:00");
            t_hrs = nDate.getTime();
            System.out.println("t_hrs in milliseconds : " + t_hrs);
            // Share of the window still left, measured from midnight here. For the example above,
            // 5,399,000 × 100 / 43,199,000 gives 12. Each tick recomputes it from start_time_pbar.
            percentage = (count_time * 100) / (nexttime - t_hrs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        close_popup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        // Both paths dismiss the dialog first. A loaded video ad runs the lookup from its
        // onAdClosed, and otherwise the lookup runs at once.
        view_ad.setOnClickListener(new View.OnClickListener() {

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
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog2.dismiss();
            }
        });
        // Counts down from count_time with one-second ticks, until the dialog is dismissed.
        final CounterClass timer2 = new CounterClass(count_time, 1000);
        dialog2.setOnDismissListener(dialog -> timer2.cancel());
        timer2.start();
        dialog2.show();
    }

    /**
     * An inner class, so each tick writes the fragment's hms, nexttime, count_time and percentage
     * fields and updates textViewTime and progressBar.
     */
    public class CounterClass extends CountDownTimer {
        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Hours, then the minutes left over after whole hours, then the seconds left over
            // after whole minutes. 5,399,000 ms gives 1 h, 89 − 60 = 29 min and 5,399 − 5,340 = 59
            // s, shown as "01:29:59".
            hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
            System.out.println(hms);
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            String d = sdf.format(cal.getTime());
            SimpleDateFormat oSDF = new SimpleDateFormat("HH:mm:ss");

            try {
                Date oDate = oSDF.parse(nexttime_pbar);
                System.out.println(nexttime_pbar);
                nexttime = oDate.getTime();
                Date cDate = oSDF.parse(d);
                System.out.println(d);
                current_time = cDate.getTime();
                System.out.println("current_time in milliseconds : " + current_time);

                count_time = nexttime - current_time;

                Date nDate = oSDF.parse(start_time_pbar);
                System.out.println(start_time_pbar);
                t_hrs = nDate.getTime();
                // The bar shows the elapsed share, 100 minus the remaining percent. With bounds
                // "00:00:00"–"11:59:59" at 10:30:00, the remaining share is 12, so the bar is at
                // 88.
                percentage = (count_time * 100) / (nexttime - t_hrs);
                per = percentage.intValue();
                final int pb = 100 - per;
                progressBar.setProgress(pb);
            } catch (Exception e) {
                e.printStackTrace();
            }

            textViewTime.setText(hms);
            // onFinish does nothing, so this check on the one-second tick is the only automatic
            // close of the dialog.
            if (hms.equals("00:00:01")) {
                dialog2.dismiss();
            }
        }

        public void onFinish() {
        }
    }

    //********** Runtime Permission Change ****************************************
    private boolean weHavePermissionToReadCallLog() {
        int value = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CALL_LOG);
        return value == PackageManager.PERMISSION_GRANTED;
    }

    private void requestReadCallLogPermissionFirst() {
        // Both branches send the same request; the rationale case first shows a long toast.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_CALL_LOG)) {
            Toast.makeText(getActivity(), getString(R.string.Country), Toast.LENGTH_LONG).show();
            requestForResultCallLogPermission();
        } else {
            requestForResultCallLogPermission();
        }
    }

    private void requestForResultCallLogPermission() {
        // 123 is the request code that onRequestPermissionsResult checks.
        requestPermissions(
                new String[]{android.Manifest.permission.READ_CALL_LOG},
                123
        );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int requestReadCallLog = 123;
        // An empty grantResults array, as from a cancelled request, falls into the denied branch.
        if (requestCode == requestReadCallLog && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), getString(R.string.Permission_Granted), Toast.LENGTH_SHORT).show();
            new call_details().execute();
        } else {
            Toast.makeText(getActivity(), getString(R.string.Permission_Denied), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        //******** checking for inapp purchase **********************************************************
        removead_purchased = sp_inapp.getString("removead_purchased", "no");
    }

    public void load_ad() {
        // Requests an ad only when none is loading or loaded, so repeated calls from onCreateView
        // and onAdClosed don't start duplicate loads. interstitial must already exist.
        if (!interstitial.isLoading() && !interstitial.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public void load_ad1() {
        // Same rule as load_ad, applied to the video interstitial.
        if (!interstitial1.isLoading() && !interstitial1.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial1.loadAd(adRequest);
        }
    }

    /**
     * Created on the main thread in searchcontact.onPostExecute, so messages are handled there.
     * What 1 carries "lat_geo" and "long_geo" in its Bundle, and any other code resets both values
     * to 0.0.
     */
    private class GeocoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            switch (what) {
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
     * Uses the SIM country first, then the network country on non-CDMA phones. Either one sets a2
     * in upper case and is returned in lower case. A CDMA phone without a two-letter SIM code
     * starts searchbyIP and returns null at once. A non-CDMA phone with no usable code, or any
     * exception, also returns null.
     */
    public String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                a2 = simCountry.toUpperCase();
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code available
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
     * number1 is the cleaned tapped number that searchcontact posts. The result_* fields hold the
     * last element of the server's result array. responseCode is set by searchcontact's background
     * step and read in its onPostExecute.
     */
    String number1, country;
    String result_operator_state, result_operator_name, result_country_name, result_alpha2, billableas;
    int responseCode;
    URL url;
    HttpURLConnection conn;
    /**
     * a3 is posted in lower case by searchcontact, so it must never be null; it starts as "" and
     * only receives database strings.
     */
    String a2 = "", a3 = "", numberfinder = "", android_id, deviceId;
    String removead_purchased = "no";

    /**
     * Reads the whole call log in the background into the static lists, then shows them through
     * CallAdapter or shows the empty text.
     */
    public class call_details extends AsyncTask<Void, Object, Void> {

        StringBuffer sb = new StringBuffer();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Touching outside can't close the dialog; onPostExecute always dismisses it.
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage(getString(R.string.Please_Wait));
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Uri uri;

                uri = Uri.parse("content://call_log/calls");
                Cursor managedCursor;
                // Every column is read, newest call first, because of the "date DESC" order.
                // managedQuery ties the cursor to the Activity's lifecycle.
                managedCursor = getActivity().managedQuery(uri, null, null, null, "date" + " DESC");
                int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
                int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
                int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                // Cleared first so a second load, such as one after the permission is granted,
                // does not duplicate rows.
                cname.clear();
                cno.clear();
                cdate.clear();
                ctime.clear();
                cstate.clear();
                coperator.clear();
                ctype.clear();
                cope.clear();
                ctype1.clear();
                while (managedCursor.moveToNext()) {

                    String phNumber = managedCursor.getString(number);
                    String callType = managedCursor.getString(type);
                    String callDate = managedCursor.getString(date);
                    String contactName = managedCursor.getString(name);

                    // The date column holds epoch milliseconds as text. A null value throws here,
                    // and the outer catch ends the load, keeping the rows already added.
                    Date callDayTime = new Date(Long.valueOf(callDate));
                    cno.add(phNumber);

                    // Look up operator and state by the number's prefix
                    operator = state = "";
                    try {
                        // Picks a prefix for the operator table by the shape of the number. For
                        // example "+919876543210" gives "9876", "09876543210" gives "9876",
                        // "12025550123" gives "202", and anything unmatched gives its first four
                        // characters.
                        String number_op = phNumber;
                        String number_op2;
                        if (number_op.contains("+91")) {
                            number_op2 = number_op.substring(3, 7);
                        } else if (number_op.substring(0, 1).contains("0")) {
                            number_op2 = number_op.substring(1, 5);
                        } else if (number_op.substring(0, 2).contains("+1")) {
                            number_op2 = number_op.substring(2, 5);
                        } else if (number_op.contains("+001")) {
                            number_op2 = number_op.substring(4, 7);
                        } else if (number_op.substring(0, 1).contains("1")) {
                            number_op2 = number_op.substring(1, 4);
                        } else if (number_op.substring(0, 3).contains("001")) {
                            number_op2 = number_op.substring(3, 6);
                        } else {
                            number_op2 = number_op.substring(0, 4);
                        }
                        // Reads operator, state and icon from columns 1, 2 and 3. The last row
                        // wins, and no row leaves both texts empty, not the previous call's.
                        c = dbHelper.Get_ContactDetails(number_op2);
                        while (c.moveToNext()) {
                            operator = c.getString(1);
                            state = c.getString(2);
                            icon = c.getInt(3);
                        }
                        c.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                    cope.add(operator);
                    cstate.add(state);
                    String dir = "";
                    String duartion_time = managedCursor.getString(duration);
                    int dircode = Integer.parseInt(callType);
                    // Outgoing, incoming and missed get their own icons. Any other type code
                    // leaves dir empty and is shown as "CANCEL".
                    switch (dircode) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            dir = "OUTGOING";
                            ctype.add(getResources().getDrawable(R.drawable.outgoing));
                            ctype1.add("OUTGOING");
                            break;

                        case CallLog.Calls.INCOMING_TYPE:
                            dir = "INCOMING";
                            ctype.add(getResources().getDrawable(R.drawable.incoming));
                            ctype1.add("INCOMING");
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            dir = "MISSED";
                            ctype.add(getResources().getDrawable(R.drawable.missed));
                            ctype1.add("MISSED");
                            break;
                    }
                    if (dir.equals("")) {
                        ctype.add(getResources().getDrawable(R.drawable.cancel));
                        ctype1.add("CANCEL");
                    }

                    try {
                        // A null cached name makes equals throw, and the catch adds the same
                        // Unknown_Number label that the literal text "null" gets.
                        if (contactName.equals("null")) {
                            cname.add(getString(R.string.Unknown_Number));
                        } else {
                            cname.add(contactName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        cname.add(getString(R.string.Unknown_Number));
                    }
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(callDayTime);
                        // The day is zero-padded but the month is not, so day 5 of the third month
                        // gives "05/3/" followed by the year.
                        cdate.add(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR));
                        String state = "";
                        if (cal.get(Calendar.AM_PM) == 1) {
                            state = "PM";
                        } else {
                            state = "AM";
                        }
                        // Calendar.HOUR runs from 0 to 11, and hour 0 is shown as 12, so a call at
                        // 12:15 PM is shown as "12:15 PM".
                        ctime.add(String.format("%02d", cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" + String.format("%02d", cal.get(Calendar.MINUTE)) + " " + state);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the list views can be changed here. The adapter receives
            // the static cno list.
            pdia.dismiss();
            try {
                if (cno.size() > 0) {
                    tv_nodata.setVisibility(View.GONE);
                    lv_calllogs.setVisibility(View.VISIBLE);
                    adp_calllog = new CallAdapter(getActivity(), cno);
                    lv_calllogs.setAdapter(adp_calllog);
                } else {
                    tv_nodata.setVisibility(View.VISIBLE);
                    lv_calllogs.setVisibility(View.GONE);
                }
                arraylist_country.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts action=ip to the get_country.php address built from R.string.url_ip, reads
     * country_code from the first element of "result" into a2, and then maps a2 to a3. On failure,
     * a2 keeps its earlier value and that value is mapped instead.
     */
    public class searchbyIP extends AsyncTask<Void, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                url = new URL(getResources().getString(R.string.url_ip) + "get_country.php?");
                String data = URLEncoder.encode("action", "UTF-8")
                        + "=" + URLEncoder.encode("ip", "UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                // Fixed-length streaming needs the exact byte count. URL-encoded data is ASCII, so
                // the byte count equals the character count.
                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //send the POST out
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();
                {
                    String result1 = "";
                    Scanner inStream = new Scanner(conn.getInputStream());
                    //read the response line by line
                    while (inStream.hasNextLine()) {
                        // Lines are joined without separators, which is enough for the JSON parse
                        // that follows.
                        result1 += (inStream.nextLine());
                    }
                    inStream.close();
                    JSONObject jsonObject = new JSONObject(result1);
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    a2 = jsonArray.getJSONObject(0).getString("country_code");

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

            try {
                Cursor cursor = dbHelper.Get_country_bygetsimcountry(a2);
                while (cursor.moveToNext()) {
                    a3 = cursor.getString(3);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts number1, a3 in lower case and a constant third field to the ContactDetail endpoint,
     * then either opens result_popup or reports an unknown number. number1 comes only from a list
     * tap, so a tap must come before execute.
     */
    public class searchcontact extends AsyncTask<Void, Object, Void> {
        JSONArray search_result;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdia.setCanceledOnTouchOutside(false);
            pdia.setMessage("Please Wait...");
            pdia.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A request that fails before its status is read leaves 0, not an earlier status.
            responseCode = 0;
            try {
                url = new URL(getResources().getString(R.string.url) + "ContactDetail?");
                String data = URLEncoder.encode("pragma", "UTF-8")
                        + "=" + URLEncoder.encode(number1.trim(), "UTF-8");
                data += "&" + URLEncoder.encode("offshore", "UTF-8")
                        + "=" + URLEncoder.encode(a3.toLowerCase(), "UTF-8");
                data += "&" + URLEncoder.encode("infotech", "UTF-8")
                        + "=" + URLEncoder.encode("0987654321", "UTF-8");

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                conn.setFixedLengthStreamingMode(data.getBytes().length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                //send the POST out
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(data);
                out.close();
                // The status is read before the body. HttpURLConnection throws from getInputStream
                // for error statuses, so the catch is reached and onPostExecute sees the non-200
                // code.
                responseCode = conn.getResponseCode();
                String result = "";
                Scanner inStream = new Scanner(conn.getInputStream());
                //read the response line by line
                while (inStream.hasNextLine()) {
                    result += (inStream.nextLine());
                }
                inStream.close();
                if (responseCode == 200) {
                    JSONObject jsonobj = new JSONObject(result);
                    search_result = jsonobj.getJSONArray("result");
                    // Each element overwrites the result_* fields, so only the last element of the
                    // array is used.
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
                if (responseCode == 200) {
                    // A 200 reply with an empty "result" array means the number wasn't found.
                    if (search_result.toString().equals("[]")) {
                        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                        build.setTitle(getString(R.string.Unknown_Number)).setCancelable(false)
                                .setMessage(getString(R.string.Please_try_again))
                                .setNegativeButton(getString(R.string.OK), null).create().show();
                    } else {
                        pdia.dismiss();
                        Intent i = new Intent(getActivity().getApplicationContext(), result_popup.class);
                        try {
                            // India uses Mobile_Number and the operator state as location. Text of
                            // the form "A;B" gives billableas A and location B. Text containing
                            // "mobile" or "geographic" gives Mobile_Number and Nationwide. Any
                            // other text is the location itself, with no billable type.
                            if (result_country_name.equals("India")) {
                                billableas = getString(R.string.Mobile_Number);
                                location = result_operator_state;
                            } else if (result_operator_state.contains(";")) {
                                String part[] = result_operator_state.split(";");
                                billableas = part[0];
                                location = part[1];
                            } else if (result_operator_state.contains("mobile") || result_operator_state.contains("geographic")) {
                                billableas = getString(R.string.Mobile_Number);
                                location = getString(R.string.Nationwide);
                            } else {
                                billableas = "";
                                location = result_operator_state;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Geocoding is asynchronous and only fills lat and longti through
                        // GeocoderHandler. The activity below starts at once, and those values are
                        // not in its extras.
                        if (result_operator_state.trim().equals(getString(R.string.Nationwide)) || result_operator_state.trim().equals("")) {
                            GeocodingLocation.getAddressFromLocation(result_country_name, getActivity().getApplicationContext(), new GeocoderHandler());
                        } else {
                            GeocodingLocation.getAddressFromLocation(result_operator_state, getActivity().getApplicationContext(), new GeocoderHandler());
                        }

                        // result_popup reads these extra keys.
                        i.putExtra("phone number", number1);
                        i.putExtra("operator", result_operator_name);
                        i.putExtra("billableas", billableas);
                        i.putExtra("location", location);
                        i.putExtra("country", result_country_name);
                        i.putExtra("alpha2", result_alpha2);
                        getActivity().startActivity(i);
                    }
                } else {
                    // Any status other than 200 ends here with a short toast.
                    Toast.makeText(getActivity().getApplicationContext(), "Not Acceptable", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
