/*
 * Stand-in for the AppChecker library (not served by any registry): show_recommendedApps shows a
 * plain recommended-apps dialog whose close leaves the app; with the remove-ads purchase it leaves
 * at once.
 */
package com.loopbots.technology;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AppChecker {

    private final Activity activity;
    private final String removeadPurchased;

    public AppChecker(Activity activity, String removeadPurchased) {
        this.activity = activity;
        this.removeadPurchased = removeadPurchased;
    }

    public void show_recommendedApps(final boolean exitOnClose) {
        if ("yes".equals(removeadPurchased)) {
            activity.finishAffinity();
            return;
        }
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
