/*
 * Tracks the GPS and network location providers as one power setting and ranks how much power they
 * draw. The constructor labels two status lines and then calls configure(), which runs update() to
 * set both provider statuses. Those statuses come from a preset power level, from the saved
 * preferences, or from the live Location state. getStatusLines() reports each status with its
 * usage level, and save() writes the statuses to the preferences that update() reads back. apply()
 * compares the wanted statuses with the live ones and queues at most one manual instruction, which
 * opens the configured settings screen.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

public class LocationPowerSetting extends PowerSetting
{

    /**
     * Preference keys written by save() and read back by update() in SAVED_SETTING mode; the
     * stored values are FeatureStatus enum names.
     */
    private static final String LOCATION_NETWORK_ENABLED = "location.network.enabled";
    private static final String LOCATION_GPS_ENABLED = "location.gps.enabled";

    public static final String TEMPLATE_TYPE = "location";
    
    public static final String SETTING_ACTION = "settings";
    public static final String SETTING_URI = "location";
    public static final String SETTING_EXTRA = null;

    /**
     * Wanted GPS status for each preset level. update() also uses the LOW and MODERATE entries as
     * ranking thresholds, so GPS ENABLED ranks HIGH_POWER and any other GPS status ranks
     * LOW_POWER.
     */
    private static final FeatureStatus GPS_LOCATION_LOW = FeatureStatus.DISABLED;
    private static final FeatureStatus GPS_LOCATION_MODERATE = FeatureStatus.DISABLED;
    private static final FeatureStatus GPS_LOCATION_HIGH = FeatureStatus.ENABLED;

    /**
     * Wanted network status for each preset level. Used as ranking thresholds, they make network
     * ENABLED rank MODERATE_POWER and any other status LOW_POWER, so the network provider alone
     * never ranks HIGH_POWER.
     */
    private static final FeatureStatus NETWORK_LOCATION_LOW = FeatureStatus.DISABLED;
    private static final FeatureStatus NETWORK_LOCATION_MODERATE = FeatureStatus.ENABLED;
    private static final FeatureStatus NETWORK_LOCATION_HIGH = FeatureStatus.ENABLED;

    /**
     * Joins the network and GPS messages in apply(); ManualInstruction.toString() passes the
     * message through Html, so this shows as a line break.
     */
    private static final String HTML_BR = "<br/>";
    /**
     * Statuses and usages last computed by update(), which getStatusLines() turns into display
     * values.
     */
    private FeatureStatus mGpsLocation = FeatureStatus.NOT_APPLICABLE;
    private PowerUsage mGpsLocationUsage = PowerUsage.UNKNOWN;
    private FeatureStatus mNetworkLocation = FeatureStatus.NOT_APPLICABLE;
    private PowerUsage mNetworkLocationUsage = PowerUsage.UNKNOWN;

    /**
     * Holds exactly two entries, network at index 0 and GPS at index 1; getStatusLines() relies on
     * this order and refills the same array on each call.
     */
    private StatusLine[] mStatusLines = null;

    public LocationPowerSetting(Context ctx, PowerSettingData data,
                                PowerUsage powerUsageSetting)
    {
        super(ctx, data, R.drawable.ic_location, powerUsageSetting);

        // Labels come from the setting's config values, and the order here must match the indices
        // that getStatusLines() writes.
        mStatusLines = new StatusLine[2];
        int cnt = 0;
        mStatusLines[cnt++] = new StatusLine(data.getConfigValue("network.label"));
        mStatusLines[cnt++] = new StatusLine(data.getConfigValue("gps.label"));

        // Runs only after this class's field initializers have set the NOT_APPLICABLE and UNKNOWN
        // defaults, so the first update() starts from them.
        configure();
    }

    /**
     * Sets both provider statuses for the configured level and returns a usage level. The preset
     * levels and SAVED_SETTING return that level unchanged. CURRENT_SETTING, and any other level,
     * go on to rank each provider. The GPS usage is returned when greaterThan() says it exceeds
     * the network usage, otherwise the network usage. Example: GPS ENABLED and network ENABLED
     * rank HIGH_POWER and MODERATE_POWER.
     */
    @Override
    public PowerUsage update()
    {
        Context ctx = getApplicationContext();
        PowerUsage result = getPowerUsageSetting();
        mGpsLocationUsage = result;

        // Preset and saved levels are reported as-is; only the current state is ranked below
        switch (result)
        {
            case HIGH_POWER:
                mGpsLocation = GPS_LOCATION_HIGH;
                mNetworkLocation = NETWORK_LOCATION_HIGH;
                return result;
            case MODERATE_POWER:
                mGpsLocation = GPS_LOCATION_MODERATE;
                mNetworkLocation = NETWORK_LOCATION_MODERATE;
                return result;
            case LOW_POWER:
                mGpsLocation = GPS_LOCATION_LOW;
                mNetworkLocation = NETWORK_LOCATION_LOW;
                return result;
            case SAVED_SETTING:
            {
                SharedPreferences prefs = PowerSetting.getSavedSettings(ctx);
                // GPS starts as NOT_APPLICABLE, so it stays that way when no snapshot exists or
                // the stored name can't be read.
                mGpsLocation = FeatureStatus.NOT_APPLICABLE;

                // Saved values count only when the timestamp written by saveCurrentSettings() is
                // present.
                if (PowerSetting.hasSavedSettings(prefs))
                {
                    try
                    {
                        String s = prefs.getString(LOCATION_GPS_ENABLED, FeatureStatus.NOT_APPLICABLE.name());
                        // valueOf() throws for a name that is not a FeatureStatus constant; the
                        // catch then keeps the value set before.
                        mGpsLocation = FeatureStatus.valueOf(s);
                    }
                    catch (Throwable ignore)
                    {
                    }

                    try
                    {
                        String s = prefs.getString(LOCATION_NETWORK_ENABLED, FeatureStatus.NOT_APPLICABLE.name());
                        mNetworkLocation = FeatureStatus.valueOf(s);
                    }
                    catch (Throwable ignore)
                    {
                    }
                }
            }
            return result;
            case CURRENT_SETTING:
            {
                // Reads the live state. If no Location instance is available, both providers
                // become NOT_APPLICABLE, which ranks LOW_POWER below.
                Location loc = Location.instance(ctx);
                
                if (loc != null)
                {
                    mGpsLocation =
                            loc.isGPSLocationEnabled() ? FeatureStatus.ENABLED
                                                      : FeatureStatus.DISABLED;

                    mNetworkLocation =
                            loc.isNetworkLocationEnabled() ? FeatureStatus.ENABLED
                                                          : FeatureStatus.DISABLED;
                }
                else
                {
                    mGpsLocation = FeatureStatus.NOT_APPLICABLE;
                    mNetworkLocation = FeatureStatus.NOT_APPLICABLE;
                }
            }
            // Uses break rather than return, so the live statuses go on to be ranked.
            break;
        }


        // properlyDisabled() is false only when the threshold is DISABLED and the status is
        // ENABLED, so the first threshold that passes gives the level.
        if (properlyDisabled(GPS_LOCATION_LOW, mGpsLocation))
        {
            mGpsLocationUsage = PowerUsage.LOW_POWER;
        }
        else if (properlyDisabled(GPS_LOCATION_MODERATE, mGpsLocation))
        {
            mGpsLocationUsage = PowerUsage.MODERATE_POWER;
        }
        else
        {
            mGpsLocationUsage = PowerUsage.HIGH_POWER;
        }

        if (properlyDisabled(NETWORK_LOCATION_LOW, mNetworkLocation))
        {
            mNetworkLocationUsage = PowerUsage.LOW_POWER;
        }
        else if (properlyDisabled(NETWORK_LOCATION_MODERATE, mNetworkLocation))
        {
            mNetworkLocationUsage = PowerUsage.MODERATE_POWER;
        }
        else
        {
            mNetworkLocationUsage = PowerUsage.HIGH_POWER;
        }

        // When both levels are equal, the network usage is returned, which is the same value.
        if (mGpsLocationUsage.greaterThan(mNetworkLocationUsage))
        {
            result = mGpsLocationUsage;
        }
        else
        {
            result = mNetworkLocationUsage;
        }

        return result;
    }

    public FeatureStatus getGpsLocation()
    {
        return mGpsLocation;
    }

    @Override
    public StatusLine[] getStatusLines(Context ctx)
    {
        int cnt = 0;

        // Writes the network status to index 0 and the GPS status to index 1, each as a localized
        // status name paired with its ranked usage.
        mStatusLines[cnt++].setValue(ctx.getString(mNetworkLocation.getNameResId()), mNetworkLocationUsage);
        mStatusLines[cnt++].setValue(ctx.getString(mGpsLocation.getNameResId()), mGpsLocationUsage);
        return mStatusLines;
    }

    @Override
    public void save(SharedPreferences.Editor editor)
    {
        // Stores enum names so update() can restore them with valueOf().
        editor.putString(LOCATION_NETWORK_ENABLED, mNetworkLocation.name());
        editor.putString(LOCATION_GPS_ENABLED, mGpsLocation.name());
    }

    /**
     * Adds one ManualInstruction only when at least one wanted status differs from the live state;
     * NOT_APPLICABLE and other statuses ask for no change, and nothing is added when no Location
     * instance exists. Example: network wanted DISABLED but currently on, and GPS wanted ENABLED
     * but currently off, gives the network-off text, a <br/>, then the GPS-on text.
     */
    @Override
    public void apply(List<ManualInstruction> manualInstructions)
    {
        Context ctx = getApplicationContext();
        Location loc = Location.instance(getApplicationContext());
        if (loc != null)
        {
            boolean changeNeeded = false;
            StringBuilder msg = new StringBuilder();

            switch (mNetworkLocation)
            {
                case ENABLED:
                    if (loc.isNetworkLocationEnabled() != true)
                    {
                        changeNeeded = true;
                        msg.append(ctx.getString(R.string.manual_network_location_on));
                    }
                    break;
                case DISABLED:
                    if (loc.isNetworkLocationEnabled() != false)
                    {
                        changeNeeded = true;
                        msg.append(ctx.getString(R.string.manual_network_location_off));
                    }
                    break;
            }

            switch (mGpsLocation)
            {
                case ENABLED:
                    if (loc.isGPSLocationEnabled() != true)
                    {
                        // Adds a separator only when a network message was already appended.
                        if (changeNeeded)
                        {
                            msg.append(HTML_BR);
                        }
                        changeNeeded = true;
                        msg.append(ctx.getString(R.string.manual_gps_location_on));
                    }
                    break;
                case DISABLED:
                    if (loc.isGPSLocationEnabled() != false)
                    {
                        if (changeNeeded)
                        {
                            msg.append(HTML_BR);
                        }
                        changeNeeded = true;
                        msg.append(ctx.getString(R.string.manual_gps_location_off));
                    }
                    break;
            }

            if (changeNeeded)
            {
                // The intent is built from the action, URI and extra in this setting's data, and
                // one intent covers both providers.
                Intent intent = Action.instance().createIntent(ctx,
                                                               new Params(getAction()
                                                                         ,getUri()
                                                                         ,getExtra()
                                                                         ,null
                                                                         ,null)
                                                              );
                ManualInstruction manual
                        = new ManualInstruction(msg.toString(), intent);

                manualInstructions.add(manual);
            }
        }
    }

    /**
     * Builds this setting for the data stored under TEMPLATE_TYPE, which is also the key
     * PowerSetting.Factory.create(GuardianData, ...) looks up.
     */
    public static class Factory extends PowerSetting.Factory
    {

        public Factory()
        {
            super(TEMPLATE_TYPE);
        }

        @Override
        public PowerSetting create(Context ctx,
                                   PowerSettingData data,
                                   PowerUsage powerUsageSetting)
        {
             return new LocationPowerSetting(ctx, data, powerUsageSetting);
        }

    }
}
