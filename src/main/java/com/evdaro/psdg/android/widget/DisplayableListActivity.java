/*
 * List activity that shows DisplayableItem rows through a DisplayableItemListAdapter. Subclasses
 * load content in refreshContent, which runs on create and on every resume. Items reach the
 * adapter through addToView, and refreshView attaches the adapter and switches between the list
 * and the empty-list view. updateItemView redraws a single row in place when it is on screen.
 */
package com.evdaro.psdg.android.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.R;

import org.apache.log4j.Logger;

public abstract class DisplayableListActivity extends DisplayableActivity {

	public static final String PAGE_TYPE = "item_list";
	
	private Logger log = Logger.getLogger(DisplayableListActivity.class);
	
	private ListView mListView = null;
	/**
	 * Null until clearView runs, so clearView must come before addToView, refreshView or any
	 * click.
	 */
	private DisplayableItemListAdapter mListAdapter = null;
	
	final AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions past the adapter's items are ignored.
			if (position < mListAdapter.getCount()) {
				DisplayableItem item = mListAdapter.get(position);
				item.onItemClick(view, position, id);
			}
		}
	};

	@Override
	public void updateItemView(DisplayableItem item) {

		int index = mListAdapter.getIndexOf(item);
		log.debug("updateItemView index=" + index + ", item=" + item.getId());
		if (index >= 0) {
			// Child views exist only for visible rows: index 7 with first visible position 5 gives
			// child 2, while a row above or below the screen yields a negative index or a null
			// child and is skipped.
			int viewIndex = index - mListView.getFirstVisiblePosition();
			if (viewIndex >= 0) {
				View v = mListView.getChildAt(viewIndex);
				if (v != null) {
					item.updateView(index, v, mListView);
				}
			}
		}
	}

	public void addToView(DisplayableItem displayObject) {
		mListAdapter.addToView(displayObject);
	}

	protected void refreshView() {
		View emptyListView = findViewById(R.id.empty_list);
		
		if (mListAdapter.isEmpty()) {
			Toast.makeText(this, "No items to display.",
					Toast.LENGTH_LONG).show();
			mListView.setVisibility(View.GONE);
			emptyListView.setVisibility(View.VISIBLE);
			log.debug("No items to display");
		} else {
			mListView.setVisibility(View.VISIBLE);
			emptyListView.setVisibility(View.GONE);
		}

		// Setting the adapter again makes the list query counts and view types anew after the item
		// set changed.
		mListView.setAdapter(mListAdapter);
		
	}
	
	protected void clearView() {
		if (mListAdapter != null) {
			mListAdapter.clear();
		}
		// A fresh adapter replaces the old one on every call.
		mListAdapter = new DisplayableItemListAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.psdg_displayable_list);
        
        mListView = (ListView) findViewById(R.id.page_item_list);
		mListView.setOnItemClickListener(onItemClick);
        
		refreshContent(false, savedInstanceState);
		
	}
	
	@Override
	public void onResume() {
		// Refreshing before super.onResume means lifecycle items added during the refresh then
		// receive onResume from the superclass loop.
		refreshContent(false, null);
		super.onResume();
	}
}
