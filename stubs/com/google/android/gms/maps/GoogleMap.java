// Stand-in for Google Play Services' map: markers, camera and settings kept in memory, shown by MapFragment's plain view.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The map of a MapFragment. Camera changes are reported to the camera listener on the main thread
 * after they are applied; a tap on a marker opens its info window, a tap on the window reports it.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<Marker> mMarkers = new ArrayList<Marker>();
    InfoWindowAdapter mInfoWindowAdapter;
    OnInfoWindowClickListener mInfoWindowClickListener;
    MapSurface mSurface;

    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraChangeListener mCameraChangeListener;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private int mNextMarkerId;

    private final Runnable mRefresh = new Runnable() {
        public void run() {
            refresh();
        }
    };

    GoogleMap() {
    }

    public void setMapType(int type) {
        // The type is stored but never read, so every type draws the same view, unlike Play
        // Services, which switches the map's look.
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Stored only: no location dot or button is shown, unlike Play Services.
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        int width = 0;
        int height = 0;
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        if (mSurface != null) {
            metrics = mSurface.getResources().getDisplayMetrics();
            width = mSurface.getWidth();
            height = mSurface.getHeight();
        }
        // Before the view is laid out, the whole screen stands for its size.
        if (width <= 0 || height <= 0) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        return new Projection(mCamera, width, height, metrics.density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.mChange.apply(mCamera, getProjection());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = CameraPosition.fromLatLngZoom(next.target, zoom);
        refresh();
        final CameraPosition position = mCamera;
        mHandler.post(new Runnable() {
            public void run() {
                if (mCameraChangeListener != null) {
                    mCameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    /**
     * The move is made at once, as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mRefresh);
        mMarkers.add(marker);
        refresh();
        return marker;
    }

    /**
     * Removes every marker.
     */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(mMarkers)) {
            marker.remove();
        }
    }

    /**
     * Drops removed markers and redraws the view.
     */
    void refresh() {
        for (Iterator<Marker> it = mMarkers.iterator(); it.hasNext();) {
            if (!it.next().isVisible()) {
                it.remove();
            }
        }
        if (mSurface != null) {
            mSurface.refresh();
        }
    }
}
