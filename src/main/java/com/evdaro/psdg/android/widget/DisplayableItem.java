package com.evdaro.psdg.android.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.apache.log4j.Logger;

public abstract class DisplayableItem {

	/**
	 * A static counter shared by all items, so the first id is 1. Ids given to the other
	 * constructor can coincide with counter values.
	 */
	private static long sLastId = 0;
	
	private Logger log = Logger.getLogger(DisplayableItem.class);
	
	protected static long assignId() {
		return ++sLastId;
	}
	
	private long mId = -1;
	
	public long getId() {
		return mId;
	}
	
	public boolean isEnabled() {
		return true;
	}
	
	protected DisplayableItem() {
		mId = assignId();
	}
	
	protected DisplayableItem(long id) {
		mId = id;
	}
	
	/**
	 * Set only by onCreate, and null before it.
	 */
	DisplayableActivity mContext = null;
	public DisplayableActivity getContext() {
		return mContext;
	}
	
	public abstract int getViewType(); // use layout resource IDs for storing (DisplayableListActivity will reuse views of same type)
	public abstract View getView(int position, View convertView, ViewGroup parent); // should always return new view if convertView is null, else should update convertView (in place) and return it
	/**
	 * Does nothing for a null convertView. getView must rebind in place and return the same view,
	 * and a mismatch is only logged.
	 */
	public void updateView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) { // shouldn't call update view if not visible
			View v2 = getView(position, convertView, parent);
			if (v2 != convertView) { // bad
				log.error("Error: updateView did not return convertView for " + this.getId());
			}
		}
	}
	public void onItemClick(View view, int position, long id) {
		
	}
	
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		mContext = context;
	}
	public void onStart() {
		
	}
	public void onResume() {
		
	}
	public void onPause() {
		
	}
	public void onStop() {
		
	}
	public void onDestroy() {
		
	}
	
}
