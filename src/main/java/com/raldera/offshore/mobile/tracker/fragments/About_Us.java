/*
 * Builds the about screen from the about_us layout and puts the installed package's versionName
 * into tv_version through the Version format string.
 */
package com.raldera.offshore.mobile.tracker.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.raldera.offshore.mobile.tracker.R;

/**
 * The menu's "view more" screen: the app's name, version and what it does. The up arrow closes it.
 */
public class About_Us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        // Needs a theme with an action bar, since getSupportActionBar returns null without one;
        // the up arrow it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tv_version = findViewById(R.id.tv_version);
        try {
            // Flags 0 asks for no extra package details, as only versionName is read; on
            // NameNotFoundException the label keeps its layout text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version.setText(getString(R.string.Version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up arrow enabled in onCreate; every other item goes
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
