/*
 * Holds the parameters of a document search (rows, start row, query text, document type, title
 * filter) and turns them into a request URL or a storable JSON string. Values arrive through
 * constructors, setters or parseJSONObject, which reads the same keys that toJSONString writes, so
 * a stored search can be rebuilt. toSearchURL appends only the parameters that are set, then adds
 * device make, model, a hashed number and a content ID from utility methods. Query type and search
 * value live in fields inherited from SearchInfo.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.util.Log;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.Prefs;
import com.evdaro.zone.lib.selfcare.core.data.WDSInfo;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class to hold search parameters for web data service search query
 * they include
 *   rows - number of rows to be returned in result set
 *   start - starting row in result set
 *   queryType - type of search
 *   searchValue - keywords to be searched for
 *   docType - when doing a search by doc type, the doc type (FAQ, troubleshoot, setup)
 *
 */
public class WDSSearchInfo extends SearchInfo {

	private static final String TAG = "WDSSearchInfo";
	
	public static final String DOC_TYPE_TROUBLESHOOTING = "TroubleshootingGuide";
	public static final String DOC_TYPE_FAQ = "FAQ";
	public static final String DOC_TYPE_HOWTO = "HowToSetupGuide";

	public enum DOC_TYPES {
		TROUBLESHOOTING, FAQ, HOWTOSETUPGUIDE
	}

	/**
	 * -1 marks the value as unset; toSearchURL, toJSONString and toString leave rows and start out
	 * whenever they are negative.
	 */
	protected int mRows = -1;
	/**
	 * Only ever null or one of the three DOC_TYPE_* strings, because setDocType ignores anything
	 * else.
	 */
	protected String mDocType;
	protected String mSearchTitle;
	protected int mStart = -1;

	public final static String ROWS_TAG = "rows";
	public final static String START_TAG = "start";
	public final static String QUERY_TYPE_TAG = "queryType";
	public final static String SEARCH_VALUE_TAG = "searchValue"; 
	public final static String DOC_TYPE_TAG = "docType";
	public final static String SEARCH_TITLE_TAG = "searchTitle";
	public final static String TITLE_TAG = "title";
	
	// WDS url tags
	public final static String WDS_QUERY_PARM = "q=";
	public final static String WDS_ROWS_PARM = "rows=";
	public final static String WDS_START_PARM = "start=";
	public final static String WDS_AMPER = "&";
	public final static String WDS_COLON = ":";
	public final static String WDS_FILTER_QUERY_PARM = "fq=";
	
	// WDS gateway tags
	public final static String DOC_TYPE_TAG_GW = "docType=";
	public final static String DOC_MAKE_TAG_GW = "make=";
	public final static String DOC_MODEL_TAG_GW = "model=";
	public final static String PTN_TAG_GW = "customParameter=PTN:";
	public final static String DOC_RESELLERID_TAG_GW = "contentId=";



	//constructor for building object from a JSON string
	public WDSSearchInfo(String jsonString) {
		Log.d(TAG,"constructor - json string <<" + jsonString + ">>");
		// A string that is not valid JSON is logged and leaves every field at its default.
		parseJSONString(jsonString);
	}

	//constructor for building object from JSON Object
	public WDSSearchInfo(JSONObject jsonObject) {
		parseJSONObject(jsonObject);
	}

	//constructor for building profile with a queryType, searchValue, & docType
	public WDSSearchInfo(String queryType, String searchValue, String docType) {
		setQueryType(queryType);
		setSearchValue(searchValue);
		setDocType(docType);
		setSearchTitle(null);
	}

	//constructor for building profile with a queryType, searchValue, docType, searchTitle
	public WDSSearchInfo(String queryType, String searchValue, String docType, String searchTitle) {
		setQueryType(queryType);
		setSearchValue(searchValue);
		setDocType(docType);
		setSearchTitle(searchTitle);		
	}

	//constructor for building profile 
	public WDSSearchInfo() {
	}

	/**
	 * method to retrieve profile parameterized at creation time from a json string
	 */
	public void parseJSONString(String jsonString) {
		Log.d(TAG,"parseJSONString - json string <<" + jsonString + ">>");
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			parseJSONObject(jsonObject);
		}
		catch (JSONException e) {
			Log.e(TAG,"encountered JSONException in constructor, parsing WDSSearchInfo object from string <<" + jsonString + ">>");
		}
	}

	/**
	 * method to retrieve profile parameterized at creation time from a json object
	 */
	public void parseJSONObject(JSONObject jsonObject) {
		// Fields are read in order, so a wrong-typed value such as a non-numeric "rows" throws,
		// skipping every later field while earlier ones stay set.
		try {
			if (jsonObject == null) return;
			if (jsonObject.has(ROWS_TAG)) setRows(jsonObject.getInt(ROWS_TAG));
			if (jsonObject.has(START_TAG)) setStart(jsonObject.getInt(START_TAG));
			if (jsonObject.has(QUERY_TYPE_TAG)) setQueryType(jsonObject.getString(QUERY_TYPE_TAG));
			if (jsonObject.has(SEARCH_VALUE_TAG)) setSearchValue(jsonObject.getString(SEARCH_VALUE_TAG));
			if (jsonObject.has(DOC_TYPE_TAG)) setDocType(jsonObject.getString(DOC_TYPE_TAG));
			if (jsonObject.has(SEARCH_TITLE_TAG)) setSearchTitle(jsonObject.getString(SEARCH_TITLE_TAG));
		} catch (JSONException e) {
			Log.e(TAG,"encountered JSONException parsing WDSSearchInfo object");
		}
	}

	public void setDocType(String docType) {
		// Exact, case-sensitive match; an unknown, empty or null value is ignored and the previous
		// doc type is kept, unlike the case-insensitive check in WDSParser.
		if (docType != null && (docType.equals(DOC_TYPE_TROUBLESHOOTING) || docType.equals(DOC_TYPE_FAQ) || docType.equals(DOC_TYPE_HOWTO))) {
			mDocType = docType;
		}
	}

	public String getDocType() {
		return mDocType;
	}

	public void setSearchTitle(String searchTitle) {
		mSearchTitle = searchTitle;
	}

	public String getSearchTitle() {
		return mSearchTitle;
	}

	public void setRows(int numRows) {
		mRows = numRows;
	}

	public int getRows() {
		return mRows;
	}

	public void setStart(int startRow) {
		mStart = startRow;
	}

	public int getStart() {
		return mStart;
	}

	// build a search url from search info
	public String toSearchURL(Context context){

		StringBuffer sb = new StringBuffer();

		String baseUrl = WDSInfo.instance().getBaseURL();
		Prefs prefs = new Prefs(context.getApplicationContext());

		// In debug mode a non-empty override URL from Prefs replaces the configured base URL.
		if(prefs.isDvpUrlInDebugMode()) {
			String wds_url = prefs.getWdsUrl();
			if(wds_url.length() > 0) {
				baseUrl = wds_url;
			}
		}
		Log.d(TAG, "toSearchUrl - base url <<" + baseUrl + ">>");
		// With no base URL the buffer stays empty and an empty string is returned.
		if (baseUrl != null && baseUrl.length() > 0) {
			// amp starts empty so the first parameter follows the "?" directly; each appended
			// parameter sets it to "&" for the next one.
			String amp = "";
			sb.append(baseUrl);
			if (!baseUrl.endsWith("?")) {
				sb.append("?");
			} 
			if (mRows >= 0) {
				sb.append(WDS_ROWS_PARM);	
				sb.append(mRows);
				amp = WDS_AMPER;
			}

			if (mStart >= 0) {
				sb.append(amp);
				sb.append(WDS_START_PARM);
				sb.append(mStart);
				amp = WDS_AMPER;
			}

			// build search value into q= parm
			if (mSearchValue != null && mSearchValue.length() > 0) {
				sb.append(amp);
				sb.append(WDS_QUERY_PARM);
				// Only '#' is escaped here; spaces are escaped for the whole URL at the end.
				sb.append(mSearchValue.replace("#", "%23"));
				amp = WDS_AMPER;
			}
			Log.d(TAG, "toSearchUrl - search value <<" + mSearchValue + ">>");

			if (mDocType != null && mDocType.length() > 0) {
				sb.append(amp);
				sb.append(DOC_TYPE_TAG_GW);
				sb.append(mDocType);
				amp = WDS_AMPER;
			}

			// build title search value into fq= parm
			if (mSearchTitle != null && mSearchTitle.length() > 0) {
				sb.append(amp);
				sb.append(WDS_FILTER_QUERY_PARM);
				sb.append(TITLE_TAG);
				sb.append(WDS_COLON);
				// Example: title Reset Phone becomes fq=title:%22Reset Phone%22, and the final
				// replace turns the space into %20.
				sb.append(wrapWithQuotes(mSearchTitle, true));
				amp = WDS_AMPER;
				
			}
			// WDS gateway device parameters

			String mMake = com.evdaro.zone.lib.selfcare.utils.Utils.getDeviceMake();
			if (mMake != null) {
				sb.append(amp);
				sb.append(DOC_MAKE_TAG_GW);
				// A make reported as "unknown" is replaced with a fixed make name.
				if(mMake.equalsIgnoreCase("unknown"))
					mMake= "kyocera";
				sb.append(mMake);
				amp = WDS_AMPER;
			}

			String mModel = com.evdaro.zone.lib.selfcare.utils.Utils.getDeviceModel();
			if (mModel != null) {
				sb.append(amp);
				sb.append(DOC_MODEL_TAG_GW);

				// A model reported as "sdk" is replaced with a fixed model name.
				if(mModel.equalsIgnoreCase("sdk"))
					mModel = "Rise";
				sb.append(mModel);
				amp = WDS_AMPER;
			}

			String hashedMdn = Utils.getHashedMdn(context.getApplicationContext());
			// These last two parameters do not update amp; the content ID reuses the separator
			// left by earlier parameters.
			if(com.evdaro.psdg.android.commons.Util.isNonEmptyString(hashedMdn)){
				sb.append(amp);
				sb.append(PTN_TAG_GW);
				sb.append(hashedMdn);
			}

			String mResellerID = Utils.getContentID(context.getApplicationContext());
			if (com.evdaro.psdg.android.commons.Util.isNonEmptyString(mResellerID)) {
				Log.d(TAG, "WDSSearchInfo mResellerID/contentid : " + mResellerID);
				sb.append(amp);
				sb.append(DOC_RESELLERID_TAG_GW);
				// The content ID is sent in lower case.
				sb.append(mResellerID.toLowerCase());
			}
		}

		// Example: rows 10, start unset and search value "a#b c" give "<base>?rows=10&q=a%23b%20c"
		// followed by any device parameters.
		return  sb.toString().replace(" ", "%20"); //hack for when string has embedded space

	}

	/**
	 * Unwrapped text is trimmed and wrapped in the requested quote form, so abc becomes %22abc%22
	 * with useHtmlQuotes. Text already wrapped in the other form has every quote, inner ones
	 * included, swapped, with surrounding spaces kept; text already in the requested form is
	 * returned unchanged.
	 */
	public String wrapWithQuotes(String str, boolean useHtmlQuotes){


	    String newStr = (str == null) ? "" : str;

			if (isRegularQuoteWrapped(str)) {
	        if (useHtmlQuotes) {
	        	newStr = str.replace("\"", "%22");
	        }
	    } else if (isHtmlQuoteWrapped(str)) {
	    	if (!useHtmlQuotes) {
	    		newStr = str.replace("%22", "\"");
	    	}
	    } else {
	    	if (useHtmlQuotes) {
	    		newStr = "%22" + str.trim() + "%22";
	    	} else {
	    		newStr = "\"" + str.trim() + "\"";
	    	}
	    }
		return newStr;

	}


	/**
	 * Surrounding whitespace is ignored; a lone quote character counts as wrapped because it both
	 * starts and ends the trimmed text.
	 */
	public boolean isRegularQuoteWrapped(String str){
		boolean isQuoteWrapped = false;

		if (str != null) {
			String trimmedStr = str.trim();
			if (trimmedStr.startsWith("\"") && trimmedStr.endsWith("\"")) {
			   isQuoteWrapped = true;
			}
		}
			return isQuoteWrapped;
	}

	/**
	 * Same check for %22, so "%22" alone also counts as wrapped.
	 */
	public boolean isHtmlQuoteWrapped(String str){
			boolean isQuoteWrapped = false;

			if (str != null) {
				String trimmedStr = str.trim();
				if (trimmedStr.startsWith("%22") && trimmedStr.endsWith("%22")) {
				   isQuoteWrapped = true;
				}
			}
		return isQuoteWrapped;
	}

	public boolean isQuoteWrapped(String str){


		return isRegularQuoteWrapped(str) || isHtmlQuoteWrapped(str);

	}
	// build a storable form from search info
	public String toJSONString() {
		String searchStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			if (mRows >= 0) jsonObject.put(ROWS_TAG, mRows);
			if (mStart >= 0) jsonObject.put(START_TAG, mStart);
			if (mQueryType != null && mQueryType.length() > 0) {
				jsonObject.put(QUERY_TYPE_TAG, mQueryType);
			}
			else {
				jsonObject.put(QUERY_TYPE_TAG, "");
			}
			if (mSearchValue != null && mSearchValue.length() > 0) {
				jsonObject.put(SEARCH_VALUE_TAG, mSearchValue);
			}
			else {
				jsonObject.put(SEARCH_VALUE_TAG, "");
			}
			if (mDocType != null && mDocType.length() > 0) {
				jsonObject.put(DOC_TYPE_TAG, mDocType);
			}
			else {
				jsonObject.put(DOC_TYPE_TAG, "");
			}
			if (mSearchTitle != null && mSearchTitle.length() > 0) {
				jsonObject.put(SEARCH_TITLE_TAG, mSearchTitle);
			}

			searchStr = jsonObject.toString();
		} catch (JSONException e) {
			Log.e(TAG,"encountered JSONException converting WDSSearchInfo to JSON string");
		}
		return searchStr;
	}


	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		if (mRows >= 0) {
			sb.append(ROWS_TAG);
			sb.append(" [");
			sb.append(mRows);
			sb.append("] ");
		}

		if (mStart >= 0) {
			sb.append(START_TAG);
			sb.append(" [");
			sb.append(mStart);
			sb.append("] ");
		}

		if (mSearchValue != null && mSearchValue.length() > 0) {
			sb.append(SEARCH_VALUE_TAG);
			sb.append(" [");
			sb.append(mSearchValue);
			sb.append("] ");
		}

		if (mDocType != null && mDocType.length() > 0) {
			sb.append(DOC_TYPE_TAG);
			sb.append(" [");
			sb.append(mDocType);
			sb.append("] ");
		}
		return sb.toString();
	}

}
