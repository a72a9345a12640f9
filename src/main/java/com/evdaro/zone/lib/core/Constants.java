/*
 * Shared key strings for intent extras, actions and launch sources, plus request codes and
 * font-size levels. It extends the commons Constants class, so both sets are reachable through
 * this one class name.
 */
package com.evdaro.zone.lib.core;

public class Constants extends com.evdaro.psdg.android.commons.Constants {
	/**
	 * Extra keys use a "com.evdaro.extra." prefix so they stay distinct from extras other apps put
	 * in the same intents.
	 */
	public final static String EXTRA_LOAD_LOCAL_SZA = "com.evdaro.extra.LOAD_LOCAL_SZA";
	public static final String EXTRA_APP_URL = "com.evdaro.extra.APP_URL";
	public static final String EXTRA_IMG_URL = "com.evdaro.extra.IMG_URL";
	public static final String EXTRA_PROMO_URL = "com.evdaro.extra.PROMO_URL";
	
	/**
	 * File names, not paths; callers resolve them against their own directory.
	 */
	public final static String DEFAULT_ICON = "icon.png";
	public final static String ALERT_ICON = "alert_icon.png";

	public final static String EXTRA_TITLE = "com.evdaro.extra.TITLE";
	public final static String EXTRA_KILL_APP = "com.evdaro.extra.KILL_APP";
	
	public final static String EXTRA_EMULATOR = "com.evdaro.extra.EMULATOR";
	public final static String EXTRA_MANUAL_UPDATE = "com.evdaro.extra.MANUAL_UPDATE";
	public final static String EXTRA_CLEAR_DB = "com.evdaro.extra.CLEAR_DB";
	public static final String EXTRA_SID = "com.evdaro.extra.SID";
	public static final String EXTRA_MSID = "com.evdaro.extra.MSID";
	public static final String EXTRA_NAI = "com.evdaro.extra.NAI";
	public static final String EXTRA_MEID = "com.evdaro.extra.MEID";
	public static final String EXTRA_MAKE = "com.evdaro.extra.MAKE";
	public static final String EXTRA_MODEL = "com.evdaro.extra.MODEL";
	public static final String EXTRA_RESELLER = "com.evdaro.extra.RESELLER";

	
	public static final String EXTRA_PACK_ID = "com.evdaro.extra.PACK_ID";
	public static final String EXTRA_UPDATE_NEEDED = "com.evdaro.extra.UPDATE_NEEDED";
	public static final String EXTRA_UPDATE_ERROR = "com.evdaro.extra.UPDATE_ERROR";

	public static final String EXTRA_CONTENT_PAGE = "com.evdaro.extra.CONTENT_PAGE";
	public static final String EXTRA_PAGE_EXTRA = "com.evdaro.extra.PAGE_EXTRA";
	
	public static final String EXTRA_WEBVIEW_CONTENT = "com.evdaro.extra.WEBVIEW_CONTENT";
	
	/**
	 * EXTRA_LAUNCH_SOURCE2 and EXTRA_SOURCE hold the same string, so either name reads or writes
	 * the same extra. EXTRA_LAUNCH_SOURCE is a different key.
	 */
	public static final String EXTRA_LAUNCH_SOURCE = "com.evdaro.extra.source";
	public static final String EXTRA_LAUNCH_SOURCE2 = "com.evdaro.zone.source";
	public static final String EXTRA_SOURCE = "com.evdaro.zone.source";
	/**
	 * The two values carried under the source extras to tell a launcher start from a notification
	 * tap.
	 */
	public static final String SOURCE_LAUNCHER = "launcher";
	public static final String SOURCE_NOTIFICATION = "notification";
	
	public static final String EXTRA_SETTINGS_ID = "com.evdaro.extra.SETTINGS_ID";
	public static final String EXTRA_SETTINGS_KEY = "com.evdaro.extra.SETTINGS_KEY";

	public static final String EXTRA_EXIT = "com.evdaro.extra.EXIT_APPLICATION";
	public static final String EXTRA_LAUNCH_NOTIFICATION_ID = "com.evdaro.extra.NOTIFICATION_ID";

	/**
	 * Distinct request codes let onActivityResult tell which started activity is returning a
	 * result.
	 */
	public static final int REQUEST_CODE_AIRPLANE = 1234;
	public static final int REQUEST_CODE_PAGE = 2345;
	
	/**
	 * Ordered levels from 0 to 3, with 0 meaning the default size.
	 */
	public static final int FONT_SIZE_DEFAULT = 0;
	public static final int FONT_SIZE_SMALL = 1;
	public static final int FONT_SIZE_MEDIUM = 2;
	public static final int FONT_SIZE_LARGE = 3;
	
	/**
	 * Plain short keys without the namespaced prefix used by the intent extras.
	 */
	public static final String CODE = "code";			
	
	public static final String NUMBER = "number";			
	public static final String MIN_MCC = "minMCC";
	public static final String MAX_MCC = "maxMCC";
	public static final String INTERNATIONAL = "INTERNATIONAL";
	public static final String SEARCH = "SEARCH";
	
	/**
	 * Action and extra names under "com.evdaro.zone.", unlike the "com.evdaro.extra." keys above.
	 */
	public static final String ACTION_SHOW_NOTIFICATIONS = "com.evdaro.zone.SHOW_NOTIFICATIONS";
	public static final String EXTRA_LAUNCH_HOME_WIDGET = "com.evdaro.zone.entertainment.home.widget";

	public static final String EXTRA_FOR_PACKS = "com.evdaro.extra.forPacks";
}
