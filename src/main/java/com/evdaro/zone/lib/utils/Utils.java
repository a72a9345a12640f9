/*
 * Keeps one shared instance, counted by init() and destroy(), that holds an app context and the
 * device's latest location. GPS and network location updates are registered on the first init()
 * and removed when the last matching destroy() brings the count to zero. refreshLocation and the
 * listener both write the shared location, which getDeviceLocation reads. The class also derives a
 * salted SHA-1 hex digest of the NAI read from Prefs, and picks a fixed screen orientation from
 * the keyboard configuration.
 */
package com.evdaro.zone.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.evdaro.zone.lib.core.Prefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class Utils {
	/**
	 * Minimum time between updates given to both providers: 1000 * 60 * 15 = 900000 ms; with a
	 * minimum distance of 0, only time throttles updates.
	 */
	private static final long MIN_LOCATION_UPDDATE_MS = 1000 * 60 * 15;	// = 15 mins

	
	private static Logger log = Logger.getLogger(Utils.class);
	
	/**
	 * Prepended to the NAI before hashing, so the digest differs from a plain hash of the NAI
	 * alone.
	 */
	private static final String NAI_SALT_PREFIX = "00112233445566778899";
	private static final String NAI_HASH_ALGORITHM = "SHA1";

    private static Utils mInstance;
    private static final Object mLock = new Object();
    /**
     * Counts init() calls not yet matched by destroy(); changed only under mLock.
     */
    private static int mRefCount = 0;
    
    Context mContext = null;
    LocationListener mLocationListener = null;
    /**
     * Latest known location, written by refreshLocation and the listener callbacks; null while
     * unknown.
     */
    Location mLocation = null;
    
    // public APIs
    public static void init(Context ctx) {
    	log.info("Utils initializing...");
    	
    	synchronized (mLock) {
			++mRefCount;
		}
    	
    	// Only the call that finds no instance builds one and registers listeners; later calls
    	// only raise the count, and the context they pass is not stored.
    	if (mInstance == null) {
    		// First time being initialized
    		mInstance = new Utils();

    		mInstance.mContext = ctx;
    		
    		// Hashing reads Prefs through the context, so mContext must be assigned before this
    		// line.
    		log.info("Hashed Customer Identity = " + getHashedCustomerIdentity());

    		// Get the last known location
    		refreshLocation();
    		// Start listening for further location change events
    		LocationManager locationManager = (LocationManager) mInstance.mContext.getSystemService(Context.LOCATION_SERVICE);
    		mInstance.mLocationListener = new MyLocationListener();
    		// One listener serves both providers, so mLocation holds whichever provider reported
    		// last.
    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_LOCATION_UPDDATE_MS, 0, mInstance.mLocationListener);
    		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_LOCATION_UPDDATE_MS, 0, mInstance.mLocationListener);
    		
    		log.info("Utils intialization complete");
    	}
    }

    /**
     * init() must have run first; after the last matching destroy() the static getters need a new init().
     */
    public static void destroy() {
    	log.info("destroy()");
    	synchronized (mLock) {
    		// Example: after two init() calls, the first destroy() drops the count to 1 and
    		// returns; the second drops it to 0 and tears down.
    		if (--mRefCount > 0) {
    			return;
    		}
    	}
    	// Stop listening for location change events
    	LocationManager locationManager = (LocationManager) mInstance.mContext.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(mInstance.mLocationListener);

    	// Clearing the instance lets the next init() rebuild it and register the listeners again.
    	mInstance = null;
    }
    
    public static Location getDeviceLocation() {
    	return mInstance.mLocation;
    }
    
    private static class MyLocationListener implements LocationListener {
        public void onLocationChanged(Location loc) {
        	// The new fix replaces the stored one whatever its provider or accuracy.
        	mInstance.mLocation = loc;
        	log.debug("onLocationChanged(): Set location = " + ((mInstance.mLocation == null) ? "NOT-AVAILABLE" : mInstance.mLocation.toString()));
        }

        public void onProviderDisabled(String provider) {
        	// Called when the provider is disabled by the user.
        	log.debug("onProviderDisabled() = " + provider);
        	// Clears the location even if the other provider is still enabled.
        	mInstance.mLocation = null;  // we possibly know that we no longer have a valid location
        }

        public void onProviderEnabled(String provider) {
        	// Called when the provider is enabled by the user.
        	log.debug("onProviderEnabled() = " + provider);
        	// Refresh location
        	refreshLocation();
        	// Logs the value refreshLocation just set, or NOT-AVAILABLE when it found no cached
        	// fix.
        	log.debug("onProviderEnabled(): Set location = " + ((mInstance.mLocation == null) ? "NOT-AVAILABLE" : mInstance.mLocation.toString()));
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        	log.debug("onStatusChanged()");
        }

    }

    /**
     * Fills mLocation from cached last-known fixes only; it does not wait for a new fix.
     */
    private static void refreshLocation() {
    	// GPS first, then fall back to the network provider
		LocationManager locationManager = (LocationManager) mInstance.mContext.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
			// GPS is provisioned
			mInstance.mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mInstance.mLocation == null) {
				log.debug("refreshLocation(): GPS; NOT-AVAILABLE");
			}
			else {
				log.debug("refreshLocation(): Returning GPS = " + mInstance.mLocation.toString());
			}
		}
		
		// The network provider is consulted only when GPS is disabled or has no cached fix.
		if (mInstance.mLocation == null) {
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true) {
				// Lets try the network
				mInstance.mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (mInstance.mLocation == null) {
					// Ok, provisioned but location not known yet
					log.debug("refreshLocation(): Network; NOT-AVAILABLE");
				}
				else {
					log.debug("refreshLocation(): Returning NETWORK = " + mInstance.mLocation.toString());
				}
			}
		}
    }
    
    public static String getHashedCustomerIdentity() {
    	// Before init(), or after the last destroy(), the context passed on is null.
    	return getHashedCustomerIdentity(mInstance != null ? mInstance.mContext : null);
    }
    
    /**
     * The same identity read through the given context, so it needs no init() first.
     */
    public static String getHashedCustomerIdentity(Context context) {
    	String hashedNai = null;
    	try {
    		Prefs prefs = new Prefs(context);
    		String nai = prefs.getNai();
    		
    		log.debug("NAI=" + nai);

    		MessageDigest mDigest = MessageDigest.getInstance(NAI_HASH_ALGORITHM);
    	    // getBytes() encodes the salted string with the platform default charset.
    	    byte[] result = mDigest.digest((NAI_SALT_PREFIX + nai).getBytes());
    	    StringBuilder sb = new StringBuilder();
    	    for (int i = 0; i < result.length; i++) {
    	        // Adding 0x100 forces three hex digits, e.g. byte 0x0a becomes 0x10a, giving
    	        // "10a", then "0a". Each byte therefore gives exactly two digits, so SHA-1's 20
    	        // bytes give 40 characters.
    	        sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
    	    }

    	    hashedNai = sb.toString();
    	} 
    	catch (NoSuchAlgorithmException e) {
    		log.debug("getHashedCustomerIdentity(): ", e);
    	}
    	catch (Exception e) {
    		log.debug("getHashedCustomerIdentity(): ", e);
    	}
    	
    	// Null if reading Prefs or hashing threw.
    	return hashedNai;
    }
    
	public static void lockScreenOrientation(Activity context) {
		boolean bHardwareKeyboardPresent = context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
		boolean bHardwareKeyboardHidden = context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
		
		// True when a hardware keyboard exists and is exposed, e.g. slid out.
		boolean bPhone = bHardwareKeyboardPresent && !bHardwareKeyboardHidden;
		
		if (bPhone) {
			// Visible hardware keyboard: lock to landscape
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else {
			// No keyboard, or a hidden one, selects portrait.
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

}
