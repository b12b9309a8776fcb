/*
 * Hosts the app's main screen, a container that swaps between home, contacts and call-log
 * fragments through three footer buttons. Button background colours mark the selected one, and the
 * action-bar title records which fragment is showing. Whether ads run depends on the
 * "removead_purchased" value in the "Inapp_Purchase" preferences: unless it is "yes", an
 * interstitial is loaded, shown before the About_Us screen and reloaded after each close. The back
 * button reads the title as state. Away from home it returns to home; on home it needs two presses
 * within about two seconds, then randomly either calls AppChecker.show_recommendedApps or exits.
 * onStart hands the rate prompt to RateThisApp while the MyApplication.app_status flag is set.
 */
package com.raldera.offshore.mobile.tracker.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopbots.technology.AppChecker;
import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.fragments.About_Us;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Calllogs;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Contact;
import com.raldera.offshore.mobile.tracker.fragments.Fragment_Home;
import com.raldera.offshore.mobile.tracker.language_selection.Activity_LanguageList;
import com.raldera.offshore.mobile.tracker.ratethisapp.RateThisApp;
import com.raldera.offshore.mobile.tracker.utility.ConnectionDetector;
import com.raldera.offshore.mobile.tracker.utility.SharedPreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    //Object Declaration
    ImageButton btn_home, btn_contact, btn_calllog;

    AppChecker appChecker;
    private MenuItem action_view_more;

    private InterstitialAd interstitial;
    AdRequest adRequest;

    ConnectionDetector cd;

    SharedPreferenceManager sharedPreferenceManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Counts back presses on the home screen within the current window. StartTimer resets it to 0,
     * and the non-home branch of onBackPressed undoes its own increment.
     */
    volatile int backpressedcount = 0;

    SharedPreferences sp_inapp;

    /**
     * Defaults to "no", so ads stay on unless the stored purchase flag is exactly "yes".
     */
    String removead_purchased = "no";

    String hms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp_inapp = getSharedPreferences("Inapp_Purchase", Context.MODE_PRIVATE);
        removead_purchased = sp_inapp.getString("removead_purchased", "no");

        // AppChecker receives the purchase flag when it is built, so it is created only after the
        // flag has been read from preferences.
        appChecker = new AppChecker(MainActivity.this, removead_purchased);

        cd = new ConnectionDetector(MainActivity.this);

        sharedPreferenceManager = new SharedPreferenceManager(MainActivity.this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("name", "MainActivity");
        bundle.putString("text", "MainActivity");
        mFirebaseAnalytics.logEvent("MainActivity_logevent", bundle);

        btn_home = findViewById(R.id.btn_home);
        btn_contact = findViewById(R.id.btn_contact);
        btn_calllog = findViewById(R.id.btn_calllog);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "MainActivity");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MainActivity");
        mFirebaseAnalytics.logEvent("MainActivity", params);

        Fragment_Home fragment_Home = new Fragment_Home();
        // Uses the framework fragment manager (getFragmentManager), so every fragment swapped into
        // the container here must be an android.app.Fragment.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment_Home).commit();
        // This title string also serves as the state onBackPressed reads to know whether home is
        // showing, so every fragment switch must set it.
        getSupportActionBar().setTitle(getString(R.string.Home));

        // Home starts selected: colorPrimary marks the active footer button and footer_btn the
        // other two. Each click handler repaints all three the same way.
        btn_home.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        btn_contact.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));
        btn_calllog.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));


        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_home.setBackgroundColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.colorPrimary));
                btn_contact.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));
                btn_calllog.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));

                Fragment_Home fragment_Home = new Fragment_Home();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment_Home).commit();
                getSupportActionBar().setTitle(getString(R.string.Home));

            }
        });

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_home.setBackgroundColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.footer_btn));
                btn_contact.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                btn_calllog.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));

                Fragment_Contact fragment_Contact = new Fragment_Contact();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment_Contact).commit();
                getSupportActionBar().setTitle(getString(R.string.Contacts));

            }
        });

        btn_calllog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_home.setBackgroundColor(ContextCompat.getColor(MainActivity.this.getApplicationContext(), R.color.footer_btn));
                btn_contact.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));
                btn_calllog.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

                Fragment_Calllogs fragment_callLog = new Fragment_Calllogs();
                getFragmentManager().beginTransaction().replace(R.id.container, fragment_callLog).commit();
                getSupportActionBar().setTitle(getString(R.string.Call_Log));

            }
        });

        // When the purchase flag is "yes", ad setup is skipped and interstitial stays null.
        // onOptionsItemSelected checks for null before using it.
        if (!removead_purchased.equals("yes")) {
            //**Interstitial Ad setup
            adRequest = new AdRequest.Builder().build();
            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial));
            interstitial.loadAd(adRequest);


            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.interstitial));

            // load_ad only starts a request when none is loading or loaded, so repeated calls do
            // not stack requests.
            load_ad();

            // Closing the ad completes the navigation the menu item began: About_Us opens and a
            // fresh ad is requested for next time. onAdFailedToLoad adds nothing, so after a
            // failed load the menu item opens About_Us directly.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Intent i = new Intent(MainActivity.this, About_Us.class);
                    startActivity(i);

                    load_ad();

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }


            });
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);
        action_view_more = menu.findItem(R.id.action_view_more);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_view_more) {
            // With no ad ready, or ads turned off, About_Us opens at once. With an ad ready,
            // About_Us opens later from onAdClosed.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();

            } else {
                Intent i = new Intent(MainActivity.this, About_Us.class);
                startActivity(i);

            }
            return true;
        }

        if (id == R.id.action_language) {

            Intent i = new Intent(MainActivity.this, Activity_LanguageList.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Random back
    @Override
    public void onBackPressed() {

        backpressedcount = backpressedcount + 1;

        // Compares the title text, so any title other than the Home string counts as being away
        // from home.
        if (getSupportActionBar().getTitle().equals(getString(R.string.Home))) {
            // The first press starts the two-second reset. A second press before it fires reaches
            // the branch below.
            if (backpressedcount == 1) {
                Log.d("frag", "frag->" + backpressedcount);

                //reset counter after 2 sec
                StartTimer();
            }

            if (backpressedcount == 2) {


                double d = Math.random();
                // Math.random lies in [0,1), so d*3 is below 3 and i is 1, 2 or 3 with equal
                // chance. For example, d = 0.7 gives 2.1, cast to 2, plus 1 makes 3, which exits.
                // Two of the three outcomes call show_recommendedApps instead.
                int i = (int) (d * 3) + 1;

                if (i == 1 || i == 2) {
                    appChecker.show_recommendedApps(true);
                } else {
                    finishAffinity();
                }
            }

            // The toast appears on every home-screen press, including the second.
            Toast.makeText(getBaseContext(), getString(R.string.Press_back_again_to_exit), Toast.LENGTH_SHORT).show();

        } else {
            // Cancels the increment above, so presses made away from home never count toward
            // exiting.
            backpressedcount = backpressedcount - 1;

            Fragment_Home fragment_Home = new Fragment_Home();
            getFragmentManager().beginTransaction().replace(R.id.container, fragment_Home).commit();
            getSupportActionBar().setTitle(getString(R.string.Home));

            btn_home.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            btn_contact.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));
            btn_calllog.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.footer_btn));

        }
    }

    //Call Timer task..
    private void StartTimer() {
        // On its first run, 2000 ms after scheduling, the task resets the counter and cancels
        // itself and its Timer, so despite the fixed rate it fires once. The reset runs on the
        // Timer's own thread, and each call creates a new Timer, whose thread then ends.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    backpressedcount = 0;
                    cancel();
                    timer.cancel();

                } catch (Exception e) {

                }
            }
        };

        timer.scheduleAtFixedRate(task, 2000, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the rate calls, so they run once until something sets
        // MyApplication.app_status true again.
        if (MyApplication.app_status) {
            MyApplication.app_status = false;
            RateThisApp.onStart(MainActivity.this);
            RateThisApp.showRateDialogIfNeeded(MainActivity.this, R.style.MyAlertDialogStyle2);
        }
    }

    /**
     * Returns the lowercase hex MD5 of s, two characters per digest byte, 32 in all. Masking with
     * 0xFF drops the sign: byte -1 becomes "ff", and byte 10 becomes "a", padded to "0a". getBytes
     * uses the platform default charset. If MD5 is unavailable the result is an empty string.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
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

    public void load_ad() {
        // Skips when a request is in flight or an ad is already waiting, so at most one ad is
        // loaded at a time. It relies on interstitial being non-null, which holds only on the
        // ad-enabled path.
        if (interstitial.isLoading() || interstitial.isLoaded()) {

        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

}
