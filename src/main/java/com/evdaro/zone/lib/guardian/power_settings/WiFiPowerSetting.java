/*
 * Ranks, displays, stores and sets the WiFi radio state as one power setting. update() fills the
 * wanted WiFi state from the profile that getPowerUsageSetting() selects: the live connection
 * state read through Connectivity, the fixed profiles, or SharedPreferences. Only the live path,
 * plus any profile the switch does not list, ranks that state. getStatusLines() turns the live
 * connection state, or the stored state, into a configured label. save() stores the state that the
 * saved-setting branch reads back, and apply() changes the radio only when it differs from the
 * wanted state.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.connections.ConnectionState;
import com.evdaro.zone.lib.guardian.connections.ConnectionType;
import com.evdaro.zone.lib.guardian.connections.Connectivity;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import java.util.List;

public class WiFiPowerSetting extends PowerSetting
{
    public static final String TEMPLATE_TYPE = "wifi";
    public static final String SETTING_ACTION = "page";
    public static final String SETTING_URI = "78";
    public static final String SETTING_EXTRA = null;
    
    private static final String WIFI_ENABLED = "wifi.enabled";
    
    /**
     * All three fixed profiles want WiFi on, and these are also the reference states passed to
     * properlyDisabled() when the live state is ranked.
     */
    private static final FeatureStatus WIFI_LOW = FeatureStatus.ENABLED;
    private static final FeatureStatus WIFI_MODERATE = FeatureStatus.ENABLED;
    private static final FeatureStatus WIFI_HIGH = FeatureStatus.ENABLED;
    
    private FeatureStatus mWifi;
    /**
     * The live connection state; update() resets it to UNKNOWN, and only the live branch sets it
     * to anything else.
     */
    private ConnectionState mWifiConnectionState;
    private PowerUsage mWifiUsage;
    
    private StatusLine[] mStatusLines;

    public WiFiPowerSetting(Context context, PowerSettingData psd, PowerUsage defaultPowerUsage)
    {
        super(context, psd, R.drawable.ic_wifi, defaultPowerUsage);
        
        mWifi = FeatureStatus.NOT_APPLICABLE;
        mWifiConnectionState = ConnectionState.UNKNOWN;
        mWifiUsage = PowerUsage.UNKNOWN;
        
        mStatusLines = null;

        mStatusLines = new StatusLine[1];
        mStatusLines[0] = new StatusLine(psd.getConfigValue("wifi.label"));
        
        // Runs after every field above has been set.
        configure();
    }
    
    @Override
    public PowerUsage update()
    {
        PowerUsage result = getPowerUsageSetting();
        PowerUsage powerUsage = result;
        
        mWifiUsage = powerUsage;
        
        // Reset on every call so the status text of a non-live profile never shows a connection
        // state left from an earlier live update.
        mWifiConnectionState = ConnectionState.UNKNOWN;
        
        switch (powerUsage)
        {
            //
            // Current settings are handled by reading the current WiFi data
            //
            case CURRENT_SETTING:
                Connectivity connectivity = Connectivity.instance(getApplicationContext());
                // Without a Connectivity instance both the state and the connection are reported
                // as NOT_APPLICABLE.
                if (connectivity != null)
                {
                    mWifiConnectionState = connectivity.getConnectionState(ConnectionType.NETWORK_WIFI);
                    switch (mWifiConnectionState)
                    {
                        case OFF:
                            mWifi = FeatureStatus.DISABLED;
                            break;
                            
                        // A radio that is on but has no network still counts as enabled.
                        case NOT_CONNECTED:
                        case CONNECTED:
                            mWifi = FeatureStatus.ENABLED;
                            break;
                            
                        default:
                            // UNKNOWN and any other state map to NOT_APPLICABLE.
                            mWifi = FeatureStatus.NOT_APPLICABLE;
                            break;
                    }
                }
                else
                {
                    mWifiConnectionState = ConnectionState.NOT_APPLICABLE;
                    mWifi = FeatureStatus.NOT_APPLICABLE;
                }
                break;
                
            //
            // Low/Moderate/High settings use fixed values
            //
            case LOW_POWER:
                // Fixed profiles return early and skip the ranking, so usage stays equal to the
                // selected profile.
                mWifi = WIFI_LOW;
                return result;
                
            case MODERATE_POWER:
                mWifi = WIFI_MODERATE;
                return result;

            case HIGH_POWER:
                mWifi = WIFI_HIGH;
                return result;
                
            case SAVED_SETTING:
                //
                // Saved Settings are retrieved from the saved 'SharedPreferences'
                //
                SharedPreferences prefs = PowerSetting.getSavedSettings(getApplicationContext());
                mWifi = FeatureStatus.NOT_APPLICABLE;
                
                if (PowerSetting.hasSavedSettings(prefs))
                {
                    try
                    {
                        // valueOf() throws on a stored name that is not a FeatureStatus constant,
                        // and the empty catch then keeps NOT_APPLICABLE.
                        mWifi = FeatureStatus.valueOf(prefs.getString(WIFI_ENABLED, FeatureStatus.NOT_APPLICABLE.name()));
                    }
                    catch (Throwable t) { }
                }
                return result;

            default:
                // Profiles not listed above keep whatever mWifi the previous update() left and are
                // ranked below.
                break;
        }
        
        //
        // Wifi Power Usage - determine the best ranking for the setting based on the
        // state that was retrieved
        //
        if (properlyDisabled(WIFI_LOW, mWifi))
        {
            // The state is compared with the low profile's reference first, then the moderate one,
            // and high is the fallback.
            mWifiUsage = PowerUsage.LOW_POWER;
        }
        else if (properlyDisabled(WIFI_MODERATE, mWifi))
        {
            mWifiUsage = PowerUsage.MODERATE_POWER;
        }
        else
        {
            mWifiUsage = PowerUsage.HIGH_POWER;
        }

        //
        // The wifi usage is the overall usage
        //
        result = mWifiUsage;    
        return result;
    }
    
    public FeatureStatus getWifi()
    {
        return (mWifi);
    }
    
    @Override
    public StatusLine[] getStatusLines(Context context)
    {
        //
        // Determine the 'dynamic' value of the status
        //
        String value = null;
        // The live view shows the finer connection state, so a radio that is on reads "connected"
        // or "on"; stored and fixed profiles only know on or off.
        if (getPowerUsageSetting() == PowerUsage.CURRENT_SETTING)
        {
            switch (mWifiConnectionState)
            {
                case OFF:
                    value = getPowerSettingData().getConfigValue("off");
                    break;
                    
                case NOT_CONNECTED:
                    value = getPowerSettingData().getConfigValue("on");
                    break;
                    
                case CONNECTED:
                    value = getPowerSettingData().getConfigValue("connected");
                    break;
                    
                default:
                    // Labels are looked up by key in the setting's configuration, so the shown
                    // text comes from there and not from these keys.
                    value = getPowerSettingData().getConfigValue("n/a");
                    break;
            }
        }
        else
        {
            switch (mWifi)
            {
                case DISABLED:
                    value = getPowerSettingData().getConfigValue("off");
                    break;
                    
                case ENABLED:
                    value = getPowerSettingData().getConfigValue("on");
                    break;
                    
                default:
                    value = getPowerSettingData().getConfigValue("n/a");
                    break;
            }            
        }
            
        // The usage shown comes from getPowerUsageRanking(), not from mWifiUsage, and the shared
        // array is updated in place.
        mStatusLines[0].setValue(value, getPowerUsageRanking());

        return mStatusLines;
    }
    
    @Override
    public void save(SharedPreferences.Editor editor)
    {
        // Only the wanted on/off state is stored, not the connection state.
        editor.putString(WIFI_ENABLED, mWifi.name());
    }

    @Override
    public void apply(List<ManualInstruction> manualInstructions)
    {
        Connectivity connectivity = Connectivity.instance(getApplicationContext());
        if (connectivity != null)
        {
            //
            // Only change the radio when its state differs from the wanted one
            //
            ConnectionState connectionState = connectivity.getConnectionState(ConnectionType.NETWORK_WIFI);
            // Any state other than on-with-or-without-connection, UNKNOWN included, is treated as
            // off.
            FeatureStatus currentState = FeatureStatus.DISABLED;
            switch (connectionState)
            {
                case NOT_CONNECTED:
                case CONNECTED:
                    currentState = FeatureStatus.ENABLED;
                    break;

                default:
                    break;
            }

            // For example, wanting ENABLED while CONNECTED, or DISABLED while OFF, makes no call;
            // wanting ENABLED while OFF turns the radio on.
            if (currentState != mWifi)
            {
                switch (mWifi)
                {
                    case DISABLED:
                        connectivity.setWiFiEnabled(false);
                        break;

                    case ENABLED:
                        connectivity.setWiFiEnabled(true);
                        break;

                    // NOT_APPLICABLE always differs from currentState, but no call is made for it,
                    // so the radio is left as it is.
                    default:
                        break;
                }
            }
        }
    }

    public static class Factory extends PowerSetting.Factory
    {
        public Factory()
        {
            // Registers under "wifi", the template type this factory builds.
            super(WiFiPowerSetting.TEMPLATE_TYPE);
        }
        
        @Override
        public PowerSetting create(Context context, PowerSettingData psd, PowerUsage defaultPowerUsage)
        {
            PowerSetting result = new WiFiPowerSetting(context, psd, defaultPowerUsage);
            return (result);
        }
    }
}
