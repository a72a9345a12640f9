/*
 * Turns a JSON search response into a list of WDSData entries, keeping only documents whose
 * docType is one of three accepted guide types. parse stores the top-level "numFound" text in
 * shared state, and getNumFound converts it to an int that is stamped on every entry. A single
 * lazily created instance keeps that state between calls.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.util.Log;

import com.evdaro.psdg.android.commons.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WDSParser {

	public static final String TAG = "Zone-Care";

	public static final String DOC_TYPE_TROUBLESHOOTING = "TroubleshootingGuide";
	public static final String DOC_TYPE_FAQ = "FAQ";
	public static final String DOC_TYPE_HOW_TO = "HowToSetupGuide";

	private static WDSParser sInstance = null;

	/**
	 * Raw "numFound" text from the last response that carried one; a response without it leaves
	 * the earlier value in place.
	 */
	private String mNumFound = null;
	private int mArticlesCount = -1;
	public static WDSParser getInstance() {

		if (sInstance == null) {
			sInstance = new WDSParser();
		}

		return sInstance;
	}

	/**
	 * Re-parses on every call: "12" yields 12, while null or non-numeric text such as "12a" yields
	 * -1.
	 */
	public int getNumFound(){
		try {
			mArticlesCount = Integer.parseInt(mNumFound);
		} catch (NumberFormatException e) {
			mArticlesCount = -1;
		}catch (Throwable e) {
			mArticlesCount = -1;
		}
		return mArticlesCount;
	}

	protected List<WDSData> parse(String data) {

		JSONObject jsonObj = null;
		JSONArray jsonArr = null;
		List<WDSData> mWDSData = new ArrayList<WDSData>();
		if (Util.isNonEmptyString(data)) {

			JSONTokener tokener = new JSONTokener(data);

			try {
				Object obj = tokener.nextValue();

				if (obj instanceof JSONObject) {

					Log.d(TAG, "Object is an instanceOf JSONObject");
					jsonObj = (JSONObject) obj;

					if(jsonObj.has("numFound"))
					{
						mNumFound = jsonObj.getString("numFound");
					}

					jsonArr = jsonObj.optJSONArray("docs");

					if (jsonArr != null) {
						// An element that is not an object makes getJSONObject throw, and the
						// catch below then returns the entries collected so far.
						for (int x = 0; x < jsonArr.length(); x++) {

							JSONObject searchFor = jsonArr.getJSONObject(x);
							if (searchFor != null) {

								String title = searchFor.optString("title");
								String url = searchFor.optString("url");
								int articles = getNumFound();
								String docType = searchFor.optString("docType");

								if(isValidDocType(docType)){
									WDSData wdsData = new WDSData(title, url, articles);
									mWDSData.add(wdsData);
								}
							}
						}
					}
				} else if (obj instanceof JSONArray) {
					Log.d(TAG, "Object is an instanceOf a JSONArray");
				}
			} catch (Throwable e) {
				Log.e(TAG, "WDS data parser reporting err:", e);
			}
		}

		return mWDSData;
	}

	/**
	 * Matching ignores case, so "faq" or "HOWTOSETUPGUIDE" pass; null or any other value is
	 * rejected.
	 */
	public boolean isValidDocType(String docType){
		boolean isValid = false;
		if(docType != null && (docType.equalsIgnoreCase(DOC_TYPE_FAQ) || docType.equalsIgnoreCase(DOC_TYPE_HOW_TO) || docType.equalsIgnoreCase(DOC_TYPE_TROUBLESHOOTING))){
			isValid = true;
		}
		return isValid;
	}

}
