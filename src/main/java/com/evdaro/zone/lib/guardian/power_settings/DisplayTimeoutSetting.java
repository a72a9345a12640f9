package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

import org.apache.log4j.Logger;

//
// Model the display auto-timeout and auto brightness settings
//

public class DisplayTimeoutSetting extends PowerSetting {


    // reference point values for power usage rating
    // TODO: experiment further to validate these descriptions 
    private static final long TIMEOUT_LOW = 15;
    /**
     * Timeouts are in seconds and act as inclusive upper bounds in update(): 15 or less is low,
     * 120 or less is moderate, anything longer is high.
     */
    private static final long TIMEOUT_MODERATE = 120;
    private static final long TIMEOUT_HIGH = 600;

    /**
     * Brightness percentages act as inclusive upper bounds: 10 or less is low, 50 or less is
     * moderate, above 50 is high.
     */
    private static final int BRIGHTNESS_LOW = 10;
    private static final int BRIGHTNESS_MODERATE = 50;
    private static final int BRIGHTNESS_HIGH = 100;

    // note: these values are high/low based on subjective interpretation
    // since the actual impact of these settings is highly hardware dependent
    private static final boolean AUTO_BRIGHTNESS_LOW = false;
    /**
     * All presets leave auto-brightness false, so apply() never turns it on for a preset.
     */
    private static final boolean AUTO_BRIGHTNESS_MODERATE = false;
    private static final boolean AUTO_BRIGHTNESS_HIGH = false;

    // template type identifier
    public static final String TEMPLATE_TYPE = "screen_timeout";

    // these are used to launch the native Settings screen which handles this setting
    public static final String SETTING_ACTION = "settings";
    public static final String SETTING_URI = "display";
    public static final String SETTING_EXTRA = null;

    // config properties of interest
    private static final String DISPLAY_AUTOBRIGHTNESS = "display.autobrightness";
    private static final String DISPLAY_BRIGHTNESS = "display.brightness";
    private static final String DISPLAY_TIMEOUT = "display.timeout";

    private boolean mAutoBrightness = false;
    /**
     * -1 marks an unknown brightness.
     */
    private int mBrightness = -1; // brightness percentage (0 - 100)

    private PowerUsage mBrightnessUsage = PowerUsage.UNKNOWN;

    private long mTimeout = -1; // screen timeout (seconds)
    private PowerUsage mTimeoutUsage = PowerUsage.UNKNOWN;

    private Logger log = Logger.getLogger(DisplayTimeoutSetting.class);

    private StatusLine[] mStatusLines = null;

    protected DisplayTimeoutSetting(Context context, PowerSettingData settingData, PowerUsage usageLevel) {
        super(context, settingData, R.drawable.ic_display, usageLevel);

        mStatusLines = new StatusLine[2];
        mStatusLines[0] = new StatusLine(settingData.getConfigValue("brightness.label"));
        mStatusLines[1] = new StatusLine(settingData.getConfigValue("timeout.label"));

        configure();
    }

    // -------------------------------------------------------------------------
    // getters
    // -------------------------------------------------------------------------

    public int getBrightness() {
        return mBrightness;
    }

    public long getTimeout() {
        return mTimeout;
    }

    // -------------------------------------------------------------------------
    // implementation of abstract methods in super class
    // -------------------------------------------------------------------------

    @Override
    public void save(SharedPreferences.Editor prefEditor) {
        // save settings values, not the power usage rating

        prefEditor.putBoolean(DISPLAY_AUTOBRIGHTNESS, mAutoBrightness);
        prefEditor.putInt(DISPLAY_BRIGHTNESS, mBrightness);
        prefEditor.putLong(DISPLAY_TIMEOUT, mTimeout);
    }

    @Override
    public void apply(List<ManualInstruction> manualInstructions) {
        Display display = Display.instance(getApplicationContext());
        if (display != null) {
            // Auto Power adjustment rules:
            // - auto-brightness mode may be enabled, but is never disabled
            // - don't automatically increase brightness in non-auto-brightness mode
            // - don't increase screen power-off timeout
            // Note: the above rules are for "auto-power preset" modes (high, moderate, low) - the
            // "saved setting" mode doesn't have these rules

            PowerUsage setting = getPowerUsageSetting();
            // Under a preset, brightness is only ever lowered. For example, if it is currently 80
            // and the preset is moderate, it is set to 50; if it is currently 30, it is left
            // alone. Non-preset levels always write the value.
            int currentBrightness = display.getBrightnessPct(); // get current brightness setting

            // Auto-brightness can be switched on here but is never switched off.
            if (mAutoBrightness && !display.isAutoBrightnessModeEnabled()) {
                display.setAutoBrightnessMode(mAutoBrightness); // automatically enable
            }

            // set brightness, unless using auto-brightness - respect rule not to change this if auto mode is
            // enabled
            if (!display.isAutoBrightnessModeEnabled()) {
                if (mBrightness < currentBrightness || !setting.isPreset()) {
                    display.setBrightnessPct(mBrightness); // set non-auto brightness
                }
            }

            // get current timeout to enforce auto-timeout adjustment rules for preset power settings
            long currentTimeout = display.getTimeout();
            // The same lower-only rule applies to timeouts. For example, a current 600 with the
            // moderate preset becomes 120, while a current 15 is left unchanged. A failed write is
            // only logged.
            if (mTimeout < currentTimeout || !setting.isPreset()) {
                if (!display.setTimeout(mTimeout)) { // set screen power-off timeout
                    log.warn("Could not set display timeout to " + mTimeout + " ms");
                }
            }
        }
        // nothing to do if not available
    }

    @Override
    protected PowerUsage update() {
        // get the specified power setting level (non-custom settings)
        PowerUsage usageLevel = getPowerUsageSetting();
        PowerUsage setting = usageLevel;

        // Both ratings are reset here, so the rating block below runs on every update.
        mBrightnessUsage = PowerUsage.UNKNOWN;
        mTimeoutUsage = PowerUsage.UNKNOWN;

        switch (setting) {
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
            case SAVED_SETTING:
                // use previous "saved" custom settings
                SharedPreferences savedSettings = getSavedSettings(getApplicationContext());
                // Without saved settings the fields keep the values from the previous update, or
                // their initial -1.
                if (hasSavedSettings(savedSettings)) {
                    mAutoBrightness = savedSettings.getBoolean(DISPLAY_AUTOBRIGHTNESS, AUTO_BRIGHTNESS_LOW);
                    mBrightness = savedSettings.getInt(DISPLAY_BRIGHTNESS, -1);
                    mTimeout = savedSettings.getLong(DISPLAY_TIMEOUT, -1);

                    if (mBrightness < 0 || mTimeout < 0) { // not set, values stay negative
                    }
                }
                break;
            case CURRENT_SETTING:
                Display display = Display.instance(getApplicationContext());
                if (display != null) {
                    // use current display settings
                    mAutoBrightness = display.isAutoBrightnessModeEnabled();
                    mBrightness = display.getBrightnessPct();
                    mTimeout = display.getTimeout();
                } else {
                    // display not available - return lowest possible power usage values
                    mAutoBrightness = false;
                    mBrightness = -1;
                    mTimeout = -1;
                }
                break;
            default:
        }

        // if usage isn't already determined by custom settings, derive based on power setting values
        // checking each setting component separately, since some may be custom settings while others
        // are preset power settings
        if (mBrightnessUsage == PowerUsage.UNKNOWN || mTimeoutUsage == PowerUsage.UNKNOWN) {
            // Auto-brightness takes precedence over the brightness value when rating. For example,
            // brightness 30 and timeout 600 rate MODERATE and HIGH, so the result is HIGH.
            if (mAutoBrightness) {
                // auto-brightness always uses very low power
                mBrightnessUsage = PowerUsage.LOW_POWER;
            } else if (mBrightness < 0) {
                // invalid current brightness setting
                mBrightnessUsage = PowerUsage.UNKNOWN;
            } else if (mBrightness <= BRIGHTNESS_LOW) {
                mBrightnessUsage = PowerUsage.LOW_POWER;
            } else if (mBrightness <= BRIGHTNESS_MODERATE) {
                mBrightnessUsage = PowerUsage.MODERATE_POWER;
            } else {
                mBrightnessUsage = PowerUsage.HIGH_POWER;
            }

            // A negative timeout means unknown and is rated UNKNOWN.
            if (mTimeout < 0) {
                // indeterminate timeout
                mTimeoutUsage = PowerUsage.UNKNOWN;
            } else if (mTimeout <= TIMEOUT_LOW) {
                mTimeoutUsage = PowerUsage.LOW_POWER;
            } else if (mTimeout <= TIMEOUT_MODERATE) {
                mTimeoutUsage = PowerUsage.MODERATE_POWER;
            } else {
                mTimeoutUsage = PowerUsage.HIGH_POWER;
            }

            // set power usage to greater of brightness and timeout values
            if (mBrightnessUsage.greaterThan(mTimeoutUsage)) {
                usageLevel = mBrightnessUsage;
            } else {
                usageLevel = mTimeoutUsage;
            }
        }

        return usageLevel;
    }

    @Override
    public StatusLine[] getStatusLines(Context context) {
        String brightness;
        if (mAutoBrightness) {
            brightness = context.getString(R.string.brightness_auto);
        } else if (mBrightness >= 0) {
            brightness = mBrightness + "%";
        } else {
            brightness = context.getString(R.string.not_available);
        }
        mStatusLines[0].setValue(brightness, mBrightnessUsage);

        String timeout;
        // Formatting examples: 45 shows as 45 seconds, 60 as 1 minute, and 150 as 2 minutes
        // because integer division truncates. A -1 falls into the seconds branch.
        if (mTimeout < 60) {
            timeout = context.getString(R.string.seconds, Long.toString(mTimeout));
        } else if (mTimeout == 60) {
            timeout = context.getString(R.string.minute, "1");
        } else {
            timeout = context.getString(R.string.minutes, Long.toString(mTimeout / 60));
        }

        mStatusLines[1].setValue(timeout, mTimeoutUsage);
        return mStatusLines;
    }

    // -------------------------------------------------------------------------
    // Factory object which must be published for instances of this object to be created
    // -------------------------------------------------------------------------
    public static class Factory extends PowerSetting.Factory {

        /**
         * The factory is keyed by TEMPLATE_TYPE, which ties it to the "screen_timeout" template.
         */
        public Factory() {
            super(TEMPLATE_TYPE);
        }

        @Override
        public PowerSetting create(Context context, PowerSettingData settingData, PowerUsage usageLevel) {
            return new DisplayTimeoutSetting(context, settingData, usageLevel);
        }
    }

}
