/*
 * List adapter that serves DisplayableItem rows to a ListView. addToView appends each item and
 * records its enabled flag by position; the item itself builds or refreshes its row view.
 * getViewTypeCount maps the items' layout-based view types to consecutive indexes and stores one
 * index per position. getItemViewType reads that table, so it relies on getViewTypeCount having
 * run after the last item was added.
 */
package com.evdaro.psdg.android.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class DisplayableItemListAdapter extends BaseAdapter {

	public static final int INDEX_NOT_FOUND = -1;
	
	private ArrayList<DisplayableItem> mViewItems = new ArrayList<DisplayableItem>();
	private ArrayList<Integer> mViewTypeIndexByPosition = new ArrayList<Integer>();
	private ArrayList<Boolean> mEnabledByPosition = new ArrayList<Boolean>();
	private boolean mAreAllItemsEnabled = true;
	
	public Iterable<DisplayableItem> getViewItems() {
		return mViewItems;
	}
	
	public DisplayableItem get(int position) {
		return mViewItems.get(position);
	}
	
	public void addToView(DisplayableItem item) {
		mViewItems.add(item);
		boolean enabled = item.isEnabled();
		mEnabledByPosition.add(enabled);
		mAreAllItemsEnabled &= enabled;
	}
	
	/**
	 * Matches by identity, not equals, and returns the first position found, or -1 when the item
	 * is absent.
	 */
	public int getIndexOf(DisplayableItem item) {
		int pos = 0;
		for (DisplayableItem viewItem : mViewItems) {
			if (item == viewItem) {
				return pos;
			}
			pos++;
		}
		return INDEX_NOT_FOUND;
	}
	
	/**
	 * Resets all per-position tables together so they stay the same length as the item list; with
	 * invalidate set, attached views are told the data is gone.
	 */
	public void clear(boolean invalidate) {
		mViewItems.clear();
		mViewTypeIndexByPosition.clear();
		mEnabledByPosition.clear();
		mAreAllItemsEnabled = true;
		if (invalidate) {
			notifyDataSetInvalidated();
		}
	}
	
	public void clear() {
		clear(false);
	}
	
	@Override
	public int getCount() {
		return mViewItems.size();
	}

	@Override
	public Object getItem(int position) {
		Object obj = mViewItems.get(position);
		return obj;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public long getItemId(int position) {
		DisplayableItem item = mViewItems.get(position);
		long id = -1;
		if (item != null) {
			id = item.getId();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// if convertView is non-null, subclass should update it and return it
		DisplayableItem item = mViewItems.get(position);
		View view = item.getView(position, convertView, parent);
		return view;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// by default, true
		// may cause problems if we don't implement isEnabled() to always return true
		return true;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = mEnabledByPosition.get(position);
		return enabled;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType = mViewTypeIndexByPosition.get(position);
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Rebuilds the position table from scratch. Example: view types A, B, A give indexes 0, 1,
		// 0 and a count of 2; with no items the count would be 0, so it is raised to 1.
		mViewTypeIndexByPosition.clear();
		int viewTypeCount = -1;
		HashMap<Integer, Integer> viewTypeToIndex = new HashMap<Integer, Integer>();
		for (DisplayableItem item : mViewItems) {
			int viewType = item.getViewType();
			Integer viewTypeIndex = viewTypeToIndex.get(viewType);
			if (viewTypeIndex == null) {
				viewTypeCount++;
				viewTypeIndex = viewTypeCount;
				viewTypeToIndex.put(viewType, viewTypeIndex);
			}
			mViewTypeIndexByPosition.add(viewTypeIndex);
		}
		viewTypeCount++;
		if (viewTypeCount == 0) {
			viewTypeCount = 1;
		}
		
		return viewTypeCount;
	}

}
