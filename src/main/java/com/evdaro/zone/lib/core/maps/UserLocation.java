/*
 * Process-wide holder of one Play services location client and the last coordinates it reported,
 * shared through getInstance. A caller asks for coordinates with getLastKnownCoordinates(Context).
 * A connected client is queried at once; otherwise a connection is started and the answer comes
 * later through onConnected. Either way the outcome is broadcast as a LocationEvent on the
 * NotificationCenter, which map activities listen to. disconnectLocationClient tears the client
 * down and forgets the coordinates, so the next request connects from scratch.
 */
package com.evdaro.zone.lib.core.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.model.LatLng;
import com.evdaro.zone.lib.core.events.LocationEvent;
import com.evdaro.zone.lib.core.events.NotificationCenter;

/**
 * Handler for user location (lat, long).
 */
public class UserLocation implements GooglePlayServicesClient.ConnectionCallbacks {
    public static final String LATITUDE_KEY = "latitudeKey";
    public static final String LONGITUDE_KEY = "longitudeKey";

    private static final double SPRINT_CAMPUS_LAT = 38.918131;
    private static final double SPRINT_CAMPUS_LONG = -94.659641;

    /**
     * Fallback position stored when a connected client has no last location.
     */
    private static LatLng sDefaultLatLng = new LatLng(SPRINT_CAMPUS_LAT, SPRINT_CAMPUS_LONG);

    private LocationClient mLocationClient;
    private static UserLocation sInstance;
    private LatLng mLastKnownCoordinates;

    // A failed connection is reported as a disconnect
    GooglePlayServicesClient.OnConnectionFailedListener mConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            dispatchDisconnectedEvent();
        }
    };

    private UserLocation() {}

    /**
     * Every caller gets this one instance, so the client and the coordinates are common to all
     * activities.
     */
    public static UserLocation getInstance() {
        if (sInstance == null) {
            sInstance = new UserLocation();
        }

        return sInstance;
    }

    public void disconnectLocationClient(Context context) {
        // Releases the client whether it is connected or still connecting.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
            // The coordinates are cleared with the client, so hasCoordinates reports false until a
            // new connection supplies them.
            mLastKnownCoordinates = null;  
            mLocationClient = null;
        }
    }

    public LocationClient getClient(Context context) {
        if (mLocationClient == null) {
            // The application context of the first caller is kept for the client's lifetime, and
            // contexts passed later are ignored.
            mLocationClient = new LocationClient(context.getApplicationContext(), this, mConnectionFailedListener);
        }
        return mLocationClient;
    }

    /**
     * When connected, it refreshes the coordinates and dispatches an event before returning the
     * fresh value. Otherwise it starts a connection and returns the cached value, which is null on
     * a first call, and the real result follows via onConnected.
     */
    public LatLng getLastKnownCoordinates(Context context) {
        if (isConnected()) {
            updateLocation();
            dispatchConnectedEvent();
        } else {
            // The client is created on demand before connect is called.
            getClient(context).connect();
        }

        return mLastKnownCoordinates;
    }

    public LatLng getLastKnownCoordinates() { 
        return mLastKnownCoordinates;
    }

    public boolean hasCoordinates() {
        return mLastKnownCoordinates != null;
    }

    public boolean isConnected() {
        return mLocationClient != null && mLocationClient.isConnected();
    }

    @Override
    public void onConnected(Bundle args) {
        updateLocation();
        dispatchConnectedEvent();
    }

    @Override
    public void onDisconnected() {
        dispatchDisconnectedEvent();
    }

    private void dispatchDisconnectedEvent() {
        LocationEvent evt = new LocationEvent(LocationEvent.CLIENT_DISCONNECTED);
        NotificationCenter.getInstance().dispatchEvent(evt);
    }

    private void updateLocation() {
        // A null last location keeps the previous coordinates, which may be the defaults set
        // below.
        Location loc = mLocationClient.getLastLocation();
        if (loc != null) {
            mLastKnownCoordinates = new LatLng(loc.getLatitude(), loc.getLongitude());
        }
    }

    private void dispatchConnectedEvent() {
        LocationEvent evt = new LocationEvent(LocationEvent.CLIENT_CONNECTED);

        if ( mLastKnownCoordinates != null ) {
            evt.setLatitude(mLastKnownCoordinates.latitude).setLongitude(mLastKnownCoordinates.longitude);
            NotificationCenter.getInstance().dispatchEvent(evt);
        } else {
            // The same event is retyped and dispatched without latitude or longitude, and the
            // defaults are stored. For example, a first connection with no fix sends
            // LOCATION_DISABLED; a later connected request with still no fix sends
            // CLIENT_CONNECTED carrying the default coordinates.
            evt.setType(LocationEvent.LOCATION_DISABLED);
            mLastKnownCoordinates = sDefaultLatLng;
            NotificationCenter.getInstance().dispatchEvent(evt);
        }
    }
}
