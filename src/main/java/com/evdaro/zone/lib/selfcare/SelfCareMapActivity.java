/*
 * Shows nearby stores as map markers and in a list fragment, and opens a details screen when a
 * store is picked from either one. onCreate builds the marker manager, the list controller with
 * its saved filters, and the user-location callback. onResume registers listeners with the
 * notification center, and onPause removes them. Camera moves trigger a store reload through the
 * lazily created StoreInfoConsumer once the center has drifted far enough. Filter changes go to
 * the list controller, and onFilterComplete takes the filtered list back, clears the markers and
 * redraws them with a click handler that opens store details.
 */
package com.evdaro.zone.lib.selfcare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.eai.EaiErrorHandler;
import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.core.events.EventListener;
import com.evdaro.zone.lib.core.maps.LocationMapActivity;
import com.evdaro.zone.lib.selfcare.adapters.FilterListAdapter;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoConsumer;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;
import com.evdaro.zone.lib.selfcare.store.location.MarkerManager;
import com.evdaro.zone.lib.selfcare.store.location.Observers;
import com.evdaro.zone.lib.selfcare.store.location.StoreLocationDetailsActivity;
import com.evdaro.zone.lib.selfcare.store.location.StoreLocationsListController;
import com.evdaro.zone.lib.selfcare.store.location.StoreLocationsListFragment;
import com.evdaro.zone.lib.selfcare.store.location.StoreSearchDelegate;
import com.evdaro.zone.lib.selfcare.store.views.StoreInfoWindowAdapter;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Receives filter callbacks from the list controller, which registers this activity through
 * setOnFiltersChangeListener. It receives progress, change and error events through receiveEvent.
 */
@SuppressWarnings("all")
public class SelfCareMapActivity extends LocationMapActivity implements FilterListAdapter.OnFiltersChangeListener, EventListener{
	
	/**
	 * A new builder is created for each FAULT event, so buttons from an earlier dialog do not
	 * carry over.
	 */
	private AlertDialog.Builder builder;
    /**
     * Both listeners are created in onResume and set to null in onPause, so each resume registers
     * fresh instances.
     */
    private Observers.FilterEventListener mFilterEventListener;
    private Observers.StoreLocationListener mStoreLocationListener;

    /**
     * Created in initializeMapHelpers and cancelled in onPause when finishing; showMarkers only
     * logs while it is cancelled.
     */
    private MarkerManager mMarkerManager;

    protected ConcurrentHashMap<String,MarkerManager.DisplayedLocation> mDisplayedLocations;
    private StoreLocationsListController mListController;
    private StoreLocationsListFragment mListFragment;
    private StoreSearchDelegate mStoreSearchDelegate;
    private ProgressBar progress_bar;

    protected ViewGroup mZoomControls;
    protected boolean mEnabled = true;
    

    /**
     * Set by a list item click, a marker info-window click or the one-argument
     * startStoreDetailsActivity, and read by startStoreDetailsActivity.
     */
    protected StoreInfoResponseData mSelectedStoreInfo;
    /**
     * Built on first use by getStoreInfoConsumer and released and cleared when the activity
     * finishes.
     */
    protected StoreInfoConsumer mStoreInfoConsumer;
    
    private static Logger log;
    /**
     * Null until the first onFilterComplete, so onResume and onPause check it before any marker
     * work.
     */
    private List<StoreInfoResponseData> mFilteredStoreList;
    
    static{
		log = Logger.getLogger(SelfCareMapActivity.class);
	} 

    @Override
    public void onCreate(Bundle icicle){
        super.onCreate(icicle);
        // The layout must be inflated before the progress bar, list fragment and map fragment can
        // be looked up.
        setContentView(R.layout.map_activity);
        this.progress_bar=(ProgressBar)findViewById(R.id.map_button_progress_bar);

        setErrorHandler(new EaiErrorHandler(this));
        initializeMapHelpers();
        initializeListClasses();
        initializeUserLocation();
       
       
    }
    
    /**
     * The map and the store list are framework fragments, while the support FragmentActivity
     * inflates every fragment tag as a support fragment. Their tags are left to the framework.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            return null;
        }
        return super.onCreateView(name, context, attrs);
    }

    protected void initializeMapHelpers() {
        this.mMarkerManager=new MarkerManager();
        // The (0,0) baseline makes the first real camera position count as a large move. A camera
        // at (40.7, -74.0) gives a distance near 84.45, well over 0.1, so stores load at once.
        this.mLastLatLng=new LatLng(0.0,0.0);
    }
    
    protected void initializeListClasses() {
        // Looked up through the framework fragment manager, which matches how onCreateView leaves
        // fragment tags to the framework.
        mListFragment=(StoreLocationsListFragment)this.getFragmentManager().findFragmentById(R.id.listFragment);
        mListController=new StoreLocationsListController(this,mListFragment);
        try {
            // Filters are restored from private preferences named by the canonical class name, the
            // same name prefsName returns. A JSONException is only printed, and setup continues
            // with the listener still attached.
            mListController.initializeFilters(getSharedPreferences(getClass().getCanonicalName(),Context.MODE_PRIVATE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mListController.setOnFiltersChangeListener(this);
        mListFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int position, long id) {
                Object item=mListFragment.getListAdapter().getItem(position);
                // Only StoreInfoResponseData items open details. The selection is stored first
                // because startStoreDetailsActivity reads it from the field, and the click is then
                // reported as "map_store_list".
                if(item instanceof StoreInfoResponseData){
                    mSelectedStoreInfo=(StoreInfoResponseData)item;
                    startStoreDetailsActivity();
                    locationReporting(mSelectedStoreInfo,"map_store_list");
                }
            }
        });
        
    }

    protected void initializeUserLocation() {
        Runnable locationFoundRunnable=new Runnable() {
            @Override
            public void run() {
                // Shows the user first, then passes the last known coordinates to the marker
                // manager.
                showUserLocation();
                LatLng userLatLng=mUserLocation.getLastKnownCoordinates();
                mMarkerManager.updateUserLocation(userLatLng);
            }
        };
        // The runnable replaces the one that updateCurrentLocation sets, and also moves the camera.
        updateCurrentLocation();
        getLocationEventListener().setLocationFoundRunnable(locationFoundRunnable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result=super.onCreateOptionsMenu(menu);
        // initSearchView uses mZoneSearchView, so it runs after the superclass has handled the
        // menu.
        initSearchView(menu);
        return result;
    }

    protected void initSearchView(Menu menu) {
        mZoneSearchView.setQueryHint(R.string.map_search_hint);
        mStoreSearchDelegate=new StoreSearchDelegate(mZoneSearchView.getWrappedSearchView(),this,mListFragment,
                new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        // A search result switches the marker manager to mode 1 and passes the
                        // string form of the result to the consumer, which then reloads stores for
                        // that query instead of for coordinates.
                        mMarkerManager.setMode(1);
                        getStoreInfoConsumer().updateResponseList(data.toString());
                        mZoneSearchView.collapseActionView();
                    }
                });
    }

	@Override
	public void onResume(){
    	super.onResume();
    	// The listeners are bound to this activity. Store-location events go to one shared
    	// listener, while progress, change and error events come back to receiveEvent.
    	this.mFilterEventListener=new Observers.FilterEventListener(this);
        this.mStoreLocationListener=new Observers.StoreLocationListener(this);
        this.mNotificationCenter.addEventListener(this.mFilterEventListener, "com.evdaro.zone.lib.core.events.FilterEvent.filterChange");
        this.mNotificationCenter.addEventListener(this.mStoreLocationListener, "com.evdaro.zone.lib.selfcare.store.location.MARKER_SELECTED");
        this.mNotificationCenter.addEventListener(this.mStoreLocationListener,"com.evdaro.zone.lib.selfcare.store.location.STORE_SELECTED");
        this.mNotificationCenter.addEventListener(this.mStoreLocationListener,"com.evdaro.zone.lib.selfcare.store.location.SEARCH_INPUT_FOCUS_IN");
        this.mNotificationCenter.addEventListener(this.mStoreLocationListener,"com.evdaro.zone.lib.selfcare.store.location.SEARCH_INPUT_FOCUS_OUT");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ProgressEvent.START");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ProgressEvent.CANCEL");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ProgressEvent.PROGRESS");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.selfcare.events.CHANGE");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ErrorEvent.FAULT");
        this.mNotificationCenter.addEventListener(this,"com.evdaro.zone.lib.core.events.ErrorEvent.ERROR");
        // The controls are wired again on every resume, once the map is available.
        configureUIControls();
    	// Redraws markers only when a filtered list already exists, such as on return from the
    	// details screen.
    	if(this.hasMap() && this.mFilteredStoreList!=null && this.mMarkerManager!=null){
    		this.showMarkers();
    	}
    	
    	// Retry locating the user if it failed during onCreate
    	if ( mShowLocationFailedOnCreate ) {
    	    // Without this retry, a location failure during onCreate would leave the map without
    	    // the user until the camera moves.
    	    this.updateCurrentLocation();
        }

        // Collapses any search left open before the activity was paused.
        mZoneSearchView.collapseActionView();
    	
    }
    
    @Override
    public void receiveEvent(Event evt){
    	// START, PROGRESS and CHANGE show the progress bar. COMPLETE, CANCEL, ERROR and FAULT hide
    	// it.
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ProgressEvent.START"){
    		 this.progress_bar.setVisibility(View.VISIBLE);
        }
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ProgressEvent.COMPLETE"){
   		 	this.progress_bar.setVisibility(View.GONE);
       }
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ProgressEvent.PROGRESS"){
    		 this.progress_bar.setVisibility(View.VISIBLE);
         }
    	if(evt.getType()=="com.evdaro.zone.lib.selfcare.events.CHANGE"){
   		 	this.progress_bar.setVisibility(View.VISIBLE);
       }
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ProgressEvent.CANCEL"){
   		 	this.progress_bar.setVisibility(View.GONE);
       }
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ErrorEvent.ERROR"){
       
   		 	this.progress_bar.setVisibility(View.GONE);
   		 	
       }
    	
    	// A connected Wi-Fi or mobile network counts as a data connection. The Wi-Fi settings
    	// prompt is offered only while Wi-Fi is connected; otherwise the not-responding message is
    	// shown. Cancel always finishes the activity.
    	if(evt.getType()=="com.evdaro.zone.lib.core.events.ErrorEvent.FAULT"){
   		 	this.progress_bar.setVisibility(View.GONE);
   		 	builder= new AlertDialog.Builder(this);
   		 	
   		 	
   			boolean hasDataConnection=false;
   			// Stays empty unless Wi-Fi is connected, and it is only shown in the Wi-Fi message,
   			// which needs a connected Wi-Fi.
   			String wifiName = "";
    	    NetworkInfo mWifi = ((ConnectivityManager) 
    	    getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    	    if(mWifi != null && mWifi.isConnected()) {
    	    	hasDataConnection=true;
    	    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	    	wifiName = wifiInfo.getSSID();    	    	
    	    }
    	    ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	    NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    	    if(mMobile != null && mMobile.isConnected()) {
    	    	hasDataConnection=true;

    	    }
   			// hasDataConnection is true whenever Wi-Fi is connected, so this check comes down to
   			// whether Wi-Fi is connected. With mobile data on and Wi-Fi off, the not-responding
   			// message is shown.
   			if(!hasDataConnection || mWifi == null || !mWifi.isConnected()){
   				builder.setMessage("Find a Store isn't responding. Please try again later.");
   			}else{
   				builder.setMessage("WiFi network, " + wifiName + ", requires authentication to connect.  "
   						+ "Go to WiFi settings?");
   				builder.setPositiveButton(R.string.settings,
   						new DialogInterface.OnClickListener() {
   							public void onClick(DialogInterface dialog, int id) {
   								Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                               // The intent is started from the application context rather than an
                               // activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                               intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                               getApplicationContext().startActivity(intent);
   							}
   						});
   			}
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancel closes the whole map screen, not only the dialog.
							finish();					
						}
					});
			
			AlertDialog dialog = builder.create();
			dialog.show();
       }
    }
    
    

    @Override
    public void onPause() {
        super.onPause();
        if(this.mNotificationCenter!=null) {
        	// Removes the three registered listeners so events no longer reach a paused screen.
        	// onResume registers new ones.
        	this.mNotificationCenter.removeEventListener(this.mFilterEventListener);
            this.mNotificationCenter.removeEventListener(this.mStoreLocationListener);
            this.mNotificationCenter.removeEventListener(this);
            this.mFilterEventListener=null;
            this.mStoreLocationListener=null;
        }
        // Full teardown happens only when the activity is finishing, not when it is paused to show
        // another screen.
        if(isFinishing()){
        	if(hasMap() && this.mFilteredStoreList!=null && this.mMarkerManager!=null){
        		// Clears markers for the current filtered list, detaches search observers, and
        		// cancels the marker manager so later showMarkers calls only log.
        		this.mMarkerManager.clearMarkers(mFilteredStoreList,this.getMap());
        		this.mStoreSearchDelegate.deleteObservers();
        		mMarkerManager.cancel();
        		
        	}
        	
        	// Releases the consumer and clears the field, so a later getStoreInfoConsumer call
        	// would build a new one.
        	getStoreInfoConsumer().release();
        	this.mStoreInfoConsumer=null;
        }
        
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    private String prefsName() {
        return getClass().getCanonicalName();
    }
    
    
    
    @Override
    protected void clearView(){
    	super.clearView();
    	if(this.mMarkerManager!=null){
    		if(this.hasMap() && this.mFilteredStoreList!=null){
    			if(this.mFilteredStoreList.size() > 0){
    			}        		
        	}
    	} 
    	
    }
    
    
    @Override
    protected void afterCameraChange(LatLng latLng) {
        if (latLng != null) {
            // The baseline in mLastLatLng moves only when stores are reloaded, so small moves
            // add up.
            mCurrentLatLng=latLng;

            loadMoreIfDistanceChanged();
        }
    }

    private void loadMoreIfDistanceChanged() {
        // The distance is in raw degrees. From a baseline of (10, 20), moving to (10.06, 20.08)
        // gives exactly 0.1 and does not reload, while (10.07, 20.08) gives about 0.106 and does.
        if(distanceLatLng() > .1){
        	updateStoreLocations();
        	// The baseline moves even when updateStoreLocations only logs an invalid location, so
        	// that position is not retried until the next 0.1 move.
        	mLastLatLng=mCurrentLatLng;
            
        }
    }

	public double distanceLatLng(){
    	// Euclidean distance over latitude and longitude degrees, with no adjustment for the
    	// Earth's shape. It is always zero or more.
    	double latDistance=Math.pow((mCurrentLatLng.latitude-this.mLastLatLng.latitude),2);
    	double lngDistance=Math.pow((mLastLatLng.longitude-this.mCurrentLatLng.longitude),2);
    	double distance=Math.sqrt(latDistance+lngDistance);
    	return distance;
    	
    }
    protected void configureUIControls() {
        // Without a map nothing is wired. With one, the built-in zoom controls give way to the
        // layout's zoomIn and zoomOut buttons, which animate one zoom level per press.
        if ( this.hasMap() ) {
            this.mMap.getUiSettings().setZoomControlsEnabled(false);
            // Markers use the store info window adapter for their pop-ups.
            this.mMap.setInfoWindowAdapter(new StoreInfoWindowAdapter(this));
            Button zoomIn=(Button)findViewById(R.id.zoomIn);
            zoomIn.setOnClickListener(new View.OnClickListener() {
            	@Override
				public void onClick(View v) {
					mMap.animateCamera(CameraUpdateFactory.zoomIn());
				}
			});
            
            Button zoomOut=(Button)findViewById(R.id.zoomOut);
            zoomOut.setOnClickListener(new View.OnClickListener() {
            	@Override
				public void onClick(View v) {
					mMap.animateCamera(CameraUpdateFactory.zoomOut());
				}
			});
        }
    }
    
    
    
    
    public void startStoreDetailsActivity() {
        // Does nothing when no store is selected.
        if ( this.mSelectedStoreInfo != null ) {
            Params params=new Params("page","find_store_details",null,null,null);
            // The intent is built through Action with the "find_store_details" page parameters,
            // then setClass sets the target to StoreLocationDetailsActivity. The selected store
            // travels as an extra under the store key.
            Intent storeDetailsIntent=Action.instance().createIntent(this,params);

            storeDetailsIntent.putExtra("com.evdaro.zone.lib.selfcare.utils.storeExtraKey",this.mSelectedStoreInfo);
            storeDetailsIntent.setClass(this,StoreLocationDetailsActivity.class);

            startActivity(storeDetailsIntent);
        }

    }
    
    public StoreLocationsListController getListController() {
        return this.mListController;
    }
    
    protected void updateStoreLocations() {
        // Loads only with a valid location while mEnabled is true, which is its starting value.
        // Otherwise it logs the current coordinates as an error.
        if (hasValidLocation() && mEnabled ) {
            this.getStoreInfoConsumer().updateResponseList(mCurrentLatLng.latitude,mCurrentLatLng.longitude);
        }
        else {
            log.error("SelfCare Invalid location: " + mCurrentLatLng);
        }

    }
    
    public StoreInfoConsumer getStoreInfoConsumer(){
    	if(mStoreInfoConsumer==null){
    		// Builds the consumer with a success observer and an error observer bound to this
    		// activity, plus the error handler.
    		this.mStoreInfoConsumer=new StoreInfoConsumer(
                    this,
                    new Observers.StoreLocationSuccessObserver(this),
                    new Observers.ErrorObserver(this),
                    mZoneErrorHandler
            );
        }
    	return this.mStoreInfoConsumer;
    }
    
    
    @Override
    protected int getLayoutId(){ return R.layout.map_activity; }
    
    @Override
    protected MapFragment getMapFragment() {
        MapFragment mapFragment=(MapFragment) getFragmentManager().findFragmentById(R.id.map);
        return mapFragment;
    }

	@Override
	public void onFiltersChange() {
		// Only starts filtering. The result comes back through onFilterComplete of the same
		// listener interface.
		mListController.startFilter();
		
	}

	@Override
	public void onFilterComplete(int filterChangeResult) {
		// filterChangeResult is ignored, and the filtered list is read from the controller
		// instead.
		this.mFilteredStoreList=this.mListController.getFilteredStoreList();
		// Markers are cleared before any redraw. For an empty list the map is left bare and the
		// list adapter is not refreshed.
		this.mMarkerManager.clearMarkers(mFilteredStoreList,getMap());
		if(this.mFilteredStoreList.size() > 0 ) {
			this.showMarkers();
			this.mListController.refreshAdapter();

		}
		
	}
	
	protected void showMarkers(){
		if (this.mMap != null) {
			// Detaches the old click handler first, so no handler is left active while markers are
			// being rebuilt.
			getMap().setOnInfoWindowClickListener(null);
		}
		if(this.mMarkerManager!=null && this.mMarkerManager.isCancelled()) {
			log.debug("mMarkerManager is null or cancelled");
		}	else{
			this.mMarkerManager.showMarkers(mFilteredStoreList,getMap());
			GoogleMap.OnInfoWindowClickListener infoWindowClickListener=new GoogleMap.OnInfoWindowClickListener(){

				@Override
				public void onInfoWindowClick(Marker marker) {

					// Maps the clicked marker back to its store, opens details, closes the pop-up
					// and reports the click as "map_store_bubble".
					mSelectedStoreInfo=mMarkerManager.storeForMarker(marker);
					startStoreDetailsActivity();
					marker.hideInfoWindow();
					locationReporting(mSelectedStoreInfo,"map_store_bubble");

				}
			};
			this.getMap().setOnInfoWindowClickListener(infoWindowClickListener);
		}
	}
	
	private void locationReporting(StoreInfoResponseData storeInfo,String type) {

		// Reporting is skipped when no store is given.
		if(storeInfo!=null){
			Utils.setStoreReporting(this.getApplicationContext(), type,storeInfo.getStoreId());
		}				
	}

    public void startStoreDetailsActivity(final StoreInfoResponseData selectedStore) {
    	// Stores the selection first, because the no-argument overload reads only the field.
    	this.mSelectedStoreInfo=selectedStore;
        startStoreDetailsActivity();
    }

    @Override
    protected int getDefaultZoomLevel() {
        // Zoom level 10 is used as this map's default.
        return 10;
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded store list, and only a later back press reaches the
        // superclass.
        if ( mListFragment.isListExpanded() ) {
            mListFragment.closeListContainer(false);
        }
        else {
            super.onBackPressed();
        }
    }	
    
}
