/*
 * Extends the shared Prefs with typed getters and setters for self-care keys in the
 * SharedPreferences returned by getShared. Each setter writes through commit, so the value is on
 * disk when it returns, and each getter supplies its own default when the key is missing.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.psdg.android.commons.Util;

public class Prefs extends com.evdaro.zone.lib.core.Prefs {

	public static final String PREF_DIAGNOSTICS_NOTIFICATION_KEY = "dtf_notify_key";
	public static final String PREF_DIAGNOSTICS_TURNOFF_LOGGING_KEY = "dtf_logging_key";
	
	public static final String PREF_DIAGNOSTICS_LOGGING_SENT = "dtf_logging_sent";
	public static final String PREF_DIAGNOSTICS_LOGGING_SENT_TIMESTAMP = "dtf_logging_sent_timestamp";
	
	public static final String PREF_SELFCARE_SERVICE_ALARM = "selfcare_service_alarm";

	public static final String PREF_BASE_DTC_RESULTS_URL = "dtc_results_url";

	/**
	 * Used to read the fallback string resource in getBaseDTCResultsUrl.
	 */
	public Context mContext;

	public Prefs(Context context) {
		super(context);
		mContext = context;
	}

	public void setSelfCareServiceAlarmPref(boolean isSet) {
	    getShared().edit().putBoolean(PREF_SELFCARE_SERVICE_ALARM, isSet).commit();
	}

	/**
	 * Same value as isSelfCareServiceAlarmSet, which defaults to false when never set.
	 */
	protected boolean getSelfCareServiceAlarmPref() {
		return isSelfCareServiceAlarmSet();
	}

	public boolean isSelfCareServiceAlarmSet() {
		return getShared().getBoolean(PREF_SELFCARE_SERVICE_ALARM, false);
	}
    
    public boolean isDiagnosticsNotificationsAllowed() {
        // Diagnostics notifications and logging both count as allowed until a false value is
        // stored.
        return getShared().getBoolean(PREF_DIAGNOSTICS_NOTIFICATION_KEY, true);
    }
    
    public boolean isDiagnosticsLoggingAllowed() {
        return getShared().getBoolean(PREF_DIAGNOSTICS_TURNOFF_LOGGING_KEY, true);
    }
    
    public void setDiagnosticLoggingSent(boolean setting) {
    	getShared().edit().putBoolean(PREF_DIAGNOSTICS_LOGGING_SENT, setting).commit();
    }
    
    public boolean isDiagnosticLoggingSent(){
    	return getShared().getBoolean(PREF_DIAGNOSTICS_LOGGING_SENT, false);
    }
    
    public void setDiagnosticLoggingSentTimestamp(long timestamp) {
    	getShared().edit().putLong(PREF_DIAGNOSTICS_LOGGING_SENT_TIMESTAMP, timestamp).commit();
    }
    
    public long getDiagnosticLoggingSentTimestamp(){
    	// Returns -1 when no send time has been recorded.
    	return getShared().getLong(PREF_DIAGNOSTICS_LOGGING_SENT_TIMESTAMP, -1);
    }

    /**
     * A stored value that Util.isEmptyString accepts, or a missing key, falls back to the string
     * resource resId.
     */
    public String getBaseDTCResultsUrl(int resId) {
    	String retval = null;
    	
    	retval = getShared().getString(PREF_BASE_DTC_RESULTS_URL, null);
    	
    	if (Util.isEmptyString(retval)) {
    		retval = mContext.getString(resId);
    	}
    	
    	return retval;
    }
    
    public void setBaseDTCResultsUrl(String value) {
    	SharedPreferences.Editor editor = getShared().edit();
    	
    	// An empty value removes the key, so the next getBaseDTCResultsUrl returns the resource
    	// default again.
    	if (Util.isEmptyString(value)) {
    		editor.remove(PREF_BASE_DTC_RESULTS_URL);
    	} else {	
    		editor.putString(PREF_BASE_DTC_RESULTS_URL, value);
    	}
    	
    	editor.commit();
    }

}
