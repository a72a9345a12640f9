// Stand-in for Google Play Services' map marker: a pin on the map, with its info window state.
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * A marker that GoogleMap.addMarker placed; the map is told of every change through its runnable.
 */
public final class Marker {
    private final String mId;
    private final MarkerOptions mOptions;
    private final Runnable mOnChange;
    private boolean mRemoved;
    private boolean mInfoWindowShown;

    public Marker(String id, MarkerOptions options, Runnable onChange) {
        mId = id;
        mOptions = options;
        mOnChange = onChange;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public String getTitle() {
        return mOptions.mTitle;
    }

    public String getSnippet() {
        return mOptions.mSnippet;
    }

    /**
     * The pin's colour: the icon's hue, or red for the default pin.
     */
    public int getColor() {
        float hue = mOptions.mIcon != null ? mOptions.mIcon.mHue : 0f;
        return Color.HSVToColor(new float[] { hue, 1f, 1f });
    }

    /**
     * False once removed.
     */
    public boolean isVisible() {
        return !mRemoved;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    public void showInfoWindow() {
        if (!mRemoved) {
            // Other markers keep their flag here; Google Maps shows one info window at a time and
            // hides the last one.
            mInfoWindowShown = true;
            mOnChange.run();
        }
    }

    public void hideInfoWindow() {
        mInfoWindowShown = false;
        mOnChange.run();
    }

    public void remove() {
        mRemoved = true;
        mInfoWindowShown = false;
        mOnChange.run();
    }
}
