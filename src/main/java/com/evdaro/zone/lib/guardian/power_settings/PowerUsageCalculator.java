/*
 * Combines the current state of all power settings into one overall PowerUsage level. The
 * constructor builds the settings for CURRENT_SETTING once; update must be called to compute a
 * result, and getCalculatedUsage returns UNKNOWN until it is.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Calculate the overall power usage from the current power settings
 */
public class PowerUsageCalculator {
    private Logger log = Logger.getLogger(PowerUsageCalculator.class);
    private PowerUsage mCalculatedUsage = PowerUsage.UNKNOWN;
    private List<PowerSetting> mPowerSettings;
    
    public PowerUsageCalculator() {
        mPowerSettings = PowerSetting.createPowerSettings(PowerUsage.CURRENT_SETTING);
    }
    
    public void update() {
        // With no settings the result stays UNKNOWN.
        mCalculatedUsage = PowerUsage.UNKNOWN;
        if (mPowerSettings.size() > 0) {
            int rank = 0;
            for (PowerSetting setting : mPowerSettings) {
                PowerUsage usage = setting.update();
                // Only the three presets add rank times weight; any other level adds nothing but
                // still counts in the divisor below.
                switch (usage) {
                default:
                    break;
                case LOW_POWER:
                case MODERATE_POWER:
                case HIGH_POWER:
                    rank += usage.getRank() * setting.getWeight();
                    break;
                }
            }
            // Integer average mapped onto preset ranks: with weight 1, HIGH (7), LOW (1) and
            // UNKNOWN give 8 / 3 = 2, which is below MODERATE's 3, so the result is LOW_POWER.
            rank /= mPowerSettings.size();
            if (rank >= PowerUsage.HIGH_POWER.getRank()) {
                mCalculatedUsage = PowerUsage.HIGH_POWER;
            } else if (rank >= PowerUsage.MODERATE_POWER.getRank()) {
                mCalculatedUsage = PowerUsage.MODERATE_POWER;
            } else {
                mCalculatedUsage = PowerUsage.LOW_POWER;
            }
        }
    }

    /**
     * @return the power level calculated from all of the different power settings
     */
    public PowerUsage getCalculatedUsage() {
        log.debug("usage" + mCalculatedUsage);
        return mCalculatedUsage;
    }
}
