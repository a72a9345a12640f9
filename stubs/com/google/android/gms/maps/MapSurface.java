// Stand-in for Google Play Services' map view: a plain surface that draws the markers of a GoogleMap and opens their info windows.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

/**
 * Markers are dots at their projected places; no map tiles are drawn.
 */
final class MapSurface extends FrameLayout {
    private final GoogleMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private Marker mInfoMarker;
    private View mInfoView;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mRadius = 8 * getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(232, 228, 218));
        map.mSurface = this;
    }

    /**
     * Shows the info window of the marker that has one open, and redraws.
     */
    void refresh() {
        Marker shown = null;
        for (Marker marker : mMap.mMarkers) {
            if (marker.isInfoWindowShown()) {
                shown = marker;
            }
        }
        if (shown != mInfoMarker) {
            if (mInfoView != null) {
                removeView(mInfoView);
                mInfoView = null;
            }
            mInfoMarker = shown;
            if (shown != null) {
                mInfoView = infoWindow(shown);
                addView(mInfoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
        requestLayout();
        invalidate();
    }

    private View infoWindow(final Marker marker) {
        GoogleMap.InfoWindowAdapter adapter = mMap.mInfoWindowAdapter;
        View window = adapter != null ? adapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = adapter != null ? adapter.getInfoContents(marker) : null;
            if (contents == null) {
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() != null ? marker.getTitle() + "\n" + marker.getSnippet()
                        : marker.getTitle());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int pad = (int) (mRadius / 2);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mMap.mInfoWindowClickListener != null) {
                    mMap.mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return window;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mInfoView != null && mInfoMarker != null) {
            PointF at = mMap.getProjection().toScreen(mInfoMarker.getPosition());
            int w = mInfoView.getMeasuredWidth();
            int h = mInfoView.getMeasuredHeight();
            int x = (int) at.x - w / 2;
            int y = (int) (at.y - mRadius) - h;
            mInfoView.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.mMarkers) {
            PointF at = projection.toScreen(marker.getPosition());
            mPaint.setColor(marker.getColor());
            canvas.drawCircle(at.x, at.y, mRadius, mPaint);
        }
    }

    /**
     * A tap on a marker opens its info window; a tap elsewhere closes the open one.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event but a lifted finger is swallowed, so drags and pinches never move the
        // camera, and a tapped marker is not centred either. Google Maps, by default, pans and
        // zooms on these gestures and moves the camera to a tapped marker.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        Projection projection = mMap.getProjection();
        Marker hit = null;
        for (Marker marker : mMap.mMarkers) {
            PointF at = projection.toScreen(marker.getPosition());
            if (Math.hypot(at.x - event.getX(), at.y - event.getY()) <= 2 * mRadius) {
                hit = marker;
            }
        }
        if (mInfoMarker != null && mInfoMarker != hit) {
            mInfoMarker.hideInfoWindow();
        }
        if (hit != null) {
            hit.showInfoWindow();
        }
        return true;
    }
}
