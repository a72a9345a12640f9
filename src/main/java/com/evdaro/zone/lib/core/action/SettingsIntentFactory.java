/*
 * Keeps a single registry that maps short setting keys to Intents that open system settings
 * screens. The constructor fills in the defaults, and setIntent lets callers replace an entry.
 * createIntent reads the key from Params.getUri, sets NEW_TASK and returns the stored intent, or
 * shows a toast and returns null when the key is unknown. Each call returns the same stored Intent
 * object, not a new copy.
 */
package com.evdaro.zone.lib.core.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SettingsIntentFactory implements IntentFactory {
    
    /**
     * These keys are the values accepted as the Params URI; each one gets an entry in the
     * constructor.
     */
    public static final String SETTINGS_MANAGE_APPLICATIONS = "manage_applications";
    public static final String SETTINGS_STORAGE = "storage";
    public static final String SETTINGS_LOCATION = "location";
    public static final String SETTINGS_BLUETOOTH = "bluetooth";
    public static final String SETTINGS_AUTO_SYNC = "auto_sync";
    public static final String SETTINGS_DISPLAY = "display";
    public static final String SETTINGS_POWER_USAGE = "power_usage";
    public static final String SETTINGS_MANAGE_ALL_APPLICATIONS = "manage_all_applications";
    public static final String SETTINGS_MEMORY_USAGE = "memory_usage";
    public static final String SETTINGS_WIMAX = "wimax";
    public static final String SETTINGS_LANGUAGE = "language_setting";
    public static final String SETTINGS_LTE = "lte";
    public static final String SETTINGS_3G = "3g";
    public static final String SETTINGS_DATA_ROAMING = "data_roaming";
    public static final String SETTINGS_WIFI = "wifi";
    public static final String SETTINGS_SOUND = "sound";
    
	private static SettingsIntentFactory sInstance = null;
	private Logger log = Logger.getLogger(SettingsIntentFactory.class);
	
	private HashMap<String,Intent> mIntentMap = new HashMap<String,Intent>();
	
	private SettingsIntentFactory() {
		mIntentMap.put(SETTINGS_MANAGE_APPLICATIONS, new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
		mIntentMap.put(SETTINGS_STORAGE, new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"));
		mIntentMap.put(SETTINGS_LOCATION, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		mIntentMap.put(SETTINGS_BLUETOOTH, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
		mIntentMap.put(SETTINGS_AUTO_SYNC, new Intent(Settings.ACTION_SYNC_SETTINGS));
		mIntentMap.put(SETTINGS_DISPLAY, new Intent(Settings.ACTION_DISPLAY_SETTINGS));
		mIntentMap.put(SETTINGS_POWER_USAGE, new Intent("android.intent.action.POWER_USAGE_SUMMARY"));
		mIntentMap.put(SETTINGS_WIFI, new Intent(Settings.ACTION_WIFI_SETTINGS));
		mIntentMap.put(SETTINGS_DATA_ROAMING, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
		
		// On versions older than Gingerbread, this action is replaced by an explicit component in
		// the settings app. Both keys below share this one Intent object, so a change of flags on
		// it affects both, while setIntent on one key leaves the other unchanged.
		Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
		intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.ManageApplications"));
		}
		mIntentMap.put(SETTINGS_MANAGE_ALL_APPLICATIONS, intent);
		mIntentMap.put(SETTINGS_MEMORY_USAGE, intent);

		// Names an explicit settings component with the launcher category; it can only resolve on
		// devices whose settings app contains that class.
		Intent sprintWimaxIntent = new Intent();
		ComponentName sprintWimaxToLaunch = new ComponentName("com.android.settings", "com.android.settings.wimax.WimaxSettings");
		sprintWimaxIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sprintWimaxIntent.setComponent(sprintWimaxToLaunch);
		mIntentMap.put(SETTINGS_WIMAX, sprintWimaxIntent);
		
		Intent sprintLangIntent = new Intent();
		ComponentName sprintLangToLaunch = new ComponentName("com.android.settings", "com.android.settings.LanguageSettings");
		sprintLangIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sprintLangIntent.setComponent(sprintLangToLaunch);
		mIntentMap.put(SETTINGS_LANGUAGE, sprintLangIntent);
		
		// LTE and 3G both open the general wireless settings screen, each with its own Intent
		// instance.
		mIntentMap.put(SETTINGS_LTE, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		mIntentMap.put(SETTINGS_3G, new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		
		mIntentMap.put(SETTINGS_SOUND, new Intent(Settings.ACTION_SOUND_SETTINGS));
	}
	
	/**
	 * Created on the first call and reused after that, so overrides made with setIntent last for
	 * the whole process.
	 */
	public static SettingsIntentFactory instance() {
		if (sInstance == null)
			sInstance = new SettingsIntentFactory();
		return sInstance;
	}

	public void setIntent(String settingType, Intent intent) {
		// The intent must be non-null, because toUri is called on it for this log message.
		log.debug("Overriding setting intent '"+settingType+"' to '"+intent.toUri(0)+"'");
		mIntentMap.put(settingType, intent);
	}
	
	@Override
	public Intent createIntent(Context context, Params params) {	
		// The URI field carries the setting key, for example "wifi".
		String settingType = params.getUri();
		Intent intent = mIntentMap.get(settingType);
		if (intent == null) {
			// For an unknown key the user sees a toast and the method returns null, so callers
			// must handle a null result.
			Toast.makeText(context, "Could not launch settings for '" + settingType + "'", Toast.LENGTH_SHORT).show();
		} else {
			// setFlags replaces any flags on the stored intent with NEW_TASK alone, which is
			// needed when the context is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
