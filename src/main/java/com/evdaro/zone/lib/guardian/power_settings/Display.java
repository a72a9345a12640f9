package com.evdaro.zone.lib.guardian.power_settings;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_OFF_TIMEOUT;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;

import org.apache.log4j.Logger;

/**
 * Provides access to information about the device display.
 * 
 *
 */
public class Display {
	
	/** The instance. */
	private static Display sInstance = null;
	
	/** The log. */
	private Logger log = Logger.getLogger(Display.class);

	/**
	 * Gets the single instance of Display.
	 *
	 * @param context the context
	 * @return single instance of Display
	 */
	public static Display instance(Context context) {
		// A null context before the first instance exists returns null. Once created, the instance
		// keeps the first application context and ignores later contexts.
		if (sInstance == null && context != null) {
			sInstance = new Display(context);
		}
		return sInstance;
	}
	
	/** The application context. */
	private Context mApplicationContext;
	
	/**
	 * Instantiates a new display.
	 *
	 * @param context the context
	 */
	protected Display(Context context) {
		mApplicationContext = context.getApplicationContext();
	}
	
	/**
	 * Gets the current display brightness.
	 *
	 * @return the brightness, an integer in the range [0,255], or 0 if not available
	 */
	public int getBrightness() {
		// Stays 0 when the setting is missing.
		int brightness = 0;
		try {
			ContentResolver cr = mApplicationContext.getContentResolver();
			brightness = Settings.System.getInt(cr, SCREEN_BRIGHTNESS);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return brightness;
	}
	
	/**
	 * Gets the current display brightness as a percent of the maximum brightness.
	 *
	 * @return the brightness percentage in the range [0,100]
	 */
	public int getBrightnessPct() {
		// Scales raw 0-255 to a percentage and truncates it: 128 gives 50.19, reported as 50.
		return (int) (getBrightness()/255.0f*100);
	}
	
	/**
	 * Sets the brightness.
	 *
	 * @param brightness in the range [0,255]
	 */
	public void setBrightness(int brightness) {
		Settings.System.putInt(mApplicationContext.getContentResolver(), SCREEN_BRIGHTNESS, brightness);
	}
	
	/**
	 * Sets the brightness as a percentage of the maximum value.
	 *
	 * @param brightnessPct the brightness pct from [0,100]
	 * @return true, if successful
	 */
	public boolean setBrightnessPct(int brightnessPct) {
		// Rounded up so the percentage reads back unchanged: 50 gives 127.5, stored as 128, which
		// getBrightnessPct returns as 50.
		int brightness = (int) Math.ceil((brightnessPct)/100.0f*255);
		boolean success = Settings.System.putInt(mApplicationContext.getContentResolver(), SCREEN_BRIGHTNESS, brightness);
		return success;
	}
	
	/**
	 * Checks if auto brightness mode is enabled.
	 *
	 * @return true, if is auto brightness mode is enabled
	 */
	public boolean isAutoBrightnessModeEnabled() {
		boolean enabled = false;
		try {
			int brightnessMode = Settings.System.getInt(mApplicationContext.getContentResolver(), SCREEN_BRIGHTNESS_MODE);
			// 1 is the automatic value of SCREEN_BRIGHTNESS_MODE and 0 is manual. Any read failure
			// reports manual.
			enabled = (brightnessMode == 1);
		} catch (Throwable t) {
			log.error("isAutoBrightnessEnabled", t);
		}
		return enabled;
	}
	
	/**
	 * Sets the auto brightness mode.
	 *
	 * @param enabled true if auto brightness should be enabled, false if auto brightness mode should be disabled
	 * @return true, if the operation was successful
	 */
	public boolean setAutoBrightnessMode(boolean enabled) {
		boolean success = false;
		int brightnessMode = enabled ? 1 : 0; 
		try {
			success = Settings.System.putInt(mApplicationContext.getContentResolver(), SCREEN_BRIGHTNESS_MODE, brightnessMode);
		} catch (Throwable t) {
			log.error("setAutoBrightnessMode", t);
		}
		return success;
	}
	
	/**
	 * Gets the current display timeout, the time in seconds after which the screen is powered down if no
	 * input is received.
	 *
	 * @return the timeout
	 */
	public long getTimeout() {
		long timeout = 0;
		try {
			ContentResolver cr = mApplicationContext.getContentResolver();
			// The system value is in milliseconds: 15000 becomes 15. A missing setting gives 0.
			timeout = Settings.System.getLong(cr, SCREEN_OFF_TIMEOUT);
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}	
		return timeout/1000;
	}
	
	/**
	 * Sets the display timeout.
	 *
	 * @param timeout the timeout in seconds
	 * @return true, if successful
	 */
	public boolean setTimeout(long timeout) {
		// Converts seconds to milliseconds: 600 is stored as 600000.
		boolean success = Settings.System.putLong(mApplicationContext.getContentResolver(), 
			SCREEN_OFF_TIMEOUT, timeout*1000);
		return success;
	}
}
