/*
 * Holds process-wide carrier settings parsed from JSON: care numbers, interception flags, reseller
 * ids, an APK URL and an account-check flag. initialize builds the instance from the saved file or
 * the bundled resource and publishes it. loadFromUrl replaces that instance only with downloaded
 * data of a higher version, saving the data before publishing it. Readers call instance() and get
 * whatever was last published, which is null until one of these has run.
 */
package com.evdaro.zone.lib.carrier;

import android.content.Context;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class CarrierBrand extends ReadOnlyJsonData
{
	private static final String CARRIER_FILENAME = "carrier_data.json";
	private static Logger log = Logger.getLogger(CarrierBrand.class);
	private static CarrierBrand sInstance = null;
	public static final String JSON_LOADER_TYPE = "carrier_data";

	private boolean mInterceptCareCalls;
	private boolean mInterceptCareCallsOption;
	private String mCareNumber;
	private String mCareShortNumber;
	private String[] mResellerID;
	private String mApkUrl;
	private boolean mCheckAccount;

	public static CarrierBrand instance()
	{
		return sInstance;
	}

	public synchronized static CarrierBrand instanceSync()
	{
		return sInstance;
	}

	// Synchronized so that instance updates from other threads are published safely
	public synchronized static void setInstance(CarrierBrand instance)
	{
		sInstance = instance;
	}
	
	public static CarrierBrand initialize(Context context, boolean defaultIfNoContent)
	{
		JSONObject data = initialize(context,CARRIER_FILENAME,R.raw.carrier_data,defaultIfNoContent);
		if (data == null)
		{
			// Fall back to empty data
			data = new JSONObject();
		}
		CarrierBrand instance = new CarrierBrand(context,data);
		setInstance(instance);
		return instance;
	}

	public static CarrierBrand loadFromUrl(Context context, String url, long newVersion)
	{
		// -1 means there is no instance yet, so a download is always attempted. For example, with
		// current version 3, an advertised version 5 is downloaded and an advertised version 3 is
		// not.
		long oldVersion = -1;
		if (sInstance != null)
		{
			oldVersion = sInstance.getVersion();
		}
		if ((oldVersion < newVersion) || (oldVersion < 0))
		{
			JSONObject data = loadJsonFromUrl(context,url);

			if (data == null)
			{
				// Fall back to empty data
				data = new JSONObject();
			}

			try
			{
				CarrierBrand newInstance = new CarrierBrand(context,data);
				long downloadedVersion = newInstance.getVersion();
				// The advertised version only decides whether to download. The version inside the
				// data must itself exceed the current one before the data is saved and installed;
				// for example, with current version 3 and advertised version 5, data that reports
				// version 3 is discarded.
				if (oldVersion < downloadedVersion)
				{
					saveJsonData(context, CARRIER_FILENAME, data);
					setInstance(newInstance);
				}
			}
			catch (Throwable t)
			{
				log.error("Creating CarrierBrand",t);
			}
		}

		// Always return current value
		return sInstance;
	}

	CarrierBrand(Context context, JSONObject data)
	{
		super(context,data);
		mInterceptCareCalls = data.optBoolean("care.intercept",false);
		mInterceptCareCallsOption = data.optBoolean("care.intercept.option",false);
		// care.number defaults to null and the short number falls back to it, so both can be null.
		// If only care.number is set, both getters return that value.
		mCareNumber = data.optString("care.number",null);
		// Default the short number to the long number
		mCareShortNumber = data.optString("care.number.short",mCareNumber);
		log.debug("CarrierData.brand: " + data.optString("brand", "ABCDEF"));
		log.debug("CarrierData.version: " + getVersion());
		
		// Without a reseller.id array, mResellerID stays null, so getResellerID can return null.
		JSONArray json = data.optJSONArray("reseller.id");
		if(json != null) 
		{
			mResellerID = new String[json.length()];
			for (int i= 0; i < json.length();i++)
			{
				mResellerID[i] = json.optString(i, "");
				log.debug("ResellerId["+i+"]: " + mResellerID[i]);
			}
		}
		else
		{
			log.debug("No reseller.id array");
		}
		
		mApkUrl = data.optString("apk.url","");
		// Account checking is on when the key is absent.
		mCheckAccount = data.optBoolean("check.account", true);
	}

	public String getCustomerCareShortNumber()
	{
		return mCareShortNumber;
	}

	public String getCustomerCareNumber()
	{
		return mCareNumber;
	}

	public boolean interceptCareCalls()
	{
		return mInterceptCareCalls;
	}

	public boolean interceptCareCallsOption()
	{
		return mInterceptCareCallsOption;
	}

	public String[] getResellerID()
	{
		return mResellerID;
	}

        public String getApkUrl()
        {
                return mApkUrl;
        }

	public boolean isCheckAccount()
	{
		return mCheckAccount;
	}

	public static class Loader extends JsonLoader
	{
		@Override
		public boolean loadJson(Context context, String url, long minVersion)
		{
			// Delegates to loadFromUrl, passing minVersion as the advertised version.
			CarrierBrand data = CarrierBrand.loadFromUrl(context,url,minVersion);
			return false;
		}
	}
}
