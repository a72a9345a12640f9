package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A power setting for display brightness and timeout.
 * This class extends {@link PowerSetting}.
 * 
 * 
 */
public class DisplayPowerSetting extends PowerSetting {
	/** The action for this setting. */
	public static final String SETTING_ACTION = "settings";
	
	/** The URI for this setting. */
	public static final String SETTING_URI = "display";
	
	/** The extras for this setting. */
	public static final String SETTING_EXTRA = null;

	/** The brightness auto enabled saved settings key. */
	private static final String DISPLAY_AUTOBRIGHTNESS = "display.autobrightness";
	
	/** The brightness saved settings key. */
	private static final String DISPLAY_BRIGHTNESS = "display.brightness";
	
	/** The display timeout saved settings key. */
	private static final String DISPLAY_TIMEOUT = "display.timeout";
	
	/** The setting type. */
	public static final String TEMPLATE_TYPE = "display";
	
	/** The log. */
	private Logger log = Logger.getLogger(DisplayPowerSetting.class);
	
	/** The auto brightness mode. */
	private boolean mAutoBrightness = false;
	
	/** The auto brightness setting when low. */
	private static final boolean AUTO_BRIGHTNESS_LOW = false;
			
	/** The auto brightness setting when moderate. */
	private static final boolean AUTO_BRIGHTNESS_MODERATE = false;
			
	/** The auto brightness setting when high. */
	private static final boolean AUTO_BRIGHTNESS_HIGH = false;
			
	/** The current display brightness. */
	private int mBrightness = -1;
	
	/** The current display brightness power usage level. */
	private PowerUsage mBrightnessUsage = PowerUsage.UNKNOWN;
	
	/** The brightness when low. */
	private static final int BRIGHTNESS_LOW = 10;
	
	/** The brightness when moderate. */
	private static final int BRIGHTNESS_MODERATE = 50;
	
	/** The brightness when high. */
	private static final int BRIGHTNESS_HIGH = 100;
	
	/** The current display timeout. */
	private long mTimeout = -1;
	
	/** The current display timeout power usage level. */
	private PowerUsage mTimeoutUsage = PowerUsage.UNKNOWN;
	
	/** The timeout when low. */
	private static final long TIMEOUT_LOW = 15; // seconds
	
	/** The timeout when moderate. */
	private static final long TIMEOUT_MODERATE = 120; // seconds
	
	/** The timeout when high. */
	private static final long TIMEOUT_HIGH = 10*60; // seconds
	
	/** The status lines that reflect the display brightness and timeout settings. */
	private StatusLine[] mStatusLines = null;
	
	/**
	 * Instantiates a new display power setting with the given configuration data and mode.
	 *
	 * @param context The application on which this setting is being used.
	 * @param psd The configuration data for this setting.
	 * @param usageLevel The configuration mode for this setting.
	 */
	public DisplayPowerSetting(Context context, PowerSettingData psd, PowerUsage usageLevel) {
		// Index 0 is brightness and index 1 is timeout, matching the order getStatusLines fills
		// them.
		super(context, psd, R.drawable.ic_display, usageLevel);
		
		mStatusLines = new StatusLine[] {
			new StatusLine(psd.getConfigValue("brightness.label")),
			new StatusLine(psd.getConfigValue("timeout.label"))
		};
		
		configure();
	}
	
	/**
	 * Update the current brightness and timeout settings.
	 * 
	 * @return Returns the current power usage level.
	 */
	@SuppressWarnings("static-access")
	public PowerUsage update() {
		PowerUsage settingLevel = getPowerUsageSetting();
		// Both usage levels are reset on each call, so the evaluation block below always runs.
		// Presets are classified by the same thresholds as measured values.
		PowerUsage usageLevel = mBrightnessUsage = mTimeoutUsage = PowerUsage.UNKNOWN;
		
		switch (settingLevel) {
		case SAVED_SETTING:
			SharedPreferences prefs = getSavedSettings(getApplicationContext());
			// Without saved settings, the three fields keep their values from the previous
			// update().
			if (hasSavedSettings(prefs)) {
				mAutoBrightness = prefs.getBoolean(DISPLAY_AUTOBRIGHTNESS, false);
				mBrightness = prefs.getInt(DISPLAY_BRIGHTNESS, -1);
				mTimeout = prefs.getLong(DISPLAY_TIMEOUT, -1);
				if (mBrightness >= 0 && mTimeout >= 0) {	
				}
			}
			break;		
		case CURRENT_SETTING:
			Display display = Display.instance(getApplicationContext());
			if (display != null) {
				mAutoBrightness = display.isAutoBrightnessModeEnabled();
				// Kept as a percentage 0-100, not raw 0-255. -1 marks an unknown brightness or
				// timeout.
				mBrightness = display.getBrightnessPct();
				mTimeout = display.getTimeout();
			} else {
				mAutoBrightness = false;
				mBrightness = -1;
				mTimeout = -1;
			}
			break;
		case LOW_POWER:
			mAutoBrightness = AUTO_BRIGHTNESS_LOW;
			mBrightness = BRIGHTNESS_LOW;
			mTimeout = TIMEOUT_LOW;
			break;
		case MODERATE_POWER:
			mAutoBrightness = AUTO_BRIGHTNESS_MODERATE;
			mBrightness = BRIGHTNESS_MODERATE;
			mTimeout = TIMEOUT_MODERATE;
			break;
		case HIGH_POWER:
			mAutoBrightness = AUTO_BRIGHTNESS_HIGH;
			mBrightness = BRIGHTNESS_HIGH;
			mTimeout = TIMEOUT_HIGH;
			break;
		}
	
		if (mBrightnessUsage == PowerUsage.UNKNOWN || mTimeoutUsage == PowerUsage.UNKNOWN) {
			// Auto brightness counts as LOW_POWER whatever the percentage. Otherwise a percentage
			// up to 10 is LOW, up to 50 is MODERATE, and above that is HIGH; 30% is MODERATE.
			if (mAutoBrightness) {
				mBrightnessUsage = PowerUsage.LOW_POWER;
			} else if (mBrightness < 0) {
				mBrightnessUsage = PowerUsage.UNKNOWN;
			} else if (mBrightness <= BRIGHTNESS_LOW) {
				mBrightnessUsage = PowerUsage.LOW_POWER;
			} else if (mBrightness <= BRIGHTNESS_MODERATE) {
				mBrightnessUsage = PowerUsage.MODERATE_POWER;
			} else {
				mBrightnessUsage = PowerUsage.HIGH_POWER;
			}
			
			// Timeout in seconds: up to 15 is LOW, up to 120 is MODERATE, and above that is HIGH;
			// 600 is HIGH.
			if (mTimeout < 0) {
				mTimeoutUsage = PowerUsage.UNKNOWN;
			} else if (mTimeout <= TIMEOUT_LOW) {
				mTimeoutUsage = PowerUsage.LOW_POWER;
			} else if (mTimeout <= TIMEOUT_MODERATE) {
				mTimeoutUsage = PowerUsage.MODERATE_POWER;
			} else {
				mTimeoutUsage = PowerUsage.HIGH_POWER;
			}
			
			// The overall level is the higher of the two: 30% brightness with a 600 s timeout
			// reports HIGH_POWER.
			if (mBrightnessUsage.greaterThan(mTimeoutUsage)) {
				usageLevel = mBrightnessUsage;
			} else {
				usageLevel = mTimeoutUsage;
			}
		}
		
		return usageLevel;
	}
	
	/**
	 * Get the status lines for this setting.
	 * 
	 * @param context The context for accessing string resources.
	 * 
	 * @return Returns the status lines that reflect the current 
	 * display brightness and timeout settings.
	 */
	@Override
	public StatusLine[] getStatusLines(Context context) {
		String brightness;
		if (mAutoBrightness) {
			brightness = context.getString(R.string.brightness_auto);
		} else if (mBrightness >= 0) {
			StringBuilder pctLabel = new StringBuilder();
			pctLabel.append(mBrightness).append("%");
			brightness = pctLabel.toString();
		} else {
			brightness = context.getString(R.string.not_available);
		}
		
		mStatusLines[0].setValue(brightness, mBrightnessUsage);
		
		String timeout;
		// From 61 s up the timeout is shown in whole minutes, truncated: 600 shows as 10 minutes.
		// Exactly 60 uses the singular string.
		if (mTimeout < 60) {
			timeout = context.getString(R.string.seconds, Long.toString(mTimeout));
		} else if (mTimeout == 60) {
			timeout = context.getString(R.string.minute, "1");
		} else {
			timeout = context.getString(R.string.minutes, Long.toString(mTimeout/60));
		}
		
		mStatusLines[1].setValue(timeout, mTimeoutUsage);
		
		return mStatusLines;
	}
	
	/**
	 * @return Returns the display brightness, in the range {@code [0, 100]} percent.
	 */
	public int getBrightness() { return mBrightness; }
	
	/**
	 * @return Returns the display timeout, in seconds.
	 */
	public long getTimeout() { return mTimeout; }
	
	/**
	 * Append the display brightness and timeout settings to the given {@link SharedPreferences.Editor}.
	 * 
	 * @param editor {@link SharedPreferences.Editor} on which to save the settings.
	 */
	@Override
	public void save(SharedPreferences.Editor editor) {
		// Unknown values are stored as -1, which update() reads back as unknown.
		editor.putBoolean(DISPLAY_AUTOBRIGHTNESS, mAutoBrightness );
		editor.putInt(DISPLAY_BRIGHTNESS, mBrightness);
		editor.putLong(DISPLAY_TIMEOUT, mTimeout);
	}
	
	/**
	 * Apply the current brightness and timeout settings. 
	 * 
	 * Note: This method currently does not add a {@link PowerSetting.ManualInstruction} to 
	 * change these settings.
	 * 
	 * @param manualInstructions A list of {@link PowerSetting.ManualInstruction} to which an instruction 
	 * related to these settings could be added, if needed.
	 */
	@Override
	public void apply(List<ManualInstruction> manualInstructions) {
		Display display = Display.instance(getApplicationContext());
		if (display != null) {
			PowerUsage settingLevel = getPowerUsageSetting();
			int currentBrightness = display.getBrightnessPct();
			// Auto brightness is only turned on here, never off.
			if (mAutoBrightness && !display.isAutoBrightnessModeEnabled()) {
				display.setAutoBrightnessMode(mAutoBrightness);
			}
			// Checked again after the possible switch above, so a manual level is written only
			// while auto mode is off. For preset levels brightness is only lowered; other levels
			// write the stored value even if it is brighter.
			if (!display.isAutoBrightnessModeEnabled() && (mBrightness < currentBrightness || !settingLevel.isPreset())) {
				display.setBrightnessPct(mBrightness);
			}
			long currentTimeout = display.getTimeout();
			// Same rule as brightness: presets only shorten the timeout, and other levels restore
			// it either way.
			if (mTimeout < currentTimeout || !settingLevel.isPreset()) {
				if (!display.setTimeout(mTimeout)) {
					log.warn("Could not set display timeout to " + mTimeout + " ms");
				}
			}
		}
	}

	/**
	 * A factory that creates display power settings.
	 * This class extends {@link PowerSetting.Factory}.
	 * 
	 * 
	 */
	static public class Factory extends PowerSetting.Factory {
		/**
		 * Instantiates a new display setting factory.
		 */
		public Factory() {
			super(TEMPLATE_TYPE);
		}
		
		/**
		 * Create a display power setting for the application with the given 
		 * configuration data and mode.
		 *
		 * @param context The application on which this setting is being used.
		 * @param psd The configuration data for this setting.
		 * @param usageLevel The configuration mode for this setting.
		 * 
		 * @return Returns the {@link PowerSetting} created for this configuration.
		 */
		@Override
		public PowerSetting create(Context context, PowerSettingData psd, PowerUsage usageLevel) {
			return new DisplayPowerSetting(context, psd, usageLevel);
		}
	}
}
