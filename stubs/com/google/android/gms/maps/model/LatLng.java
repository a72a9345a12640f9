// Stand-in for Google Play Services' map coordinate: a latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

/**
 * An immutable point; latitude is clamped to [-90, 90], longitude wrapped into [-180, 180).
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike Google Maps' LatLng, no equals or hashCode here compares values.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = (-180.0 <= longitude && longitude < 180.0) ? longitude
                : ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
