/*
 * Base map page that checks Play services availability, obtains and configures the GoogleMap from
 * a subclass-supplied MapFragment, and forwards camera moves to the subclass. The map is fetched
 * in onResume and dropped in clearView, so it is configured again each time it is fetched anew.
 * Subclasses supply the fragment, layout id, default zoom and camera-change handler. It also
 * offers a prompt for when the location provider is off, which leads the user to the system
 * location settings. The item-display hooks inherited from PageActivity are left empty.
 */
package com.evdaro.zone.lib.core.maps;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.util.Utils;

/**
 * Base class for a page activity showing a Google Map.
 */
public abstract class ZonemapActivity extends PageActivity {
    protected static final int MAP_ZOOM_LEVEL = 12;
    /**
     * Request code passed with the Play services error dialog; the dialog's outcome comes back to
     * onActivityResult under this code.
     */
    protected static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 42;

    protected GoogleMap mMap;
    protected LatLng mCurrentLatLng;
    /**
     * Copied from mCurrentLatLng while that field is still null, so it starts null.
     */
    protected LatLng mLastLatLng = mCurrentLatLng;

    /**
     * Check to make sure device has the correct Google Plays services version for
     * Google Maps to run properly on the device.
     * @return true if successful; false otherwise.
     */
    protected boolean detectGooglePlayServices() {
        int avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // The four listed codes fall through to one handler, which shows the resolution dialog
        // only if the user can resolve the error; any other code shows nothing.
        switch(avail) {
        case ConnectionResult.SERVICE_MISSING:
        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
        case ConnectionResult.SERVICE_DISABLED:
        case ConnectionResult.SERVICE_INVALID:
            if ( GooglePlayServicesUtil.isUserRecoverableError(avail) ) {
                GooglePlayServicesUtil.getErrorDialog(avail, this, GOOGLE_PLAY_SERVICES_REQUEST_CODE).show();
            }
        }

        // True only for SUCCESS. For example, SERVICE_MISSING may show the dialog and still
        // returns false.
        return avail == ConnectionResult.SUCCESS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mZoneActionBar.setActionBarTitle(getResources().getString(R.string.zone_maps_title));

        Utils.checkAirplaneMode(this);


        // The result is not used here; a map that cannot be obtained is handled in
        // setupMapIfNeeded.
        detectGooglePlayServices();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The position is saved under the keys lat and long only when a current position exists.
        if (outState != null && mCurrentLatLng != null) {
            outState.putDouble("lat", mCurrentLatLng.latitude);
            outState.putDouble("long", mCurrentLatLng.longitude);
        }
    }

    @Override
    public void onDestroy() {
        unregisterSearchListener();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a map that was unavailable earlier, or was cleared by
        // clearView, is fetched again.
        setupMapIfNeeded();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * If no map is set, retrieves it from the map fragment and configures it.
     */
    protected void setupMapIfNeeded() {
        if (mMap == null) {
            mMap = getMapFragment().getMap();

            if (mMap == null) {//could be null if there are no Google Play Services
                Log.e(getClass().getSimpleName(), " getMapFragment().getMap() returned null.");
                // mMap stays null, so the next setupMapIfNeeded call retries.
                return;
            } else {
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                mMap.setMyLocationEnabled(true);
                // Only the zoom is set here; the centre is left to the subclass or to a later
                // camera animation.
                mMap.moveCamera(CameraUpdateFactory.zoomTo(getDefaultZoomLevel()));
                // Each camera move reports the new centre to the subclass.
                mMap.setOnCameraChangeListener( new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition pos) {
                        afterCameraChange(pos.target);
                    }
                });
            }
        }
    }

    @Override
    protected void clearView() {
        if (hasMap()) {
            // Dropping the reference makes setupMapIfNeeded fetch and configure the map again.
            mMap = null;
        }
    }
    /**
     * Called when camera position changes.
     * @param pos the position for the center of the camera.
     */
    protected abstract void afterCameraChange(LatLng pos);

    protected abstract MapFragment getMapFragment();

    protected abstract int getLayoutId();

    protected abstract int getDefaultZoomLevel();

    protected boolean hasValidLocation() {
        // mCurrentLatLng must be set before calling. The result is false when latitude plus
        // longitude is zero, e.g. at (0, 0).
        return mCurrentLatLng.latitude + mCurrentLatLng.longitude != 0d;
    }

    protected final DialogInterface.OnClickListener mLocationProviderAlertOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Opens the system location source settings with request code 0.
            startActivityForResult(locationSettingsIntent, 0);
        }
    };

    protected final DialogInterface.OnKeyListener mLocationProviderAlertBackKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The back key finishes the activity.
            if( keyCode == KeyEvent.KEYCODE_BACK ) {
                finish();
            }
            return true; // Consume the event to stop propogation to other event hierarchies
        }
    };

    protected void showLocationProviderOffAlert(boolean isGpsEnabled) {
        // With GPS off the user gets a dialog leading to settings; with GPS on the failure is
        // reported as a long toast.
        if(!isGpsEnabled) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.gps_turned_off_alert_title))
                    .setMessage(getString(R.string.gps_turned_off_alert_message))
                    .setPositiveButton(getString(R.string.button_ok), mLocationProviderAlertOkListener)
                    .setOnKeyListener(mLocationProviderAlertBackKeyListener)
                    .show();
        } else {
            Toast.makeText(this, getString(R.string.location_retrieve_failed), Toast.LENGTH_LONG).show();
        }
    }

    public boolean hasMap() {
        return mMap != null;
    }

    protected GoogleMap getMap() {
        return mMap;
    }

    /**
     * Left empty, so items passed here are ignored unless a subclass overrides it.
     */
    @Override
    public void addToView(DisplayableItem item) {
    }

    @Override
    public void updateItemView(DisplayableItem item) {
    }

    @Override
    protected void refreshView() {}

}
