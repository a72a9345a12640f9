package com.evdaro.zone.lib.guardian.connections;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Handles network connectivity status reporting and helper functions to change
 * certain network settings.
 */
public class Connectivity extends BroadcastReceiver {
    
    private static Logger log = Logger.getLogger(Connectivity.class);
    
    /**
     * This is the same value as TelephonyManager.NETWORK_TYPE_LTE, compared against
     * NetworkInfo.getSubtype().
     */
    public final static int NETWORK_TYPE_LTE = 13;
    
    /**
     * Settings key for the preferred network mode.
     */
    public static final String PREFERRED_NETWORK_MODE = "preferred_network_mode";
    
    /**
     * clearWiMax clears this whole file, so only the WiMax report should be stored here.
     */
    private static final String WIMAX_PREFS = "wimax";
    private static final String WIMAX_REPORTED_ENABLED = "wimax.reported.enabled";
    
    private static Connectivity sInstance;
    
    private Context mApplicationContext;
    private List<ConnectivityListener> mListeners;
    private SharedPreferences mPrefs;
    /**
     * Three states: null means no report has been stored, which getConnectionState treats like
     * enabled. true and false are the last stored report.
     */
    private Boolean mWiMaxReportedEnabled = null;

    /**
     * Gets an instance of this class.
     * 
     * @param aContext
     *            Context-aware application object
     * 
     * @return an instance of this class
     */
    public static Connectivity instance(Context aContext) {
        // The instance is created on the first call. Later calls ignore their context argument.
        if (sInstance == null) {
            sInstance = new Connectivity(aContext);
        }
        return sInstance;
    }

    public Connectivity(Context aContext) {
        // The application context is kept so that registerReceiver and unregisterReceiver always
        // go through the same context. This also avoids holding on to an Activity.
        mApplicationContext = aContext.getApplicationContext();
        mListeners = new ArrayList<ConnectivityListener>();
        mPrefs = aContext.getSharedPreferences(WIMAX_PREFS, Context.MODE_PRIVATE);
        // The field stays null unless the key was stored earlier, so "never reported" is kept
        // apart from "reported false".
        if (mPrefs.contains(WIMAX_REPORTED_ENABLED)) {
            mWiMaxReportedEnabled = mPrefs.getBoolean(WIMAX_REPORTED_ENABLED, false);
        }
    }

    /**
     * Clears any WiMax reported state. Note that this call clears any values in
     * SharedPreferences.
     */
    public void clearWiMax() {
        // This wipes the whole "wimax" preferences file, not only the one key, and no listeners
        // are notified.
        mWiMaxReportedEnabled = null;
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }
    
    /**
     * Updates the current known state of WiMax, stores it and notifies all
     * ConnectivityListener objects of the change.
     * 
     * @param enabled
     *            true if we believe WiMax is enabled, false if not
     */
    public void setWiMaxReportedEnabled(boolean enabled) {
        // The report is committed before listeners run, so a listener that reads the state sees
        // the new value.
        mWiMaxReportedEnabled = enabled;
        Editor prefsEditor = mPrefs.edit();
        prefsEditor.putBoolean(WIMAX_REPORTED_ENABLED, enabled);
        prefsEditor.commit();
        for (ConnectivityListener listener : mListeners) {
            if (listener != null) {
                listener.onConnectivityChange();
            }
        }
    }

    /**
     * Adds a listener for listening to connectivity changes.
     * 
     * @param aListener
     *            listener to add
     */
    public void addListener(ConnectivityListener aListener) {
        // isFirst must be taken before the add. Removing and then adding keeps one copy per
        // listener and moves an existing one to the end.
        boolean isFirst = mListeners.size() == 0;
        mListeners.remove(aListener);
        mListeners.add(aListener);

        // The receiver is registered once, when the list goes from empty to one listener. A second
        // registration of the same receiver is never made.
        if (isFirst) {
            // just added first listener, so register for connectivity updates
            mApplicationContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Removes a listener for listening to connectivity changes.
     * 
     * @param aListener
     *            listener to remove
     */
    public void removeListener(ConnectivityListener aListener) {
        if (mListeners.size() > 0) {
            mListeners.remove(aListener);
            // The receiver is unregistered only when the last listener is removed. Removing a
            // listener that was never added leaves the registration as it is.
            if (mListeners.size() == 0) {
                // just removed last listener, so unregister for connectivity
                // updates
                mApplicationContext.unregisterReceiver(this);
            }
        }
    }

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        for (ConnectivityListener listener : mListeners) {
            if (listener != null) {
                listener.onConnectivityChange();
            }
        }
    }

    /**
     * Returns true if device is in airplane mode.
     * 
     * @return if device is in airplane mode.
     */
    public boolean isAirplaneMode() {
        int mode = Settings.System.getInt(mApplicationContext
                .getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
        // Only the exact value 1 means airplane mode. A missing setting defaults to 0.
        return (mode == 1);
    }

    /**
     * Retrieves the name of the active network.
     * 
     * @return the name of the active network (user friendly)
     */
    public String getActiveNetworkString() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) mApplicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

        String networkString;
        // Airplane mode is checked first and overrides any active network that is still reported.
        if (isAirplaneMode()) {
            networkString = mApplicationContext
                    .getString(R.string.device_connectivity_airplane_mode);
        } else if (networkInfo == null) {
            // no data connection present
            networkString = mApplicationContext
                    .getString(R.string.device_connectivity_network_none);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
            networkString = mApplicationContext
                    .getString(R.string.device_connectivity_network_4g);
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            if (networkInfo.getSubtype() == NETWORK_TYPE_LTE) {
                networkString = mApplicationContext
                        .getString(R.string.device_connectivity_network_4g);
            } else {
                networkString = mApplicationContext
                        .getString(R.string.device_connectivity_network_3g);
            }
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkString = mApplicationContext
                    .getString(R.string.device_connectivity_network_wifi);
        } else {
            // Types not listed here show the platform type name, which is not a localized string
            // resource.
            networkString = networkInfo.getTypeName();
        }
        return networkString;
    }
    
    /**
     * Retrieves the active network type
     * 
     * @return the active network type
     */
    public ConnectionType getActiveNetworkType() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();

        ConnectionType result = ConnectionType.NONE;
        // The result is NONE in airplane mode, when there is no active network, or for any other
        // network type.
        if (!isAirplaneMode() && networkInfo != null) {
            switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIMAX:
                result = ConnectionType.NETWORK_4G_WIMAX;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                if (networkInfo.getSubtype() == NETWORK_TYPE_LTE) {
                    result = ConnectionType.NETWORK_4G_LTE;
                } else {
                    result = ConnectionType.NETWORK_3G;
                }
                break;
            case ConnectivityManager.TYPE_WIFI:
                result = ConnectionType.NETWORK_WIFI;
                break;
            default:
                break;
            }
        }
        return result;
    }

    /**
     * Retrieves the connection status string for the specified connection type.
     * 
     * @param type
     *            the type of network to get the status string for.
     * @return the connection status string for the specified connection type
     */
    public String getStatusString(ConnectionType type) {
        State connectionState = State.DISCONNECTED;
        String networkName = "";
        // Bluetooth does not use ConnectivityManager. Its state comes from the bonded device list
        // further down.
        if (type != ConnectionType.BLUETOOTH) {
            ConnectivityManager connectivityMgr = (ConnectivityManager) mApplicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityMgr.getNetworkInfo(type
                    .getConnectivityType());
            if (networkInfo != null) {
                connectionState = networkInfo.getState();
                switch (type) {
                case NETWORK_3G:
                    // make sure this isn't really LTE
                    if (networkInfo.getSubtype() == NETWORK_TYPE_LTE) {
                        connectionState = State.DISCONNECTED;
                    }
                    break;
                case NETWORK_4G_LTE:
                    // make sure this really is LTE
                    if (networkInfo.getSubtype() != NETWORK_TYPE_LTE) {
                        connectionState = State.DISCONNECTED;
                    }
                    break;
                case NETWORK_4G_WIMAX:
                    break;
                case NETWORK_WIFI:
                    break;
                default:
                    break;
                }
            }
        }

        switch (type) {
        case NETWORK_3G:
        case NETWORK_4G_LTE:
        case NETWORK_4G_WIMAX:
            networkName = getTelephonyNetworkName();
            break;
        case NETWORK_WIFI:
            networkName = getWiFiNetworkName();
            break;
        case BLUETOOTH:
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                // Here Bluetooth counts as CONNECTED whenever at least one device is bonded, not
                // only when a link is open. The name becomes a list such as "A, B".
                if (!pairedDevices.isEmpty()) {
                    connectionState = State.CONNECTED;

                    StringBuilder deviceNames = new StringBuilder();
                    String delim = "";
                    for (BluetoothDevice device : pairedDevices) {
                        deviceNames.append(delim).append(device.getName());
                        delim = ", ";
                    }
                    networkName = deviceNames.toString();
                }
            }
            break;
        default:
            break;
        }

        int statusResId;
        switch (connectionState) {
        case CONNECTED:
            // An empty name picks the format without a name. Every id gets networkName as its
            // format argument, and a format that has no placeholder ignores it.
            if (Util.isNonEmptyString(networkName)) {
                statusResId = R.string.device_connectivity_connected_to;
            } else {
                statusResId = R.string.device_connectivity_connected;
            }
            break;
        case CONNECTING:
            if (Util.isNonEmptyString(networkName)) {
                statusResId = R.string.device_connectivity_connecting_to;
            } else {
                statusResId = R.string.device_connectivity_connecting;
            }
            break;
        case DISCONNECTING:
            statusResId = R.string.device_connectivity_disconnecting;
            break;
        default:
            statusResId = R.string.device_connectivity_not_connected;
            break;
        }
        return mApplicationContext.getString(statusResId, networkName);
    }
    
    /**
     * Returns the connection state for the specified connection type.
     * 
     * @param type the connection type to return the connection state for
     * @return the connection state for the specified connection type
     */
    public ConnectionState getConnectionState(ConnectionType type) {
        // do this as the default so all cases don't need to account for the
        // case they are not enable on a device
        ConnectionState connState = ConnectionState.NOT_APPLICABLE;
        
        NetworkInfo networkInfo;
        switch (type) {
            case NETWORK_4G_LTE:
                // LTE is reported only when GuardianData says the device is LTE capable. Otherwise
                // this breaks out early and keeps NOT_APPLICABLE. A capable device falls through
                // into the shared network branch.
                if (!GuardianData.instance().isLteCapable()) break;
            case NETWORK_4G_WIMAX:
            case NETWORK_3G:
            case NETWORK_WIFI:
                ConnectivityManager connectivityMgr = (ConnectivityManager) mApplicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityMgr.getNetworkInfo(type.getConnectivityType());
                
                // mobile network info is shared by 3G and LTE, so check the subtype
                if ((networkInfo != null) && (type.getConnectivityType() == ConnectivityManager.TYPE_MOBILE)) {
                    switch (networkInfo.getSubtype()) {
                        case NETWORK_TYPE_LTE:
                            if (type != ConnectionType.NETWORK_4G_LTE) {
                                connState = ConnectionState.OFF;
                                networkInfo = null;
                            }
                            break;                            
                        default:
                            if (type == ConnectionType.NETWORK_4G_LTE) {
                                connState = ConnectionState.OFF;
                                // When the mobile network is not running LTE, LTE is NOT_CONNECTED
                                // if the preferred network mode still selects LTE, and OFF if it
                                // does not.
                                if (isLteEnabled()){
                                    connState = ConnectionState.NOT_CONNECTED;
                                }
                                networkInfo = null;
                            }
                            break;
                    }
                }

                if (networkInfo != null) {
                    // default off
                    connState = ConnectionState.OFF;
                    
                    NetworkInfo active = connectivityMgr.getActiveNetworkInfo();
                    // A network counts as connected if it says so itself, or if the active network
                    // matches both its type and its subtype. The subtype match keeps an active 3G
                    // link from marking LTE as connected.
                    if (networkInfo.isConnected()
                        || ((active != null) && (active.getType() == networkInfo.getType())
                                && (active.getSubtype() == networkInfo.getSubtype()))) {
                        connState = ConnectionState.CONNECTED;
                    } else if (networkInfo.isAvailable() && (networkInfo.getState() != State.UNKNOWN)
                            && ((type != ConnectionType.NETWORK_4G_WIMAX) || 
                                    (mWiMaxReportedEnabled == null) || (1 == (mWiMaxReportedEnabled ? 1 : 0))
                               )) {
                        connState = ConnectionState.NOT_CONNECTED;
                    } else if ((type == ConnectionType.NETWORK_WIFI)) {
                        // fall back to the Wi-Fi manager's enabled flag
                        WifiManager wifiManager = (WifiManager) mApplicationContext.getSystemService(Context.WIFI_SERVICE);
                        if ((wifiManager != null) && (wifiManager.isWifiEnabled())) {
                            connState = ConnectionState.NOT_CONNECTED;
                        }
                    }
                }
                break;
            case BLUETOOTH:
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    connState = ConnectionState.OFF;
                    if (bluetoothAdapter.isEnabled()) {
                        connState = ConnectionState.NOT_CONNECTED;
                        
                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                        if (!pairedDevices.isEmpty()) {
                            connState = ConnectionState.CONNECTED;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return connState;
    }

    /**
     * Retrieves an HTML representation of the network connection summary.
     * 
     * @return the HTML representation of the network connection summary
     */
    public String getNetworkSummaryAsHtml() {
        // Only these four types are summarized, in this order. 3G never appears, and a type whose
        // state is NOT_APPLICABLE adds nothing.
        ConnectionType[] networkConnectionTypes = {
                ConnectionType.NETWORK_4G_WIMAX,
                ConnectionType.NETWORK_4G_LTE,
                ConnectionType.NETWORK_WIFI,
                ConnectionType.BLUETOOTH
                };

        int additionalStatusNewLineResId = R.string.additional_status_newline;
        int additionalStatusResId = R.string.additional_status;
        int firstStatusResId = R.string.first_status;

        StringBuilder buff = new StringBuilder();
        for (ConnectionType netConnType : networkConnectionTypes) {
            ConnectionState connState = getConnectionState(netConnType);
            String statusText = null;
            switch (connState) {
            case OFF:
                statusText = mApplicationContext.getString(R.string.off);
                break;
            case NOT_CONNECTED:
            case CONNECTED:
                statusText = mApplicationContext.getString(R.string.on);
                break;
            default:
                break;
            }
            if (statusText != null) {
                String connTypeName = mApplicationContext.getString(netConnType.getNameResId());
                String connStatus = mApplicationContext.getString(firstStatusResId, connTypeName, statusText);
                buff.append(connStatus);

                // alternate between the two additional status formats
                firstStatusResId = additionalStatusResId;
                additionalStatusResId = additionalStatusNewLineResId;
                additionalStatusNewLineResId = firstStatusResId;
            }
        }

        return buff.toString();
    }

    /**
     * Returns whether or not we are connected to a data network.
     * 
     * @return whether or not we are connected to a data network.
     */
    public boolean isConnectedToNetwork() {
        ConnectivityManager connectivityMgr = (ConnectivityManager) mApplicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityMgr.getActiveNetworkInfo();
        return (networkInfo != null) && networkInfo.isConnected();
    }

    /**
     * Retrieves the current network operator name.
     * 
     * @return the current network operator name
     */
    public String getTelephonyNetworkName() {
        TelephonyManager teleMgr = (TelephonyManager) mApplicationContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        String result = teleMgr.getNetworkOperatorName();
        if (Util.isNonEmptyString(result)) {
            // Only the first character is upper-cased, so "carrier" becomes "Carrier". An operator
            // name that fails Util's non-empty test is replaced by the generic network string.
            char first = result.charAt(0);
            char upperFirst = Character.toUpperCase(first);
            if (upperFirst != first) {
                result = upperFirst + result.substring(1);
            }
        } else {
            // empty operator name, default to a generic name
            result = mApplicationContext.getString(R.string.device_connectivity_generic_network);
        }

        return result;
    }

    /**
     * Retrieves the current WiFi connection network name.
     * 
     * @return the current WiFi connection network name
     */
    public String getWiFiNetworkName() {
        WifiManager wifiMgr = (WifiManager) mApplicationContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getSSID();
    }
    
    /**
     * Retrieves a list of paired Bluetooth device names
     * 
     * @return the current paired Bluetooth device name
     */
    public String getBluetoothDeviceName() {
        // This returns an empty string when the device has no Bluetooth adapter.
        String deviceName = "";
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            deviceName = getBluetoothDeviceName(bluetoothAdapter);
        }
        return deviceName;
    }

    /**
     * Retrieves a list of paired Bluetooth device names from the specified Bluetooth adapter
     * 
     * @param bluetoothAdapter the Bluetooth adapter
     * @return the current paired Bluetooth device name
     */
    private String getBluetoothDeviceName(BluetoothAdapter bluetoothAdapter) {
        String deviceName = "";
        if (bluetoothAdapter != null) {
            StringBuilder deviceNames = new StringBuilder();
            String delim = "";
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                deviceNames.append(delim).append(device.getName());
                delim = ", ";
            }
            String devices = deviceNames.toString();
            deviceName = devices;
        }
        return deviceName;
    }  
    
    /**
     * Turns Wi-Fi on or off.
     * 
     * @param on whether or not to turn Wi-Fi on
     * @return true if Wi-Fi is turned on or off as specified
     */
    public boolean setWiFiEnabled(boolean on) {
        // setWifiEnabled only starts the change. This method then polls the Wi-Fi state up to 20
        // times, 250 ms apart, and can block the calling thread for about 5 seconds. It returns
        // false on timeout, on an exception, or if the request was refused.
        boolean result = false;
        WifiManager wifiManager = (WifiManager) mApplicationContext.getSystemService(Context.WIFI_SERVICE);
        result = wifiManager.setWifiEnabled(on);
        if (result) {
            result = false;
            int endValue = (on ? WifiManager.WIFI_STATE_ENABLED : WifiManager.WIFI_STATE_DISABLED);
            int maxRetry = 20;
            for (int retryCount = 0 ; retryCount < maxRetry ; retryCount++) {
                try {
                    if (wifiManager.getWifiState() == endValue) {
                        result = true;
                        break;
                    }
                    Thread.sleep(250L);
                } catch (Throwable t) {
                    // Any throwable, including an interrupt during sleep, stops the polling and
                    // leaves the result false.
                    log.error("setWifiEnabled(" + on + ")", t);
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Turns Bluetooth on or off.
     * 
     * @param on whether or not to turn Bluetooth on
     */
    public void setBluetoothEnabled(boolean on) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // enable and disable run asynchronously. This method neither waits nor reports the
            // outcome.
            if (on) {
                bluetoothAdapter.enable();
            } else {
                bluetoothAdapter.disable();
            }
        }
    }

    /**
     * Returns true if the preferred network mode indicates LTE.
     * 
     * @return true if the preferred network mode indicates LTE.
     */
    public boolean isLteEnabled() {
        String mode = null;
        try {
            // preferred network modes starting with an 8 are treated as LTE
            mode = Settings.Secure.getString(mApplicationContext.getContentResolver(), PREFERRED_NETWORK_MODE);
        } catch (Throwable t) {
            log.error("isLteEnabled():", t);
        }
        // A null setting or a lookup failure counts as not LTE. Any other value counts as LTE only
        // if it starts with "8".
        return (mode == null) ? false : ((mode != null) && mode.startsWith("8"));
    }

    /**
     * Returns if data roaming is currently enabled.
     * 
     * @return if data roaming is currently enabled
     */
    public boolean isDataRoamingEnabled() {
        boolean retVal = false;
        try {
            // getInt throws SettingNotFoundException when the setting is missing, and that case
            // returns false.
            retVal = (Settings.Secure.getInt(mApplicationContext.getContentResolver(), Settings.Secure.DATA_ROAMING) == 1);
        } catch (SettingNotFoundException e) {
            log.error("isDataRoamingEnabled():", e);
        }
        return retVal;
    }
    
    /**
     * Sets if data roaming should be enabled or not. Currently does nothing.
     * 
     * @param enabled if data roaming should be enabled or not
     */
    public void setDataRoamingEnabled(boolean enabled) {
    }
    
    /**
     * Launches to the specified connection setting.
     * 
     * @param connectionType
     *            the connection type to launch the settings for.
     */
    public void launchSetting(ConnectionType connectionType) {
        switch (connectionType) {
        // WiMax opens an explicit activity in the Settings package through a component name
        // instead of a public Settings action.
        case NETWORK_4G_WIMAX:
            launchSetting(mApplicationContext, "com.android.settings",
                    "com.android.settings.wimax.WimaxSettings");
            break;
        case NETWORK_WIFI:
            launchSetting(mApplicationContext, Settings.ACTION_WIFI_SETTINGS);
            break;
        case BLUETOOTH:
            launchSetting(mApplicationContext, Settings.ACTION_BLUETOOTH_SETTINGS);
            break;
        // 3G and LTE have no public Settings action, so they go through Action with the Params
        // built below.
        case NETWORK_3G:
            Params param = getSettingParams(connectionType);
            Action.instance().doAction(mApplicationContext, param);
            break;
        case NETWORK_4G_LTE:
            param = getSettingParams(connectionType);
            Action.instance().doAction(mApplicationContext, param);
            break;
        default:
            break;
        }
    }

    /**
     * Returns a list of Custom Intent parameters needed to launch to a
     * specified connection settings activity.
     * 
     * @param connectionType
     *            the connection type to launch the settings for.
     * 
     * @return a list of Custom Intent parameters needed to launch to a
     *         specified connection settings activity
     */
    public Params getSettingParams(ConnectionType connectionType) {
        Params result = null;
        switch (connectionType) {
        case NETWORK_3G:
            result = new Params("settings", "3g", null, null, null);
            break;
        case NETWORK_4G_LTE:
            result = new Params("settings", "lte", null, null,
                    null);
            break;
        case NETWORK_4G_WIMAX:
            result = new Params("settings", "wimax", null, null,
                    null);
            break;
        case NETWORK_WIFI:
            result = new Params("settings", "wifi", null, null, null);
            break;
        case BLUETOOTH:
            result = new Params("settings", "bluetooth", null, null,
                    null);
            break;
        }
        return result;
    }
    
    private void launchSetting(Context context, String setting) {
        try {
            Intent intent = new Intent(setting);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context and not from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            log.error("Settings not found: " + setting, e);
        }
    }
    
    private static void launchSetting(Context context, String packageName, String className) {
        try {
            ComponentName cn = new ComponentName(packageName,
                    className);
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The explicit component decides which activity opens, whatever the action string
            // says.
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            log.error("Settings not found: package=" + packageName
                    + ", class=" + className, e);
        }
    }
}
