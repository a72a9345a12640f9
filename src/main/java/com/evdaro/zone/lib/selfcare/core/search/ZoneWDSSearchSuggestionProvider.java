package com.evdaro.zone.lib.selfcare.core.search;

import android.content.SearchRecentSuggestionsProvider;

import com.evdaro.zone.lib.selfcare.R;

/**
 * Provider for history suggestions of the App. Recent search queries are
 * stored here, and when the user is typing in the SearchView, auto-completion
 * suggestions are given by this Provider to the SearchView
 */
public class ZoneWDSSearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    /**
     * The activity builds its ZoneSearchRecentSuggestions with this same mode.
     */
    public final static int MODE = DATABASE_MODE_QUERIES;
    
    private static String sAuthority;
    
    @Override
    public boolean onCreate() {
    	// The authority comes from a resource; getAuthority returns null until this has run.
    	sAuthority = getContext().getResources().getString(R.string.zone_wds_search_provider);
        setupSuggestions(sAuthority, MODE);
        return super.onCreate();
    }

	public static String getAuthority() {
		return sAuthority;
	}
}
