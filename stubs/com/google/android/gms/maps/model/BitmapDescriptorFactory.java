// Stand-in for Google Play Services' marker image factory: the default pin in a given hue.
package com.google.android.gms.maps.model;

/**
 * Makes marker images.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The default pin coloured with a hue in degrees, 0 to 360 (0 is red).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
