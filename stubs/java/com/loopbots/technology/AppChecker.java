/*
 * Stand-in for the AppChecker library (not served by any registry): show_recommendedApps shows a
 * plain recommended-apps dialog whose close leaves the app.
 */
package com.loopbots.technology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AppChecker {

    private final Activity activity;

    public AppChecker(Activity activity, String removeadPurchased) {
        this.activity = activity;
    }

    public void show_recommendedApps(final boolean exitOnClose) {
        new AlertDialog.Builder(activity)
                .setTitle("Recommended apps")
                .setMessage("More apps from the developer")
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (exitOnClose) {
                            activity.finishAffinity();
                        }
                    }
                })
                .show();
    }
}
