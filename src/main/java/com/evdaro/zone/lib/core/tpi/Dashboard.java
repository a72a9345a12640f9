/*
 * Keeps a registry of dashboard apps keyed by package name, each holding an expected signature and
 * JSON intent and install data. update registers one broadcast receiver per process on first use.
 * It then starts each installed dashboard's query intent with a PendingIntent callback, throttled
 * by the time of the last run. Replies arrive at DashboardReceiver, which matches the package,
 * checks the signature, and stores a DashboardResponse that is passed on to that dashboard's
 * listeners.
 */
package com.evdaro.zone.lib.core.tpi;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;

import com.evdaro.psdg.android.commons.Util;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Dashboard {
	private static Logger log = Logger.getLogger(Dashboard.class);
	
	public static final String DASHBOARD_QUERY_ACTION = "com.evdaro.zone.dashboard.query";
	private static final String DASHBOARD_RESPONSE_ACTION_BASE = "com.evdaro.zone.response.";
	
	public static final long THROTTLE_INTERVAL = 5000;

	private static DashboardReceiver sReceiver = null;
	private static String sDashboardResponseAction = null;
	private static long sLastUpdateTime = 0;
	
	public static interface Listener {
		public void onDashboardResponse(DashboardResponse response);
	}
	
	private static HashMap<String, Dashboard> sInstances = new HashMap<String, Dashboard>();
	private static int sLastKeyId = 0;
	
	public static synchronized Dashboard instance(String packageName) {
		Dashboard result = sInstances.get(packageName);
		return result;
	}
	
	/**
	 * Updates an existing entry in place, so its listeners and last response survive
	 * re-registration.
	 */
	public static synchronized void addDashboard(String packageName, Signature signature, JSONObject queryIntent, JSONObject launchIntent, JSONObject installData) {
		Dashboard d = sInstances.get(packageName);
		if (d == null) {
			d = new Dashboard(packageName, signature, queryIntent, launchIntent, installData);
			sInstances.put(packageName, d);
		} else {
			d.setSignature(signature);
			d.setQueryIntent(queryIntent);
			d.setLaunchIntent(launchIntent);
			d.setInstallData(installData);
		}
	}
	
	public static void update(Context context) {
		update(context, THROTTLE_INTERVAL, false);
	}
	
	public static void update(Context context, long throttleInterval, boolean force) {
		if (sReceiver == null) {
			sReceiver = new DashboardReceiver();
			// The random hex suffix is chosen once per process; the filter listens only for this
			// action, which is reached through the PendingIntents handed out below.
			sDashboardResponseAction = DASHBOARD_RESPONSE_ACTION_BASE + Long.toHexString(new SecureRandom().nextLong());
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(sDashboardResponseAction);
			// Required because callback intents carry a package: URI; a filter with a data scheme
			// only matches intents using that scheme.
			filter.addDataScheme("package");
			
			context.getApplicationContext().registerReceiver(sReceiver, filter);
		}
		
		long n = System.currentTimeMillis();
		long delta = n - sLastUpdateTime;
		
		// values below one second are taken as seconds
		if (throttleInterval < 1000) {
			throttleInterval = throttleInterval * 1000;
		}
		
		// With no force, a call 3000 ms after the last run under a 5000 ms interval does nothing.
		if (force || (delta > throttleInterval)) {
			sLastUpdateTime = n;
			
			Iterator<Dashboard> it = sInstances.values().iterator();
			while(it.hasNext()) {
				Dashboard d = it.next();
				
				if (d.isInstalled(context)) {
					Intent queryIntent = d.getQueryIntent(context);
					if (queryIntent != null) {
						try {
							Intent callbackIntent = new Intent(sDashboardResponseAction);
							callbackIntent.setPackage(context.getPackageName());
							// The dashboard's package name goes into the callback data so the
							// receiver can check it against the packageName in the reply.
							callbackIntent.setData(Uri.fromParts("package", d.getPackageName(), null));
							// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a non-activity
							// context.
							queryIntent.setFlags(queryIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
							// A new request code on each call stops getBroadcast from returning an
							// earlier PendingIntent that matches the same action and data.
							PendingIntent pi = PendingIntent.getBroadcast(context, ++sLastKeyId, callbackIntent, 0);
							
							queryIntent.putExtra("timestamp", System.currentTimeMillis());
							queryIntent.putExtra("callback", pi);
							context.startActivity(queryIntent);
						} catch (Throwable t) {
							log.error("Starting intent for " + d.getPackageName(), t);
						}
					}
				}
			}
		}
	}
	
	private static class DashboardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String key = intent.getAction();
			String reply = intent.getStringExtra("reply");
			
			log.debug("Dashboard.onReceive(key='" + key + "', reply='" + reply + "'");
			
			try {
				// The reply must be a JSON object with a packageName. A non-object value fails the
				// cast and a missing key throws; both are logged by the catch below.
				JSONTokener tokener = new JSONTokener(reply);
				JSONObject obj = (JSONObject) tokener.nextValue();
				String packageName = obj.getString("packageName");
				
				Dashboard d = sInstances.get(packageName);
				Uri callbackData = intent.getData();
				// The response is accepted only when the reply's packageName names a registered
				// dashboard and equals the scheme-specific part of the callback data set in
				// update.
				if (d != null && callbackData != null && packageName.equals(callbackData.getSchemeSpecificPart())) {
					if (d.validateSignature(context, packageName)) {
						DashboardResponse r = new DashboardResponse(packageName, obj, System.currentTimeMillis());
						d.setLastResponse(r);
					}
				}
			} catch (Throwable t) {
				log.error("DashboardReceiver: ", t);
			}
		}
	}

	/// ------ BEGIN Instance Section
	private String mPackageName;
	private Signature mSignature;
	private JSONObject mQueryIntent;
	private JSONObject mLaunchIntent;
	private JSONObject mInstallData;
	private LinkedList<Listener> mListeners = new LinkedList<Listener>();
	private int mMaxInstallAttempts;
	
	private DashboardResponse mLastResponse = null;
	
	protected Dashboard(String packageName, Signature signature, JSONObject queryIntent, JSONObject launchIntent, JSONObject installData) {
		mMaxInstallAttempts = 1;
		// Defaults to one attempt; for example install data {"maxInstallAttempts":3} allows three
		// starts.
		if (installData != null) mMaxInstallAttempts = installData.optInt("maxInstallAttempts", 1);
		
		mPackageName = packageName;
		mSignature = signature;
		mQueryIntent = queryIntent;
		mLaunchIntent = launchIntent;
		mInstallData = installData;
	}
	
	public int getMaxInstallAttempts() {
		return mMaxInstallAttempts;
	}
	
	public void addListener(Listener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}
	
	public void removeListener(Listener listener) {
		mListeners.remove(listener);
	}
	
	public void setQueryIntent(JSONObject intent) {
		mQueryIntent = intent;
	}
	
	public Intent getQueryIntent(Context context) {
		Intent result = null;
		if (mQueryIntent != null) {
			result = Util.createIntentFromJSON(context, mQueryIntent);
		}
		
		return result;
	}
	
	public void setLaunchIntent(JSONObject intent) {
		mLaunchIntent = intent;
	}

	/**
	 * Tries the JSON launch intent first, then the package manager's launch intent. getPackageInfo
	 * throws when the package is missing, which falls through to a market details view.
	 * getLaunchIntentForPackage can return null, and then the method returns null with no flags.
	 */
	public Intent getLaunchIntent(Context context) {
		Intent result = null;
		if (mLaunchIntent != null) {
			result = Util.createIntentFromJSON(context, mLaunchIntent);
		}
		
		if (result == null) {
			try {
				PackageManager pm = context.getPackageManager();
				pm.getPackageInfo(mPackageName, 0);
				result = pm.getLaunchIntentForPackage(mPackageName);
			} catch (NameNotFoundException e) {
				log.info("Package not found: " + mPackageName);
				
				// this isn't installed,  so we launch it via the market
				result = new Intent();
				result.setAction(Intent.ACTION_VIEW);
				result.setData(Uri.parse("market://details?id=" + mPackageName));
			}
		}
		
		if (result != null) {
			result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		return result;
	}
	
	public String getPackageName() {
		return mPackageName;
	}
	
	protected void setSignature(Signature signature) {
		mSignature = signature;
	}
	
	/**
	 * Checks the install package name, which may differ from mPackageName. Any failure of the
	 * lookup counts as not installed.
	 */
	public boolean isInstalled(Context context) {
		boolean result = false;

		String packageName = getInstallPackageName();
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			result = true;
		} catch (Throwable t) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * The packageName field in the install data overrides the dashboard's own name.
	 */
	public String getInstallPackageName() {
		String result = mPackageName;
		
		if (mInstallData != null) {
			result = mInstallData.optString("packageName", mPackageName);
		}
		
		return result;
	}
	
	public String getInstallUrl() {
		String result = null;
		if (mInstallData != null) {
			result = mInstallData.optString("uri", null);
		}
		
		return result;
	}
	
	public JSONObject getInstallData() {
		return mInstallData;
	}
	
	protected void setInstallData(JSONObject data) {
		mInstallData = data;
	}
	
	public DashboardResponse getLastResponse() {
		return mLastResponse;
	}

	protected void setLastResponse(DashboardResponse response) {
		mLastResponse = response;
		
		// notify all listeners
		Object objs[] = mListeners.toArray();
		for (Object o:objs) {
			try {
				Listener l = (Listener) o;
				l.onDashboardResponse(mLastResponse);
			} catch (Throwable t) {
				log.error("dashboard response ", t);
			}
		}
	}
	
	/**
	 * A dashboard registered without a signature accepts any package. Otherwise the method returns
	 * true if any of the package's signatures equals mSignature, and it throws
	 * NameNotFoundException when the package is not installed.
	 */
	public boolean validateSignature(Context context, String packageName) throws NameNotFoundException {
		boolean result = false;
		if (mSignature != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			
			Signature[] sigs = pi.signatures;
			log.debug("Expected signature: " + mSignature.toCharsString());
			for (Signature sig : sigs) {
				log.debug("Sig: " + sig.toCharsString());
				if (mSignature.equals(sig)) {
					result = true;
					break;
				}
			}
		} else {
			result = true;
		}
		
		return result;
	}
}
