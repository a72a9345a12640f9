/*
 * Base map activity that subscribes to the shared location events and moves the map camera to the
 * user's position when one is reported. onCreate gets the UserLocation singleton, creates a
 * LocationEventListener and registers it for the connected, disconnected and location-disabled
 * event types. updateCurrentLocation then installs a callback and asks the singleton for
 * coordinates, and the answer comes back through those events. A static counter tracks how many of
 * these activities have been created and not yet destroyed, so the shared location client is
 * disconnected only when the last one goes away.
 */
package com.evdaro.zone.lib.core.maps;

import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.core.events.LocationEvent;
import com.evdaro.zone.lib.core.events.NotificationCenter;

/**
 * A base class for a Google Maps-based activity, that listens to LocationEvents.
 */
public abstract class LocationMapActivity extends ZonemapActivity {
    protected LocationEventListener mLocationEventListener = null;
    protected NotificationCenter mNotificationCenter = null;
    protected UserLocation mUserLocation;
    protected boolean mShowLocationFailedOnCreate = false;
    /**
     * Shared by every instance: it is incremented in onCreate and decremented in onDestroy. For
     * example, two open map screens give 2, and closing one leaves the client connected for the
     * other.
     */
    private static int sOpenLocationActivities = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNotificationCenter = NotificationCenter.getInstance();

        mLocationEventListener = new LocationEventListener();
        mUserLocation = UserLocation.getInstance();
        sOpenLocationActivities++;

        // Registration happens here, before any call to updateCurrentLocation, so an event the
        // singleton dispatches synchronously is still received.
        mNotificationCenter.addEventListener(mLocationEventListener, LocationEvent.CLIENT_CONNECTED);
        mNotificationCenter.addEventListener(mLocationEventListener, LocationEvent.CLIENT_DISCONNECTED);
        mNotificationCenter.addEventListener(mLocationEventListener, LocationEvent.LOCATION_DISABLED);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered while the field still holds it; the field is cleared only
        // afterwards.
        mNotificationCenter.removeEventListener(mLocationEventListener);
        mNotificationCenter = null;

        mLocationEventListener = null;
        // This affects the shared singleton, so only the last open map activity does it. It
        // disconnects the client, connected or still connecting, and clears the cached coordinates.
        sOpenLocationActivities--;
        if (sOpenLocationActivities <= 0) {
            // Clamped so an extra destroy cannot leave the count negative and hold back a later
            // disconnect.
            sOpenLocationActivities = 0;
            mUserLocation.disconnectLocationClient(this);
        }
        mUserLocation = null;
        super.onDestroy();
    }

    /**
     * Animates to the user's last known location (lat, long), if it is known.
     */
    protected void showUserLocation() {
        // Reads only the cached value. After a LOCATION_DISABLED event this is the fixed default
        // position stored by UserLocation, so the camera still moves.
        LatLng coords = UserLocation.getInstance().getLastKnownCoordinates();

        // Does nothing until coordinates exist and setupMapIfNeeded has obtained a map.
        if (coords != null && mMap != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(coords, getDefaultZoomLevel()));
        }
    }

    /**
     * Retrieves the last known location at start-up.
     */
    protected void updateCurrentLocation() {
        // The callback is set before the request because a client that is already connected
        // dispatches its event synchronously inside the call below.
        mLocationEventListener.setLocationFoundRunnable(new Runnable() {
            public void run() {
                showUserLocation();
            }
        });

        // The returned coordinates are ignored here; the result reaches the map through the
        // listener's callback.
        mUserLocation.getLastKnownCoordinates(this);
    }

    /**
     * Listener for LocationEvent dispatch. Runs the location-found callback
     * after each received event.
     */
    public class LocationEventListener implements EventListener {
        private boolean connected=false;
        private Event mLastEvent=null;
        private Runnable mLocationFoundRunnable;

        protected LocationEventListener() {

        }

        @Override
        public void receiveEvent(Event evt) {
            mLastEvent = evt;

            // Only these three types change state; any other type still falls through to the
            // callback below.
            if (mLastEvent.getType().equals(LocationEvent.CLIENT_CONNECTED)) {
                mShowLocationFailedOnCreate = false;
                connected = true;
            } else if (mLastEvent.getType().equals(LocationEvent.CLIENT_DISCONNECTED)) {
                connected = false;
            } else if (mLastEvent.getType().equals(LocationEvent.LOCATION_DISABLED)) {
                connected = false;
                // The flag records a failed location lookup and stays set until a later
                // CLIENT_CONNECTED clears it.
                mShowLocationFailedOnCreate = true;
                showMissingLocationMessage();
            }

            // Runs for every event, including disconnects, which is why showUserLocation checks
            // for missing coordinates and a missing map.
            if (mLocationFoundRunnable != null) {
                mLocationFoundRunnable.run();
            }
        }

        public void setLocationFoundRunnable(Runnable locationFoundRunnable) {
            mLocationFoundRunnable = locationFoundRunnable;
        }

        public boolean isConnected() {
            return connected;
        }

        protected void showMissingLocationMessage() {
            // -200: location failure error code
            getZoneErrorHandler().handleError(-200);
        }
    }

    public LocationEventListener getLocationEventListener() {
        // Creates a listener on demand when the field is null.
        if (mLocationEventListener==null) {
            mLocationEventListener = new LocationEventListener();
        }
        return mLocationEventListener;
    }

    public void setLocationEventListener(
            LocationEventListener locationEventListener) {
        mLocationEventListener = locationEventListener;
    }

}
