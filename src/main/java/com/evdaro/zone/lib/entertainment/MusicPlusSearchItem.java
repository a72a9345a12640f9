/*
 * Provides a page item with no visible view that turns the activity's search box into a music
 * search launch. onCreate registers the item as the activity's search listener when the item text
 * reads "enabled" in any letter case, and otherwise clears the listener. onDestroy always clears
 * it. On each submitted search, onSearch builds action parameters from the item's template and URI
 * plus the encoded query, and hands them to the shared Action instance.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.SearchListener;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class MusicPlusSearchItem extends PageItem 
    implements SearchListener.OnSearchListener {
	
	public final static String ITEM_TYPE = "music_plus_search_item";
	private static String TAG = "MusicPlusSearchItem";
	
	protected MusicPlusSearchItem(Page page, Item item) {
		super(page, item);
	}
	private static final String SEARCH_ENABLED = "enabled";
	
    public void onCreate( DisplayableActivity context, Bundle state ) {
    	super.onCreate(context, state);
    	// Any other text, an empty one included, removes whatever search listener the activity
    	// held.
    	if ( getItem().getText().equalsIgnoreCase(SEARCH_ENABLED)) {
    		context.registerOnSearchListener( this );
    	} else {
    		context.unregisterOnSearchListener();
    	}
    	
    }
	
	@Override
	public void onDestroy() {
		getContext().unregisterOnSearchListener();
	}

	@Override
	public int getViewType() {
		// The item draws nothing: its view type is a fixed 0 and getView returns no view.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.evdaro.zone.lib.core.SearchListener.OnSearchListener#onSearch(java.lang.String)
	 */
	@Override
	public void onSearch(String arg) {
		// Runs for every submitted search. arg is trimmed and encoded by createParams before the
		// action is run.
		Action.instance().doAction( getContext(), createParams( arg ));
	}
	
	/**
	 * The search text is trimmed, its spaces become '+', other reserved or non-ASCII characters are
	 * percent-encoded, and it is appended to the item URI: " rock band " gives "...rock+band".
	 */
	private Params createParams( String searchString ) {
		StringBuilder params = new StringBuilder();
		
		params.append(getItem().getUri());
		params.append(Uri.encode(searchString.trim(), " ").replace(' ', '+'));
		
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG,"Send URI to MusicPlus: " + params.toString());
		}
		// The first argument is the item's template and the second is the full URI built above.
		// The remaining three are passed as null.
		Params p = new Params(getItem().getTemplate(), params.toString(), null, null, null);
		return p;
	}
	
	public static class Factory extends PageItemFactory {


		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent extras) {
			container.addPageItem(page, item, new MusicPlusSearchItem(page, item));
		}
	}
}
