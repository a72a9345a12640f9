/*
 * Renders a two-square banner row in a list. The factory adds the item to its container, and
 * getView either inflates a new row or reuses a recycled one. A ViewHolder, kept as the row's tag,
 * fills the left square from the item's own image and the right square from the sub-items found
 * under the first template string. A square with a bitmap gets the pressed-state drawable and a
 * click listener that reports the click and runs the action whose Params sit in the view's tag. A
 * square without a bitmap falls back to a default drawable with no tag or listener.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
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

public class TwoByOneBannerItem extends BannerItem {
	public static final String ITEM_TYPE = "ent_two_by_one_banner";
	
	private static final String TAG = "TwoByOneBannerItem";
	private static int LAYOUT_ID = R.layout.twobyone_banner_layout;

	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer parent, Intent dataIntent) {
			parent.addPageItem(page, item, new TwoByOneBannerItem(page, item));		
		}		
	}
	public TwoByOneBannerItem(Page page, Item item) {
		super(page, item);
		setLayoutId(LAYOUT_ID);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
	}

	/**
	 * Sub-items are looked up by the first template string, so getTemplates must return at least
	 * one entry.
	 */
	private String itemKey() {
		return getTemplates()[0];
	}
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
			// A recycled row with no ViewHolder tag gets a fresh holder, which sets itself as the
			// tag so later reuse finds it.
			if(null == holder) {
				holder = new ViewHolder(row);
			}
		}
		holder.populateFrom(this, position);
		return row;
	}

	static class ViewHolder {
		TwoByOneBannerItem mPageItem = null;
		private ImageView mLeftSquare = null;
		private ImageView mRightSquare = null;
		int mPosition = -1;
		ViewHolder(View row) {
			row.setTag(this);
			mLeftSquare = (ImageView)row.findViewById(R.id.twobyone_left_square);
			mRightSquare = (ImageView)row.findViewById(R.id.twobyone_right_square);
		}
		void populateFrom(TwoByOneBannerItem pageItem, int position) {
			// mPageItem must be set before addImage runs, since addImage and undecorateImageView
			// both reach the context through it.
			mPageItem = pageItem;
			mPosition = position;
			Image image = pageItem.getItem().getImage();
			addImage(pageItem, mLeftSquare, image);
			Vector<BannerSubItem> biv = BannerSubItem.getVector(pageItem.itemKey());
			if(null == biv || biv.isEmpty()) {
				undecorateImageView(mRightSquare);
			} else {
				// Every sub-item writes to the same right square, so the last one wins. With three
				// sub-items, the third one's image stays shown, or the default if it has no
				// bitmap.
				Iterator<BannerSubItem> iter = biv.iterator();
				while(iter.hasNext()) {
					BannerSubItem bsi = iter.next();
					image = bsi.getItem().getImage();
					addImage(bsi, mRightSquare, image);
				}
			}
		}
		void addImage(PageItem pi, ImageView iv, Image image) {
			if(null != image) {
				Bitmap bitmap = image.getBitmap();
				if(null != bitmap) {
					mPageItem.setImageView(iv, bitmap, R.drawable.twobyone_banner_pressed, true);
					// The click listener reads its Params back from the tag, so the tag is set
					// together with the listener and cleared together with it in
					// undecorateImageView.
					iv.setTag(pi.createActionParams());
					iv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mPageItem.getContext().reportItemClicked(mPosition, mPageItem.getItem());
							Params params = (Params)v.getTag();
							Action.instance().doAction(v.getContext(), params);
						}
					});

				} else {
					undecorateImageView(iv);
				}
			} else {
				undecorateImageView(iv);
			}
		}
		private void undecorateImageView(ImageView iv) {
			iv.setImageDrawable(mPageItem.getContext().getResources().getDrawable(R.drawable.ent_2x1_default));
			iv.setTag(null);
			iv.setOnClickListener(null);
		}
	}
}
