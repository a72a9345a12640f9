/*
 * Lists a gallery banner's sub items through BannerSubItemAdapter, using the gallery row layout
 * and default image, and files them under the banner's own key.
 */
package com.evdaro.zone.lib.entertainment;

import com.evdaro.zone.sprint.dev.R;

/**
 * Adapter over the sub items filed under a gallery banner's key.
 */
public class GalleryAdapter extends BannerSubItemAdapter {

	private GalleryBannerItem mPageItem;

	public GalleryAdapter(GalleryBannerItem pageItem) {
		super(pageItem, R.layout.gallery_item, R.drawable.ent_gallery_default);
		mPageItem = pageItem;
	}

	@Override
	protected String itemKey() {
		return mPageItem.itemKey();
	}
}
