// Stand-in for the Play Games samples' BaseGameUtils helper: shows errors in a plain
// AlertDialog with an OK button. There is nothing to resolve locally.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class BaseGameUtils {

    private BaseGameUtils() {
    }

    // Shows the given message and returns false: no resolution was started.
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        showError(activity, fallbackErrorMessage);
        return false;
    }

    // Shows the string resource errorDescription.
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            int errorDescription) {
        showError(activity, activity.getString(errorDescription));
    }

    private static void showError(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
