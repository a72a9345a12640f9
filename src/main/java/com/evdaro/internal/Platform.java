/*
 * Logs each platform call, and reads the PRL version through SystemProperties using the context
 * handed to the most recently constructed Platform.
 */
package com.evdaro.internal;

import android.content.Context;
import android.util.Log;

/**
 * Platform calls of the device firmware. Like OMADM and ConnectionManager, each call only
 * writes a log line; the PRL version is the one held in SystemProperties.
 */
public class Platform {

	/** The SystemProperties id of the PRL version. */
	private static final int PRL_PROPERTY = 25;

	/**
	 * Static, so it is shared by all instances: each new Platform replaces it, and
	 * getCdmaPrlVersion always reads with whichever context was set last.
	 */
	private static Context sContext;

	public Platform(Context ctx) {
		Log.v("Platform", "Constructor");
		sContext = ctx;
	}

	public static String getCdmaPrlVersion() throws SystemPropertiesException {
		Log.v("Platform", "getCdmaPrlVersion");
		return new SystemProperties(sContext).getString(PRL_PROPERTY);
	}

	public void reboot() {
		Log.v("Platform", "reboot");
	}
}
