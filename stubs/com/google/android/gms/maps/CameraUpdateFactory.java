// Stand-in for Google Play Services' camera update factory: zoom and target changes computed on a Web Mercator map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Makes the camera changes that GoogleMap.moveCamera and animateCamera apply.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    private static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(CameraPosition current, Projection view) {
                return CameraPosition.fromLatLngZoom(current.target, current.zoom + amount);
            }
        });
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(CameraPosition current, Projection view) {
                return CameraPosition.fromLatLngZoom(current.target, zoom);
            }
        });
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(CameraPosition current, Projection view) {
                return CameraPosition.fromLatLngZoom(latLng, current.zoom);
            }
        });
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(CameraPosition current, Projection view) {
                return CameraPosition.fromLatLngZoom(latLng, zoom);
            }
        });
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit the view, less the padding
     * (in pixels) on every side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(new CameraUpdate.Change() {
            public CameraPosition apply(CameraPosition current, Projection view) {
                double[] sw = Projection.toWorld(bounds.southwest);
                double[] ne = Projection.toWorld(bounds.northeast);
                double dx = ne[0] - sw[0];
                if (dx < 0) {
                    dx += Projection.WORLD_SIZE;
                }
                double dy = sw[1] - ne[1];
                LatLng centre = Projection.fromWorld(sw[0] + dx / 2, ne[1] + dy / 2);
                // The view's size is used even before layout (GoogleMap then gives the screen's),
                // where Play Services throws IllegalStateException for this update.
                double width = (view.mWidth - 2 * padding) / view.mDensity;
                double height = (view.mHeight - 2 * padding) / view.mDensity;
                double zoom = Math.min(log2(width / dx), log2(height / dy));
                return CameraPosition.fromLatLngZoom(centre, (float) zoom);
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
