/*
 * A cover flow adapter that passes its layout and default drawable to the base class and takes its
 * key from the cover flow banner.
 */
package com.evdaro.zone.lib.entertainment;

import com.evdaro.zone.sprint.dev.R;

/**
 * Adapter over the sub items filed under a cover flow banner's key.
 */
public class CoverFlowAdapter extends BannerSubItemAdapter {

	/**
	 * A typed reference is kept here because the base class's field is private and of type
	 * BannerItem.
	 */
	private CoverFlowBannerItem mPageItem;

	public CoverFlowAdapter(CoverFlowBannerItem pageItem) {
		super(pageItem, R.layout.coverflow_item, R.drawable.ent_coverflow_default);
		mPageItem = pageItem;
	}

	@Override
	protected String itemKey() {
		return mPageItem.itemKey();
	}
}
