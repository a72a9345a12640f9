/*
 * Clickable "more" row that asks a pagination listener to load further items. Only the public
 * constructor sets the listener; rows built by the Factory have none, so clicking them does
 * nothing. getView attaches this item as the click listener each time it binds a row.
 */
package com.evdaro.zone.lib.selfcare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class WDSMoreItem extends PageItem implements View.OnClickListener {

	/* public global variables */
	public static final String TAG							= "Zone-Care";
	public static final String ITEM_TYPE					= "wds_loading";

	/* private global variables */
	private static int		   LAYOUT_ID					= R.layout.wds_more_item;
	/**
	 * Null when the item comes from the Factory or when null is passed in; onClick checks for it.
	 */
	private IPaginationListener mListener;

	/**
	 * Callback invoked when this item is clicked to request more items.
	 */
	public interface IPaginationListener {
		public void updateItems();
	}

	protected WDSMoreItem(Page page, Item item) {
		super(page, item);
		
	}

	public WDSMoreItem(Page page, String uid, final IPaginationListener callback) {
		// The listener is assigned after this(...) because the delegating constructor takes no
		// callback.
		this(page, createItem(uid));
		this.mListener = callback;
	}

	private static Item createItem(String uid) {
		return new Item(uid, ITEM_TYPE, ITEM_TYPE, null, null, null, null,
				"none", null, null, null, null, null);
	}

	@Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = convertView;
		if (result == null) {
			result = getContext().getLayoutInflater().inflate(getViewType(), null);
		}
		// Set outside the null check so a reused view is rebound to this item rather than to the
		// item it was first inflated for.
		result.setOnClickListener(this);
		return result;
	}

	@Override
	public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
		super.onCreate(activity, savedInstanceState);
	}

	/**
	 * Not applicable for this item type
	 */
	@Override
	public Params createActionParams() {
		return null;
	}

	/**
	 * The click listener for this Page item
	 */
	@Override
	public void onClick(View v) {
		// Items without a listener ignore clicks.
		if (mListener != null) {
			mListener.updateItems();
		}
	}

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item, PageItemContainer pageItemContainer, Intent extras) {
			// This path passes no listener, so the resulting row does nothing on click.
			pageItemContainer.addPageItem(page, item, new WDSMoreItem(page, item));
		}

	}

}
