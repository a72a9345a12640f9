// Stand-in for Google Play Services' marker image: a marker pin of one hue.
package com.google.android.gms.maps.model;

/**
 * The image of a marker, made by BitmapDescriptorFactory.
 */
public final class BitmapDescriptor {
    final float mHue;

    BitmapDescriptor(float hue) {
        mHue = hue;
    }
}
