package com.raldera.offshore.mobile.tracker.language_selection;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldera.offshore.mobile.tracker.R;
import com.raldera.offshore.mobile.tracker.general.MainActivity;
import com.raldera.offshore.mobile.tracker.utility.SharedPreferenceManager;

import java.util.Locale;

/**
 * Lists the languages the app ships. A pick is kept through SharedPreferenceManager, applied to
 * the app's resources, and MainActivity is opened again so it shows the new strings.
 */
public class Activity_LanguageList extends AppCompatActivity {

    static final String[] LANGUAGE_CODES = {"en", "es"};
    static final String[] LANGUAGE_NAMES = {"English", "Español"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Language);

        ListView lv_language = new ListView(Activity_LanguageList.this);
        lv_language.setAdapter(new ArrayAdapter<>(Activity_LanguageList.this, android.R.layout.simple_list_item_1, LANGUAGE_NAMES));
        setContentView(lv_language);

        lv_language.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new SharedPreferenceManager(Activity_LanguageList.this).setLanguage(LANGUAGE_CODES[position]);
                applyLanguage(Activity_LanguageList.this, LANGUAGE_CODES[position]);

                // CLEAR_TOP finishes the MainActivity below and this screen, and starts a new one.
                Intent intent = new Intent(Activity_LanguageList.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Sets the app's resources to the given language; "" (nothing picked) keeps the device's.
     */
    public static void applyLanguage(Context context, String language) {
        if (language.equals("")) {
            return;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
