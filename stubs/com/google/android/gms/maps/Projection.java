// Stand-in for Google Play Services' map projection: Web Mercator between coordinates and the map view's pixels.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * A snapshot of the camera and view size: at zoom z the world is 256 * 2^z dp wide.
 */
public final class Projection {
    static final double WORLD_SIZE = 256.0;

    final CameraPosition mCamera;
    final int mWidth;
    final int mHeight;
    final float mDensity;
    private final double[] mCentre;
    private final double mScale;

    Projection(CameraPosition camera, int width, int height, float density) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mDensity = density;
        mCentre = toWorld(camera.target);
        mScale = Math.pow(2, camera.zoom) * density;
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromScreen(0, mHeight);
        LatLng northeast = fromScreen(mWidth, 0);
        if (mWidth / mScale >= WORLD_SIZE) {
            southwest = new LatLng(southwest.latitude, -180);
            northeast = new LatLng(northeast.latitude, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    PointF toScreen(LatLng latLng) {
        double[] world = toWorld(latLng);
        double dx = world[0] - mCentre[0];
        if (dx > WORLD_SIZE / 2) {
            dx -= WORLD_SIZE;
        } else if (dx < -WORLD_SIZE / 2) {
            dx += WORLD_SIZE;
        }
        return new PointF((float) (dx * mScale + mWidth / 2.0),
                (float) ((world[1] - mCentre[1]) * mScale + mHeight / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        return fromWorld(mCentre[0] + (x - mWidth / 2.0) / mScale, mCentre[1] + (y - mHeight / 2.0) / mScale);
    }

    static double[] toWorld(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        return new double[] { (latLng.longitude + 180.0) / 360.0 * WORLD_SIZE,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE };
    }

    static LatLng fromWorld(double x, double y) {
        double n = Math.PI * (1 - 2 * Math.max(0, Math.min(WORLD_SIZE, y)) / WORLD_SIZE);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / WORLD_SIZE * 360.0 - 180.0);
    }
}
