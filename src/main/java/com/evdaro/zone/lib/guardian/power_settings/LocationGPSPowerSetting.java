/*
 * Models location as a power setting made of two parts, network location and GPS, each held as a
 * FeatureStatus with its own PowerUsage rating. update() fills both statuses from a preset table,
 * from saved preferences or from the live Location state, and returns the level to report. save()
 * stores both statuses as enum names, and getStatusLines() shows them with their ratings. apply()
 * never switches location itself: when the device differs from the wanted statuses, it adds one
 * manual instruction whose intent opens a settings screen. The nested Factory creates instances
 * for the "location_gps" template type.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

//
// Model the status of GPS Power Setting
//

public class LocationGPSPowerSetting extends PowerSetting {
    /**
     * Separates the network and GPS instructions when apply() puts both into one message.
     */
    private static final String HTML_BR = "<br/>";

    // these are used to launch the native Settings screen which handles this setting
    public static final String SETTING_ACTION = "settings";
    public static final String SETTING_URI = "location";
    public static final String SETTING_EXTRA = null;

    // template type identifier
    public static final String TEMPLATE_TYPE = "location_gps";

    // Database keys for this setting
    private static final String LOCATION_GPS_ENABLED = "location.gps.enabled";
    /**
     * Both keys store FeatureStatus.name() strings, which the SAVED_SETTING branch of update()
     * parses back with valueOf.
     */
    private static final String LOCATION_NETWORK_ENABLED = "location.network.enabled";

    // settings based on power usage level

    private static final FeatureStatus GPS_LOCATION_LOW = FeatureStatus.OFF;
    /**
     * These preset rows are copied directly for preset levels. update() also rates a live status
     * against the LOW row and then the MODERATE row through properlyOff, so these values decide
     * which band a device state falls into.
     */
    private static final FeatureStatus GPS_LOCATION_MODERATE = FeatureStatus.OFF;
    private static final FeatureStatus GPS_LOCATION_HIGH = FeatureStatus.ON;

    private static final FeatureStatus NETWORK_LOCATION_LOW = FeatureStatus.OFF;
    private static final FeatureStatus NETWORK_LOCATION_MODERATE = FeatureStatus.ON;
    private static final FeatureStatus NETWORK_LOCATION_HIGH = FeatureStatus.ON;

    /**
     * The usage fields are the ratings shown beside each status line, and both start as UNKNOWN
     * until update() assigns them.
     */
    private PowerUsage mGpsLocationUsage = PowerUsage.UNKNOWN; // GPS location power usage
    private FeatureStatus mGpsLocation = FeatureStatus.NOT_APPLICABLE; // GPS location enabled
    private PowerUsage mNetworkLocationUsage = PowerUsage.UNKNOWN; // Network location power usage
    private FeatureStatus mNetworkLocation = FeatureStatus.NOT_APPLICABLE; // Network location enabled

    /**
     * Index 0 is network location and index 1 is GPS; getStatusLines() fills them in the same
     * order.
     */
    private StatusLine[] mStatusLines = null;

    public LocationGPSPowerSetting(Context context, PowerSettingData settingData, PowerUsage usageLevel) {
        super(context, settingData, R.drawable.ic_location, usageLevel);

        mStatusLines = new StatusLine[2];
        mStatusLines[0] = new StatusLine(settingData.getConfigValue("network.label"));
        mStatusLines[1] = new StatusLine(settingData.getConfigValue("gps.label"));

        configure();
    }

    @Override
    public PowerUsage update() {
        PowerUsage settingLevel = getPowerUsageSetting();
        PowerUsage setting = settingLevel;

        // The preset and saved cases return early, so GPS usage keeps the requested level.
        // mNetworkLocationUsage keeps its previous value, which is UNKNOWN on the first call.
        mGpsLocationUsage = setting;

        // preset and saved levels are reported as-is; only the current device state is rated
        switch (setting) {
            // Each preset case copies its table row and returns the requested level unchanged. For
            // example, MODERATE_POWER gives GPS OFF, network ON and a result of MODERATE_POWER.
            case LOW_POWER:
                mGpsLocation = GPS_LOCATION_LOW;
                mNetworkLocation = NETWORK_LOCATION_LOW;
                return settingLevel;
            case MODERATE_POWER:
                mGpsLocation = GPS_LOCATION_MODERATE;
                mNetworkLocation = NETWORK_LOCATION_MODERATE;
                return settingLevel;
            case HIGH_POWER:
                mGpsLocation = GPS_LOCATION_HIGH;
                mNetworkLocation = NETWORK_LOCATION_HIGH;
                return settingLevel;
            case SAVED_SETTING:
                SharedPreferences savedSettings = getSavedSettings(getApplicationContext());
                // GPS is reset before reading, but network is not. When nothing is saved or a
                // stored name fails to parse, network keeps whatever value it had before.
                mGpsLocation = FeatureStatus.NOT_APPLICABLE;
                if (hasSavedSettings(savedSettings)) {
                    try {
                        // valueOf throws on a name that is not a FeatureStatus constant; the catch
                        // then leaves GPS at NOT_APPLICABLE.
                        mGpsLocation =
                                FeatureStatus.valueOf(savedSettings.getString(LOCATION_GPS_ENABLED,
                                        FeatureStatus.NOT_APPLICABLE.name()));
                    } catch (Throwable t) {
                        // keep NOT_APPLICABLE
                    }
                    try {
                        mNetworkLocation =
                                FeatureStatus.valueOf(savedSettings.getString(LOCATION_NETWORK_ENABLED,
                                        FeatureStatus.NOT_APPLICABLE.name()));
                    } catch (Throwable t) {
                        // keep previous value
                    }
                }
                // Returns SAVED_SETTING itself rather than a rating derived from the stored
                // statuses.
                return settingLevel;
            case CURRENT_SETTING:
                // When no Location instance is available, both statuses become NOT_APPLICABLE
                // before being rated below.
                Location location = Location.instance(getApplicationContext());
                if (location != null) {
                    mGpsLocation = location.isGPSLocationEnabled() ? FeatureStatus.ON : FeatureStatus.OFF;
                    mNetworkLocation = location.isNetworkLocationEnabled() ? FeatureStatus.ON : FeatureStatus.OFF;
                } else {
                    mGpsLocation = FeatureStatus.NOT_APPLICABLE;
                    mNetworkLocation = FeatureStatus.NOT_APPLICABLE;
                }
                // Only CURRENT_SETTING and levels handled by default reach the rating code below.
                break;
            default:
        }

        // Tries the LOW row first, then the MODERATE row; any status that matches neither is rated
        // HIGH_POWER.
        if (properlyOff(GPS_LOCATION_LOW, mGpsLocation)) {
            mGpsLocationUsage = PowerUsage.LOW_POWER;
        } else if (properlyOff(GPS_LOCATION_MODERATE, mGpsLocation)) {
            mGpsLocationUsage = PowerUsage.MODERATE_POWER;
        } else {
            mGpsLocationUsage = PowerUsage.HIGH_POWER;
        }

        if (properlyOff(NETWORK_LOCATION_LOW, mNetworkLocation)) {
            mNetworkLocationUsage = PowerUsage.LOW_POWER;
        } else if (properlyOff(NETWORK_LOCATION_MODERATE, mNetworkLocation)) {
            mNetworkLocationUsage = PowerUsage.MODERATE_POWER;
        } else {
            mNetworkLocationUsage = PowerUsage.HIGH_POWER;
        }

        // Reports the higher of the two ratings. When greaterThan is false, the network rating is
        // returned.
        if (mGpsLocationUsage.greaterThan(mNetworkLocationUsage)) {
            settingLevel = mGpsLocationUsage;
        } else {
            settingLevel = mNetworkLocationUsage;
        }

        return settingLevel;
    }

    // -------------------------------------------------------------------------
    // getters for current settings
    // -------------------------------------------------------------------------

    public FeatureStatus getGpsLocation() {
        return mGpsLocation;
    }

    @Override
    public StatusLine[] getStatusLines(Context context) {

        // Uses the display name of each status, paired with the ratings left by the most recent
        // update().
        mStatusLines[0].setValue(context.getString(mNetworkLocation.getNameResId()), mNetworkLocationUsage);
        mStatusLines[1].setValue(context.getString(mGpsLocation.getNameResId()), mGpsLocationUsage);

        return mStatusLines;
    }

    @Override
    public void save(SharedPreferences.Editor prefEditor) {
        // Writes enum names so that the SAVED_SETTING branch of update() can restore them with
        // valueOf.
        prefEditor.putString(LOCATION_NETWORK_ENABLED, mNetworkLocation.name());
        prefEditor.putString(LOCATION_GPS_ENABLED, mGpsLocation.name());
    }

    @Override
    public void apply(List<ManualInstruction> manualInstructions) {
        // When Location.instance returns null, apply() adds nothing to the list.
        Context context = getApplicationContext();
        Location location = Location.instance(context);
        if (location != null) {
            StringBuilder message = new StringBuilder();
            boolean addInstruction = false;

            // Create manual instructions for a given feature.
            switch (mNetworkLocation) {
                // A wanted status of ON or OFF adds text only when the device disagrees with it;
                // NOT_APPLICABLE falls to default and adds nothing.
                case ON:
                    if (!location.isNetworkLocationEnabled()) {
                        // Needs a modfication
                        addInstruction = true;
                        message.append(context.getString(R.string.manual_network_location_on));
                    }
                    break;
                case OFF:
                    if (location.isNetworkLocationEnabled()) {
                        // Needs a modfication
                        addInstruction = true;
                        message.append(context.getString(R.string.manual_network_location_off));
                    }
                    break;
                default:
            }

            // If adding more than 1 manual instructions, then use a <br/> between instructions
            switch (mGpsLocation) {
                case ON:
                    if (!location.isGPSLocationEnabled()) {
                        // Needs a modfication
                        if (addInstruction) {
                            // A break is inserted only when a network instruction is already
                            // present, so the message holds one instruction, or two separated by a
                            // single break.
                            message.append(HTML_BR);
                        }
                        addInstruction = true;
                        message.append(context.getString(R.string.manual_gps_location_on));
                    }
                    break;
                case OFF:
                    if (location.isGPSLocationEnabled()) {
                        // Needs a modfication
                        if (addInstruction) {
                            message.append(HTML_BR);
                        }
                        addInstruction = true;
                        message.append(context.getString(R.string.manual_gps_location_off));
                    }
                    break;
                default:
            }

            // Both changes share one instruction, whose intent is built from this setting's
            // action, URI and extra.
            if (addInstruction) {
                ManualInstruction inst =
                        new ManualInstruction(message.toString(), Action.instance().createIntent(
                                context,
                                new Params(getAction(), getUri(), getExtra(), null, null)));
                // Skips adding when the shared list already contains an equal instruction, so
                // repeated apply() calls do not stack duplicates.
                if (!manualInstructions.contains(inst)) {
                    manualInstructions.add(inst);
                }
            }
        }
    }

    // -------------------------------------------------------------------------
    // Factory object which must be published for instances of this object to be created
    // -------------------------------------------------------------------------
    public static class Factory extends PowerSetting.Factory {

        /**
         * Registers this factory under the "location_gps" template type.
         */
        public Factory() {
            super(TEMPLATE_TYPE);
        }

        @Override
        public PowerSetting create(Context context, PowerSettingData settingData, PowerUsage usageLevel) {
            // Passes the requested usage level on to the new setting's constructor.
            return new LocationGPSPowerSetting(context, settingData, usageLevel);
        }
    }

}
