/*
 * Groups Styles by tag under one id and tracks whether there are unsaved changes. getStyle can
 * create a missing Style through addStyle, and every call to addStyle marks the sheet dirty; only
 * setIsDirty clears the flag.
 */
package com.evdaro.zone.lib.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of Styles, one per tag, that pages, items and notifications refer to by id.
 */
public class Stylesheet {
	private String mId;
	private LinkedHashMap<String, Style> mStyles = new LinkedHashMap<String, Style>();
	/**
	 * True while the stylesheet holds changes that are not stored yet.
	 */
	private boolean mIsDirty = true;

	public Stylesheet(String id) {
		mId = id;
	}

	public String getId() {
		return mId;
	}

	/**
	 * The styles by tag, in the order they were added.
	 */
	public Map<String, Style> getStyles() {
		return mStyles;
	}

	/**
	 * Get the Style for the given tag. If there is none and create is true, an empty Style for
	 * the tag is added and returned; otherwise null is returned.
	 */
	public Style getStyle(String tag, boolean create) {
		Style result = mStyles.get(tag);
		if (result == null && create) {
			result = new Style(tag);
			// Going through addStyle marks the sheet dirty even for a new, empty Style.
			addStyle(result);
		}
		return result;
	}

	/**
	 * Add a Style, replacing any Style of the same tag.
	 */
	public void addStyle(Style style) {
		// Setting attributes on a Style that is already in the sheet does not mark the sheet
		// dirty; only adding a Style does.
		mStyles.put(style.getTag(), style);
		mIsDirty = true;
	}

	public void setIsDirty(boolean isDirty) {
		mIsDirty = isDirty;
	}
}
