/*
 * Event that carries one of four type strings for store selection, map marker selection and search
 * field focus changes, plus an optional store.
 */
package com.evdaro.zone.lib.selfcare.store.location;

import com.evdaro.zone.lib.core.events.Event;
import com.evdaro.zone.lib.selfcare.store.eai.StoreInfoResponseData;

public class StoreLocationEvent extends Event {
	
	public static final String STORE_SELECTED = "com.evdaro.zone.lib.selfcare.store.location.STORE_SELECTED";
	public static final String MARKER_SELECTED = "com.evdaro.zone.lib.selfcare.store.location.MARKER_SELECTED";
	public static final String SEARCH_INPUT_FOCUS_IN = "com.evdaro.zone.lib.selfcare.store.location.SEARCH_INPUT_FOCUS_IN";
	public static final String SEARCH_INPUT_FOCUS_OUT = "com.evdaro.zone.lib.selfcare.store.location.SEARCH_INPUT_FOCUS_OUT";	
	/**
	 * Stays null when the no-argument constructor is used or a null store is passed.
	 */
	private StoreInfoResponseData mStore = null;
	
	public StoreLocationEvent() {
		super();
	}
	
	public StoreLocationEvent(String type, StoreInfoResponseData store) {
		super(type);
		mStore = store;
	}
	
	public StoreInfoResponseData getStore() {
		return mStore;
	}
}
