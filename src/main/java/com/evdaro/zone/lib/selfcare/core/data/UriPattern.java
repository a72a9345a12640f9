/*
 * Describes one URI rule: a pattern string, how a URI is compared with it, what to do with a
 * matching link, and an enabled flag. matchesUri compares case-insensitively by whole string,
 * prefix, suffix or substring, and the isAction checks read the action string ignoring case. A new
 * instance starts with substring matching, the browser action and the flag off; the getters give
 * those defaults back when a field has been set to null. Two instances are equal when their
 * patterns are equal.
 */
package com.evdaro.zone.lib.selfcare.core.data;

/** Class stores properties of URI that a custom action should be associated
 *  with so that action can be executed appropriately
 */
public class UriPattern {

	/**
	 * Style names are compared ignoring case; any other value falls through to substring matching.
	 */
	private static final String MATCH_STYLE_CONTAINS = "contains";
	private static final String MATCH_STYLE_START = "start";
	private static final String MATCH_STYLE_END = "end";
	private static final String MATCH_STYLE_EXACT = "exact";
	
	private static final String LINK_ACTION_BROWSER = "browser";
	private static final String LINK_ACTION_WEBVIEW = "webview";
	private static final String LINK_ACTION_NONE = "none";

	private String mPattern;
	private String mMatchStyle = MATCH_STYLE_CONTAINS;
	private String mAction = LINK_ACTION_BROWSER;
	/**
	 * Starts false in every constructor and changes only through setEnabled; matchesUri does not
	 * read it.
	 */
	private boolean mIsEnabled = false;
	
	
	public UriPattern(String uripattern) {
		
		mPattern = uripattern;
		
	}
	
	
	public UriPattern(String pattern, String action) {
		
		mPattern = pattern;
		mAction = action;
		
	}
	
	
	public UriPattern(String pattern, String action, String matchStyle) {
		
		mPattern = pattern;
		mAction = action;
		mMatchStyle = matchStyle;
		
	}
	
	
	public void setPattern(String pattern) {
		
		mPattern = pattern;
		
	}
	
	
	/** Returns uri pattern
	 * 
	 * @return
	 */
	public String getPattern() {
		
		return mPattern;
		
	}
	
	
	/** Sets match style
	 * 
	 * @param matchStyle which style (contains, start, end, exact) should be used
	 * to compare user uri provided to this uri pattern
	 */
	public void setMatchStyle(String matchStyle) {
		
		mMatchStyle = matchStyle;
		
	}
	
	
	public String getMatchStyle() {
		
		return (mMatchStyle == null) ? MATCH_STYLE_CONTAINS : mMatchStyle;
		
	}
	
	
	
	public void setAction(String action){
		mAction = action;
	}
	
	
	/** Returns an action (browser, webview, none)
	 * 
	 * @return Returns action that should be performed with matched uri pattern
	 */
	public String getAction(){
		return (mAction == null) ? LINK_ACTION_BROWSER : mAction;
	}
	
	
	public boolean isActionBrowser(){
		
		boolean result = false;
		// "Browser" in any case gives true, as do a null and an empty action; any other non-empty
		// action, such as "webview" or an unknown word, gives false.
		if(mAction != null && mAction.equalsIgnoreCase(LINK_ACTION_BROWSER)){
			result = true;
		} else if(mAction != null && mAction.length() > 0){
			result = false;
		} else {
			result = true;
		}
		
		return result;
		
	}
	
	
	public boolean isActionWebview(){
		
		boolean result = false;
		if(mAction != null && mAction.equalsIgnoreCase(LINK_ACTION_WEBVIEW)){
			result = true;
		}
		
		return result;
		
	}
	

	public boolean isActionNone(){
		
		boolean result = false;
		if(mAction != null && mAction.equalsIgnoreCase(LINK_ACTION_NONE)){
			result = true;
		}
		
		return result;
		
	}
	
	
	public void setEnabled(boolean enabled){
		mIsEnabled = enabled;
	}


	public boolean isEnabled(){
		
		return mIsEnabled;
		
	}


	public boolean matchesUri(String userUri){
		
		boolean result = false;
		
		// A null pattern, URI or style gives false.
		if(mPattern != null && userUri != null && mMatchStyle != null){
			
			if(mMatchStyle.equalsIgnoreCase(MATCH_STYLE_EXACT)){
				result = (userUri.toLowerCase().equals(mPattern.toLowerCase()));
			} else if(mMatchStyle.equalsIgnoreCase(MATCH_STYLE_START)){
				// Example: pattern "/Help" with style "start" matches "/help/faq", because both
				// sides are lower-cased first.
				result = (userUri.toLowerCase().startsWith(mPattern.toLowerCase()));
			} else if(mMatchStyle.equalsIgnoreCase(MATCH_STYLE_END)){
				
				result = (userUri.toLowerCase().endsWith(mPattern.toLowerCase()));
			} else {
				// With substring matching, an empty pattern matches every non-null URI.
				result = (userUri.toLowerCase().contains(mPattern.toLowerCase()));
			}
			
		}
		
		return result;
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object){
		
		boolean result = false;
		
		if(object != null && object instanceof UriPattern){
			UriPattern other = (UriPattern)object;
			String otherUrl = other.getPattern();
			String thisUrl = this.getPattern();
			
			// Only patterns count, compared with case; action, style and flag are ignored, and two
			// instances whose patterns are null are never equal.
			if( (otherUrl != null) && (thisUrl != null) && otherUrl.equals(thisUrl) ){
				result = true;
			}
		}
		
		return result;
		
	}
	
	
}
