package com.evdaro.zone.lib.selfcare.core.data;

/**
 * Class that represents a self care link.
 * 
 */
public class LinkData {
    //============================== ATTRIBUTES ==================================================//
    
	private int mLinkId = -1;
	/**
	 * The constructor can overwrite these "" defaults with null.
	 */
	private String mTitle = "";
	private String mDescription = "";
	private String mBaseUri;
	private String mUri;
	private String mExtra;
	private boolean mIsUriRelative = false;
	private boolean mIsEnabled = false;
	private int mSequence = 0;
	
	public LinkData(int linkId, String title) {
		mLinkId = linkId;
		mTitle = title;
	}

	/**
	 * Sets the link ID.
	 * 
	 * @param linkId The link ID.
	 */
	public void setLinkId(int linkId) {
		mLinkId = linkId;
	}

	/**
	 * Gets the link ID.
	 * 
	 * @return The link ID.
	 */
	public int getLinkId() {
		return mLinkId;
	}
	
	/**
	 * Sets the link title.
	 * 
	 * @param title The link title.
	 */
	public void setTitle(String title) {
		mTitle = title;
	}

	/**
	 * Gets the link title.
	 * 
	 * @return String The link title.
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * Sets the link description.
	 * 
	 * @param description The link description.
	 */
	public void setDescription(String description) {
		mDescription = description;
	}

	/**
	 * Gets the link description.
	 * 
	 * @return String The link description.
	 */
	public String getDescription() {
		return mDescription;
	}
	
	/**
	 * Sets the link base URI.
	 * 
	 * @param baseUri The link base URI.
	 */
	public void setBaseUri(String baseUri) {
		mBaseUri = baseUri;
	}

	/**
	 * Gets the link base URI.
	 * 
	 * @return String The link base URI.
	 */
	public String getBaseUri() {
		return mBaseUri;
	}

	/**
	 * Sets the link URI.
	 * 
	 * @param uri The link URI.
	 */
	public void setUri(String uri) {
		mUri = uri;
	}

	/**
	 * Gets the link URI.
	 * 
	 * @return String The link URI.
	 */
	public String getUri() {
		return mUri;
	}

	/**
	 * Gets the target URI.  This is the base URI combined
	 * with the URI if it is to be relative.
	 * 
	 * @return String The target URI.
	 */
	public String getTargetUri() {
		// Without relative mode or a base URI, mUri is returned untrimmed.
		String targetUri = mUri;
		if (isUriRelative() && mBaseUri != null && mUri != null) {
			// Both parts are trimmed but no separator is added. For example, "/base/ " + " page"
			// gives "/base/page", while "/base" + "page" gives "/basepage".
			targetUri = mBaseUri.trim() + mUri.trim();
		}
		return targetUri;
	}

	/**
	 * Sets the flag to indicate whether the link URI is relative, from the
	 * base URI, or fully populated.
	 * 
	 * @param isUriRelative If true, the URI is relative, otherwise the
	 * URI is considered fully populated.
	 */
	public void setUriRelative(boolean isUriRelative) {
		mIsUriRelative = isUriRelative;
	}
	
	/**
	 * Gets the flag to indicate whether the link URI is relative, from the
	 * base URI, or fully populated.
	 * 
	 * @return boolean If true, the URI is relative, otherwise the
	 * URI is considered fully populated.
	 */
	public boolean isUriRelative() {
		return mIsUriRelative;
	}
	
	/**
	 * Sets the link sequence number.
	 * 
	 * @param sequence The link sequence number.
	 */
	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	/**
	 * Gets the link sequence number.
	 * 
	 * @return int The link sequence number.
	 */
	public int getSequence() {
		return mSequence;
	}

	/**
	 * Sets the flag to indicate whether this link is enabled.
	 * 
	 * @param isEnabled If true, the link should be available to the consumer.
	 */
	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}
	
	/** 
	 * Gets the flag to indicate whether this link is enabled.
	 * 
	 * @return boolean The link enabled flag.
	 */
	public boolean isEnabled() {
		return mIsEnabled;
	}
	
	/**
	 * Sets the extra field used to pass in additional
	 * data.
	 * 
	 * @param extra The extra field used to pass in additional data.
	 */
	public void setExtra(String extra) {
		mExtra = extra;
	}

	/**
	 * Gets the extra field.
	 * 
	 * @return String The extra field.
	 */
	public String getExtra() {
		return mExtra;
	}

	/**
	 * Overrides Object:hashCode to stay consistent with equals.
	 */
	@Override
	public int hashCode() {
		String targetUri = getTargetUri();
		return 31 * mLinkId + (targetUri == null ? 0 : targetUri.hashCode());
	}

	/**
	 * Overrides Object:equals to test for equality against other LinkData objects.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		// only compare LinkData objects
		if (obj != null && obj instanceof LinkData) {
			// Are the links the same
			int objLinkId = ((LinkData) obj).getLinkId();
			// Comparing resolved targets makes a relative link equal to an absolute link whose URI
			// is the same resolved string.
			String objTargetUri = ((LinkData) obj).getTargetUri();
			String targetUri = getTargetUri();

			// A link with a negative ID (the default is -1) or a null target URI never equals any
			// link, itself included.
			if (objLinkId >= 0  && mLinkId >= 0 &&
				objTargetUri != null && targetUri != null) {
				isEqual = objLinkId == mLinkId && objTargetUri.equals(targetUri);
			}
		}
		return isEqual;
	}	
	
}
