/*
 * Switches a row between its original background and a disabled-item background, keeping the
 * original from construction so it can be restored.
 */
package com.evdaro.zone.lib.core;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.Item;

public class ItemBackgroundViewHolder {

	View mRow;
	private boolean isDisabled = false;
	private Drawable mNormalBackground;
	
	 
	public ItemBackgroundViewHolder(View row) {
		mRow = row;
		mNormalBackground = row.getBackground();
	}
	
	public View getRow() {
		return mRow;
	}
	
	public void setDisabled(boolean disabled) {
		// Repeated calls with the same state change nothing.
		if (disabled != isDisabled) {
			isDisabled = disabled;
			if (disabled) {
				mRow.setBackgroundResource(R.drawable.disabled_item_background);
			} else {
				mRow.setBackgroundDrawable(mNormalBackground);
			}
		}	
	}
	
	public void setDisabled(Item item) {
		// An item counts as disabled when it is null or its action is empty or the literal text
		// "null".
		setDisabled(item == null || Util.isEmptyString(item.getAction()) || "null".equals(item.getAction()));
	}
}
