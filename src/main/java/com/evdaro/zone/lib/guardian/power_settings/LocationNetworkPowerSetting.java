/*
 * Turns a chosen power level into wanted on/off states for network and GPS location, and rates the
 * device's current or saved location state as a power usage. update() fills the two FeatureStatus
 * fields and their usages. save() stores the statuses, which update() reads back for
 * SAVED_SETTING. apply() compares the wanted statuses with the device through Location and queues
 * one manual instruction when they differ, and getStatusLines() shows both values. The statuses
 * start as NOT_APPLICABLE with UNKNOWN usage until update() sets them.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

public class LocationNetworkPowerSetting extends PowerSetting {
    /**
     * Key that Factory passes to PowerSetting.Factory to tie this class to its template type.
     */
    public static final String TEMPLATE_TYPE = "location_network";

    public static final String SETTING_URI = "location";
    public static final String SETTING_ACTION = "settings";
    public static final String SETTING_EXTRA = null;

    private static final String LOCATION_NETWORK_ENABLED = "location.network.enabled";
    private static final String LOCATION_GPS_ENABLED = "location.gps.enabled";
    /**
     * Wanted GPS state per level: GPS is on only at HIGH_POWER, while network location is on at
     * MODERATE_POWER and HIGH_POWER. update() also uses these values as the yardstick when it
     * rates a current state.
     */
    private static final FeatureStatus GPS_LOCATION_LOW = FeatureStatus.OFF;
    private static final FeatureStatus GPS_LOCATION_MODERATE = FeatureStatus.OFF;
    private static final FeatureStatus GPS_LOCATION_HIGH = FeatureStatus.ON;
    private static final FeatureStatus NETWORK_LOCATION_LOW = FeatureStatus.OFF;
    private static final FeatureStatus NETWORK_LOCATION_MODERATE = FeatureStatus.ON;
    private static final FeatureStatus NETWORK_LOCATION_HIGH = FeatureStatus.ON;

    private static final String HTML_BR = "<br/>";

    private FeatureStatus mGpsLocation = FeatureStatus.NOT_APPLICABLE;
    private PowerUsage mGpsLocationUsage = PowerUsage.UNKNOWN;
    private FeatureStatus mNetworkLocation = FeatureStatus.NOT_APPLICABLE;
    private PowerUsage mNetworkLocationUsage = PowerUsage.UNKNOWN;

    /**
     * Index 0 is network location and index 1 is GPS, the order in which the public constructor
     * builds them and getStatusLines() fills them.
     */
    private StatusLine[] mStatusLines = null;

    protected LocationNetworkPowerSetting(Context context,
            PowerSettingData psd, int iconResId, PowerUsage currentUsageLevel) {
        super(context, psd, iconResId, currentUsageLevel);
    }

    public LocationNetworkPowerSetting(Context context, PowerSettingData psd,
            PowerUsage currentUsageLevel) {
        super(context, psd, R.drawable.ic_location, currentUsageLevel);

        mStatusLines = new StatusLine[2];
        mStatusLines[0] = new StatusLine(psd.getConfigValue("network.label"));
        mStatusLines[1] = new StatusLine(psd.getConfigValue("gps.label"));

        // configure() runs only after both status lines exist.
        configure();
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        // Enum names are stored so that the SAVED_SETTING branch of update() can turn them back
        // with FeatureStatus.valueOf.
        editor.putString(LOCATION_NETWORK_ENABLED, mNetworkLocation.name());
        editor.putString(LOCATION_GPS_ENABLED, mGpsLocation.name());
    }

    @Override
    public void apply(List<ManualInstruction> manualInstructions) {
        Context context = getApplicationContext();

        // Without a Location instance nothing is checked and no instruction is added.
        Location location = Location.instance(context);

        if (location != null) {
            StringBuilder message = new StringBuilder();
            boolean hasInstructions = false;

            // A status other than ON or OFF matches no case, so that feature adds no text.
            switch (mNetworkLocation) {
                case ON:
                    if (!location.isNetworkLocationEnabled()) {
                        hasInstructions = true;
                        message.append(context
                                .getString(R.string.manual_network_location_on));
                    }
                    break;
                case OFF:
                    if (location.isNetworkLocationEnabled()) {
                        hasInstructions = true;
                        message.append(context
                                .getString(R.string.manual_network_location_off));
                    }
                    break;
            }

            switch (mGpsLocation) {
                case ON:
                    if (!location.isGPSLocationEnabled()) {
                        // HTML_BR goes in only when network text was already written. For example,
                        // both features being wrong gives "network text<br/>gps text".
                        if (hasInstructions) {
                            message.append(HTML_BR);
                        }
                        hasInstructions = true;
                        message.append(context
                                .getString(R.string.manual_gps_location_on));
                    }
                    break;
                case OFF:
                    if (location.isGPSLocationEnabled()) {
                        if (hasInstructions) {
                            message.append(HTML_BR);
                        }
                        hasInstructions = true;
                        message.append(context
                                .getString(R.string.manual_gps_location_off));
                    }
                    break;
            }

            // One instruction covers both features, and its intent is built from this setting's
            // action, uri and extra.
            if (hasInstructions) {
                ManualInstruction instruction = new ManualInstruction(
                        message.toString(), Action.instance().createIntent(context,
                                new Params(getAction(), getUri(), getExtra(), null, null)));
                // An instruction that contains() finds already in the list is not added a second
                // time.
                if (!manualInstructions.contains(instruction)) {
                    manualInstructions.add(instruction);
                }
            }
        }
    }

    @Override
    protected PowerUsage update() {
        // getPowerUsageSetting() picks the branch. The fixed levels and SAVED_SETTING set the
        // statuses and return the requested level straight away; only CURRENT_SETTING falls
        // through to rate what the device has.
        PowerUsage usage = getPowerUsageSetting();
        mGpsLocationUsage = usage;

        switch (usage) {
            case LOW_POWER:
                mGpsLocation = GPS_LOCATION_LOW;
                mNetworkLocation = NETWORK_LOCATION_LOW;
                return usage;

            case MODERATE_POWER:
                mGpsLocation = GPS_LOCATION_MODERATE;
                mNetworkLocation = NETWORK_LOCATION_MODERATE;
                return usage;

            case HIGH_POWER:
                mGpsLocation = GPS_LOCATION_HIGH;
                mNetworkLocation = NETWORK_LOCATION_HIGH;
                return usage;

            case SAVED_SETTING:
                SharedPreferences savedSettings = getSavedSettings(getApplicationContext());
                // GPS is reset first, so with no saved settings it shows as NOT_APPLICABLE.
                mGpsLocation = FeatureStatus.NOT_APPLICABLE;
                if (hasSavedSettings(savedSettings)) {
                    try {
                        // A missing key gives NOT_APPLICABLE. A stored name that valueOf rejects
                        // throws, the throw is swallowed, and GPS stays NOT_APPLICABLE.
                        mGpsLocation = FeatureStatus.valueOf(savedSettings
                                .getString(LOCATION_GPS_ENABLED,
                                        FeatureStatus.NOT_APPLICABLE.name()));
                    } catch (Throwable t) {
                        // ignore this value if the settings file has a bad
                        // value
                    }

                    try {
                        // Here a rejected name leaves network location at whatever value it held
                        // before this call.
                        mNetworkLocation = FeatureStatus.valueOf(savedSettings.getString(
                                LOCATION_NETWORK_ENABLED, FeatureStatus.NOT_APPLICABLE.name()));
                    } catch (Throwable t) {
                        // ignore this value if the settings file has a bad
                        // value
                    }
                }
                return usage;

            case CURRENT_SETTING:
                Location location = Location.instance(getApplicationContext());
                if (location != null) {
                    // Reads the live device state. With no Location instance, both features become
                    // NOT_APPLICABLE.
                    mGpsLocation = location.isGPSLocationEnabled() ? FeatureStatus.ON
                            : FeatureStatus.OFF;
                    mNetworkLocation = location.isNetworkLocationEnabled() ? FeatureStatus.ON
                            : FeatureStatus.OFF;
                } else {
                    mGpsLocation = FeatureStatus.NOT_APPLICABLE;
                    mNetworkLocation = FeatureStatus.NOT_APPLICABLE;
                }
                break;
        }
        // Each feature is rated by the first level whose expected status properlyOff() accepts for
        // the actual value, testing low, then moderate, and otherwise high.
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

        // The overall usage is the higher of the two, and on a tie the network usage is returned.
        // For example, GPS rated HIGH_POWER and network rated MODERATE_POWER gives HIGH_POWER.
        if (mGpsLocationUsage.greaterThan(mNetworkLocationUsage)) {
            return mGpsLocationUsage;
        } else {
            return mNetworkLocationUsage;
        }
    }

    public FeatureStatus getGpsLocation() {
        return mGpsLocation;
    }

    @Override
    public StatusLine[] getStatusLines(Context context) {
        // Each line shows the name resource of its status, paired with the usage that update()
        // computed for that feature.
        mStatusLines[0].setValue(
                context.getString(mNetworkLocation.getNameResId()),
                mNetworkLocationUsage);
        mStatusLines[1].setValue(
                context.getString(mGpsLocation.getNameResId()),
                mGpsLocationUsage);

        return mStatusLines;
    }

    /**
     * Builds instances with the public constructor, so created settings always have status lines
     * and the location icon.
     */
    public static class Factory extends PowerSetting.Factory {
        public Factory() {
            super(TEMPLATE_TYPE);
        }

        @Override
        public PowerSetting create(Context context, PowerSettingData psd, PowerUsage usageLevel) {
            return new LocationNetworkPowerSetting(context, psd, usageLevel);
        }
    }
}
