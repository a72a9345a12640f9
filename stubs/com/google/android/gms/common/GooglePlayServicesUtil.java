// Stand-in for Google Play Services' availability check: the services are always present here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Availability of the services on the device, and the dialog for a recoverable error.
 */
public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * The stand-in services are part of the app, so they are always available.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Missing, outdated, disabled or invalid services are the errors a user can fix.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        switch (errorCode) {
        case ConnectionResult.SERVICE_MISSING:
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        case ConnectionResult.SERVICE_DISABLED:
        case ConnectionResult.SERVICE_INVALID:
            return true;
        default:
            return false;
        }
    }

    /**
     * A dialog telling of a recoverable error, or null when the code has none.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        // The dialog has only an OK button and ignores requestCode; Play Services' dialog offers
        // to install, update or enable the services.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
