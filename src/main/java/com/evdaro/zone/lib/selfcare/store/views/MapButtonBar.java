/*
 * Builds a relative-layout button bar that reports its size to an optional watcher and disables
 * and dims its list and edit buttons together. onLayout compares the current size with the last
 * one reported and calls the watcher only on a change. setEnabled and setLeftIcon find the child
 * buttons by id, so the inflated layout must contain both.
 */
package com.evdaro.zone.lib.selfcare.store.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evdaro.zone.lib.selfcare.R;

public class MapButtonBar extends RelativeLayout {
	
	/**
	 * Last size passed to the watcher; both start at 0, so the first layout with a nonzero size is
	 * reported.
	 */
	private int mWidth;
	private int mHeight;
	LayoutWatcher layoutWatcher;
	
	public MapButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setLayoutWatcher(LayoutWatcher watcher){
		layoutWatcher = watcher;
	}

	public interface LayoutWatcher{
		public void onLayoutChanged(int width, int height);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// While no watcher is set the size is not recorded, so the first layout after
		// setLayoutWatcher always reports.
		if(layoutWatcher!=null && (mWidth!=getWidth() || mHeight!=getHeight() )){
			mWidth = getWidth();
			mHeight = getHeight();
			layoutWatcher.onLayoutChanged(mWidth, mHeight);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Disabled buttons drop to 10% opacity, e.g. alpha 0.1, and return to 1.0 when enabled
		// again.
		float alpha = enabled ? 1.0f : 0.1f;
		findViewById(R.id.listButton).setEnabled(enabled);
		findViewById(R.id.listButton).setAlpha(alpha);
		findViewById(R.id.editButton).setEnabled(enabled);
		findViewById(R.id.editButton).setAlpha(alpha);
	}
	
	public void setLeftIcon(int resId){
		findViewById(R.id.listButton).setBackgroundResource(resId);
	}
}
