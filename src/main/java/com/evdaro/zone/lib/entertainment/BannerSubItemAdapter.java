/*
 * Base adapter that shows one ImageView per sub item in the vector filed under the key a subclass
 * gives. The count and the items are read from that vector on each call, so the list follows
 * changes to it. Only a bitmap that a sub item's Image already holds is shown; this adapter starts
 * no load.
 */
package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Image;

import java.util.Vector;

/**
 * Adapter over the sub items filed under a banner's key. Row i shows sub item i's bitmap, so
 * positions match the indexes the banner's listeners read from the same vector.
 */
public abstract class BannerSubItemAdapter extends BaseAdapter {

	private BannerItem mPageItem;
	private int mLayoutId;
	private int mDefaultImageId;

	protected BannerSubItemAdapter(BannerItem pageItem, int layoutId, int defaultImageId) {
		mPageItem = pageItem;
		mLayoutId = layoutId;
		mDefaultImageId = defaultImageId;
	}

	/** The key the banner's sub items are filed under. */
	protected abstract String itemKey();

	@Override
	public int getCount() {
		// The count comes from the vector for the key at the time of the call.
		return BannerSubItem.vectorSize(itemKey());
	}

	@Override
	public Object getItem(int position) {
		Vector<BannerSubItem> v = BannerSubItem.getVector(itemKey());
		// A position past the end of the vector, or a key with no vector, gives null instead of
		// throwing.
		return (v != null && position < v.size()) ? v.elementAt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, since the rows have no other stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The convert view is reused; the inflated layout must have an ImageView at its root for
		// the cast to work.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = (ImageView) mPageItem.getContext().getLayoutInflater().inflate(
					mLayoutId, parent, false);
		}

		// A sub item without a bitmap shows the default picture.
		Bitmap bitmap = null;
		// A null sub item, one with no Image, or an Image with no bitmap all show the default
		// image.
		BannerSubItem bsi = (BannerSubItem) getItem(position);
		if (bsi != null) {
			Image image = bsi.getItem().getImage();
			if (image != null) {
				bitmap = image.getBitmap();
			}
		}
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(mDefaultImageId);
		}
		return iv;
	}
}
