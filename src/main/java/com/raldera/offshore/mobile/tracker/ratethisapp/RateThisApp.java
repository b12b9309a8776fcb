/*
 * Keeps a start counter and an opt-out flag in private preferences, read afresh on each call, so
 * calling onStart before showRateDialogIfNeeded lets a start see its own count. With the count at
 * 4, the fifth onStart writes 5, the check 5 < 5 fails, and the dialog shows. It shows again on
 * each later start until a button sets opt_out or resets the count; closing it with no button
 * changes neither value.
 */
package com.raldera.offshore.mobile.tracker.ratethisapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.raldera.offshore.mobile.tracker.R;

/**
 * Asks for a rating once the app has been started often enough. onStart counts the starts in the
 * "RateThisApp" preferences; showRateDialogIfNeeded shows the prompt from LAUNCH_TIMES_THRESHOLD
 * starts on, unless the user has rated or declined. "Later" starts the count again.
 */
public class RateThisApp {

    static final String PREF_NAME = "RateThisApp";
    static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_OPT_OUT = "opt_out";
    static final int LAUNCH_TIMES_THRESHOLD = 5;

    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so a check right after sees the new count; a missing key
        // counts from 0.
        pref.edit().putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1).commit();
    }

    public static void showRateDialogIfNeeded(final Context context, int themeId) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // opt_out is checked first, so once set the count no longer matters and keeps growing
        // unused.
        if (pref.getBoolean(KEY_OPT_OUT, false) || pref.getInt(KEY_LAUNCH_TIMES, 0) < LAUNCH_TIMES_THRESHOLD) {
            return;
        }
        new AlertDialog.Builder(context, themeId)
                .setTitle(R.string.Rate_title)
                .setMessage(R.string.Rate_message)
                .setPositiveButton(R.string.Rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is keyed by this package's name, so a build with another
                        // package name opens its own page.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .setNeutralButton(R.string.Later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the count goes back to 0 and opt_out stays false, so the prompt
                        // returns after five more starts.
                        pref.edit().putInt(KEY_LAUNCH_TIMES, 0).commit();
                    }
                })
                .setNegativeButton(R.string.No_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the same flag as Rate now, so declining and rating both end the
                        // prompt for good.
                        pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
                    }
                })
                .show();
    }
}
