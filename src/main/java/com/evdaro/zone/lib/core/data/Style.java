/*
 * The style attributes of one tag, kept in a LinkedHashMap so that they come back in the order in
 * which they were first set.
 */
package com.evdaro.zone.lib.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes (name and value) that a Stylesheet gives one tag.
 */
public class Style {
	private String mTag;
	private LinkedHashMap<String, String> mAttributes = new LinkedHashMap<String, String>();

	public Style(String tag) {
		mTag = tag;
	}

	public String getTag() {
		return mTag;
	}

	/**
	 * Set an attribute, replacing any earlier value of the same name.
	 */
	public void setAttribute(String name, String value) {
		// Replacing a value keeps the attribute in its original place in that order.
		mAttributes.put(name, value);
	}

	public Map<String, String> getAttributes() {
		// Returns the live map, so any change made through it changes this Style.
		return mAttributes;
	}
}
