package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import org.apache.log4j.Logger;

/**
 * Provides access to information about the device's location.
 * 
 *
 */
public class Location {
	
	/** The instance. */
	private static Location sInstance = null;
	
	/** The log. */
	private Logger log = Logger.getLogger(Location.class);

	/**
	 * Gets the single instance of Location.
	 *
	 * @param context the context
	 * @return single instance of Location
	 */
	public static Location instance(Context context) {
		// The first call must pass a non-null context, or the constructor throws. Later calls
		// ignore their context.
		if (sInstance == null) {
			sInstance = new Location(context);
		}
		return sInstance;
	}
	
	/** The application context. */
	private Context mApplicationContext;
	
	/**
	 * Instantiates a new location.
	 *
	 * @param context the context
	 */
	protected Location(Context context) {
		mApplicationContext = context.getApplicationContext();
	}
	
	/**
	 * Checks if the network location setting is enabled.
	 *
	 * @return true, if the network location setting is enabled
	 */
	public boolean isNetworkLocationEnabled() {
		LocationManager locationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the provider is enabled, not whether it currently has a fix.
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * Sets the enabled state of the network location setting.
	 *
	 * @param enable true, if the network location setting should be enabled, false otherwise
	 */
	public void setNetworkLocationEnabled(boolean enable) {
		try {
			// Writing secure settings needs a system-level permission. Any failure is only logged,
			// and callers get no result.
			android.provider.Settings.Secure.setLocationProviderEnabled(mApplicationContext.getContentResolver(), 
				LocationManager.NETWORK_PROVIDER, enable);
		} catch (Exception e) {
			log.error("Could not change Network Location to " + enable, e);
		}
	}
	
	/**
	 * Checks if the GPS location setting is enabled.
	 *
	 * @return true, if the GPS location setting is enabled
	 */
	public boolean isGPSLocationEnabled() {
		LocationManager locationManager = (LocationManager) mApplicationContext.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	/**
	 * Sets the enabled state of the GPS location setting.
	 *
	 * @param enable true, if the GPS location setting should be enabled, false otherwise
	 */
	public void setGPSLocationEnabled(boolean enable) {
		try {
			// Same failure handling as the network provider: the failure is logged, not reported.
			Settings.Secure.setLocationProviderEnabled(mApplicationContext.getContentResolver(), 
				LocationManager.GPS_PROVIDER, enable);
		} catch (Exception e) {
			log.error("Could not change GPS to " + enable, e);
		}
	}
}
