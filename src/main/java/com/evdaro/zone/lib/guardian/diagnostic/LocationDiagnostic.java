/*
 * Checks whether the GPS and network location providers are on and whether each one delivers a
 * fix. It reports progress to a DiagnosticListener as TestResults whose descriptions are joined
 * with <br/>. runTest stores the listener and the LocationManager and calls startTest, which
 * onResume and a disabled provider also call. startTest compares the current provider states with
 * the stored ones; on a change it clears old fixes, sets a 30 s deadline and posts a timeout task.
 * The listeners and the timeout task both call updateLocation, which rebuilds the result from the
 * shared fields.
 */
package com.evdaro.zone.lib.guardian.diagnostic;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

/**
 *  Diagnostic test that checks the location providers and their last known locations.
 */
public class LocationDiagnostic extends DiagnosticTest {

	private Logger log = Logger.getLogger(LocationDiagnostic.class);
	
	/**
	 * Updates are requested at most every 300000 ms or every 1000 m of movement, but each listener
	 * unregisters itself after its first fix anyway.
	 */
	private static final long PROVIDER_REFRESH_MS = (1000 * 60 * 5);  // 5 min
	private static final int PROVIDER_REFRESH_METERS = 1000;

	/**
	 * The 30000 ms deadline after which a provider with no fix is described as timed out.
	 */
	private static final long TIMEOUT_INTERVAL = (1000 * 30);
	
	public static final String TEMPLATE_TYPE = "location";
	
	private Context mContext;
	private LocationManager mLocationManager;
	
	/**
	 * Last seen enabled state of each provider; startTest compares against these to detect a
	 * change, and both start false, so the first run with any provider on counts as a change.
	 */
	private boolean mGpsEnabled = false;
    private Location mLastGpsLocation = null;
	private ProviderLocationListener mGpsListener = new ProviderLocationListener();
	
    private boolean mNetEnabled = false;
    private Location mLastNetworkLocation = null;
	private ProviderLocationListener mNetworkListener = new ProviderLocationListener();
	
	/**
	 * Absolute deadline in epoch milliseconds, or -1 when no provider was on at the last change,
	 * which suppresses all timeout messages.
	 */
	private long mTestTimeout = -1;
	private RunStatus mRunStatus = RunStatus.NOT_RUN;
	private TestStatus mTestStatus = TestStatus.NOT_RUN;
	
	private Handler mHandler = new Handler();
	private DiagnosticListener mListener = null;
	/**
	 * Only the most recently posted timeout task matches this field, so older posted tasks see a
	 * mismatch and do nothing.
	 */
	private Runnable mTimeoutTask = null;
	/**
	 * Counts startTest calls and is used only in the debug log.
	 */
	private int mTestCount = 0;
	


	@Override
	protected void runTest(Context context, DiagnosticListener listener) {
    	mListener = listener;
    	mContext = context.getApplicationContext();
    	mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	mRunStatus = RunStatus.RUNNING;
    	
    	startTest();		
	}

	/**
	 * Each removal has its own try so a failure on the GPS listener still lets the network
	 * listener be removed.
	 */
	private void removeUpdates() {
		log.debug("Removing updates");
		try {
			mLocationManager.removeUpdates(mGpsListener);
		} catch (Throwable t) {
			log.error("removeUpdates", t);
		}
		try {
			mLocationManager.removeUpdates(mNetworkListener);
		} catch (Throwable t) {
			log.error("removeUpdates", t);
		}
	}
	
	private void startTest() {
		String errorInfo = null;
		// Unregisters first so that rerunning the test never leaves a listener registered twice.
		removeUpdates();
		
		mTestCount++;
		try {
			boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean netEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean providersEnabled = gpsEnabled || netEnabled;
			
			// The reset and the new timeout run only when a provider's enabled state differs from
			// the stored one; an unchanged state keeps the existing fixes and deadline.
			if (gpsEnabled != mGpsEnabled
					|| netEnabled != mNetEnabled) {
				mRunStatus = RunStatus.RUNNING;
				mTestStatus = TestStatus.NOT_RUN;

				mGpsEnabled = gpsEnabled;
			    mLastGpsLocation = null;
				mNetEnabled = netEnabled;
			    mLastNetworkLocation = null;
				
				mTestTimeout = providersEnabled ? (System.currentTimeMillis() + TIMEOUT_INTERVAL) : -1;
				
				mTimeoutTask = new Runnable() {
					
					@Override
					public void run() {
						if (mTimeoutTask == this) {
							mTimeoutTask = null;
							updateLocation();
						}
					}
				};
				
				// Delay slightly beyond the timeout.
				mHandler.postDelayed(mTimeoutTask, (TIMEOUT_INTERVAL+500));
			}

			log.debug("GPS enabled? " + mGpsEnabled + ", Net enabled? " + mNetEnabled);
			if (providersEnabled) {
				// Updates are requested only while RUNNING; once updateLocation has set RUN_OKAY
				// or RUN_WARN, a rerun with unchanged providers requests nothing and just reports
				// the stored result.
				if (mRunStatus == RunStatus.RUNNING) {
					if (mGpsEnabled) {
						boolean isZTETablet = false;
						if (isZTETablet)
						{
							Criteria criteria = new Criteria();
							String provider = mLocationManager.getBestProvider(criteria, false);
							mLocationManager.requestLocationUpdates(provider,
									PROVIDER_REFRESH_MS,
									PROVIDER_REFRESH_METERS,
									mGpsListener);
							log.debug("Requesting GPS location updates... " + mGpsListener);
						} else 
						{
							mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
									PROVIDER_REFRESH_MS,
									PROVIDER_REFRESH_METERS,
									mGpsListener);
							log.debug("Requesting GPS location updates... " + mGpsListener);
						}

					}
					// The network provider is requested independently of GPS, so both listeners
					// can be active at once.
					if (mNetEnabled) {
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
								PROVIDER_REFRESH_MS,
								PROVIDER_REFRESH_METERS,
								mNetworkListener);
						
						log.debug("Requesting Net location updates... " + mNetworkListener);
					}
				}
			} else {
				// With both providers off, the test reports a warning without requesting updates.
				mRunStatus = RunStatus.RUN_WARN;
				mTestStatus = TestStatus.NOT_RUN;
			}
		} catch (Exception ex) {
			log.error("LocationDiagnostic Exception: ", ex);
			mRunStatus = RunStatus.RUN_ERROR;
			mTestStatus = TestStatus.FAIL;
			errorInfo = mContext.getString(R.string.location_error);
		}

		// An exception's localized error text replaces the normal description.
		String description = errorInfo != null ? errorInfo : getDescription();
		TestResult result = new TestResult(mTestStatus, mRunStatus, description);
		log.debug("runTest[" + mTestCount +  "]: " + result.toString());
		mListener.updateTestResult(result);
	}

	/**
	 * Builds the text shown for the current state: network lines come before GPS lines, and each
	 * provider shows either its found fix or an updating note plus, once past the deadline, a
	 * timeout note.
	 */
	private String getDescription() {
		StringBuilder sb = new StringBuilder();
		if (mGpsEnabled || mNetEnabled) {
			sb.append(mContext.getString(R.string.location_turned_on));
			
			// The current time is compared with the deadline below; when no deadline is set, -2
			// compared with -1 is never greater, so no timeout note appears.
			long elapsed = mTestTimeout > 0 ? System.currentTimeMillis() : -2;
			if (mNetEnabled) {
				if (mLastNetworkLocation != null) {
					sb.append("<br/>").append(mContext.getString(R.string.location_found_network));
					addLocation(sb, mLastNetworkLocation);
				} else {
					sb.append("<br/>").append(mContext.getString(R.string.location_updating_network));
					if (elapsed > mTestTimeout) {
						sb.append("<br/>").append(mContext.getString(R.string.location_timeout_network));
					}
				}
			}
			
			if (mGpsEnabled) {
				if (mLastGpsLocation != null) {
					sb.append("<br/>").append(mContext.getString(R.string.location_found_gps));
					addLocation(sb, mLastGpsLocation);
				} else {
					sb.append("<br/>").append(mContext.getString(R.string.location_updating_gps));
					if (elapsed > mTestTimeout) {
						sb.append("<br/>").append(mContext.getString(R.string.location_timeout_gps));
					}
				}
			}
			
		} else {
			sb.append(mContext.getString(R.string.location_turned_off));
		}
		return sb.toString();
	}

	private void addLocation(StringBuilder sb, Location loc) {
		if (loc != null) {
			double accuracy = loc.getAccuracy();
			// Converts the accuracy radius from meters to feet; for example 10 m gives 32.808399,
			// which rounds to 33.
			long feet = Math.round(accuracy * 3.2808399);
			sb.append("<br/>").append(mContext.getString(R.string.location_accuracy, feet));

			double lat = loc.getLatitude();
			sb.append("<br/>").append(mContext.getString(R.string.location_latitude, lat));
			
			double lng = loc.getLongitude();
			sb.append("<br/>").append(mContext.getString(R.string.location_longitude, lng));
		}
	}

	@Override
	public void onResume(DiagnosticListener listener) {
		log.debug("onResume, listener=" + listener + ", key=" + getKey());
		super.onResume(listener);
		
		startTest();
	}

	@Override
	public void onPause(DiagnosticListener listener) {
		log.debug("onPause, listener=" + listener + ", key=" + getKey());
		// Unregisters only when matchesKey accepts this listener, then defers to the base class.
		if (matchesKey(listener)) {
			removeUpdates();
		}
		super.onPause(listener);
	}

	@Override
	public void onDestroy(DiagnosticListener listener) {
		log.debug("onDestroy, listener=" + listener + ", key=" + getKey());
		if (matchesKey(listener)) {
			removeUpdates();
		}
		super.onDestroy(listener);
	}

	/**
	 * Recomputes the status from stored fixes: any provider on gives PASS unless neither provider
	 * has a fix and the deadline has passed, which gives RUN_WARN and FAIL.
	 */
	private void updateLocation() {
		if (mGpsEnabled || mNetEnabled) {
			mRunStatus = RunStatus.RUN_OKAY;
			mTestStatus = TestStatus.PASS;
			
			long elapsed = mTestTimeout > 0 ? System.currentTimeMillis() : -2;
			// The timeout task fires 500 ms after the deadline, so this condition holds when it
			// runs and no fix arrived.
			if (mLastGpsLocation == null && mLastNetworkLocation == null && elapsed > mTestTimeout) {
				mRunStatus = RunStatus.RUN_WARN;
				mTestStatus = TestStatus.FAIL;
			}
		} else {
			log.warn("No suitable location providers enabled...");

			// No providers enabled.
			mRunStatus = RunStatus.RUN_WARN;
			mTestStatus = TestStatus.NOT_RUN;
		}
		String description = getDescription();
		mListener.updateTestResult(new TestResult(mTestStatus, mRunStatus, description));
	}
	
	/**
	 * One instance serves GPS and one serves the network; they route fixes by the provider name on
	 * the Location, not by which instance received them.
	 */
	private class ProviderLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				log.debug("Location updated: " + location.getProvider());

				String provider = location.getProvider();
				if (LocationManager.GPS_PROVIDER.equals(provider)) {
					mLastGpsLocation = location;
				} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
					mLastNetworkLocation = location;
				}
				// The result is reported before this listener unregisters itself, so only the
				// first fix per registration is stored.
				updateLocation();
				mLocationManager.removeUpdates(this);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Rerunning detects the changed enabled state and restarts the check with fresh fixes
			// and a new deadline.
			startTest();
		}
	}
}
