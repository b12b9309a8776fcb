package com.raldera.offshore.mobile.tracker.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the app's settings in the "settings" preferences: the language picked in
 * Activity_LanguageList, "" while none is picked.
 */
public class SharedPreferenceManager {

    private static final String KEY_LANGUAGE = "language";
    private SharedPreferences preferences;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        return preferences.getString(KEY_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).commit();
    }
}
