/*
 * Reads a named section of the current brand data and turns it into style values that subclasses
 * keep in fields. checkCache compares the BrandData instance by reference, and only when it
 * changes does it fetch the JSON object under mKey and pass it, or null, to updateStyles.
 * Subclasses call checkCache before each use and can use parseColor to read color fields.
 */
package com.evdaro.zone.lib.core.style;

import android.graphics.Color;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.BrandData;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public abstract class CachedStyle {
	private Logger log = Logger.getLogger(CachedStyle.class);
	
	private String mKey;
	private BrandData mData = null;
	
	public CachedStyle(String key) {
		mKey = key;
	}
	
	/**
	 * Does nothing while BrandData.instance() returns the same object as last time. Because mData
	 * starts null, a null instance on the first call also skips updateStyles, so subclass fields
	 * keep their initial values.
	 */
	protected void checkCache() {
		BrandData data = BrandData.instance();
		if (data != mData) {
			mData = data;
			
			JSONObject styleObject = null;
			
			if (mData != null) {
				JSONObject nativeData = mData.getData();
				if (nativeData != null) {
					try {
						// getJSONObject throws when the key is absent or is not an object; the
						// catch leaves styleObject null, so updateStyles is told the section is
						// missing.
						styleObject = nativeData.getJSONObject(mKey);
					} catch (Throwable t) {
					}
				}
			}
			
			updateStyles(styleObject);
		}
	}

	protected abstract void updateStyles(JSONObject styleObject);

	/**
	 * styleObject must be non-null. A missing, empty or unparseable value yields defaultValue; for
	 * example "ff0000" becomes "#ff0000", which Color.parseColor turns into opaque red
	 * (0xFFFF0000).
	 */
	protected Integer parseColor(JSONObject styleObject, String key, Integer defaultValue) {
		Integer result = defaultValue;
		
		String colorString = styleObject.optString(key, null);
		if (Util.isNonEmptyString(colorString)) {
			if (!colorString.startsWith("#")) {
				colorString = "#" + colorString;
			}
			try {
				result = Integer.valueOf(Color.parseColor(colorString));
			} catch (Throwable t) {
				// Color.parseColor throws IllegalArgumentException on an unknown format; result
				// keeps defaultValue.
				log.error("Can't parse color '" + key + "' with value '" + colorString + "'", t);
			}
		}
		
		return result;
	}
}
