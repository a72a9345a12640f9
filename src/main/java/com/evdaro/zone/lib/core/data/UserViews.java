/*
 * A set of viewed ids for one type of viewable; adding an id twice has no effect, and lookups
 * match the exact id.
 */
package com.evdaro.zone.lib.core.data;

import java.util.HashSet;

/**
 * The ids of the viewables of one type that the user has viewed, as ContentDB.loadUserViews
 * reads them.
 */
public class UserViews {
	private HashSet<String> mViews = new HashSet<String>();

	public void addView(String id) {
		mViews.add(id);
	}

	public boolean isViewed(String id) {
		return mViews.contains(id);
	}

	public boolean isViewed(UserViewable viewable) {
		// Looks up the viewable's id, so a null viewable throws NullPointerException.
		return isViewed(viewable.getId());
	}
}
