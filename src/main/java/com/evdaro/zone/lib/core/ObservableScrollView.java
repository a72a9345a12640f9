/*
 * Scroll view that forwards every change of scroll position to a single Callbacks listener, after
 * ScrollView itself has handled the change.
 */
package com.evdaro.zone.lib.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its Callbacks each time it scrolls.
 */
public class ObservableScrollView extends ScrollView {

	/**
	 * Told of each scroll of the view.
	 */
	public static interface Callbacks {
		public void onScrollChanged();
	}

	/**
	 * Holds at most one listener; setCallbacks replaces it, and setting null stops the
	 * notifications.
	 */
	private Callbacks mCallbacks;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The parent handles the change first, so the listener is told only once the view is at
		// its new position.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// The old and new positions are not passed on to the listener.
			mCallbacks.onScrollChanged();
		}
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}
}
