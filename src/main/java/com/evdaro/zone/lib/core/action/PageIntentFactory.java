/*
 * Turns a page URI into an Intent that opens the activity class registered for that page's type,
 * or a generic error dialog when that fails. Types are registered with addPageType, and
 * setDefaultPageType needs its type to be registered already. createIntent then looks the page up
 * in the app content, takes its type or the default one, and builds the intent.
 */
package com.evdaro.zone.lib.core.action;

import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.CoreZone;
import com.evdaro.zone.lib.core.GenericDialogActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.Page;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PageIntentFactory implements IntentFactory {

	private Logger log = Logger.getLogger(PageIntentFactory.class);
	/**
	 * Keyed by page type; adding the same type again replaces its class.
	 */
	private HashMap<String, Class<?>> mPageTypes = new HashMap<String, Class<?>>();
	private String mDefaultPageType = null;
	
	public void addPageType(String type, Class<?> clazz) {
		mPageTypes.put(type, clazz);
	}	
	
	/**
	 * Must follow addPageType for the same type, or it throws; for example, setting "article"
	 * before registering "article" fails.
	 */
	public void setDefaultPageType(String type) {
		if (mPageTypes.get(type) == null) {
			throw new IllegalStateException("Cannot set default page type to '"+type+"': no class defined");
		}
		mDefaultPageType = type;
	}	
	
	@Override
	public Intent createIntent(Context context, Params params) {
		Intent intent = null;
		Content content = CoreZone.getContent(context);
		if (content != null) {
			Page page = content.getPage(params.getUri());
			if (page != null) {
				String type = page.getType();
				// A null or empty type falls back to the default; if no default was set, the map
				// is queried with a null key.
				if (type == null || "".equals(type)) {
					type = mDefaultPageType;
				}
				Class<?> clazz = mPageTypes.get(type);
				if (clazz != null) {
					intent = new Intent();
					intent.setClass(context, clazz);
					intent.putExtra("com.evdaro.extra.CONTENT_PAGE", params.getUri());
					intent.putExtra("com.evdaro.extra.PAGE_EXTRA", params.getExtra());
				} else {
					log.debug("Could not find page type '" + type + "'");
				}
			}
		}
		
		// Reached when the content, the page or the class is missing, so the caller always gets a
		// non-null intent.
		if (intent == null) {
			log.warn("Could not find page '" + params.getUri() + "'");
			intent = new Intent(context, GenericDialogActivity.class);
			intent.putExtra("EXTRA_TITLE", context.getString(R.string.oops));
			intent.putExtra("EXTRA_MESSAGE", context.getString(R.string.page_does_not_exist));
		}
		
		return intent;
	}

}
