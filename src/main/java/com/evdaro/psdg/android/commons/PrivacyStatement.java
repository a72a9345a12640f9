/*
 * Holds the privacy statement read as JSON (its version and source) through the inherited
 * ReadOnlyJsonData loader, keeps it as a process-wide instance, and records the user's answer in
 * the default Prefs store. instance and instanceSync return null until initialize has succeeded.
 * Acceptance is matched by the exact version string, so a statement with a new version counts as
 * unacknowledged until it is accepted again.
 */
package com.evdaro.psdg.android.commons;

import android.content.Context;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyStatement extends ReadOnlyJsonData {
    private static Logger log = Logger.getLogger(PrivacyStatement.class);

    private static final String PRIVACY_FILENAME = "privacy_statement.json";

    public static String getPath() {
        return PRIVACY_FILENAME;
    }

    private static PrivacyStatement sInstance = null;
    private Prefs mPrefs;

    /**
     * Reads the shared instance without locking, unlike instanceSync.
     */
    public static PrivacyStatement instance() {
        return sInstance;
    }

    public synchronized static PrivacyStatement instanceSync() {
        return sInstance;
    }

    public synchronized static void setInstance(PrivacyStatement instance) {
        sInstance = instance;
    }

    /**
     * Passes the file name, the bundled raw resource and the clear flag to the inherited loader. A
     * null result becomes an empty object, so version and source become "". If construction
     * throws, the error is logged and the earlier instance, possibly null, is returned.
     */
    public static PrivacyStatement initialize(Context context, boolean clear) {
        JSONObject current = initialize(context, PRIVACY_FILENAME, R.raw.privacy_statement,
                clear);
        if (current == null) {
            current = new JSONObject();
        }
        try {
            PrivacyStatement newData = new PrivacyStatement(context, current);
            setInstance(newData);
        } catch (Throwable ex) {
            log.error("Creating new GuardianData", ex);
        }
        return sInstance;
    }

    private static final String FIELD_STATEMENT_VERSION = "statement_version";
    private static final String FIELD_STATEMENT_SOURCE = "statement_source";

    private String mStatementVersion = null;
    private String mStatementSource = null;

    public PrivacyStatement(Context context, JSONObject data) throws JSONException {
        super(context, data);
        mPrefs = new Prefs(context);
        if (data != null) {
            // optString gives "" for a missing field. With nothing stored, or after a decline
            // stored "", an empty version is reported as acknowledged by
            // isPrivacyStatementAccepted.
            mStatementVersion = data.optString(FIELD_STATEMENT_VERSION);
            mStatementSource = data.optString(FIELD_STATEMENT_SOURCE);
        }
    }

    public String getStatementVersion() {
        return mStatementVersion;
    }

    public String getStatementSource() {
        return mStatementSource;
    }

    /**
     * Accepting stores this statement's version; declining stores "".
     */
    public void setPrivacyStatementAcknowledged(boolean yes) {
        if (yes) {
            mPrefs.setPrivacyStatementAccepted(mStatementVersion);
        } else {
            mPrefs.setPrivacyStatementDeclined();
        }

    }

    public boolean isAcknowledged() {
        // A null version only occurs when the constructor was given null data, and it is then
        // treated as needing no acknowledgement.
        if (mStatementVersion == null)
            return true;
        return mPrefs.isPrivacyStatementAccepted(mStatementVersion);
    }

}
