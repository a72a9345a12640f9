/*
 * Keeps the map's store markers in step with a list of store results. showMarkers adds one marker
 * for each store id not yet shown, records it in mDisplayedLocations (store id to store and
 * marker) and mMarkerIdMap (marker id to store id), then moves the camera. clearMarkers removes
 * markers that are outside the visible region or missing from a new list. cancel() sets a flag:
 * the next showMarkers call only resets it and changes nothing, and clearMarkers skips removal
 * while it is set. storeForMarker turns a tapped marker back into its store through both maps.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MarkerManager {

    /**
     * Values for mMode; SEARCH_INPUT_MODE makes showMarkers pan to the first store instead of
     * zooming out.
     */
    public static final int DEFAULT_MODE = 0;
    public static final int SEARCH_INPUT_MODE = 1;
    private HashMap<String, String> mMarkerIdMap = new HashMap<String, String>();
    private boolean mCancelled = false;
    public static final float MAP_MARKER_HUE = 0;
    private static final LatLng IDENTITY = new LatLng(0, 0);
    protected ConcurrentHashMap<String, DisplayedLocation> mDisplayedLocations;
    protected LatLng mUserLocation;
    protected int mMode = 0;

    /**
     * While cancelled, nothing is removed and the list size is returned (0 for null). Otherwise it
     * returns the actual number removed: with 3 markers shown, one outside the view and one whose
     * store is not in the new list, 2 markers are removed and 2 is returned. Removing entries
     * while iterating works because ConcurrentHashMap iterators tolerate concurrent changes.
     */
    public int clearMarkers(List<StoreInfoResponseData> locations, GoogleMap map) {
        int numRemoved = 0;
        numRemoved = locations == null ? 0 : locations.size();
        if (!mCancelled) {
            numRemoved = 0;
            ArrayList<String> locationIds = getStoreIds(locations);
            Iterator<String> it = getDisplayedLocations().keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                StoreInfoResponseData currLocation = getDisplayedLocations().get(key).getStore();

                if (isOffScreen(locationIds, currLocation, map)) {
                    getDisplayedLocations().get(key).getMarker().remove();
                    getDisplayedLocations().remove(key);
                    ++numRemoved;
                }
            }
        }
        return numRemoved;

    }

    /**
     * True when the store lies outside the visible bounds, or lies inside but its id is not in the
     * new list. With the fallback bounds from getVisibleLatLngBounds, only a store exactly at
     * (0,0) counts as inside.
     */
    private boolean isOffScreen(ArrayList<String> locationIds, StoreInfoResponseData currLocation, GoogleMap map) {

        // Check if marker is out of bounds.
        boolean offScreen = !getVisibleLatLngBounds(map).contains(
                new LatLng(currLocation.getLatitude(), currLocation.getLongitude()));

        // If not, remove if it doesn't show up in locations map.
        if (!offScreen) {
            offScreen |= !locationIds.contains(currLocation.getStoreId());
        }

        return offScreen;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Locks both this manager and the list, so another thread that locks the list cannot change it
     * during the loop. A store id already shown is skipped, so duplicate ids get one marker.
     * onScreen becomes true if any store in the list, new or old, falls inside the current view.
     */
    public synchronized void showMarkers(List<StoreInfoResponseData> locations, GoogleMap map) {
        if (shouldShowMarkers(locations, map)) {
            synchronized (locations) {
                Iterator<StoreInfoResponseData> it = locations.iterator();
                if (it != null) {
                    LatLngBounds bounds = getVisibleLatLngBounds(map);
                    boolean onScreen = false;
                    while (it.hasNext()) {
                        StoreInfoResponseData currLocation = it.next();
                        onScreen |= bounds.contains(storePosition(currLocation));
                        if (!getDisplayedLocations().containsKey(currLocation.getStoreId())) {
                            LatLng currLatLng = new LatLng(currLocation.getLatitude(), currLocation
                                    .getLongitude());
                            Marker marker = addMarker(currLocation, map);
                            DisplayedLocation d = new DisplayedLocation(currLocation, marker);
                            getDisplayedLocations().put(currLocation.getStoreId(), d);
                            // clearMarkers removes entries only from mDisplayedLocations, so
                            // storeForMarker checks both maps before returning a store.
                            mMarkerIdMap.put(marker.getId(), currLocation.getStoreId());

                        }
                    }
                    // Both camera moves use the first list entry, so the list order decides where
                    // the camera goes.
                    if (mMode == SEARCH_INPUT_MODE) {
                        panToClosestMarker(locations, map);
                    }
                    else if (!onScreen) {
                        zoomOutToNearestStore(locations, map);
                    }
                }
            }
        }
    }

    /**
     * Created lazily so callers can use the map before any marker has been shown.
     */
    public ConcurrentHashMap<String, DisplayedLocation> getDisplayedLocations() {
        if (mDisplayedLocations == null) {
            mDisplayedLocations = new ConcurrentHashMap<String, DisplayedLocation>();
        }
        return mDisplayedLocations;
    
    }

    public LatLng storePosition(StoreInfoResponseData store) {
        return new LatLng(store.getLatitude(), store.getLongitude());
    }

    /**
     * If no user location has been set, the current camera centre is used and kept as
     * mUserLocation. The bounds cover the first store and that point, with 120 pixels of padding,
     * so both stay in view.
     */
    private void zoomOutToNearestStore(List<StoreInfoResponseData> locations, GoogleMap map) {
        if (mUserLocation == null) {
            mUserLocation = map.getCameraPosition().target;
        }
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        StoreInfoResponseData store = locations.get(0);
        LatLng storeLatLng = new LatLng(store.getLatitude(), store.getLongitude());
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                boundsBuilder.include(storeLatLng).include(mUserLocation).build(), 120);
        map.animateCamera(update);

    }

    /**
     * moveCamera jumps straight to the first store without animation and keeps the current zoom.
     */
    private void panToClosestMarker(List<StoreInfoResponseData> locations, GoogleMap map) {
        StoreInfoResponseData store = locations.get(0);
        LatLng latLng = new LatLng(store.getLatitude(), store.getLongitude());
        CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
        map.moveCamera(update);
    }

    /**
     * If the map, projection or visible region is missing, this returns degenerate bounds at
     * (0,0).
     */
    protected LatLngBounds getVisibleLatLngBounds(GoogleMap map) {
        return (map != null && map.getProjection() != null && map.getProjection()
                .getVisibleRegion() != null) ? map.getProjection().getVisibleRegion().latLngBounds
                : new LatLngBounds(IDENTITY, IDENTITY);
    }

    /**
     * A hue of 0 gives the red default marker. The title and snippet show the store's name and
     * first address line.
     */
    protected Marker addMarker(StoreInfoResponseData currLocation, GoogleMap map) {
        Marker m = map.addMarker(new MarkerOptions().position(
                new LatLng(currLocation.getLatitude(), currLocation.getLongitude()))
                .title(currLocation.getLocationName()).snippet(currLocation.getAddressLine1())
                .icon(BitmapDescriptorFactory.defaultMarker(MAP_MARKER_HUE)));
        return m;
    }

    protected ArrayList<String> getStoreIds(List<StoreInfoResponseData> locations) {
        ArrayList<String> locationIds = new ArrayList<String>();
        for (StoreInfoResponseData location : locations) {
            locationIds.add(location.getStoreId());
        }
        return locationIds;
    }

    /**
     * Returns null when the marker was never recorded or its store has since been removed from
     * mDisplayedLocations.
     */
    public StoreInfoResponseData storeForMarker(Marker marker) {
        String storeId = mMarkerIdMap.get(marker.getId());
        boolean showLocationDetails = false;
        if (storeId != null && getDisplayedLocations().containsKey(storeId)) {
            showLocationDetails = true;
        }
        StoreInfoResponseData store = null;
        if (showLocationDetails) {
            DisplayedLocation dl = getDisplayedLocations().get(storeId);
            if (dl != null) {
                store = dl.getStore();
            }
        }
        return store;
    }

    public void updateUserLocation(LatLng latLng) {
        mUserLocation = latLng;
    }

    public void setMode(int mode) {
        mMode = mode;
    }
    
    public int getMode() {
    	return mMode;
    }

    /**
     * A pending cancel is used up here: the call returns false and leaves the map as it is.
     * Otherwise a null or empty list clears the whole map and the displayed-location map and
     * returns false, so showMarkers does nothing. mMarkerIdMap is left as it was.
     */
    protected boolean shouldShowMarkers(List<StoreInfoResponseData> locations, GoogleMap map) {
        boolean showMarkers = false;
        if (mCancelled) {
            mCancelled = false;
        }
        else {

            showMarkers = locations != null && locations.size() >= 1;

            if (!showMarkers) {
                map.clear();
                getDisplayedLocations().clear();
            }
        }
        return showMarkers;

    }

    public void cancel() {
        mCancelled = true;
    }

    /**
     * Pairs a store with the marker drawn for it, so clearMarkers can remove the marker by store
     * id.
     */
    public static class DisplayedLocation {

        private StoreInfoResponseData mStore;
        private Marker mMarker;

        public DisplayedLocation(StoreInfoResponseData store, Marker marker) {
            mStore = store;
            mMarker = marker;
        }

        public StoreInfoResponseData getStore() {
            return mStore;
        }

        public void setStore(StoreInfoResponseData store) {
            mStore = store;
        }

        public Marker getMarker() {
            return mMarker;
        }

        public void setMarker(Marker marker) {
            mMarker = marker;
        }

    }

}
