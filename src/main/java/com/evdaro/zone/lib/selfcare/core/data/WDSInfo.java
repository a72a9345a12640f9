/*
 * Holds settings for a search service read from JSON, namely the searchable document types, the
 * query type and the paging numbers, with the base URL taken from a string resource instead. One
 * shared instance sits in a static field. It starts as an instance built with no context or data;
 * initialize replaces it from the local file or bundled resource. loadFromUrl replaces it from a
 * download only when that download carries a newer version, and then saves the JSON locally too. A
 * failed construction is logged and leaves the previous instance in place.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import android.content.Context;
import android.util.Log;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.selfcare.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WDSInfo extends ReadOnlyJsonData {
	private static final String FIELD_DOCTYPE = "docType";
	private static final String FIELD_BASE_URL = "baseUrl";
	private static final String FIELD_QUERY_TYPE = "queryType";
	private static final String FIELD_PAGINATION_ROWS = "page_rows";
	private static final String FIELD_PAGINATION_STEP = "page_step";
	
	private String mBaseUrl = "";
	private String mQueryType = "";
	/**
	 * Raw string from "page_rows"; it is parsed only in getPageRows, so a bad value shows up when
	 * it is read.
	 */
	private String mPaginationSeed = "";
	private String mPaginationStep = "";
	private List<String> mDocType = new ArrayList<String>();

	public static final String JSON_LOADER_TYPE = "wds_info";
	private final static String WDSINFO_FILENAME = "wds_info.json";
	private final static String TAG = "Zone-Care";

	/**
	 * Built during class loading; if the constructor throws, the error is logged and the field
	 * stays null until initialize or setInstance replaces it.
	 */
	private static WDSInfo sInstance = staticConstructor();
	
	private static WDSInfo staticConstructor(){
		WDSInfo result = null;
		
		try {
			result = new WDSInfo(null, null);
		} catch (Throwable t) {
			Log.e(TAG, "Construction default WDSInfo", t);
		}
		
		return result;
	}

	
	public static WDSInfo instance() {
		return sInstance;
	}
	
	
	public static String getPath(){
		return WDSINFO_FILENAME;
	}

	
	/**
	 * Reads the same field as instance(), but under the class lock that setInstance also takes.
	 */
	public synchronized static WDSInfo instanceSync() {
		return sInstance;
	}

	/** Set static instance
	 * @param instance
	 */
	public synchronized static void setInstance(WDSInfo instance) {
		sInstance = instance;
	}

	public static WDSInfo initialize(Context context, boolean force) {

		JSONObject json = initialize(context, WDSINFO_FILENAME, R.raw.wds_info, force);

		// Missing JSON becomes an empty object, so an instance holding only the base URL and
		// defaults still replaces the old one.
		if (json == null) {
			json = new JSONObject();
		}

		try {
			WDSInfo surveyInfo = new WDSInfo(context, json);
			setInstance(surveyInfo);
		} catch (Throwable t) {
			Log.e(TAG, "Creating new WDSInfo", t);
		}
		return sInstance;
	}

	/** Downloads WDS info and keeps it if its version is newer
	 * @param context
	 * @param jsonUrl
	 * @param checkVersion
	 * @return
	 */
	public static WDSInfo loadFromUrl(Context context, String jsonUrl, long checkVersion) {
		long curVersion = -1;

		if (sInstance != null) {
			curVersion = sInstance.getVersion();
		}

		// A negative current version, including -1 when no instance exists, always triggers the
		// download; otherwise it runs only when checkVersion is higher.
		if ((curVersion < checkVersion || curVersion < 0)) {

			JSONObject json = loadJsonFromUrl(context, jsonUrl);

			if (json == null) {
				json = new JSONObject();
			}

			try {
				WDSInfo envInfo = new WDSInfo(context, json);

				long newVersion = envInfo.getVersion();

				// Example: current version 3 and checkVersion 5 start a download; a downloaded
				// version 4 is saved and installed, while a downloaded version 3 is dropped and
				// the old instance kept.
				if (curVersion < newVersion) {
					saveJsonData(context, WDSINFO_FILENAME, json);
					setInstance(envInfo);
				}

			} catch (Throwable t) {
				Log.e(TAG, "Creating WDSInfo", t);
			}
		}
		return sInstance;
	}

	public WDSInfo(Context context, JSONObject data) throws JSONException {

		super(context, data);

		// When data is given, context must not be null, because the base URL is read from it.
		if (data != null) {
			
			// Store data as JSON variable
			JSONObject json = data;

			// Retrieve baseurl
			mBaseUrl = context.getString(R.string.base_wds_url);
			
			// Retrieve document types that are searchable
			if(json.has(FIELD_DOCTYPE)){
				
				// Each entry is read as a string and appended in order; a non-array value under
				// "docType" throws JSONException out of the constructor.
				JSONArray doctypes = json.getJSONArray(FIELD_DOCTYPE);
				final int count = doctypes.length();
				String doctype;
				
				for(int x = 0; x < count; x++){
					doctype = doctypes.getString(x);
					mDocType.add(doctype);
				}
				
			}

			// Retrieve the query type to use
			if(json.has(FIELD_QUERY_TYPE)){
				mQueryType = json.getString(FIELD_QUERY_TYPE);
			}
			
			// Retrieve pagination initial row count
			if(json.has(FIELD_PAGINATION_ROWS)){
				mPaginationSeed = json.getString(FIELD_PAGINATION_ROWS);
			}
			
			// Retrieve pagination step value
			if(json.has(FIELD_PAGINATION_STEP)){
				mPaginationStep = json.getString(FIELD_PAGINATION_STEP);
			}

		}
	}

	/** Returns a list of types to search in WDS
	 * @return
	 */
	public List<String> getDocTypes() {
		// Returns the live list, so changes made by a caller are seen by every holder of this
		// instance.
		return mDocType;
	}


	public String getBaseURL() {
		return mBaseUrl;
	}

	
	public String getQueryType(){
		return mQueryType;
	}

	
	public int getPageRows(){
		// When "page_rows" is absent the empty string remains, which fails to parse, is logged and
		// gives 4; "10" gives 10.
		int result = 4;
		
		if(mPaginationSeed != null){
			try{
				result = Integer.parseInt(mPaginationSeed);
			} catch(Throwable t){
				Log.e(TAG, "", t);
			}
		}
		
		return result;
	}
	
	
	/**
	 * Falls back to 3, one less than the fallback rows, when the value does not parse.
	 */
	public int getPageStep(){
		int result = 3;
		
		if(mPaginationStep != null){
			try{
				result = Integer.parseInt(mPaginationStep);
			} catch(Throwable t){
				Log.e(TAG, "", t);
			}
		}
		
		return result;
	}
	
	
	public static class Loader extends JsonLoader {

		@Override
		public boolean loadJson(Context context, String jsonUrl,
				long checkVersion) {
			WDSInfo.loadFromUrl(context, jsonUrl, checkVersion);
			// Always returns false, whether or not a newer instance was installed.
			return false;
		}

	}

	
}
