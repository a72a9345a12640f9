/*
 * Shows search results as a plain list of tappable titles. Search text from the activity's search
 * view goes to an ItemSearchEngine, and the engine calls back into this activity with the ordered
 * items. Each result row carries its Item as the view tag, so a tap can run that item's action.
 * The search listener is registered only while the activity is resumed.
 */
package com.evdaro.zone.lib.core.search;

import android.app.ActionBar;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.R;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.androidex.ZoneSearchView;
import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

public class ItemSearchResultActivity extends PageActivity implements
ZoneSearchView.SearchListener, IItemSearchResponseListener {
	
	/**
	 * Container that all result rows are added to; it is emptied at the start of every result
	 * callback.
	 */
	private ViewGroup mParent;
	private ItemSearchEngine mSearchEngine;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_search_result);
		mParent = (ViewGroup)findViewById(R.id.result_parent);
		mZoneActionBar.setActionBarTitle(getString(R.string.search_page_title));
		// The engine keeps this activity as its listener and calls onItemSearchSuccess when a
		// search finishes.
		mSearchEngine = new ItemSearchEngine(this);
	}

	@Override
	public void onResume() {
		// Registered on resume and removed on pause, so searches are accepted only while the
		// activity is in the foreground.
		registerSearchListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		unregisterSearchListener();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	public void onSearch(String keyword) {
		mSearchEngine.getSearchResults(keyword);
	}

	@Override
	public void updateItemView(DisplayableItem item) {
	}

	@Override
	public void addToView(DisplayableItem item) {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	protected void clearView() {
	}
	
	@Override
	public void onItemSearchSuccess(List<Item> result)
	{
		// Clearing first keeps rows from an earlier search from piling up under the new results.
		mParent.removeAllViews();
		// An empty result gets a single message row, and the loop below then adds nothing.
		if (result.size() == 0)
		{
			final TextView tv = new TextView(this);
			tv.setPadding(24, 24, 24, 24);
			tv.setText("Your Search returned no results");
			mParent.addView(tv);
		}
		
		for (Item item : result)
		{
			final TextView tv = new TextView(this);			
			tv.setPadding(24, 24, 24, 24);
			tv.setText(item.getTitle());
			// The tag is what mItemClickListener reads back to learn which item was tapped.
			tv.setTag(item);
			tv.setOnClickListener(mItemClickListener);
			View line = new View(this);
            // A full-width view one pixel tall acts as the divider under each title row.
            line.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, 1));
            line.setBackgroundColor(Color.rgb(51, 51, 51));
			mParent.addView(tv);
			mParent.addView(line);
		}
	}

	@Override
	public void onItemSearchFailure(String errorResponse) {
	}
	
	View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every row given this listener was tagged with its Item, so the cast holds for result
			// rows.
			Item item = (Item) v.getTag();
			Action.instance().doAction(ItemSearchResultActivity.this,
					new Params(item.getAction(), item.getUri(), item.getExtra(), null, null));
		}
	};
}
