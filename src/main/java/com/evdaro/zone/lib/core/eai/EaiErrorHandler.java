/*
 * Recognizes error payloads from the gateway and turns them into user-facing handling on top of
 * the generic handler. isError flags any JSON object response that has an errorCode.
 * handleError(String) maps that code to a negative id and shows a toast built from its
 * errorMessage. handleError(int) covers the gateway ids and passes any other id to the parent.
 * Each completed path reports the id and the display text through errorHandlingCompleted, which
 * reaches EaiManager as onErrorHandlingCompleted.
 */
package com.evdaro.zone.lib.core.eai;

import android.app.Activity;

import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.error.GenericErrorHandler;
import com.evdaro.zone.lib.util.Messaging;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Generic error handler implementation with specific failure actions */
public class EaiErrorHandler extends GenericErrorHandler {
    /**
     * JSON keys of a gateway error object; the message key is read only after the code key has
     * been found.
     */
    private static final String ERROR_MESSAGE_KEY = "errorMessage";

    private static final String ERROR_CODE_KEY = "errorCode";

    /**
     * Gateway code strings that handleError(String) matches exactly; each one maps to a negative
     * id in the -300 range.
     */
    private static final String ERROR_SEVERE = "GatewayError.900";

    private static final String ERROR_DATA_NOT_FOUND = "GatewayError.901";

    private static final String ERROR_TOKEN_INVALID = "GatewayError.902";

    private static final String ERROR_DECORATOR = "GatewayError.903";

    private static final String ERROR_PROVIDER = "GatewayError.904";

    /**
     * Markers searched for inside errorMessage; text after the fault text marker is shown only
     * when both markers appear.
     */
    private static final String EAI_PROVIDER_FAULT_CODE = "EAI Fault Code:";
    private static final String EAI_PROVIDER_FAULT_TEXT = "EAI Fault Text:";

    public EaiErrorHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void handleError(String responseData) {
        try {
            // nextValue reads only the first JSON value, so an array, string or number response
            // skips handling entirely.
            JSONTokener tokener = new JSONTokener(responseData);
            Object value = tokener.nextValue();
            if (value instanceof JSONObject) {
                JSONObject jObj = (JSONObject) value;
                if (jObj.has(ERROR_CODE_KEY)) {
                    String errorCodeKey = jObj.getString(ERROR_CODE_KEY);
                    // getString throws JSONException when errorMessage is missing, which lands in
                    // the catch below: no toast is shown and the observer is not notified.
                    String errorMessage = jObj.getString(ERROR_MESSAGE_KEY);
                    // An errorCode that matches no branch keeps -1 and still goes through
                    // handleProviderError; for example, GatewayError.902 yields -302.
                    int id = -1;
                    if (errorCodeKey.equals(ERROR_SEVERE)) {
                        id = -300;
                    } else if (errorCodeKey.equals(ERROR_DATA_NOT_FOUND)) {
                        id = -300;
                    } else if (errorCodeKey.equals(ERROR_TOKEN_INVALID)) {
                        id = -302;
                    } else if (errorCodeKey.equals(ERROR_DECORATOR)) {
                        id = -303;
                    } else if (errorCodeKey.equals(ERROR_PROVIDER)) {
                        id = -304;
                    }
                    // The displayed text comes from the message itself rather than from
                    // handleError(int); the id only travels on to the observer.
                    handleProviderError(id, errorMessage);
                }
            }
        } catch (JSONException ex) {
            sLog.warn("isError Failed: " + ex.toString());
        }
    }

    @Override
    public void handleError(int errorId) {
        sLog.debug("Error Id: " + errorId);
        int errorMessageId = 0;
        // Ids -300 to -303 show the connection message. -400, -401 and -304 show the default
        // message. Any other id, such as -100 or -2, falls to the parent.
        if (errorId == -300 || errorId == -301 || errorId == -302 || errorId == -303) {
            errorMessageId = R.string.zone_connection_error;
            showToast(R.string.zone_connection_error);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else if (errorId == -400 || errorId == -401) {
            errorMessageId = R.string.default_error_message;
            showToast(R.string.default_error_message);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else if (errorId == -304) {
            errorMessageId = R.string.default_error_message;
            showToast(R.string.default_error_message);
            errorHandlingCompleted(errorId, mActivity.getString(errorMessageId));
        } else {
            super.handleError(errorId);
        }
    }

    @Override
    public boolean isError(String data) {

        try {
            JSONTokener tokener = new JSONTokener(data);
            Object value = tokener.nextValue();
            if (value instanceof JSONObject) {
                JSONObject jObj = (JSONObject) value;
                // The presence of errorCode alone marks an error, whatever its value; EaiManager
                // then sends the raw response to handleError(String).
                if (jObj.has(ERROR_CODE_KEY)) {
                    sLog.debug("onResultSuccess has Error Code Response: " + data);
                    return true;
                }
            }
        } catch (JSONException ex) {
            // Ignore, as this will evaluate for a possible error in next step
            sLog.warn("isError Failed: " + ex.toString());
        }
        // Responses that are not JSON, cannot be parsed or have no errorCode defer to the parent,
        // which always answers false.
        return super.isError(data);
    }

    private void handleProviderError(int errorId, String errorMessage) {
        // Show the text after the EAI fault text marker when the message has
        // both fault markers, otherwise a generic connection error.
        String errorText = null;

        // For "X EAI Fault Code: 12 EAI Fault Text: timeout occurred", the text after the second
        // marker trims to "timeout occurred" and is shown as "Timeout occurred". The order of the
        // two markers is not checked.
        int faultCodeIndex = errorMessage.indexOf(EAI_PROVIDER_FAULT_CODE);
        if (faultCodeIndex != -1) {
            int faultCodeTextIndex = errorMessage.indexOf(EAI_PROVIDER_FAULT_TEXT);
            if (faultCodeTextIndex != -1) {
                errorText = errorMessage.substring(faultCodeTextIndex + EAI_PROVIDER_FAULT_TEXT.length()).trim();
                // An empty remainder skips capitalization and is passed on as an empty toast and
                // message.
                if (!errorText.isEmpty()) {
                    errorText = errorText.substring(0, 1).toUpperCase() + errorText.substring(1);// Capitalize 1st character.
                }
            } else {
                errorText = mActivity.getString(R.string.zone_connection_error);
            }
        } else {
            errorText = mActivity.getString(R.string.zone_connection_error);
        }

        Messaging.showToast(mActivity, errorText);
        errorHandlingCompleted(errorId, errorText);
    }
}
