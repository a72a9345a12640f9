// Stand-in for Google Play Services' map bounds: a latitude/longitude rectangle that may cross the 180th meridian.
package com.google.android.gms.maps.model;

/**
 * A rectangle from its south-west to its north-east corner.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unchecked here; Google Maps throws IllegalArgumentException when northeast's latitude is
     * below southwest's.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
                && containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
    }

    static boolean containsLongitude(double west, double east, double lng) {
        return west <= east ? (west <= lng && lng <= east) : (west <= lng || lng <= east);
    }

    /**
     * Grows the smallest rectangle holding every included point; the longitude span is
     * extended on whichever side makes it shorter.
     */
    public static final class Builder {
        private double mSouth = Double.POSITIVE_INFINITY;
        private double mNorth = Double.NEGATIVE_INFINITY;
        private double mWest = Double.NaN;
        private double mEast = Double.NaN;

        public Builder include(LatLng point) {
            mSouth = Math.min(mSouth, point.latitude);
            mNorth = Math.max(mNorth, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(mWest)) {
                mWest = lng;
                mEast = lng;
            } else if (!containsLongitude(mWest, mEast, lng)) {
                if ((mWest - lng + 360.0) % 360.0 < (lng - mEast + 360.0) % 360.0) {
                    mWest = lng;
                } else {
                    mEast = lng;
                }
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(mWest)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
        }
    }
}
