/*
 * Shows a dialog with the app's name, its installed version and the publisher line, and a close
 * button that only dismisses it.
 */
package com.brarafen.funnysmsringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class AboutBox {

    public static void Show(Activity callingActivity) {
        String versionName;
        try {
            // The caller's own package is looked up, and flag 0 asks for no extra package details
            // beyond the version.
            versionName = callingActivity.getPackageManager()
                    .getPackageInfo(callingActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the dialog still opens with an empty version in the formatted
            // string.
            versionName = "";
        }

        new AlertDialog.Builder(callingActivity)
                .setTitle(callingActivity.getString(R.string.app_name))
                .setMessage(callingActivity.getString(R.string.version, versionName) + "\n"
                        + callingActivity.getString(R.string.publisher))
                .setPositiveButton(R.string.close, null)
                .show();
    }
}
