/*
 * Models Bluetooth as one power setting. update decides whether Bluetooth should be on, using a
 * saved snapshot, the live radio state or a fixed low, moderate or high profile, and rates the
 * resulting power usage. getStatusLines turns that state into a single labelled status line. save
 * writes the state to preferences for the saved-setting mode to read back, and apply switches the
 * radio to match. Until update runs, the state stays NOT_APPLICABLE and the labels fall back to
 * "n/a".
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

public class BluetoothPowerSetting extends PowerSetting {
    public static final String TEMPLATE_TYPE = "bluetooth";

    public final static String SETTING_URI = "79";
    public final static String SETTING_ACTION = "page";
    public static final String SETTING_EXTRA = null;

    /**
     * Preference key shared by save and by the SAVED_SETTING branch of update; its value is a
     * FeatureStatus name.
     */
    private static final String BLUETOOTH_ENABLED = "bluetooth.enabled";

    /**
     * Target state for each profile: Bluetooth is off in the low and moderate profiles and on in
     * the high one.
     */
    private static final FeatureStatus BLUETOOTH_LOW = FeatureStatus.DISABLED;
    private static final FeatureStatus BLUETOOTH_MODERATE = FeatureStatus.DISABLED;
    private static final FeatureStatus BLUETOOTH_HIGH = FeatureStatus.ENABLED;

    private FeatureStatus mBluetooth = FeatureStatus.NOT_APPLICABLE;
    private ConnectionState mBluetoothConnectionState = ConnectionState.NOT_APPLICABLE;
    private PowerUsage mBluetoothUsage = PowerUsage.UNKNOWN;

    private StatusLine[] mStatusLines = null;

    public BluetoothPowerSetting(Context context,PowerSettingData psd, PowerUsage powerSetting) {
        super(context,psd, R.drawable.ic_bluetooth, powerSetting);
        // A single status line, labelled from the "bluetooth.label" config value; getStatusLines
        // fills in its value.
        mStatusLines = new StatusLine[] {
                new StatusLine(psd.getConfigValue("bluetooth.label")),
        };
        configure();
    }

    @Override
    public PowerUsage update() {
        PowerUsage settingLevel = getPowerUsageSetting();
        mBluetoothUsage = settingLevel;
        // Reset on each call; only the CURRENT_SETTING branch with a live Connectivity stores a
        // real state, which getStatusLines then shows.
        mBluetoothConnectionState = ConnectionState.UNKNOWN;
        switch(settingLevel) {
            case SAVED_SETTING: {
                SharedPreferences prefs = getSavedSettings(getApplicationContext());
                mBluetooth = FeatureStatus.NOT_APPLICABLE;
                if(hasSavedSettings(prefs)) {
                    try {
                        // The stored name goes back through valueOf; an unknown name or any read
                        // failure leaves NOT_APPLICABLE. The usage returned here is SAVED_SETTING
                        // itself, not a rating.
                        mBluetooth = FeatureStatus.valueOf(prefs.getString(BLUETOOTH_ENABLED,FeatureStatus.NOT_APPLICABLE.name()));
                    }
                    catch(Throwable t) {
                    }
                }
                return mBluetoothUsage;
            }
            case CURRENT_SETTING: {
                Connectivity connectivity = Connectivity.instance(getApplicationContext());
                if(connectivity != null) {
                    mBluetoothConnectionState = connectivity.getConnectionState(ConnectionType.BLUETOOTH);
                    // Bluetooth counts as enabled when the radio is on, whether connected or not;
                    // OFF and every other state count as disabled.
                    mBluetooth = FeatureStatus.DISABLED;
                    switch(mBluetoothConnectionState) {
                        case NOT_CONNECTED:
                        case CONNECTED: {
                            mBluetooth = FeatureStatus.ENABLED;
                            break;
                        }
                    }
                }
                else {
                    mBluetooth = FeatureStatus.NOT_APPLICABLE;
                }
                break;
            }
            // The profile levels fix the target state and return the level unchanged, which skips
            // the rating below.
            case LOW_POWER: {
                mBluetooth = BLUETOOTH_LOW;
                return mBluetoothUsage;
            }
            case MODERATE_POWER: {
                mBluetooth = BLUETOOTH_MODERATE;
                return mBluetoothUsage;
            }
            case HIGH_POWER: {
                mBluetooth = BLUETOOTH_HIGH;
                return mBluetoothUsage;
            }
            default: {
                break;
            }
        }
        // Only the CURRENT_SETTING and unlisted cases reach this rating. It checks the low level
        // first, then the moderate one, and returns the first level that properlyDisabled accepts,
        // else HIGH_POWER.
        if(properlyDisabled(BLUETOOTH_LOW,mBluetooth)) {
            mBluetoothUsage = PowerUsage.LOW_POWER;
        }
        else if(properlyDisabled(BLUETOOTH_MODERATE,mBluetooth)) {
            mBluetoothUsage = PowerUsage.MODERATE_POWER;
        }
        else {
            mBluetoothUsage = PowerUsage.HIGH_POWER;
        }
        return mBluetoothUsage;
    }

    public FeatureStatus getBluetooth() {
        return mBluetooth;
    }

    @Override
    public StatusLine[] getStatusLines(Context context) {
        String label = null;
        // In current-setting mode, the label comes from the live connection state, which tells
        // "connected" apart from plain "on"; other modes label the target state.
        if(getPowerUsageSetting() == PowerUsage.CURRENT_SETTING) {
            switch(mBluetoothConnectionState) {
                case OFF: {
                    label = getPowerSettingData().getConfigValue("off");
                    break;
                }
                case NOT_CONNECTED: {
                    label = getPowerSettingData().getConfigValue("on");
                    break;
                }
                case CONNECTED: {
                    label = getPowerSettingData().getConfigValue("connected");
                    break;
                }
                default: {
                    label = getPowerSettingData().getConfigValue("n/a");
                }
            }
        }
        else {
            switch(mBluetooth) {
                case DISABLED: {
                    label = getPowerSettingData().getConfigValue("off");
                    break;
                }
                case ENABLED: {
                    label = getPowerSettingData().getConfigValue("on");
                    break;
                }
                default: {
                    label = getPowerSettingData().getConfigValue("n/a");
                    break;
                }
            }
        }
        // The single line gets the label together with the ranking from the base class.
        mStatusLines[0].setValue(label,getPowerUsageRanking());
        return mStatusLines;
    }

    @Override
    public void save(SharedPreferences.Editor editor) {
        // Stores the enum name so that update can rebuild the state with valueOf.
        editor.putString(BLUETOOTH_ENABLED, mBluetooth.name());
    }

    @Override
    public void apply(List<PowerSetting.ManualInstruction> manualInstructions) {
        Connectivity connectivity = Connectivity.instance(getApplicationContext());
        if(connectivity != null) {
            ConnectionState connectionState = connectivity.getConnectionState(ConnectionType.BLUETOOTH);
            // The live state is worked out the same way as in update.
            FeatureStatus currentState = FeatureStatus.DISABLED;
            switch(connectionState) {
                case NOT_CONNECTED:
                case CONNECTED: {
                    currentState = FeatureStatus.ENABLED;
                    break;
                }
            }
            // The radio is toggled only when it differs from the target; a NOT_APPLICABLE target
            // matches neither case, so nothing changes.
            if(currentState != mBluetooth) {
                switch(mBluetooth) {
                    case DISABLED: {
                        connectivity.setBluetoothEnabled(false);
                        break;
                    }
                    case ENABLED: {
                        connectivity.setBluetoothEnabled(true);
                        break;
                    }
                }
            }
        }
    }

    public static class Factory extends PowerSetting.Factory {
        public Factory() {
            // Passes the "bluetooth" template type to the base factory.
            super(TEMPLATE_TYPE);
        }

        @Override
        public PowerSetting create(Context context,PowerSettingData psd, PowerUsage powerSetting) {
            return new BluetoothPowerSetting(context,psd, powerSetting);
        }
    }
}
