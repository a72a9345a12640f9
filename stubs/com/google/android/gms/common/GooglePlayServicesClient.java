// Stand-in for Google Play Services' client contract: connect/disconnect and the connection callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * A client of the services that connects asynchronously and reports through callbacks.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    boolean isConnected();

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
