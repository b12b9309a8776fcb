package com.raldera.offshore.mobile.tracker.general;

import android.app.Application;

import com.raldera.offshore.mobile.tracker.language_selection.Activity_LanguageList;
import com.raldera.offshore.mobile.tracker.utility.SharedPreferenceManager;

/**
 * The app's Application. app_status marks a fresh start; MainActivity.onStart clears it when it
 * hands the rate prompt to RateThisApp.
 */
public class MyApplication extends Application {

    public static boolean app_status = false;

    @Override
    public void onCreate() {
        super.onCreate();
        app_status = true;
        // The language picked in Activity_LanguageList lasts across restarts.
        Activity_LanguageList.applyLanguage(this, new SharedPreferenceManager(this).getLanguage());
    }
}
