/*
 * Abstract holder for search settings: icon id, query type, hint and the entered value. Defaults
 * are -1 for the icon, a null query type and the hint "Search"; getHint returns "" for a null
 * hint, and the search value is trimmed both when set and when read.
 */
package com.evdaro.zone.lib.selfcare;

public abstract class SearchInfo {
	protected int		mSearchIconId	= -1;
	protected String	mQueryType		= null;
	protected String	mHint			= "Search";
	protected String	mSearchValue	= null;
	
	public int getSearchIconId() {
		return mSearchIconId;
	}

	public void setSearchIconId(int searchIconId) {
		this.mSearchIconId = searchIconId;
	}

	public void setQueryType(String queryType) {
		this.mQueryType = queryType;
	}
	
	public String getQueryType() {
		return mQueryType;
	}
	
	public String getHint() {

		return null == mHint ? "": mHint;
	}
	
	public void setHint(String hint) {
		this.mHint = hint;
	}
	
	public String getSearchValue() {
		return mSearchValue.trim();
	}
	
	public void setSearchValue(String searchValue) {
		this.mSearchValue = searchValue.trim();
	}
}
