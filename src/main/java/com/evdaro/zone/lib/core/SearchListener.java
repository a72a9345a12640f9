/*
 * Contract between an activity that receives search queries and the code that handles them. A
 * handler registers an OnSearchListener, the activity passes each query to invokeOnSearchListener,
 * and the listener is unregistered when no longer needed. The method comments below say where in
 * the activity's lifecycle each call belongs.
 */
package com.evdaro.zone.lib.core;

/**
 * Handles search request from users through activities. This interface is implemented by
 * activities that support searching. Search implementations register and unregister the
 * intent dispatcher to handle search requests.
 */
public interface SearchListener {

    /**
     * Callback that receives the raw query text of one search.
     */
    public static interface OnSearchListener {
        void onSearch(String query);
    }

    /**
     * Register a search listener for this Activity. This should be called in the Activity's onNewIntent method.
     * @param listener the search listener to register
     */
    public void registerOnSearchListener(OnSearchListener listener);

    /**
     * Unregister the search listener for this Activity. This should be called in the Activity's onDestroy and onNewIntent method.
     */
    public void unregisterOnSearchListener();

    /**
     * Invoke the on search listener for this Activity.  This should be called in the Activity's onNewIntent method.
     * @param query the search parameter query
     */
    public void invokeOnSearchListener(String query);
}
