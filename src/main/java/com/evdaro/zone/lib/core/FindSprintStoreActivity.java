/*
 * Finds the device position to open a map search for a store near the current town, falling back
 * to a plain web map search. onCreate registers a listener on the GPS provider, or on the network
 * provider if GPS is off, or launches the web search at once when neither is enabled. The first
 * fix is reverse-geocoded and the listener unregistered. A single runnable is then posted to the
 * main-thread handler; it opens a geo: query with the locality, or else the web search, and
 * finishes the activity. onDestroy removes the listener in case no fix arrived.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

public class FindSprintStoreActivity extends Activity {	
	private LocationManager mLocMgr;  				// Location manager instance
	private Handler mHandler;  						// Handler to handle Sprint Store launch
	boolean mGpsEnabled; 
	boolean mNetEnabled;
	boolean mPassiveEnabled;
	private FindStoreListener listener;
	private Logger log = Logger.getLogger(FindSprintStoreActivity.class);	 		// Logger
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		
		// Start LocMgr
		mLocMgr = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Provider states are read once here; GPS is preferred over network.
		mGpsEnabled = mLocMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
		mNetEnabled = mLocMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	
		if (mGpsEnabled) {
			mHandler = new Handler();  
			listener = new FindStoreListener(this);
			// Asks for updates every 1000 ms with no minimum distance, but the listener stops them
			// after the first fix.
			mLocMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
		} else {
			if (mNetEnabled) {
				mHandler = new Handler();  
				listener = new FindStoreListener(this);
				mLocMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/local?q=Sprint+Store&amp;z=19"));
					startActivity(intent);
					finish();
				} catch (Throwable t) {
					log.error("failed to launch Google maps:", t);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		try {
			// remove location manager listener
			if (mLocMgr != null) {
				mLocMgr.removeUpdates(listener);
				mLocMgr = null;
			}
		} catch (Throwable t) {
			log.error("failed to deregister location manager listener @ onDestroy()", t);
		}
	}

	
	class FindStoreListener implements LocationListener { 		 
		private Context mContext; 
	 	private FindStoreRunnable runnable = null;
	 
	 	public FindStoreListener(Context context) { 
	 		mContext = context; 
	 	} 
	 		 	
		/**
		 * A geocoding failure or a null location still posts the runnable with no address, so the
		 * web search opens instead.
		 */
		public void onLocationChanged(Location location) { 
			if (location != null) {
				try {
					Geocoder geoCode = new Geocoder(mContext, Locale.getDefault()); 
					List<Address> address = geoCode.getFromLocation(location.getLatitude(),  
	                                               				    location.getLongitude(), 1);
	                                               				    
					// The runnable is created once and reused, so a later callback arriving before
					// removal keeps the first address.
					if (runnable == null) {
						runnable = new FindStoreRunnable(address);
					}
					// Updates are removed before posting, so later fixes do not keep geocoding.
					mLocMgr.removeUpdates(this);
					mHandler.post(runnable);
				} catch (Throwable t) {
					log.error("failed to deregister location manager listener @ onLocationChanged()", t);
					if (runnable == null) {
						runnable = new FindStoreRunnable(null);
					}
					mHandler.post(runnable);
					if (mLocMgr != null) {
						mLocMgr.removeUpdates(this);
					}
				}
			} else {
				if (runnable == null) {
					runnable = new FindStoreRunnable(null);
				}
				mHandler.post(runnable);
			}
		} 
	// Called back when the provider is disabled. 	
		public void onProviderDisabled(String provider) { 
		// required for interface, not used 
		} 
	// Called back when the provider is enabled. 	
		public void onProviderEnabled(String provider) { 
		// required for interface, not used 
		} 
	// Called back when the provider status changes. 
		public void onStatusChanged(String provider, int status,  
		                            Bundle extras) { 
		// required for interface, not used 
		} 
	} 
 
	class FindStoreRunnable implements Runnable { 
		List<Address> mAddress;
		public FindStoreRunnable(List<Address> address) {
			mAddress = address;
		}
		
		public void run() {
			// Only the first geocoded address is used; an empty or missing list falls back to the
			// web search.
			if (mAddress != null && mAddress.size() > 0) {
	            Address myAddress = mAddress.get(0); 				        
				launchLocation(myAddress);
			} else {
				launchGoogleMap();
			}
		}
		
		/**
		 * Builds a geo: URI centred at 0,0 with a query naming the locality, and a null locality
		 * becomes the text "null". If no app handles the URI, startActivity throws and the web
		 * search is tried instead.
		 */
		public void launchLocation(Address address) {
			String locality = address.getLocality();
			try {
				String geoUriString = "geo:0,0?q=Sprint Store near "+locality;
				Uri geoUri = Uri.parse(geoUriString);
				Intent callMap = new Intent(Intent.ACTION_VIEW, geoUri);
				startActivity(callMap);
				finish();
			} catch (Throwable t) {
				log.error("No installed Google MAP application", t);
				// launch Google Maps by default
				launchGoogleMap();
				finish();
			}
		}
		
		/**
		 * Errors here are only logged, and finish is skipped, so the activity stays open if no app
		 * can show the URL.
		 */
		public void launchGoogleMap() {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/local?q=Sprint+Store&amp;z=19"));
				startActivity(intent);
				finish();
			} catch (Throwable t) {
				log.error("failed to launch Google maps:", t);
			}
		}
	} 
}
