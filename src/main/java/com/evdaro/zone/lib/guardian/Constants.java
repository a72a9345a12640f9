/*
 * Extends the core constants with guardian string keys: two voice-test SMS sent and delivered
 * names, plus intent extra keys for a package name, its app status and a permission name.
 */
package com.evdaro.zone.lib.guardian;

public class Constants extends com.evdaro.zone.lib.core.Constants {
	public static final String VOICE_TEST_SMS_SENT = "VOICE_TEST_SMS_SENT";
	public static final String VOICE_TEST_SMS_DELIVERED = "VOICE_TEST_SMS_DELIVERED";
	public static final String EXTRA_PACKAGE_NAME = "com.evdaro.zone.lib.guardian.PACKAGE_NAME";
	public static final String EXTRA_PACKAGE_APP_STATUS = "com.evdaro.zone.lib.guardian.PACKAGE_APP_STATUS";
	public static final String EXTRA_PERMISSION_NAME = "com.evdaro.zone.lib.guardian.PERMISSION_NAME";
	
}
