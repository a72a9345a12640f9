/*
 * Pages app search results into a list. refreshContent reorders the results with sponsored ones
 * first and shows the first ten rows. loadMoreResults grows the visible count by ten, and each
 * change updates the optional load-more button. getCount reports only the shown rows, so the list
 * never asks for a hidden one. Each row shows a default icon, the result's name and its price.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.data.QuixeyResultData;
import com.evdaro.zone.sprint.dev.R;

import java.util.LinkedList;

/**
 * App search results, sponsored ones first, shown a page at a time. The load-more button is
 * visible while results remain hidden. Each row's title view carries its QuixeyResultData as
 * tag, which the click handler reads.
 */
public class QuixeySearchAdapter extends BaseAdapter {

	private static final int PAGE_SIZE = 10;

	private final Context mContext;
	private final LayoutInflater mInflater;
	private final Button mLoadMoreButton;
	private LinkedList<QuixeyResultData> mResults = new LinkedList<QuixeyResultData>();
	/**
	 * The number of rows the list may show, always between 0 and mResults.size().
	 */
	private int mShownCount = 0;
	private int mSponsoredCount = 0;

	public QuixeySearchAdapter(Context context, LinkedList<QuixeyResultData> results,
			Button loadMoreButton) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLoadMoreButton = loadMoreButton;
		refreshContent(results);
	}

	/**
	 * Replaces the results and shows their first page. The given list is not changed.
	 */
	public void refreshContent(LinkedList<QuixeyResultData> results) {
		LinkedList<QuixeyResultData> sponsored = new LinkedList<QuixeyResultData>();
		LinkedList<QuixeyResultData> others = new LinkedList<QuixeyResultData>();
		// One pass splits the results, so sponsored and plain results each keep their order from
		// the given list.
		for (QuixeyResultData data : results) {
			if (data.isSponsored) {
				sponsored.add(data);
			} else {
				others.add(data);
			}
		}
		mSponsoredCount = sponsored.size();
		mResults = sponsored;
		mResults.addAll(others);
		// Example: 23 results show 10 rows; two loadMoreResults calls then give 20 and 23, and at
		// 23 the button goes away.
		mShownCount = Math.min(PAGE_SIZE, mResults.size());
		updateLoadMoreButton();
	}

	/**
	 * Shows the next page of results.
	 */
	public void loadMoreResults() {
		mShownCount = Math.min(mShownCount + PAGE_SIZE, mResults.size());
		updateLoadMoreButton();
	}

	/**
	 * The sponsored results, which are the rows before the first plain result.
	 */
	public int getSponsoredResultCount() {
		return mSponsoredCount;
	}

	private void updateLoadMoreButton() {
		// A null button is allowed and is skipped.
		if (mLoadMoreButton != null) {
			mLoadMoreButton.setVisibility(mShownCount < mResults.size() ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public int getCount() {
		return mShownCount;
	}

	@Override
	public Object getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// A row is inflated only when the list has none to reuse. Every field is set below, so
			// a reused row keeps nothing from its earlier result.
			row = mInflater.inflate(R.layout.custom_list_item, parent, false);
		}
		QuixeyResultData data = mResults.get(position);

		ImageView icon = (ImageView) row.findViewById(R.id.feature_icon);
		icon.setImageResource(R.drawable.ent_list_default);

		TextView title = (TextView) row.findViewById(R.id.feature_title);
		title.setText(data.editions_name);
		title.setTag(data);

		TextView text = (TextView) row.findViewById(R.id.feature_text);
		// Cents split into whole units and a two-digit remainder: 199 gives 1 and 99 to the price
		// string. A price of 0 uses the free string instead.
		if (data.editions_cents == 0) {
			text.setText(R.string.quixey_price_free);
		} else {
			text.setText(mContext.getString(R.string.quixey_price, data.editions_cents / 100,
					data.editions_cents % 100));
		}
		return row;
	}
}
