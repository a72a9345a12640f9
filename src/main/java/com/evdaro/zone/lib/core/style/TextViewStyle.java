/*
 * Applies an optional text color from a brand data section to a TextView, reloading the color
 * whenever the brand data instance changes.
 */
package com.evdaro.zone.lib.core.style;

import android.widget.TextView;

import org.json.JSONObject;

public class TextViewStyle extends CachedStyle {
	private Integer mTextColor = null;
	
	public TextViewStyle(String key) {
		super(key);
	}

	/**
	 * Final so the cache check always runs before applyStyles; subclasses extend applyStyles and
	 * updateStyles instead.
	 */
	public final void apply(TextView tv) {
		checkCache();
		applyStyles(tv);
	}
	
	protected void applyStyles(TextView tv) {
		// A null color leaves the view's current color untouched rather than resetting it.
		if (mTextColor != null) {
			tv.setTextColor(mTextColor.intValue());
		}
	}

	@Override
	protected void updateStyles(JSONObject styleObject) {
		if (styleObject == null) {
			mTextColor = null;
		} else {
			mTextColor  = parseColor(styleObject, "textColor", null);
		}
	}
}
