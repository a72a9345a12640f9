/*
 * Lists the connection kinds that the settings and test rows work with; those rows parse their
 * item templates into these constants by name. Each kind is tied to an Android ConnectivityManager
 * network type and a display-name string resource. greaterThan and lessThan compare by that
 * network type number, not by declaration order.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evdaro.zone.lib.guardian.R;

public enum ConnectionType {

    NONE(-1) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_network_none;
        }

        @Override
        public boolean isNetworkConnection() {
            return false;
        }

    },
    /**
     * NETWORK_3G and NETWORK_4G_LTE share TYPE_MOBILE, so neither compares greater or less than
     * the other.
     */
    NETWORK_3G(ConnectivityManager.TYPE_MOBILE) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_network_3g;
        }

    },
    /**
     * WiMAX and LTE both show the same 4G name.
     */
    NETWORK_4G_WIMAX(ConnectivityManager.TYPE_WIMAX) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_network_4g;
        }

    },
    NETWORK_4G_LTE(ConnectivityManager.TYPE_MOBILE) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_network_4g;
        }

    },
    NETWORK_WIFI(ConnectivityManager.TYPE_WIFI) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_network_wifi;
        }

    },
    BLUETOOTH(ConnectivityManager.TYPE_BLUETOOTH) {
        @Override
        public int getNameResId() {
            return R.string.device_connectivity_bluetooth;
        }

        @Override
        public boolean isNetworkConnection() {
            return false;
        }

    };

    /**
     * -1 for NONE, which matches no platform network type.
     */
    private final int mConnectivityType;

    private ConnectionType(int connectivityType) {
        mConnectivityType = connectivityType;
    }

    public int getConnectivityType() {
        return mConnectivityType;
    }

    /**
     * For example, NETWORK_WIFI (TYPE_WIFI, 1) is greater than NETWORK_3G (TYPE_MOBILE, 0), and
     * NONE at -1 is less than every other kind.
     */
    public boolean greaterThan(ConnectionType rhs) {
        return (this.mConnectivityType > rhs.mConnectivityType);
    }

    public boolean lessThan(ConnectionType rhs) {
        return (this.mConnectivityType < rhs.mConnectivityType);
    }

    public int getNameResId() {
        return R.string.device_connectivity_network_none;
    }

    /**
     * Defaults to true; only NONE and BLUETOOTH override it to return false.
     */
    public boolean isNetworkConnection() {
        return true;
    }

    /**
     * Looks up the display name through the given context, so the result follows that context's
     * locale and resources.
     */
    public String toString(Context context) {
        return context.getString(getNameResId());
    }
}
