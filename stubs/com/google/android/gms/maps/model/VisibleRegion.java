// Stand-in for Google Play Services' visible region: the bounds of what the map shows.
package com.google.android.gms.maps.model;

/**
 * The part of the world the map view shows at its current camera.
 */
public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * Only the bounds are kept here; Google Maps' VisibleRegion also holds nearLeft, nearRight,
     * farLeft and farRight.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
