/*
 * Describes a CSS resource by a URI fragment, with enabled and relative-URI flags and an ordered
 * list of selector keys. matchesUri tests whether a given URI contains the fragment ignoring case,
 * while equals compares the stored URIs exactly, so two patterns that match the same URIs may
 * still be unequal.
 */
package com.evdaro.zone.lib.selfcare.core.data;

import java.util.ArrayList;

public class CssPattern {
	
	private String mCssUri;
	private boolean mIsEnabled = false;
	private boolean mIsUriRelative = false;
	private ArrayList<String> mSelectorKeys = new ArrayList<String>();
	
	public CssPattern (String cssUri) {
		this.mCssUri = cssUri;
	}
	
	public void setCssUri (String cssUri) {
		this.mCssUri = cssUri;
	}
	public String getCssUri () {
		return this.mCssUri;
	}

	public void setEnabled (boolean isEnabled) {
		this.mIsEnabled = isEnabled;
	}
	public boolean isEnabled () {
		return this.mIsEnabled;
	}
	
	public void setUriRelative (boolean isUriRelative) {
		this.mIsUriRelative = isUriRelative;
	}

	public boolean isUriRelative () {
		return this.mIsUriRelative;
	}

	public void addSelectorKey (String selectorKey) {
		mSelectorKeys.add(selectorKey);
	}
	
	public String getSelectorKey (int idx) {
		String selKey = null;
		// Negative or out-of-range indexes return null rather than throwing.
		if (mSelectorKeys != null && idx >= 0 && idx < mSelectorKeys.size()) {
			selKey = mSelectorKeys.get(idx);
		}
		return selKey;
	}
	
	public boolean hasSelectorKeys () {
		boolean hasSelKeys = getSelectorKeyCount() > 0;
		return hasSelKeys;
	}

	public int getSelectorKeyCount () {
		int selKeyCount = 0;
		if (mSelectorKeys != null) {
			selKeyCount = mSelectorKeys.size();
		}
		return selKeyCount;
	}
	
	public void setSelectorKeys (ArrayList<String> selectorKeys) {
		// Stores the given list itself, so later changes by the caller show here; a null list
		// gives a count of zero.
		mSelectorKeys = selectorKeys;
	}

	public ArrayList<String> getSelectorKeys () {
		return mSelectorKeys;
	}
	
	public boolean matchesUri (String uri) {
		boolean matches = false;
		if (mCssUri != null && uri != null) {
			// Both sides are lowercased, so pattern "theme.css" matches "/styles/THEME.CSS?v=2"; a
			// null on either side never matches.
			if (uri.toLowerCase().contains(mCssUri.toLowerCase())) {
				matches = true;
			}
		}
		return matches;
	}
	
	@Override
	public boolean equals (Object obj) {
		boolean isEqual = false;
		if (obj != null && obj instanceof CssPattern) {
			String objCssUrl = ((CssPattern)obj).getCssUri();
			String cssUri = getCssUri();
			if (objCssUrl != null && cssUri != null && objCssUrl.equals(cssUri)) {
				isEqual = true;
			}
		}
		return isEqual;
	}

}
