package com.evdaro.zone.lib.guardian.connections;

/**
 * Interface to be implemented by classes registered as Connectivity change listeners.
 */
public interface ConnectivityListener {

    /**
     * Called to notify listeners of a connection change.
     */
    void onConnectivityChange();
}
