/*
 * Lays out every item of a DisplayableItemListAdapter as a fixed vertical list without scrolling
 * or view recycling. setAdapter inflates each row at once and puts a thin divider after it. Each
 * row is tagged with its index so that onClick can look the item back up and forward the click to
 * the item-click listener.
 */
package com.evdaro.zone.lib.selfcare.store.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evdaro.zone.lib.core.AdapterPageActivity;
import com.evdaro.zone.lib.core.DisplayableItem;
import com.evdaro.zone.lib.core.DisplayableItemListAdapter;
import com.evdaro.zone.lib.selfcare.R;

public class StationaryAdapterView extends LinearLayout implements
		AdapterPageActivity.AdapterOwner, View.OnClickListener {

	protected DisplayableItemListAdapter mListAdapter;
	protected AdapterView.OnItemClickListener mItemClickListener;

	/**
	 * The three constructors only pass through to LinearLayout; no state is set up until
	 * setAdapter.
	 */
	public StationaryAdapterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public StationaryAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StationaryAdapterView(Context context) {
		super(context);
	}

	@Override
	public boolean hasAdapter() {
		return mListAdapter != null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Any other adapter type throws ClassCastException here.
		mListAdapter = (DisplayableItemListAdapter) adapter;
		int count = mListAdapter.getCount();
		// Rebuilds from scratch, so calling setAdapter again replaces the old rows rather than
		// adding to them.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter create a fresh view for every row.
			View v = mListAdapter.getView(i, null, this);
			addView(v);
			// Each row is followed by a divider, including the last, so row i sits at child
			// position 2i, e.g. row 2 at child 4.
			addView(addDividerLine());
			// The tag carries the adapter position, because the child position counts dividers as
			// well.
			v.setTag(new Integer(i));
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (mItemClickListener != null) {
			Integer index = (Integer) v.getTag();
			DisplayableItem item = mListAdapter.get(index);
			// Clicks on disabled items are dropped, and the listener is never called for them.
			if (item.isEnabled()) {
				item.createActionParams();
				// No AdapterView exists here, so the parent is passed as null and the row id as 0.
				mItemClickListener.onItemClick(null, v, index, 0);
			}
		}

	}

	private View addDividerLine() {
		LinearLayout line = new LinearLayout(getContext());
		line.setOrientation(HORIZONTAL);
		line.setLayoutParams(new LayoutParams(-1, 2));
		line.setBackgroundResource(R.color.divider_color);
		return line;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		mItemClickListener = onItemClickListener;
	}

}
