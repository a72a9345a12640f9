package com.evdaro.zone.lib.guardian;

import android.content.Context;

public class Prefs extends com.evdaro.zone.lib.core.Prefs {

    public static final String TAG = "Guardian";
    
	/** Preference key to track whether the device has sent its installed apps list */
	public static final String PREF_APPS_LIST_SENT = "appsListSent";

	/** Preference key to the resource poll interval, in milliseconds */
	public static final String PREF_SYSTEM_RESOURCE_POLL_INTERVAL = "systemResourcePollInterval";
	
	public Prefs(Context context, String setting) {
		super(context, setting);
	}

	public Prefs(Context context) {
		super(context);
	}
	
	public void setAppsListSent(boolean setting) {
		getShared().edit()
				.putBoolean(PREF_APPS_LIST_SENT, setting)
				.commit();
	}

	public boolean isAppsListSent() {
		return getShared().getBoolean(PREF_APPS_LIST_SENT, false);
	}

	/**
	 * Defaults to 3000 ms, that is 3 seconds, when no value is stored.
	 */
	public long getSystemResourcePollInterval() {
		return getShared().getLong(PREF_SYSTEM_RESOURCE_POLL_INTERVAL, 3000L);
	}

	public void setSystemResourcePollInterval(long setting) {
		getShared().edit()
				.putLong(PREF_SYSTEM_RESOURCE_POLL_INTERVAL, setting)
				.commit();
	}}
