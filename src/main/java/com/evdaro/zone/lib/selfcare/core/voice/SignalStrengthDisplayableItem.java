/*
 * Contract for items that expose their page activity and redraw on request.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import com.evdaro.zone.lib.core.PageActivity;

public interface SignalStrengthDisplayableItem {
	
	PageActivity getContext();
	
	void updateView();
}
