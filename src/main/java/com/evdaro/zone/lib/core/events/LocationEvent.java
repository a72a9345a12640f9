/*
 * Event that reports on the location client and can carry a latitude and longitude. The setters
 * return the event itself, so they can be chained after the constructor, as in new
 * LocationEvent(CLIENT_CONNECTED).setLatitude(lat).setLongitude(lng).
 */
package com.evdaro.zone.lib.core.events;

/**
 * Tells of the state of the location client, with the coordinates last known.
 */
public class LocationEvent extends Event {
    /**
     * Event type indicating the location client connected.
     */
    public static final String CLIENT_CONNECTED = "com.evdaro.zone.lib.core.events.LocationEvent.CLIENT_CONNECTED";

    /**
     * Event type indicating the location client disconnected.
     */
    public static final String CLIENT_DISCONNECTED = "com.evdaro.zone.lib.core.events.LocationEvent.CLIENT_DISCONNECTED";

    /**
     * Event type indicating no location is available.
     */
    public static final String LOCATION_DISABLED = "com.evdaro.zone.lib.core.events.LocationEvent.LOCATION_DISABLED";

    /**
     * Both coordinates stay 0.0, the Java default, unless a setter is called.
     */
    private double mLatitude;
    private double mLongitude;

    public LocationEvent(String type) {
        super(type);
    }

    public LocationEvent setLatitude(double latitude) {
        mLatitude = latitude;
        return this;
    }

    public LocationEvent setLongitude(double longitude) {
        mLongitude = longitude;
        return this;
    }
}
