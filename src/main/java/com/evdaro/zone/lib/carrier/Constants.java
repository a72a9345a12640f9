/*
 * Holds carrier intent action names, extra keys and care-page names on top of the core constants,
 * so callers reach both sets through one class.
 */
package com.evdaro.zone.lib.carrier;

@SuppressWarnings("javadoc")
public class Constants extends com.evdaro.zone.lib.core.Constants {
	
	/**
	 * Carrier Intent Actions
	 */
	public static final String ACTION_ACTIVATE = "activate";
	public static final String ACTION_CUSTOMER_CARE = "com.evdaro.zone.ACTION_CUSTOMER_CARE";
	public static final String ACTION_DSA_ACTIVITY = "com.evdaro.zone.DSA_ACTIVITY";
	public static final String ACTION_OLD_DSA_ACTIVITY = "com.evdaro.dsa.DSA_ACTIVITY";
	
	
	/**
	 * Carrier Intent Extras
	 */
	public static final String EXTRA_PLAY_AUDIO_MESSAGE = "com.evdaro.zone.PLAY_AUDIO_MESSAGE";
	/**
	 * Carries one of the PAGE_ values below to the care intercept.
	 */
	public static final String EXTRA_CARE_PAGE = "com.evdaro.zone.CARE_PAGE";
	

	/**
	 * Constants for redirecting to specific care pages within Carrier Zone
	 */
	public static final String PAGE_CARE_INTERCEPT = "CareIntercept";
	public static final String PAGE_CARE_INTERCEPT2 = "CareIntercept2";
	/**
	 * Sent as EXTRA_CARE_PAGE by CarrierZone.onLaunch to open the activation page on a
	 * factory-default device.
	 */
	public static final String PAGE_ACTIVATE_DEVICE = "ActivateDevice";
	public static final String PAGE_HELP = "Help";
	public static final String PAGE_HELP2 = "Help2";
}
