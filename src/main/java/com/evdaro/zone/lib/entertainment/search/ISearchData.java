package com.evdaro.zone.lib.entertainment.search;

/**
 * Implemented by the activity hosting the SearchAppsFragment pages: the search they all show.
 */
public interface ISearchData {

	/** The text searched for, or null before a search. */
	public String getKeyword();

	/** "1" lets the service search a corrected spelling instead, "0" searches the text as typed. */
	public String getFixSpelling();

	/** True when the search is for games only. */
	public boolean isGameSearch();
}
