package com.evdaro.zone.lib.entertainment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.sprint.dev.R;

import java.util.Vector;

/**
 * Adapter over the sub items filed under a gallery banner's key. Row i shows sub item i's
 * bitmap, so positions match the indexes the banner's listeners read from the same vector.
 */
public class GalleryAdapter extends BaseAdapter {

	private GalleryBannerItem mPageItem;

	public GalleryAdapter(GalleryBannerItem pageItem) {
		mPageItem = pageItem;
	}

	@Override
	public int getCount() {
		return BannerSubItem.vectorSize(mPageItem.itemKey());
	}

	@Override
	public Object getItem(int position) {
		Vector<BannerSubItem> v = BannerSubItem.getVector(mPageItem.itemKey());
		return (v != null && position < v.size()) ? v.elementAt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = (ImageView) mPageItem.getContext().getLayoutInflater().inflate(
					R.layout.gallery_item, parent, false);
		}

		// A sub item without a bitmap shows the default picture.
		Bitmap bitmap = null;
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
			iv.setImageResource(R.drawable.ent_gallery_default);
		}
		return iv;
	}
}
