/*
 * Holds the flat, ordered list of typed rows that the search activity builds, each row a
 * SearchItem pairing a type constant with an Item. Rows are only appended; the only removal
 * besides a full clear is of the last row, and only if it is a more or loading row. getView
 * inflates one layout per type and reuses recycled views through a ViewHolder tag. Changes reach
 * the list only after notifyDataSetChanged, which showResults calls.
 */
package com.evdaro.zone.lib.selfcare.core.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.util.Utils;

import java.util.ArrayList;

/**
 * Adapter for zone search
 */
public class ZoneWDSSearchAdapter extends BaseAdapter {

	/**
	 * Rows in display order; the position in this list is the list position and the row id.
	 */
	private ArrayList<SearchItem> mData = new ArrayList<SearchItem>();
	private LayoutInflater mInflater;

	public ZoneWDSSearchAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addItem(int type, Item item) {
		SearchItem searchItem = new SearchItem(type, item);
		mData.add(searchItem);
	}

	/**
	 * Only the last row is checked, because more and loading rows are always appended at the end.
	 */
	public void removeMoreOrLoadingItem() {
		if (mData != null && !mData.isEmpty()) {
			int index = mData.size() - 1;
			SearchItem searchItem = mData.get(index);
			if (searchItem.getType() == SearchItem.MORE_ITEM
					|| searchItem.getType() == SearchItem.LOADING_ITEM) {
				mData.remove(index);
			}
		}
	}

	public void clearItems() {
		mData.clear();
	}

	@Override
	public int getItemViewType(int position) {
		// The type constants 0 to 4 serve directly as view types, inside the 0 to count-1 range
		// BaseAdapter requires, so a recycled view always comes from a row of the same type.
		return mData.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return SearchItem.TOTAL_ITEM_TYPE;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void showResults(Item noResultItem) {
		// An empty list gets the no-result row as a WDS row, so it uses the title-only WDS layout.
		if (mData == null || mData.size() == 0) {
			addItem(SearchItem.WDS_ITEM, noResultItem);
		}

		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case SearchItem.ZONE_ITEM:
				convertView = mInflater.inflate(R.layout.feature_item_no_image,
						null);
				holder = new ViewHolder();
				holder.mTitleView = (TextView) convertView
						.findViewById(R.id.feature_title);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);
				convertView.setTag(holder);
				break;
			case SearchItem.HEADER_ITEM:
				convertView = mInflater.inflate(R.layout.header_item, null);
				holder = new ViewHolder();
				holder.mTitleView = (TextView) convertView
						.findViewById(R.id.header_title);
				convertView.setTag(holder);
				break;
			case SearchItem.WDS_ITEM:
				convertView = mInflater.inflate(R.layout.feature_item_no_image,
						null);
				holder = new ViewHolder();
				holder.mTitleView = (TextView) convertView
						.findViewById(R.id.feature_title);
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);
				// WDS rows hide the text line and show only the numbered title.
				holder.mTextView.setVisibility(View.GONE);
				convertView.setTag(holder);
				break;
			case SearchItem.MORE_ITEM:
				// More and loading rows have only a text view, so no title is set on them.
				convertView = mInflater.inflate(R.layout.wds_more_item, null);
				holder = new ViewHolder();
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);
				convertView.setTag(holder);
				break;
			case SearchItem.LOADING_ITEM:
				convertView = mInflater
						.inflate(R.layout.wds_loading_item, null);
				holder = new ViewHolder();
				holder.mTextView = (TextView) convertView
						.findViewById(R.id.feature_text);
				convertView.setTag(holder);
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SearchItem item = mData.get(position);
		// The constructor limits types to 0 to 4 and every one has a case, so a holder is always
		// found.
		if (holder != null) {
			// A recycled row shows no earlier row's title or text. Only the more row keeps its
			// layout's label when its item has no text.
			if (holder.mTitleView != null) {
				holder.mTitleView.setText(item.getItem().getTitle());
			}

			if (holder.mTextView != null && (type != SearchItem.MORE_ITEM
					|| Utils.isStringValid(item.getItem().getText()))) {
				holder.mTextView.setText(item.getItem().getText());
			}
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView mTitleView;
		public TextView mTextView;
	}

	/**
	 * Inner class to represent a search item
	 */
	class SearchItem {
		static final int ZONE_ITEM = 0;
		static final int HEADER_ITEM = 1;
		static final int WDS_ITEM = 2;
		static final int MORE_ITEM = 3;
		static final int LOADING_ITEM = 4;
		static final int TOTAL_ITEM_TYPE = 5;

		// Type of the search item
		private int mType;

		// The actual item
		private Item mItem;

		/**
		 * Rejects any type outside 0 to 4; TOTAL_ITEM_TYPE itself is excluded because it is the
		 * count, not a type.
		 */
		SearchItem(int type, Item item) throws IllegalArgumentException {
			mType = type;
			mItem = item;

			if (mType < ZONE_ITEM || mType >= TOTAL_ITEM_TYPE) {
				throw new IllegalArgumentException("Not a Valid Item");
			}
		}

		public final int getType() {
			return mType;
		}

		public final Item getItem() {
			return mItem;
		}
	}
}
