package com.evdaro.zone.lib.guardian.power_settings;

/**
 * Battery Listener
 */
public interface BatteryListener {

    /**
     * Event triggered when the Battery is changing state
     * 
     * @param battery the battery values container
     */
    void onBatteryChange(Battery battery);
}
