/*
 * Base activity that hosts DisplayableItem objects and forwards its own lifecycle callbacks to
 * them. It records the last phase reached in mLifecycle. It sends onCreate to every added item,
 * but the later callbacks only to items registered through addToLifecycle. initializeItems and
 * clearItems let a subclass add or drop items mid-life by replaying or unwinding the phases
 * already reached, while content loading and view handling come from the abstract methods.
 */
package com.evdaro.psdg.android.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public abstract class DisplayableActivity extends Activity {

	/**
	 * Values rise with each phase, so a >= test asks whether the activity has reached that phase.
	 */
	protected static final int LIFECYCLE_NONE = 0;
	protected static final int LIFECYCLE_ON_CREATE = 2;
	protected static final int LIFECYCLE_ON_START = 4;
	protected static final int LIFECYCLE_ON_RESUME = 8;
	
	private int mLifecycle = LIFECYCLE_NONE;
	protected int getLifecycle() {
		return mLifecycle;
	}

	private LayoutInflater mInflater;
	
	/**
	 * mItems receive onCreate; mLifecycleItems receive start, resume, pause, stop and destroy, so
	 * an item must be in the second list to see those.
	 */
	private ArrayList<DisplayableItem> mItems = new ArrayList<DisplayableItem>();
	private ArrayList<DisplayableItem> mLifecycleItems = new ArrayList<DisplayableItem>();
	
	protected abstract void refreshContent(boolean userRequested, Bundle savedInstanceState);
	protected abstract void refreshView();
	protected abstract void clearView();
	
	private Logger log = Logger.getLogger(DisplayableActivity.class);
	
	protected void addItem(DisplayableItem item) {
		log.debug(item.toString());
		mItems.add(item);
	}
	
	/**
	 * Replays, in order, the callbacks already passed, for items added late. Example: called while
	 * resumed (8), it sends onCreate, then onStart, then onResume.
	 */
	protected void initializeItems(Bundle savedInstanceState) {
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mItems) {
				item.onCreate(this, savedInstanceState);
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStart();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onResume();
			}
		}
	}
	/**
	 * Unwinds in the reverse order of initializeItems, pausing, stopping and destroying lifecycle
	 * items according to the phase reached, then forgets all items.
	 */
	protected void clearItems() {
		if (mLifecycle >= LIFECYCLE_ON_RESUME) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onPause();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_START) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onStop();
			}
		}
		if (mLifecycle >= LIFECYCLE_ON_CREATE) {
			for (DisplayableItem item : mLifecycleItems) {
				item.onDestroy();
			}
		}
		mItems.clear();
		mLifecycleItems.clear();
	}
	
	public abstract void updateItemView(DisplayableItem displayObject);
	public abstract void addToView(DisplayableItem displayObject);
	
	public void addToLifecycle(DisplayableItem displayObject) {
		mLifecycleItems.add(displayObject);
	}
	
	@Override
	public LayoutInflater getLayoutInflater() {
		// Returns the system inflater fetched in onCreate; it is null before onCreate runs.
		return mInflater;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		mLifecycle = LIFECYCLE_ON_CREATE;
		
        // The inflater must be in place before items build views through getLayoutInflater.
        mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
		for (DisplayableItem item : mItems) {
			item.onCreate(this, savedInstanceState);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mLifecycle = LIFECYCLE_ON_START;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStart();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mLifecycle = LIFECYCLE_ON_RESUME;
		for (DisplayableItem item : mLifecycleItems) {
			item.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pausing steps the phase back one level, so an initializeItems call made now replays only
		// create and start.
		mLifecycle = LIFECYCLE_ON_START;
		for (DisplayableItem item : mLifecycleItems) {
			item.onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mLifecycle = LIFECYCLE_ON_CREATE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mLifecycle = LIFECYCLE_NONE;
		for (DisplayableItem item : mLifecycleItems) {
			item.onDestroy();
		}
		// Both lists are emptied after the destroy calls, so items from this instance are not
		// notified again.
		mItems.clear();
		mLifecycleItems.clear();
	}
}
