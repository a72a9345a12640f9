/*
 * Value object pairing the id of a visited page with the time of the visit; both are fixed at
 * construction and have no setters.
 */
package com.evdaro.zone.lib.core.data;

/**
 * A visit to a page: the page id and the time of the visit.
 */
public class ClickItem {
	private String mPage;
	private long mTimestamp;

	public ClickItem(String page, long timestamp) {
		mPage = page;
		mTimestamp = timestamp;
	}

	public String getPage() {
		return mPage;
	}

	public long getTimestamp() {
		return mTimestamp;
	}
}
