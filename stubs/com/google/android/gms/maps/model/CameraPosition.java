// Stand-in for Google Play Services' camera position: the map's centre and zoom level.
package com.google.android.gms.maps.model;

/**
 * Where the map camera points (target) and how far it is zoomed in.
 */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * Only target and zoom are kept here; Google Maps' CameraPosition also holds tilt and bearing.
     */
    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
