/*
 * Extends the platform's recent-search store so that saving a query also trims the stored history
 * to a caller-given number of entries.
 */
package com.evdaro.zone.lib.core.search;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

public class ZoneSearchRecentSuggestions extends SearchRecentSuggestions {
	private Context mContext;
	
	public ZoneSearchRecentSuggestions(Context context, String authority,
			int mode) {
		super(context, authority, mode);
		mContext = context;
	}
	
	public void saveRecentQuery(String query, String line2, int GLOBAL_SEARCH_HISTORY_LIMIT) {
		super.saveRecentQuery(query, line2);
		// Trimming right after each save keeps the history within the limit.
		truncateHistory(GLOBAL_SEARCH_HISTORY_LIMIT);
	}
	
	public void truncateHistory(int GLOBAL_SEARCH_HISTORY_LIMIT) {
		// Uses the context kept at construction to get the content resolver that the inherited
		// truncation needs.
		truncateHistory(mContext.getContentResolver(), GLOBAL_SEARCH_HISTORY_LIMIT);
	}

}
