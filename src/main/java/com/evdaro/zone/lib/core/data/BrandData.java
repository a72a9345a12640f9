/*
 * Keeps one process-wide set of brand settings parsed from JSON. A default is built from an empty
 * object at class load; initialize replaces it with data from the inherited loader, and
 * loadFromUrl replaces it when a newer version is offered. Each replacement builds a complete new
 * instance before swapping sInstance, and a failed build keeps the previous one. The zone id
 * override from setZoneId is copied into each instance when it is built, so it only affects
 * instances created after the call.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.core.R;

import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandData extends ReadOnlyJsonData {

	private static Logger log = Logger.getLogger(BrandData.class);
	
	/**
	 * Built during class initialization. log is declared above, so it is already set if this
	 * construction fails, in which case sInstance stays null.
	 */
	private static BrandData sInstance = staticConstructor();

	private static String remoteZoneId = null; // When set, overrides the zone id read from the brand data.

	private static BrandData staticConstructor() {
		BrandData result = null;
		try {
			result = new BrandData(null, new JSONObject());
		} catch (Throwable t) {
			log.error("Creating default BrandData", t);
		}
		return result;
	}

	public static final String JSON_LOADER_TYPE = "brand_data";

	private static final String BRAND_FILENAME = "brand_data.json";

	public static String getPath() {
		return BRAND_FILENAME;
	}

	public static BrandData instance() {
		return sInstance;
	}

	protected static void setInstance(BrandData instance) {
		sInstance = instance;
	}

	/**
	 * A null load result falls back to an empty object, which gives every default. If construction
	 * throws, the previous instance is kept and returned.
	 */
	public static BrandData initialize(Context context, boolean forceDownload) {
		JSONObject data = initialize(context, BRAND_FILENAME,
				R.raw.brand_data, forceDownload);
		if (data == null) {
			data = new JSONObject();
		}

		try {
			BrandData result = new BrandData(context, data);
			setInstance(result);
		} catch (Throwable t) {
			log.error("Creating BrandData", t);
		}

		return sInstance;
	}

	public static BrandData loadFromUrl(Context context, String url,
			long version) {
		long oldVersion = -1;
		if (sInstance != null) {
			oldVersion = sInstance.getVersion();
		}
		// Downloads when the offered version is newer or no valid version is known. For example,
		// with current version 5, an offer of 5 skips the download and an offer of 6 fetches it.
		if (oldVersion < version || oldVersion < 0) {
			JSONObject data = loadJsonFromUrl(context, url);
			if (data == null) {
				data = new JSONObject();
			}
			try {
				BrandData newBrandData = new BrandData(context, data);
				long newVersion = newBrandData.getVersion();
				// The data is saved and installed only if its own version beats the old one, so a
				// server that announces 6 but serves 5 changes nothing.
				if (oldVersion < newVersion) {
					saveJsonData(context, BRAND_FILENAME, data);
					setInstance(newBrandData);
				}
			} catch (Throwable t) {
				log.error("Creating BrandData", t);
			}
		}

		return sInstance;
	}

	protected BrandData(Context context, JSONObject data) throws JSONException {
		super(context, data);

		// A value of -1 marks no poll interval; getPollInterval(long) swaps any value of 0 or
		// below for the caller's default. The account refresh default is one hour: 60*60*1000 =
		// 3,600,000 ms.
		mPollInterval = data.optLong("pollInterval", -1);
		mAccountRefreshInterval = data.optLong("accountRefreshInterval",
				(long) 60 * 60 * 1000);

		mBrand = data.optString("brand", "Unknown");

		if (remoteZoneId == null) {
			mZoneId = data.optString("zoneid", "Unknown");
		} else {
			mZoneId = remoteZoneId;
		}
				
		// The pack id falls back to the zone id chosen above, including an override from
		// setZoneId.
		mPackId = data.optString("packid", mZoneId);
		mCopyright = data.optString("copyright",
				"Copyright (c) 2011 Example Corp.  All rights reserved.");
	}

	private Long mPollInterval;
	private Long mAccountRefreshInterval;
	private String mBrand;
	private String mZoneId;
	private String mPackId;
	private String mCopyright;

	public String getBrand() {
		return mBrand;
	}

	public String getZoneId() {
		return mZoneId;
	}

	public String getPackId() {
		return mPackId;
	}

	public String getCopyright() {
		return mCopyright;
	}

	public long getPollInterval() {
		return mPollInterval;
	}

	public long getAccountRefreshInterval() {
		return mAccountRefreshInterval;
	}

	public long getPollInterval(long defaultValue) {
		long result = mPollInterval;
		if (mPollInterval <= 0) {
			result = defaultValue;
		}
		return result;
	}	
	
	public static void setZoneId(String zoneId) {
		remoteZoneId = zoneId;
	}
	
	public static String getRemoteZoneId() {
		return remoteZoneId;
	}

	/**
	 * Download hook that always returns false, whatever loadFromUrl did.
	 */
	public static class Loader extends JsonLoader {

		@Override
		public boolean loadJson(Context context, String url, long version) {
			loadFromUrl(context, url, version);
			return false;
		}
	}
}
