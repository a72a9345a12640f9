package com.evdaro.zone.lib.selfcare.core.data;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This class represents a set of related link definitions.
 * A set of related link definitions can be listed in the links
 * menu in the application for user to chose from. The set of related 
 * links may be privacy policy links, etc.
 */
public class LinkSetData {
    
    // Logging
    private Logger log = Logger.getLogger(LinkSetData.class);
    
    /*
     * Object variables
     */
    private int mLinkSetId = -1;
    /**
     * Lists start empty, but each list setter stores its argument as is and may store null, so
     * every reader below checks for null before using a list.
     */
    private String mLinkSetName;
    private String mLinkSetTag;
    private String mBaseUri;
    private String mUri;
    private boolean mIsUriRelative = false;
    private boolean mIsEnabled;
    private ArrayList<LinkData> mLinks = new ArrayList<LinkData>();
    private ArrayList<CssPattern> mSuppressCss = new ArrayList<CssPattern>();
    private ArrayList<String> mSuppressIds = new ArrayList<String>();
    private ArrayList<String> mSuppressTagNames = new ArrayList<String>();
    private ArrayList<UriPattern> mUriPatterns = new ArrayList<UriPattern>();
    
    /**
     * Constructor
     */
    public LinkSetData(int linkSetId, String name, String tag) {
        // The ID is stored unchecked. Lookups by ID skip negative IDs, so a set built with -1 can
        // never be found by ID.
        mLinkSetId = linkSetId;
        mLinkSetName = name;
        mLinkSetTag = tag;
    }
    
    /**
     * Sets the link set ID (integer value)
     * @param linkSetId
     */
    public void setLinkSetId(int linkSetId) { mLinkSetId = linkSetId; }
    
    /**
     * Gets the link set ID (integer value)
     * @return
     */
    public int getLinkSetId() { return mLinkSetId; }
    
    /**
     * Sets the link set name
     * @param name
     */
    public void setLinkSetName(String name) { mLinkSetName = name; }
    
    /**
     * Gets the link set name
     * @return
     */
    public String getLinkSetName() { return mLinkSetName; }
    
    /**
     * Sets the link set tag
     * @param tag
     */
    public void setLinkSetTag(String tag) { mLinkSetTag = tag; }
    
    /**
     * Gets the link set tag
     * @return
     */
    public String getLinkSetTag() { return mLinkSetTag; }
    
    /**
     * Sets the base URI for the set which is used prepended to URI's within
     * the link. The base URI may contain little or no http:// protocol specification.
     * Prepend http:// at the time of use if needed.
     * @param uri The base URI
     */
    public void setBaseUri(String uri) { mBaseUri = uri; }
    
    /**
     * Gets the base URI for the set.
     * @return The base URI
     */
    public String getBaseUri() { return mBaseUri; }
    
	/**
     * Sets the URI for this set which is used when this link set
     * is invoked. The URI may contain little or no http:// protocol specification.
     * Prepend http:// at the time of use if needed.
	 * @param url The URI
	 */
    public void setUri(String url) { mUri = url; }

    /**
     * Gets the URI for this link set
	 * @return The URI
	 */
    public String getUri() { return mUri; }
    
    /**
     * Returns the target URI for this link set considering whether or not
     * the URI we have stored is relative or absolute.
     * @return The target URI of this link set.
     */
    public String getTargetUri() {
    	
    	// The stored URI is returned unchanged unless it is marked relative and both parts are
    	// present. If the base is null, a relative URI comes back as is and untrimmed.
    	String target = mUri;
    	
    	// Check for relative URI now
    	if ((isUriRelative()) && (mBaseUri != null) && (mUri != null)) {
    		
    		// Build the URI using base and relative URI's
    		target = mBaseUri.trim() + mUri.trim();
    	}
    	
    	return target;
    	
    }

    /**
     * Sets the flag determining whether or not the URI for this link set
     * is relative or absolute.
	 * @param value Is URI relative?
	 */
    public void setUriRelative(boolean value) { mIsUriRelative = value; }

    /**
     * Gets the flag determining whether or not the URI for this link set
     * is relative or absolute.
	 * @return Is URI relative?
	 */
    public boolean isUriRelative() { return mIsUriRelative; }
    
    /**
     * Sets the enabled flag for this set. Only enabled 
     * sets should be displayed to the end user.
     * @param flag Enabled flag
     */
    public void setEnabled(boolean flag) { mIsEnabled = flag; }
    
    /**
     * Gets the enabled flag for this set. Only enabled 
     * sets should be displayed to the end user.
     * @return Enabled flag
     */
    public boolean isEnabled() { return mIsEnabled; }
    
    /**
     * Adds the link data.
     * @param linkData The link data
     */
    public void addLink(LinkData linkData) { mLinks.add(linkData); }
    
    /**
     * Gets the link data with specified ID.
     * @param id The link ID
     * @return The link data
     */
    public LinkData getLink(int id) {
    	// Returns the first link whose ID matches, in insertion order, so later duplicates are
    	// never reached. A negative ID never matches, even when the caller asks for that same
    	// negative ID. Returns null when nothing matches.
    	LinkData searchData = null;
    	
    	if (mLinks != null) {
    		for (LinkData data: mLinks) {
    			
    			// Check the ID
    			if ((data.getLinkId() >= 0) && (data.getLinkId() == id)) {
    				
    				searchData = data;
    				break;
    			}
    		}
    	}

    	return searchData;
    }

    /**
     * Sets the links for this set.
     * @param links List of links
     */
    public void setLinks(ArrayList<LinkData> links) { mLinks = links; }
    
    /**
     * Gets the links for this set.
     * @return links List of links
     */
    public ArrayList<LinkData> getLinks() { return mLinks; }

    //
    // Suppress CSS handling
    //
    
    /**
     * Adds the CSS pattern to look for
     * @param cssPattern CSS pattern
     */
    public void addSuppressCss(CssPattern cssPattern) { mSuppressCss.add(cssPattern); }
    
    /**
     * Gets the supress CSS pattern as per given index
     * @param idx The index
     * @return The css pattern
     */
    public CssPattern getSuppressCss(int idx) {
    	
    	// An index out of range, or a null list, yields null instead of an
    	// IndexOutOfBoundsException.
    	CssPattern pattern = null;
    	
    	// Check pattern data
    	if ((mSuppressCss != null) && (idx >= 0) && (idx < mSuppressCss.size())) {
    		
    		pattern = mSuppressCss.get(idx);
    	}
    	
    	return pattern;
    }
    
    /**
     * Finds the first matching CSS pattern for this link set.
     * @param uri The URL being retrieved
     * @return The matching CSS pattern or null if not found
     */
    public CssPattern findMatchingCssPattern(String uri) {
        
    	// The list is scanned in insertion order and the first pattern that matches wins.
    	// Reordering additions changes which pattern is returned. The URI goes to matchesUri
    	// unchanged.
    	log.debug("findMatchingCssPattern - search matching CSS pattern for URL [" + uri + "]");
    	
        CssPattern matchCssPattern = null;
        
        // A null or empty list skips the loop and returns null.
        if ((mSuppressCss != null) && (mSuppressCss.size() > 0)) {
            
            for (CssPattern pattern: mSuppressCss) {
            
            	// Test the media URI
                if (pattern.matchesUri(uri) == true) {
                	
                	matchCssPattern = pattern;
                	
                	log.debug("findMatchingCssPattern - found matching CSS pattern for URL [" + uri + "]");
                	break;
                }
            }   
        }
        
        return matchCssPattern;    	
    }
    
    /**
     * Gets the flag indicating whether or not this link set
     * suppresses CSS media.
     * @return Has CSS?
     */
    public boolean hasSuppressCss() {
    	
    	// This follows the count method, so a null list counts as zero instead of throwing.
    	return (getSuppressCssCount() > 0);
    }

    /**
     * Gets the CSS suppress count.
     * @return CSS suppress count
     */
    public int getSuppressCssCount() { 
    	
    	return (mSuppressCss != null) ? mSuppressCss.size() : 0; 
    }

    /**
     * Sets the suppress CSS patterns
     * @param cssPattern
     */
    public void setSuppressCss(ArrayList<CssPattern> cssPattern) { mSuppressCss = cssPattern; }
    
    /**
     * Gets the suppress CSS patterns
     * @return The suppress CSS pattern list
     */
    public ArrayList<CssPattern> getSuppressCss() { return mSuppressCss; }

    //
    // Suppress ID handling
    //
    
    /**
     * Adds the ID name to look for and suppress if found.
     * @param idName The ID name
     */
    public void addSuppressId(String idName) { mSuppressIds.add(idName); }
    
    /**
     * Gets the suppress ID as per given index
     * @param idx The index
     * @return The ID name
     */
    public String getSuppressId(int idx) {
    	// An index out of range returns null; the list is left alone.
    	String suppId = null;
    	
    	if ((mSuppressIds != null) && (idx >= 0) && (idx < mSuppressIds.size())) {
    		
    		suppId = mSuppressIds.get(idx);
    	}
    	
    	return suppId;
    }
    
    /**
     * Gets the flag indicating whether or not this link set
     * suppresses ID's.
     * @return Has suppress ID's?
     */
    public boolean hasSuppressIds() {
    	
    	return (getSuppressIdCount() > 0);
    }
    
    /**
     * Gets the ID suppress count.
     * @return ID suppress count
     */
    public int getSuppressIdCount() { 
    	
    	return (mSuppressIds != null) ? mSuppressIds.size() : 0; 
    }
    
    /**
     * Sets the suppress IDs
     * @param ids
     */
    public void setSuppressIds(ArrayList<String> ids) { mSuppressIds = ids; }
    
    /**
     * Gets the flagged IDs for this link set
     * @return List of IDs
     */
    public ArrayList<String> getSuppressIds() { return mSuppressIds; }
    
    //
    // Suppress Tag Names handling
    //
    
    /**
     * Adds the tag name to look for and suppress if found.
     * @param tagName The tag name
     */
    public void addSuppressTagName(String tagName) { mSuppressTagNames.add(tagName); }
    
    /**
     * Gets the suppress tag name as per given index
     * @param idx The index
     * @return The tagName name
     */
    public String getSuppressTagName(int idx) {
    	// An index out of range returns null. The local name is shared with the ID getter above.
    	String suppId = null;
    	
    	if ((mSuppressTagNames != null) && (idx >= 0) && (idx < mSuppressTagNames.size())) {
    		
    		suppId = mSuppressTagNames.get(idx);
    	}
    	
    	return suppId;
    }
    
    /**
     * Gets the flag indicating whether or not this link set
     * suppresses tag names.
     * @return Has suppress tag names?
     */
    public boolean hasSuppressTagNames() {
    	
    	return (getSuppressTagNameCount() > 0);
    }

    /**
     * Gets the tag names suppress count.
     * @return tag name suppress count
     */
    public int getSuppressTagNameCount() { 
    	
    	return (mSuppressTagNames != null) ? mSuppressTagNames.size() : 0; 
    }
    
    /**
     * Sets the suppress tag names
     * @param tagNames The list of tag names
     */
    public void setSuppressTagNames(ArrayList<String> tagNames) { mSuppressTagNames = tagNames; }
    
    /**
     * Gets the suppress tag names for this link set
     * @return List of tag names
     */
    public ArrayList<String> getSuppressTagNames() { return mSuppressTagNames; }

    //
    // URI link pattern handling
    //
    
    /**
     * Adds the pattern to look for and treat the matching URI as a link.
     * @param pattern The link pattern
     */
    public void addUriPattern(String pattern) {
    	
    	// Unlike the UriPattern overload, these overloads do not check their argument; whatever
    	// the UriPattern constructor accepts is added.
    	UriPattern up = new UriPattern(pattern);
    	mUriPatterns.add(up);
    }
    
    /**
     * Adds the pattern to look for and treat the matching URI as a link.
     * @param pattern The link pattern
     * @param action The action to perform when link is clicked
     */
    public void addUriPattern(String pattern, String action) {
    	
    	UriPattern up = new UriPattern(pattern, action);
    	mUriPatterns.add(up);
    }
    
    /**
     * Adds the pattern to look for and treat the matching URI as a link.
     * @param pattern The link pattern
     * @param action The action to perform when link is clicked
     * @param style The match style 
     */
    public void addUriPattern(String pattern, String action, String style) {
    	
    	UriPattern up = new UriPattern(pattern, action, style);
    	mUriPatterns.add(up);
    }
    
    /**
     * Adds the pattern to look for and treat the matching URI as a link.
     * @param pattern The link pattern
     */
    public void addUriPattern(UriPattern pattern) { 
    	
    	// Null patterns are dropped, so this path never puts a null element in front of the
    	// matching loop.
    	if (pattern != null)
    		mUriPatterns.add(pattern);
    }
    
    /**
     * Gets the URI pattern as per given index
     * @param idx The index
     * @return The URI pattern
     */
    public UriPattern getUriPattern(int idx) {
    	
    	UriPattern pattern = null;
    	
    	// Out-of-range indexes and a null list both give null.
    	if ((mUriPatterns != null) && (idx >= 0) && (idx < mUriPatterns.size())) {
    		
    		pattern = mUriPatterns.get(idx);
    	}
    	
    	return pattern;
    }
    
    /**
     * Finds the first matching link pattern for this link set.
     * @param uri The URL being retrieved
     * @return The matching pattern or null if not found
     */
    public UriPattern findMatchingUriPattern(String uri) {
        
    	log.debug("findMatchingUriPattern - search matching link pattern for URL [" + uri + "]");
    	
        UriPattern matchUriPattern = null;
        
        if ((mUriPatterns != null) && (mUriPatterns.size() > 0)) {
            
            // First match in insertion order wins, so a broad pattern added early hides narrower
            // ones added later.
            for (UriPattern pattern: mUriPatterns) {
            
            	// Test the URI
                if (pattern.matchesUri(uri) == true) {
                	
                	matchUriPattern = pattern;
                	
                	log.debug("findMatchingUriPattern - found matching link pattern for URL [" + uri + "]");
                	break;
                }
            }   
        }
        
        return matchUriPattern;
    }
    
    /**
     * Gets the flag indicating whether or not this link set
     * has URI link patterns.
     * @return Has URI link patterns?
     */
    public boolean hasUriPatterns() {
    	
    	return (getUriPatternCount() > 0);
    }

    /**
     * Gets the URI link patterns count.
     * @return The count
     */
    public int getUriPatternCount() { return (mUriPatterns != null) ? mUriPatterns.size() : 0; }
    
    /**
     * Sets the Uri patterns
     * @param patterns The Uri patterns
     */
    public void setUriPatterns(ArrayList<UriPattern> patterns) { mUriPatterns = patterns; }
    
    /**
     * Gets the Uri patterns
     * @return Uri patterns
     */
    public ArrayList<UriPattern> getUriPatterns() { return mUriPatterns; }

    /**
     * Override {@link Object#hashCode()} to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        String uri = getUri();
        return 31 * mLinkSetId + (uri == null ? 0 : uri.hashCode());
    }

    /**
     * Override {@link Object#equals(Object obj)} method to calculate
     * equality.
     * @return TRUE if objects are equal, FALSE otherwise
     */
    @Override
    public boolean equals(Object obj) {
    	
    	// Equality uses only the ID, the name and the raw stored URI, not the target URI. Tag,
    	// base URI, flags, links and suppress lists are ignored. If either side has a null name or
    	// URI, the result is false, even when comparing an object to itself.
    	boolean isEqual = false;
    	
    	// Make sure the object is not null and is of the same type
    	if ((obj != null) && (obj instanceof LinkSetData)) {
    		
			// Compare core attributes
			int dataLinkId = ((LinkSetData) obj).getLinkSetId();
			String dataName = ((LinkSetData) obj).getLinkSetName();
			String dataUri = ((LinkSetData) obj).getUri();
			String uri = getUri();
			
			// Perform checks
			if ((dataName != null) && (mLinkSetName != null) 
					&& (dataUri != null) && (uri != null)
					&& (dataLinkId == mLinkSetId)
					&& (dataName.equals(mLinkSetName))
					&& (dataUri.equals(uri))) {
				
				isEqual = true;
			}
    	}
    	
    	return isEqual;
    }
}
