/*
 * Provides base error handling for an activity. It checks connectivity before a request, maps
 * negative error ids to a toast or a settings dialog, and tells one registered observer when
 * handling has finished, passing the id and a display message. The observer is set apart from
 * construction, and completions are dropped while none is set. isError always returns false and
 * handleError(String) does nothing, so subclasses such as EaiErrorHandler supply response parsing.
 */
package com.evdaro.zone.lib.core.error;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.util.Messaging;
import com.evdaro.zone.lib.util.Utils;

import org.apache.log4j.Logger;

public class GenericErrorHandler implements IZoneErrorHandler {
    protected static Logger sLog = Logger.getLogger(GenericErrorHandler.class);
    protected Activity mActivity;
    /**
     * Only one observer is held; setting another one replaces it.
     */
    protected IErrorHandlingObserver mErrorHandlingObserver;

    public GenericErrorHandler(Activity activity) {
        mActivity = activity;
    }

    public void setErrorHandlerObserver(IErrorHandlingObserver errorHandlingObserver) {
        mErrorHandlingObserver = errorHandlingObserver;
    }

    /**
     * Returns 0 when a request may proceed, otherwise an id meant for handleError(int). The
     * network check runs after the airplane check and overwrites its result. Airplane mode with no
     * active network therefore returns -101, and -100 comes back only when airplane mode is on
     * while a network still reports connected.
     */
    public int checkNetworkAvailablity() {
        int errorConst = 0;

        if (Util.isAirplaneMode(mActivity)) {
            errorConst = -100;
        }
        if (!isDataNetworkActive()) {
            errorConst = -101;
        }
        return errorConst;
    }

    public void handleError(String responseData) {

    }

    public void handleError(int errorId) {
        sLog.debug("Error Id: " + errorId);
        // Starting from the unknown-error text means unmatched ids, including 0, show the unknown
        // toast and report that same text.
        int errorMessageId = R.string.unknown_error;
        if (errorId == -100) {
            errorMessageId = R.string.airplane_message;
            // Completion is reported straight after this call, without waiting for any user
            // action.
            Utils.checkAirplaneMode(mActivity);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else if (errorId == -101) {
            // No completion is reported here; the dialog's buttons report it later through
            // dismissDialog, so the observer waits for the user.
            handleNetworkError(errorId);
        } else if (errorId == -200) {
            errorMessageId = R.string.location_service_error;
            // The settings dialog is shown and completion is then reported at once, before the
            // user answers.
            handleLocationError(errorId);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else if (errorId == -2) {
            errorMessageId = R.string.zone_connection_error;
            showToast(R.string.zone_connection_error);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else {
            showToast(R.string.unknown_error);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        }
    }

    public boolean isError(String data) {
        return false;
    }

    private boolean isDataNetworkActive() {
        ConnectivityManager connMan = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, as when no network is up, counts as inactive.
        return connMan.getActiveNetworkInfo() != null && connMan.getActiveNetworkInfo().isConnected();
    }

    private void handleNetworkError(final int errorId) {
        final String errorMessage = mActivity.getString(R.string.zone_network_connection_error);
        // Yes opens the wireless settings. All three buttons dismiss the dialog and report the
        // original id with the network message captured above.
        Messaging.showDialog(mActivity, mActivity.getString(R.string.error_title), errorMessage, true,
                mActivity.getString(R.string.button_yes), null, mActivity.getString(R.string.button_no),
                new Messaging.MessagingInterface() {

                    public void onPositiveClick(DialogInterface dialog) {
                        mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        dismissDialog(dialog, errorId, errorMessage);
                    }

                    public void onNeutralClick(DialogInterface dialog) {
                        dismissDialog(dialog, errorId, errorMessage);
                    }

                    public void onNegativeClick(DialogInterface dialog) {
                        dismissDialog(dialog, errorId, errorMessage);
                    }
                });
    }

    private void handleLocationError(final int errorId) {
        final String errorMessage = mActivity.getString(R.string.location_service_error);
        Messaging.showDialog(mActivity, mActivity.getString(R.string.location_service_error_title),
                errorMessage, true, mActivity.getString(R.string.button_yes), null,
                mActivity.getString(R.string.button_no), new Messaging.MessagingInterface() {

                    public void onPositiveClick(DialogInterface dialog) {
                        final Intent locationSettingsIntent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivityForResult(locationSettingsIntent, 0);
                        dismissDialog(dialog, errorId, errorMessage);
                    }

                    public void onNeutralClick(DialogInterface dialog) {
                        dismissDialog(dialog, errorId, errorMessage);
                    }

                    public void onNegativeClick(DialogInterface dialog) {
                        dismissDialog(dialog, errorId, errorMessage);
                    }
                });
    }

    /**
     * Ensures that handling of a request may proceed by notifying the
     * {@link IErrorHandlingObserver} with the supplied error information.
     * 
     * @param errorId
     * @param message
     */
    protected void errorHandlingCompleted(int errorId, String message) {
        // Completions that arrive before setErrorHandlerObserver has been called are silently
        // dropped.
        if (mErrorHandlingObserver != null) {
            mErrorHandlingObserver.onErrorHandlingCompleted(errorId, message);
        }
    }

    /**
     * Ensures dialog is cleaned up from any relevant code location.
     * 
     * @param dialog
     * @param errorId
     * @param errorMessage
     */
    protected void dismissDialog(DialogInterface dialog, int errorId, String errorMessage) {
        // Every dialog button routes here, so closing a dialog with any button reports the id and
        // message that were captured when it was built.
        dialog.dismiss();
        errorHandlingCompleted(errorId, errorMessage);
    }

    /**
     * Takes a string resource id rather than text; EaiErrorHandler calls Messaging directly when
     * it has built its own text.
     */
    protected void showToast(int message) {
        Messaging.showToast(mActivity, message);
    }
}
