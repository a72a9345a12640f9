package com.evdaro.zone.lib.selfcare.core.data;

import android.content.Context;

import com.evdaro.psdg.android.commons.ReadOnlyJsonData;
import com.evdaro.zone.lib.core.JsonLoader;
import com.evdaro.zone.lib.selfcare.R;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents data collected when a set of link
 * information or definitions are retrieved and parsed from JSON
 * or some other source. The definitions are then used to render
 * these links in the application.
 *
 */
public class LinkSetInfo extends ReadOnlyJsonData {
	
    // Logging
    private static Logger log = Logger.getLogger(LinkSetInfo.class);
    
    /*
     * Fields
     */
    private static final String FIELD_LINKSETS 			= "linksets";
    /**
     * Keys naming JSON arrays: the list of link sets, and the per-set lists of links, suppress
     * rules and URI patterns.
     */
    private static final String FIELD_LINKS 			= "links";
    private static final String FIELD_SUPPRESS_CSS 		= "suppress.css";
    private static final String FIELD_SUPPRESS_IDS 		= "suppress.ids";
    private static final String FIELD_SUPPRESS_TAGNAMES = "suppress.tagnames";
    private static final String FIELD_URI_PATTERNS 		= "uri.patterns";
    
    /*
     * Items
     */
    private static final String ITEM_VERSION 		= "version";
    /**
     * Keys of single values read from the JSON objects. Not every key listed here is read in this
     * file.
     */
    private static final String ITEM_ENABLED 		= "enabled";
    private static final String ITEM_LINKSET_ID 	= "linkset.id";
    private static final String ITEM_LINKSET_NAME 	= "linkset.name";
    private static final String ITEM_LINKSET_TAG 	= "linkset.tag";
    private static final String ITEM_BASE_URI 		= "base.uri";
    private static final String ITEM_LINK_ID 		= "link.id";
    private static final String ITEM_TITLE 			= "title";
    private static final String ITEM_DESCRIPTION 	= "description";
    private static final String ITEM_URI 			= "uri";
    private static final String ITEM_URI_RELATIVE 	= "uri.relative";
    private static final String ITEM_SEQUENCE 		= "sequence";
    private static final String ITEM_EXTRA 			= "extra";
    private static final String ITEM_CSS_URI 		= "css.uri";
    private static final String ITEM_CSS_KEYS 		= "css.keys";
    private static final String ITEM_SELECTOR_KEY 	= "selector.key";
    private static final String ITEM_ID_NAME 		= "id.name";
    private static final String ITEM_TAG_NAME 		= "tag.name";
    private static final String ITEM_PATTERN 		= "pattern";
    private static final String ITEM_ACTION 		= "action";
    private static final String ITEM_MATCH_STYLE	= "match.style";
    private static final String ITEM_TARGET_URI		= "target.uri";

    /*
     * JSON configuration file and loader type
     */
    public static final String JSON_LOADER_TYPE = "linkset_info";
    /**
     * The same file name is used for the bundled default in initialize and for the copy written
     * back in loadFromUrl.
     */
    private static final String LINKSETS_FILENAME = "link_sets.json";

    /**
     * Gets the JSON file path for retrieving linkset info
     * @return Json file path
     */
    public static String getPath() { return (LINKSETS_FILENAME); }

	// Single instance
	private static LinkSetInfo sInstance = staticConstructor();

	/**
	 * Sets the static instance.
	 * @param info A LinkSetInfo object
	 */
	public static synchronized void setInstance (LinkSetInfo info) { sInstance = info; }
	
	/**
	 * Gets the static instance of the LinkSetInfo object. This is a synchronized version
	 * and will not return partially constructed data.
	 * @return A LinkSetInfo object
	 */
	public static synchronized LinkSetInfo instanceSync() {
		
		// Only the monitor makes this differ from instance(). The returned object itself is not
		// locked.
		return (sInstance);
	}

	/**
	 * Gets the static instance of the LinkSetInfo object
	 * @return A LinkSetInfo object
	 */
	public static LinkSetInfo instance() { return (sInstance); }

	// Other variables
    private boolean mIsEnabled = true;
    /**
     * Link sets in the order they were parsed. Duplicates are kept.
     */
    private ArrayList<LinkSetData> mLinkSets = new ArrayList<LinkSetData>();

    /**
     * Creates the default (empty) instance.
     */
    private static LinkSetInfo staticConstructor() {

    	// Runs during class initialization. Catching Throwable keeps a failure here from failing
    	// the class, but then sInstance starts out null.
    	LinkSetInfo info = null;
    	
		try {

	    	// A null JSON object parses nothing, so the default instance is enabled and has no
	    	// link sets.
	    	info = new LinkSetInfo(null, null);
		} catch (Throwable t) {

			log.error("Default LinkSetInfo constructor failed:", t);
		}

    	return (info);
    }

    /**
     * Constructor parsing the link sets from the given JSON data.
     */
    protected LinkSetInfo(Context context, JSONObject info) 
    throws JSONException {
		
		super(context, info);

		// Check params
		if (info != null) {

			// Check for enabled flag
			if (info.has(ITEM_ENABLED)) {

				// optBoolean yields false when the value cannot be read as a boolean, so a
				// malformed flag disables the whole info object.
				mIsEnabled = info.optBoolean(ITEM_ENABLED);
			}
			
	        // Extract the defined link sets one by one
	        if (info.has(FIELD_LINKSETS)) {
	            
	            // Extract the list thru iteration
	            JSONArray jsonLinkSets = info.getJSONArray(FIELD_LINKSETS);
	            // getJSONArray and getJSONObject throw JSONException for entries of the wrong
	            // type, which aborts the whole parse. Callers catch it and keep the previous
	            // instance.
	            final int setCount = jsonLinkSets.length();
	            for (int x = 0; x < setCount; x++) {
	                JSONObject jsonSet = jsonLinkSets.getJSONObject(x);
	                
	                // Make core link set data
	                LinkSetData lsd = new LinkSetData(jsonSet.optInt(ITEM_LINKSET_ID),
	                                                  jsonSet.optString(ITEM_LINKSET_NAME, null),
	                                                  jsonSet.optString(ITEM_LINKSET_TAG, null));
	                
	                // Check the enabled flag
	                if (jsonSet.has(ITEM_ENABLED)) {
	                    // LinkSetData.mIsEnabled has no initializer, so a set without this key
	                    // stays disabled. A value that is not a boolean throws and aborts parsing.
	                    lsd.setEnabled(jsonSet.getBoolean(ITEM_ENABLED));
	                }
	                
	                // Check URI's
	                if (jsonSet.has(ITEM_BASE_URI)) {
	                	// The base URI must be set before the links loop, because each link copies
	                	// it from the set at that point.
	                	lsd.setBaseUri(jsonSet.optString(ITEM_BASE_URI, null));
	                }
	                if (jsonSet.has(ITEM_URI)) {
	                	lsd.setUri(jsonSet.optString(ITEM_URI, null));
	                }
	                if (jsonSet.has(ITEM_URI_RELATIVE)) {
	                	lsd.setUriRelative(jsonSet.getBoolean(ITEM_URI_RELATIVE));
	                }	                

	                // Get and iterate thru the links
	                if (jsonSet.has(FIELD_LINKS)) {
	                    
	                    // Extract the link list thru iteration
	                    JSONArray jsonLinks = jsonSet.getJSONArray(FIELD_LINKS);
	                    final int linkCount = jsonLinks.length();
	                    for (int i = 0; i < linkCount; i++) {
	                        JSONObject jsonLink = jsonLinks.getJSONObject(i);
	                        
	                        // Get minimum required data first
	                        LinkData ld = new LinkData(jsonLink.optInt(ITEM_LINK_ID),
	                                                   jsonLink.optString(ITEM_TITLE, null));
	                        
	                        // Extract link data
	                        if (jsonLink.has(ITEM_ENABLED)) {
	                            ld.setEnabled(jsonLink.getBoolean(ITEM_ENABLED));
	                        }
	                        if (jsonLink.has(ITEM_DESCRIPTION)) {
	                            ld.setDescription(jsonLink.optString(ITEM_DESCRIPTION, null));
	                        }
	                        
	                        // Check the base URI
	                        ld.setBaseUri(lsd.getBaseUri());
	                        
	                        // Check the URI
	                        if (jsonLink.has(ITEM_URI)) {
	                        	ld.setUri(jsonLink.optString(ITEM_URI, null));
	                        }
	                        if (jsonLink.has(ITEM_URI_RELATIVE)) {
	                        	ld.setUriRelative(jsonLink.getBoolean(ITEM_URI_RELATIVE));
	                        }

	                        if (jsonLink.has(ITEM_SEQUENCE)) {
	                            // getInt throws for a value that is not numeric, which aborts the
	                            // whole parse.
	                            ld.setSequence(jsonLink.getInt(ITEM_SEQUENCE));
	                        }
	                        if (jsonLink.has(ITEM_EXTRA)) {
	                            ld.setExtra(jsonLink.optString(ITEM_EXTRA, null));
	                        }
	                        lsd.addLink(ld);
	                    }
	                }
	                
	                // Extract suppressed items data
	                
	                // Extract CSS details
	                if (jsonSet.has(FIELD_SUPPRESS_CSS)) {
	                    
		                log.debug("constructor - found suppress CSS item");
	                    
	                    // There can be more than 1 CSS media to suppress
	                    JSONArray jsonCss = jsonSet.getJSONArray(FIELD_SUPPRESS_CSS);
	                    final int cssCount = jsonCss.length();
		                log.debug("constructor - got suppress CSS item(s) - count [" + cssCount + "]");
	                    
	                    // Iterate thru the CSS items
	                    for (int i = 0; i < cssCount; i++) {
	                    	
	                    	JSONObject jsonCssItem = jsonCss.getJSONObject(i);
	                    	
	                    	// Get CSS URI first, then process the rest
	                    	if (jsonCssItem.has(ITEM_CSS_URI) == true) {
	                    		
	                            String cssUri = jsonCssItem.optString(ITEM_CSS_URI, null);
	                            if (cssUri != null) {

		                            log.debug("constructor - got suppress CSS uri [" + cssUri + "]");
			                        
			                        CssPattern cp = new CssPattern(cssUri);
			                        
			                        // Check whether or not uri is relative
			                        if (jsonCssItem.has(ITEM_URI_RELATIVE)) {
			                            cp.setUriRelative(jsonCssItem.getBoolean(ITEM_URI_RELATIVE));
			                        }

			                        if (jsonCssItem.has(ITEM_ENABLED)) {
			                            cp.setEnabled(jsonCssItem.getBoolean(ITEM_ENABLED));
			                        }
		                            
			                        // Determine what keys or selectors to use
		                            if (jsonCssItem.has(ITEM_CSS_KEYS) == true) {
	                            
			                            JSONArray jsonCssKeys = jsonCssItem.getJSONArray(ITEM_CSS_KEYS);
			                            final int keyCount = jsonCssKeys.length();
		                                log.debug("constructor - got suppress CSS keys - count [" + keyCount + "]");
			                            
			                            // Iterate thru the CSS keys
			                            for (int j = 0; j < keyCount; j++) {
			                            	
			                                JSONObject jsonCssKey = jsonCssKeys.getJSONObject(j);
			                                
			                                // Keys, IDs, tag names and patterns default to
			                                // enabled. Link sets do not.
			                                boolean isEnabled = true;
			                                if (jsonCssKey.has(ITEM_ENABLED)) {
			                                	
			                                	isEnabled = jsonCssKey.getBoolean(ITEM_ENABLED);
			                                }
			                                
			                                // Add the key if enabled
			                                if ((isEnabled) && (jsonCssKey.has(ITEM_SELECTOR_KEY))) {
			                                	
			                                	cp.addSelectorKey(jsonCssKey.optString(ITEM_SELECTOR_KEY, null));
			                                }
			                            }
		                            }
		                            
		                            // The pattern is added even when it has no selector keys, for
		                            // example when every key was disabled.
		                            lsd.addSuppressCss(cp);
	                            }
	                    	}
	                    }
	                }
	                
	                // Extract ID's
	                if (jsonSet.has(FIELD_SUPPRESS_IDS)) {
	                    
	                    // There can be more than 1 element to suppress and track
	                    JSONArray jsonIds = jsonSet.getJSONArray(FIELD_SUPPRESS_IDS);
	                    final int idsCount = jsonIds.length();
	                    
	                    // Iterate thru the ID items
	                    for (int i = 0; i < idsCount; i++) {
	                    	
	                    	JSONObject jsonIdItem = jsonIds.getJSONObject(i);

	                        boolean isEnabled = true;
	                        if (jsonIdItem.has(ITEM_ENABLED)) {
	                        	
	                        	isEnabled = jsonIdItem.getBoolean(ITEM_ENABLED);
	                        }
	                        
	                        // Add the ID if enabled
	                        if ((isEnabled) && (jsonIdItem.has(ITEM_ID_NAME))) {
	                        	
	                        	lsd.addSuppressId(jsonIdItem.optString(ITEM_ID_NAME, null));
	                        }
	                    }
	                }

	                // Extract tag names
	                if (jsonSet.has(FIELD_SUPPRESS_TAGNAMES)) {
	                    
	                    // There can be more than 1 element to suppress and track
	                    JSONArray jsonTags = jsonSet.getJSONArray(FIELD_SUPPRESS_TAGNAMES);
	                    // The counter name is reused from the ID block, but it counts tag items
	                    // here.
	                    final int idsCount = jsonTags.length();
	                    
	                    // Iterate thru the tag items
	                    for (int i = 0; i < idsCount; i++) {
	                    	
	                    	JSONObject jsonTagItem = jsonTags.getJSONObject(i);

	                        boolean isEnabled = true;
	                        if (jsonTagItem.has(ITEM_ENABLED)) {
	                        	
	                        	isEnabled = jsonTagItem.getBoolean(ITEM_ENABLED);
	                        }
	                        
	                        // Add the tag name if enabled
	                        if ((isEnabled) && (jsonTagItem.has(ITEM_TAG_NAME))) {
	                        	
	                        	lsd.addSuppressTagName(jsonTagItem.optString(ITEM_TAG_NAME, null));
	                        }
	                    }
	                }
	                
	                // Extract URI link patterns
	                if (jsonSet.has(FIELD_URI_PATTERNS)) {
	                    
	                    // There can be more than 1 pattern
	                    JSONArray jsonPatterns = jsonSet.getJSONArray(FIELD_URI_PATTERNS);
	                    final int patternCount = jsonPatterns.length();
	                    
	                    // Iterate thru the patterns
	                    for (int i = 0; i < patternCount; i++) {
	                    	
	                    	JSONObject jsonPatternItem = jsonPatterns.getJSONObject(i);

	                        boolean isEnabled = true;
	                        String pattern = null;
	                        String action = null;
	                        String matchStyle = null;
	                        
	                        if (jsonPatternItem.has(ITEM_ENABLED)) {
	                        	
	                        	isEnabled = jsonPatternItem.getBoolean(ITEM_ENABLED);
	                        }
	                        
	                        // Get the pattern
	                        if (jsonPatternItem.has(ITEM_PATTERN)) {
	                        	
	                        	pattern = jsonPatternItem.getString(ITEM_PATTERN);
	                        }
	                        
	                        // Get the action
	                        if (jsonPatternItem.has(ITEM_ACTION)) {
	                        	
	                        	action = jsonPatternItem.getString(ITEM_ACTION);
	                        }
	                        
	                        // Get the match style
	                        if (jsonPatternItem.has(ITEM_MATCH_STYLE)) {
	                        	
	                        	matchStyle = jsonPatternItem.getString(ITEM_MATCH_STYLE);
	                        }
	                        
	                        // Add the pattern if enabled and not empty
	                        if ((isEnabled) && (pattern != null) && (pattern.length() > 0)) {
	                        	
	                        	lsd.addUriPattern(pattern, action, matchStyle);
	                        }
	                    }
	                }
	                
	                // Add the link set now
	                addLinkSet(lsd);
	            }
	        }	        
		}
    }

	/**
	 * Initialize the class from a preloaded JSON file.
	 * Loads the raw JSON file and then JSON preferences from
	 * which this object is initialized.
	 * @param context The context
	 * @param clear Clear any pre-existing data
	 * @return A new LinkSetInfo object representing a set
	 *         of links
	 */
	public static LinkSetInfo initialize(Context context, boolean clear) {

		// First read the initial default data
		JSONObject jsonInfo = initialize(context, LINKSETS_FILENAME, R.raw.link_sets, clear);
		
	    // A null result becomes an empty object, so the instance is replaced with an empty,
	    // enabled one rather than left as it was.
	    if (jsonInfo == null)
	    	jsonInfo = new JSONObject();
	    
	    // Now load and set instance
	    try {
			LinkSetInfo linkSetInfo = new LinkSetInfo(context, jsonInfo);
		    setInstance(linkSetInfo);
	    } catch (Throwable t) {
	    	
	    	log.error("Error creating LinkSetInfo object:", t);
	    }

	    // If construction threw, this is whatever instance existed before, possibly null.
	    return (sInstance);
	}
	
	/**
	 * Loads the link set data from a URI. This method will not
	 * do anything if no new data is found. Otherwise, it loads the data,
	 * stores it locally on phone and initializes the instance object
	 * from it.
	 * @param context The context
	 * @param uri The URI to load the data from
	 * @param refreshTtl The version of the data available at the URI
	 * @return The cached or newly loaded {@link LinkSetInfo} object.
	 */
	public static LinkSetInfo loadFromUrl(Context context, String uri, long refreshTtl) {

		// Check version of already loaded data first
		long loadedVersion = -1;
	    // With no instance loaded, the version stays -1, which always triggers a fetch.
	    if (sInstance != null) {
	    	
	    	loadedVersion = sInstance.getVersion();
	    }

	    // If we need to read data from URL
		if ((loadedVersion < refreshTtl) || (loadedVersion < 0)) {

			// Load from URL now
			JSONObject jsonInfo = loadJsonFromUrl(context, uri);
			
		    // A failed download parses as an empty object, which is then kept only if its version
		    // beats the loaded one.
		    if (jsonInfo == null)
		    	jsonInfo = new JSONObject();
		    
		    // Parse the downloaded data now
		    try {
				LinkSetInfo linkSetInfo = new LinkSetInfo(context, jsonInfo);
				
				// Check version of the downloaded data
				long liveVersion = linkSetInfo.getVersion();
				
				// Update only if live data is newer
				if (loadedVersion < liveVersion) {
					
					// Update locally stored JSON file.
				    saveJsonData(context, LINKSETS_FILENAME, jsonInfo);

				    // Update instance reference
				    setInstance(linkSetInfo);
				}
			} catch (Throwable t) {
				log.error("Error occured creating LinkSetInfo:", t);
			}
		}
		
	    return (sInstance);
	}

    /**
     * Sets the enabled flag for this group. Only enabled 
     * groups should be displayed to the end user.
     * @param flag Enabled flag
     */
    public void setEnabled(boolean flag) { mIsEnabled = flag; }
    
    /**
     * Gets the enabled flag for this group. Only enabled 
     * groups should be displayed to the end user.
     * @return Enabled flag
     */
    public boolean isEnabled() { return mIsEnabled; }
    
    /**
     * Adds the link set data.
     * @param linkSet The link set data
     */
    public void addLinkSet(LinkSetData linkSet) { mLinkSets.add(linkSet); }
    
    /**
     * Gets the link set data with specified ID.
     * @param id The link set ID
     * @return The link set data
     */
    public LinkSetData getLinkSet(int id) {
    	
    	// Same rules as LinkSetData.getLink: first match wins, negative IDs never match, and null
    	// is returned when nothing matches.
    	LinkSetData searchSet = null;
    	
    	if (mLinkSets != null) {
    		for (LinkSetData data: mLinkSets) {
    			
    			// Check the ID
    			if ((data.getLinkSetId() >= 0) && (data.getLinkSetId() == id)) {
    				
    				searchSet = data;
    				break;
    			}
    		}
    	}

    	return searchSet;
    }
    
    /**
     * Sets the link sets
     * @param linkSets Link sets
     */
    public void setLinkSets(ArrayList<LinkSetData> linkSets) { mLinkSets = linkSets; }
    
    /**
     * Gets the link sets
     * @return Link sets
     */
    public ArrayList<LinkSetData> getLinkSets() { return mLinkSets; }
    
	/**
	 * This class represents the loader mechanism.
	 *
	 */
	public static class Loader extends JsonLoader {

		// Implementation
		@Override
		public boolean loadJson(Context context, String loadUri, long timeoutMs) {
			
			// The third argument is passed on as loadFromUrl's refreshTtl, so it serves as the
			// version threshold there. The returned instance is not used.
			loadFromUrl(context, loadUri, timeoutMs);

	        // Returns false in every case, whether or not new data was loaded.
	        return (false);
		}
	}
}
