/*
 * Loads a JSON catalog of bundles into one shared BundlesData, either from the packaged file
 * through initialize or from a URL through loadFromUrl. The shared instance is replaced only when
 * a new object builds without throwing. The constructor keeps each "bundles" entry that has an id,
 * type and uri as a SprintBundle, in an ordered list and an id map, and registers that entry's
 * dashboards with Dashboard.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.tpi.Dashboard;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BundlesData extends ReadOnlyJsonData {
	public static final String JSON_LOADER_TYPE = "bundles_data";

	private static Logger log = Logger.getLogger(BundlesData.class);

	private static final String BUNDLES_FILENAME = "bundles_data.json";

	private static final String FIELD_BUNDLES = "bundles";

	/**
	 * Built at class loading from an empty JSON object and a null context, so instance() returns a
	 * catalog with no bundles before any load.
	 */
	private static BundlesData sInstance = staticConstructor();

	private static BundlesData staticConstructor() {
		BundlesData result = null;

		try {
			result = new BundlesData(null, new JSONObject());
		}
		catch (Throwable t) {
			log.error("Creating default BundlesData", t);
		}

		return result;
	}

	public static String getPath() {
		return BUNDLES_FILENAME;
	}

	public static BundlesData instance() {
		return sInstance;
	}

	protected static void setInstance(BundlesData instance) {
		sInstance = instance;
	}

	/**
	 * A null result from the inherited initialize becomes an empty object, so the old catalog is
	 * replaced by an empty one. If construction throws, the old instance is kept and returned.
	 */
	public static BundlesData initialize(Context context, boolean clear) {
		JSONObject json = initialize(context, BUNDLES_FILENAME, R.raw.bundles_data, clear);

		if (json == null) {
			json = new JSONObject();
		}

		try {
			BundlesData result = new BundlesData(context, json);

			setInstance(result);
		}
		catch (Throwable t) {
			log.error("Creating BundlesData", t);
		}

		return instance();
	}

	/**
	 * Downloads only when the stored catalog is older than remoteVersion or has no version; with
	 * no current instance the local version counts as -1. For example, local 5 and remote 7 fetch
	 * the file: a payload reporting 6 is saved and installed, while one reporting 5 is dropped.
	 */
	public static BundlesData loadFromUrl(Context context, String url, long remoteVersion) {
		long localVersion = -1;

		if (sInstance != null) {
			localVersion = sInstance.getVersion();
		}

		if (localVersion < remoteVersion || localVersion < 0) {
			JSONObject json = loadJsonFromUrl(context, url);

			if (json == null) {
				json = new JSONObject();
			}

			try {
				BundlesData result = new BundlesData(context, json);

				long downloadedVersion = result.getVersion();
				// Compares against the downloaded payload's own version, not remoteVersion, so an
				// empty or older download never overwrites local data.
				if (localVersion < downloadedVersion) {
					saveJsonData(context, BUNDLES_FILENAME, json);
					setInstance(result);
				}
			}
			catch (Throwable t) {
				log.error("Creating BundlesData", t);
			}
		}

		return instance();
	}

	/**
	 * Read from "cacheBundleSubscriptionPeriod"; the default 2 * 60 * 60 * 1000 is 7,200,000,
	 * which is two hours counted in milliseconds.
	 */
	private Long mCacheBundleSubscriptionPeriod;
	private LinkedList<SprintBundle> mBundles = new LinkedList<SprintBundle>();
	/**
	 * Keyed by bundle id. When two entries share an id, the later one wins here, while both stay
	 * in mBundles.
	 */
	private HashMap<String, SprintBundle> mBundlesByName = new HashMap<String, SprintBundle>();

	protected BundlesData(Context context, JSONObject json) throws JSONException {
		super(context, json);

		mCacheBundleSubscriptionPeriod = json.optLong("cacheBundleSubscriptionPeriod", 2 * 60 * 60 * 1000);

		if (json.has(FIELD_BUNDLES) == false) {
			return;
		}

		JSONArray bundles = json.getJSONArray(FIELD_BUNDLES);
		int bundlesLength = bundles.length();
		for (int x = 0; x < bundlesLength; x++) {
			JSONObject bundle = bundles.getJSONObject(x);
			String id = bundle.optString("id", null);
			String type = bundle.optString("type", null);
			String uri = bundle.optString("uri", null);
			String apk = bundle.optString("apk_prompt", null);
			String packageName = bundle.optString("packageName", null);
			String feature = bundle.optString("feature", null);
			Intent intent = null;
			JSONObject json_intent = bundle.optJSONObject("intent");
			if (json_intent != null) {
				intent = Util.createIntentFromJSON(context, json_intent);
			}
			JSONArray json_socs = bundle.optJSONArray("socs");
			// A TreeSet, so soc codes come out sorted and duplicates collapse.
			TreeSet<String> socs = new TreeSet<String>();
			if (json_socs != null) {
				int socsLength = json_socs.length();
				for (int i=0; i<socsLength; i++) {
					String soc = null;
					// An entry that getString rejects is dropped, and the rest of the list still
					// loads.
					try {
						soc = json_socs.getString(i);
						socs.add(soc);
					} catch(Throwable t) {
						// do nothing
					}
				}
			}

			// Entries missing id, type or uri are skipped whole, including their dashboards.
			// packageName, intent, feature and apk_prompt may stay null.
			if (Util.isNonEmptyString(id) && Util.isNonEmptyString(type) && Util.isNonEmptyString(uri)) {
				SprintBundle bundleObj = new SprintBundle(id, type, uri, packageName, intent, feature, apk, socs);

				mBundles.add(bundleObj);
				mBundlesByName.put(id, bundleObj);

				// Dashboards
				JSONArray dashboards = bundle.optJSONArray("dashboards");
				if (dashboards != null) {
					int length = dashboards.length();
					for (int i = 0; i < length; i++) {
						JSONObject dashboard = dashboards.getJSONObject(i);
						String packageId = dashboard.optString("packageName");
						if (!Util.isEmptyString(packageId)) {
							// Only writes an installed package's signatures to the debug log. A
							// package that is not installed is ignored, and this step does not
							// change what gets registered.
							try {
								PackageInfo info = context.getPackageManager().getPackageInfo(packageId,
										PackageManager.GET_SIGNATURES);
								Signature[] sigs = info.signatures;
								for (Signature sig : sigs) {
									log.debug("Sig[" + packageId + "]: " + sig.toCharsString());
								}
							}
							catch (PackageManager.NameNotFoundException e) {
								// do nothing
							}
							catch (Throwable t) {
								log.error("reading sig on " + packageId, t);
							}

							Signature sig = null;
							String signature = dashboard.optString("signature");
							if (!Util.isEmptyString(signature)) {
								// Parsed from the same text form that Signature.toCharsString
								// produces; an empty value leaves sig null.
								sig = new Signature(signature);
							}

							JSONObject query_intent = dashboard.optJSONObject("query_intent");
							JSONObject launch_intent = dashboard.optJSONObject("launch_intent");
							JSONObject install = dashboard.optJSONObject("install");
							// Registered even when the dashboard has no name; the name only links
							// the dashboard to this bundle.
							Dashboard.addDashboard(packageId, sig, query_intent, launch_intent, install);

							String name = dashboard.optString("name");
							if (!Util.isEmptyString(name)) {
								bundleObj.addDashboard(name, packageId);
							}
						}
					}
				}
			}
		}
	}

	public long getCacheBundleSubscriptionPeriod() {
		return mCacheBundleSubscriptionPeriod;
	}

	/**
	 * Returns 0 for a null account; otherwise it counts the bundles whose isAccountEligibleFor
	 * accepts the account.
	 */
	public int getEligibleBundleCount(AccountData account) {
		int result = 0;

		if (account != null) {
			for (SprintBundle bundle : mBundles) {
				if (bundle.isAccountEligibleFor(account)) {
					result++;
				}
			}
		}

		return result;
	}

	public Iterable<SprintBundle> getBundles() {
		return mBundles;
	}
	
	public SprintBundle getBundle(String id) {
		return mBundlesByName.get(id);
	}

	public static class Loader extends JsonLoader {
		@Override
		public boolean loadJson(Context context, String jsonUrl, long jsonVersion) {
			BundlesData.loadFromUrl(context, jsonUrl, jsonVersion);

			return false;
		}
	}
}
