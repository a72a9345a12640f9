/*
 * Shows two ViewFlippers side by side, filled from the sub-items under the first template string,
 * and steps each flipper to its next image once a refresh window has passed. getView recycles rows
 * through a ViewHolder kept in the row's tag. populateFrom first loads or reuses one ImageView per
 * left or right sub-item and trims extra children, then picks the displayed child on each side.
 * The displayed indices and the time of the last step are saved in SharedPreferences per item key,
 * so the rotation carries over when the view is rebuilt. onCreate must run before getView so that
 * the refresh window is set from the templates.
 */
package com.evdaro.zone.lib.entertainment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.sprint.dev.R;

import java.util.Iterator;
import java.util.Vector;

public class TwoByOneFlipperItem extends BannerItem {
	public static final String ITEM_TYPE = "ent_two_by_one_flipper";
	
	private static final String TAG = "TwoByOneFlipperItem";
	private static int LAYOUT_ID = R.layout.twobyone_flipper_layout;
	/**
	 * Twelve hours in milliseconds: 1000 * 3600 * 12 = 43,200,000.
	 */
	private static long REFRESH_WINDOW_MS_DEFAULT = (1000 * 3600 * 12);

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer parent, Intent dataIntent) {
			parent.addPageItem(page, item, new TwoByOneFlipperItem(page, item));		
		}		
	}

	public TwoByOneFlipperItem(Page page, Item item) {
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}

	private String itemKey() {
		return getTemplates()[0];
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		checkRefreshWindowOverride();
	}

	/**
	 * Resets to the default, then takes the second template string as the window in milliseconds
	 * if it parses and exceeds 5000. For example, "60000" steps every minute, while "3000" or
	 * "abc" leave the 43,200,000 default.
	 */
	private void checkRefreshWindowOverride() {
		REFRESH_WINDOW_MS = REFRESH_WINDOW_MS_DEFAULT;
		String[] sa = getTemplates();
		if(sa.length > 1) {
			try {
				long l = Long.parseLong(sa[1]);
				if(l > 5000) REFRESH_WINDOW_MS = l;
			} catch (Exception e) {}
		}
		Log.i(TAG, "Refreshing images every " + REFRESH_WINDOW_MS + " milliseconds.");
	}
	/**
	 * Stays -1 until onCreate calls checkRefreshWindowOverride; setCurrentImages compares elapsed
	 * time against it.
	 */
	private long REFRESH_WINDOW_MS = -1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "getView()");
		View row = convertView;
		ViewHolder holder = null;
		
		if(null == row) {
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder)row.getTag();
			if(null == holder) {
				holder = new ViewHolder(row);
			}
		}
		holder.populateFrom(this, position);
		return row;
	}

	/**
	 * Holds the time of the last step and the displayed left and right flipper indices, stored as
	 * one comma-separated string.
	 */
	static class State {
		private long timestamp = -1;
		private int lastLeftIx = -1;
		private int lastRightIx = -1;
		State(long timestamp, int lastLeftIx, int lastRightIx) {
			this.timestamp = timestamp;
			this.lastLeftIx = lastLeftIx;
			this.lastRightIx= lastRightIx;
		}
		/**
		 * A null or empty string, or one whose timestamp fails to parse, leaves the timestamp at
		 * -1, which getState treats as no saved state.
		 */
		State(String s) {
			if(null == s) return;
			if(0 == s.length()) return;	
			try {
				deserialize(s);
			} catch (Exception e) {}
		}

		/**
		 * Produces "timestamp,left,right": timestamp 5000 with indices 2 and 0 gives "5000,2,0".
		 * deserialize splits on the commas in the same order.
		 */
		public String serialize() {
			return new String(new StringBuilder(String.valueOf(timestamp)).append(",").append(lastLeftIx).append(",").append(lastRightIx));
		}

		public void deserialize(String s) {
			String[] fields = s.split(",");
			timestamp = Long.parseLong(fields[0]);
			lastLeftIx = Integer.parseInt(fields[1]);
			lastRightIx = Integer.parseInt(fields[2]);
		}
		@Override
		public String toString() {
			return "State: " + serialize();
		}
	}

	@SuppressLint("WorldReadableFiles")
	static class ViewHolder {
		TwoByOneFlipperItem mPageItem = null;
		private ViewFlipper mLeftFlipper = null;
		private ViewFlipper mRightFlipper = null;
		int mPosition = -1;
		ViewHolder(View row) {
			row.setTag(this);
			mLeftFlipper = (ViewFlipper)row.findViewById(R.id.twobyone_left_flipper);
			mRightFlipper = (ViewFlipper)row.findViewById(R.id.twobyone_right_flipper);
		}
		void populateFrom(TwoByOneFlipperItem pageItem, int position) {
			mPageItem = pageItem;
			mPosition = position;
			Vector<BannerSubItem> items = BannerSubItem.getVector(pageItem.itemKey());
			loadFlippers(items);
			setCurrentImages(items);
		}
		/**
		 * Left and right sub-items count from index 0, each within its own flipper. With items L,
		 * R, L, the left flipper gets children 0 and 1 and the right flipper gets child 0, and
		 * existing children at those indices are reused.
		 */
		private void loadFlippers(Vector<BannerSubItem> items) {
			ImageView iv;
			int leftIx = 0;
			int rightIx = 0;
			if(null != items) {
				Iterator<BannerSubItem> iter = items.iterator();
				while(iter.hasNext()) {
					BannerSubItem bsi = iter.next();
					if(bsi.isLeft()) {
						iv = createLeftImageView(bsi, leftIx);
						leftIx++;
					} else {
						iv = createRightImageView(bsi, rightIx);
						rightIx++;
					}
					Image image = bsi.getItem().getImage();
					if(null != image) {
						Bitmap bitmap = image.getBitmap();
						if(null != bitmap) {
							// Only image views with a bitmap get a tag and a click listener; the
							// others show the default drawable and ignore clicks.
							decorateImageView(iv, bsi);					
							mPageItem.setImageView(iv, bitmap, R.drawable.twobyone_banner_pressed, true);
						} else {
							undecorateImageView(iv);
						}
					} else {
						undecorateImageView(iv);
					}
				}
			}
			removeRemainingFlipperImages(leftIx, rightIx);
		}
		ImageView createLeftImageView(BannerSubItem bsi, Integer leftIx) {
			// getChildAt returns null past the last child, and only then is a new ImageView
			// inflated and appended, which keeps the child index equal to the sub-item's index on
			// that side.
			ImageView iv = (ImageView)mLeftFlipper.getChildAt(leftIx);
			if(null == iv) {
				iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image, null);
				mLeftFlipper.addView(iv);
			}
			return iv;
		}
		ImageView createRightImageView(BannerSubItem bsi, Integer rightIx) {
			ImageView iv = (ImageView)mRightFlipper.getChildAt(rightIx);
			if(null == iv) {
				iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image, null);
				mRightFlipper.addView(iv);
			}
			return iv;
		}
		void decorateImageView(ImageView iv, BannerSubItem bsi) {
			iv.setTag(bsi.createActionParams());
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageItem.getContext().reportItemClicked(mPosition, mPageItem.getItem());
					Params params = (Params)v.getTag();
					Action.instance().doAction(v.getContext(), params);
				}
			});
		}
		private void undecorateImageView(ImageView iv) {
			iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(R.drawable.ent_2x1_default));
			iv.setTag(null);
			iv.setOnClickListener(null);
		}
		/**
		 * The left and right vectors are split out of the same items loadFlippers used, so their
		 * sizes match the filled children and bound the index wrap below.
		 */
		void setCurrentImages(Vector<BannerSubItem> items) {
			Vector<BannerSubItem> leftVector = getLeftVector(items);
			Vector<BannerSubItem> rightVector = getRightVector(items);
			if(null == leftVector || null == rightVector) {
				return;
			}
			long currentTs = System.currentTimeMillis();
			State st = getState();
			// The saved indices are shown first so that, within the window, the same images stay
			// on screen across rebuilds.
			mLeftFlipper.setDisplayedChild(st.lastLeftIx);
			mRightFlipper.setDisplayedChild(st.lastRightIx);
			// Past the window each side steps forward and wraps: with three left items and saved
			// index 2, 3 > 3 fails, so the index returns to 0. A fresh state has timestamp 0, so
			// the first call steps at once, from 0 to 1 when there are at least two items.
			if((currentTs - st.timestamp) > mPageItem.REFRESH_WINDOW_MS) {
				if(leftVector.size() > (st.lastLeftIx + 1)) {
					st.lastLeftIx += 1;
				} else {
					st.lastLeftIx = 0;
				}
				if(rightVector.size() > (st.lastRightIx + 1)) {
					st.lastRightIx += 1;
				} else {
					st.lastRightIx = 0;
				}
				mLeftFlipper.setDisplayedChild(st.lastLeftIx);
				mRightFlipper.setDisplayedChild(st.lastRightIx);
				// State is saved only when a step happens, so the timestamp marks the last step,
				// not the last display.
				st.timestamp = currentTs;
				saveState(st);
			}			
		}
		Vector<BannerSubItem> getLeftVector(Vector<BannerSubItem> items) {
			Vector<BannerSubItem> v = new Vector<BannerSubItem>();
			if(null != items) {
				Iterator<BannerSubItem> iter = items.iterator();
				while(iter.hasNext()) {
					BannerSubItem bsi = iter.next();
					if(bsi.isLeft()) {
						v.add(bsi);
					}
				}
			}
			return v;
		}
		Vector<BannerSubItem> getRightVector(Vector<BannerSubItem> items) {
			Vector<BannerSubItem> v = new Vector<BannerSubItem>();
			if(null != items) {
				Iterator<BannerSubItem> iter = items.iterator();
				while(iter.hasNext()) {
					BannerSubItem bsi = iter.next();
					if(bsi.isRight()) {
						v.add(bsi);
					}
				}
			}
			return v;
		}
		private void removeRemainingFlipperImages(int leftIx, int rightIx) {
			// Add 'empty' image placeholders if there is no data
			if(0 == leftIx) {
				ImageView iv = (ImageView)mLeftFlipper.getChildAt(0);
				if(null == iv) {
					iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image,null);
					mLeftFlipper.addView(iv);
				}
				undecorateImageView(iv);
				// Counting the placeholder as one filled child keeps the trim loop below from
				// removing it.
				leftIx++;
			}
			// Remove stray images that are not needed
			int childCount = mLeftFlipper.getChildCount();
			// Removes from the end so lower indices stay valid: with 4 children and 2 left items,
			// children 3 and then 2 are removed.
			for(int l = childCount - 1; l >= leftIx; l--) {
				mLeftFlipper.removeViewAt(l);
			}

			if(0 == rightIx) {
				ImageView iv = (ImageView)mRightFlipper.getChildAt(0);
				if(null == iv) {
					iv = (ImageView)mPageItem.getContext().getLayoutInflater().inflate(R.layout.ent_banner_2x1_image,null);
					mRightFlipper.addView(iv);
				}
				undecorateImageView(iv);
				rightIx++;
			}
			// Remove stray images that are not needed
			childCount = mRightFlipper.getChildCount();
			for(int r = childCount - 1; r >= rightIx; r--) {
				mRightFlipper.removeViewAt(r);
			}
		}
		State getState() {
			// The preferences file is named after the runtime class and keyed by itemKey, so items
			// sharing a first template string share one rotation state.
			SharedPreferences prefs = mPageItem.getContext().getSharedPreferences(mPageItem.getClass().getSimpleName(),  Context.MODE_PRIVATE);
			String key = prefs.getString(mPageItem.itemKey(), "");

			State st;
			if(key.length() == 0) {
				st = new State(0, 0, 0);
			} else {
				st = new State(key);
				// A stored value whose timestamp fails to parse stays at -1 and is replaced by the
				// zero state.
				if(st.timestamp < 0) {
					st = new State(0, 0, 0);
				}
			}
			return st;
		}
		void saveState(State st) {
			SharedPreferences prefs = mPageItem.getContext().getSharedPreferences(mPageItem.getClass().getSimpleName(),  Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString(mPageItem.itemKey(), st.serialize());
			// commit writes the edit synchronously before returning.
			ed.commit();
		}
	}
}
