/*
 * Shared intent-extra keys, JSON field names, HTML fragments, numeric codes, durations and
 * font-size codes used across the commons package.
 */
package com.evdaro.psdg.android.commons;

public class Constants {
	// Intent extras
	public static final String EXTRA_COMMAND = "com.evdaro.psdg.extra.COMMAND";
	public static final String EXTRA_SIGNATURE = "com.evdaro.psdg.extra.SIGNATURE";
	public static final String EXTRA_DEV_COMMAND = "com.evdaro.psdg.extra.DEV_COMMAND";
	public static final String JSON_FIELD_COMMANDS = "cmds";
	/**
	 * Key that each command object must carry; its value selects the handler in CommandActivity.
	 */
	public static final String JSON_FIELD_COMMAND = "cmd";
	
	public static final String HTML_OPEN_B = "<b>";
	public static final String HTML_CLOSE_B = "</b>";
	public static final String HTML_BR = "<br/>";
	
	// Android system properties
	public static final int MDN_SYSTEM_PROPERTY = 1;
	public static final int NAI_SYSTEM_PROPERTY = 2;
	public static final int ESN_SYSTEM_PROPERTY = 3;
	public static final int RESELLER_SYSTEM_PROPERTY = 420;
	public static final int PRL_SYSTEM_PROPERTY = 25;
	public static final int MEID_SYSTEM_PROPERTY = 30;
	public static final int MSID_SYSTEM_PROPERTY = 35;

	public static final String NO_PRIVACY_POLICY = "no_privacy_statement";

	// Time intervals
	public static final long INTERVAL_1_SECOND = 1000;
	/**
	 * Durations are in milliseconds, built by multiplying up from one second.
	 */
	public static final long INTERVAL_2_SECONDS = 2*INTERVAL_1_SECOND;
	public static final long INTERVAL_1_MINUTE = 60*INTERVAL_1_SECOND;
	public static final long INTERVAL_2_MINUTES = 2*INTERVAL_1_MINUTE;
	public static final long INTERVAL_1_HOUR = 60*INTERVAL_1_MINUTE;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the same value as INTERVAL_24_HOURS.
	 */
	public static final long INTERVAL_1_DAY = 24*INTERVAL_1_HOUR;
	public static final long INTERVAL_24_HOURS = 24*INTERVAL_1_HOUR;
	public static final long INTERVAL_1_WEEK = 7*INTERVAL_1_DAY;
	/**
	 * 30 * 86,400,000 = 2,592,000,000 ms is beyond the int maximum of 2,147,483,647. Because
	 * INTERVAL_1_DAY is a long, the product does not overflow. A month here is a fixed 30 days.
	 */
	public static final long INTERVAL_1_MONTH = 30*INTERVAL_1_DAY;
	
	public static final String ALERT_ICON = "alert_icon.png";
	public static final String DEFAULT_ICON = "icon.png";
	
	public static final String UPDATER_PACKAGE_NAME = "com.evdaro.ce.updater";

	/**
	 * Consecutive codes from 0 to 3.
	 */
	public static final int FONT_SIZE_DEFAULT = 0;
	public static final int FONT_SIZE_SMALL = 1;
	public static final int FONT_SIZE_MEDIUM = 2;
	public static final int FONT_SIZE_LARGE = 3;
}
