// Stand-in for Google Play Services' map UI settings: the flags are kept with the map.
package com.google.android.gms.maps;

/**
 * The map's own controls.
 */
public final class UiSettings {
    private boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // Only stored here; Google Maps shows or hides its zoom buttons by it.
        mZoomControlsEnabled = enabled;
    }
}
