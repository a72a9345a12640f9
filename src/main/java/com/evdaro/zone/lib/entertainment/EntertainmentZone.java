/*
 * Plugs the entertainment feature into the app's zone framework. At creation it subscribes to feed
 * updates, loads partner keys, and registers a JSON loader plus the page-item factories that turn
 * feed items into entertainment views. The remaining lifecycle and feed callbacks do nothing.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.CoreZoneParser;
import com.evdaro.zone.lib.core.FeedUpdateListener;
import com.evdaro.zone.lib.core.FeedUpdateService;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.Zone;
import com.evdaro.zone.lib.data.PartnerKeysData;

import java.io.File;

public class EntertainmentZone implements Zone, FeedUpdateListener {

	public static final String BASE_TAG = "Entertainment";

	public static final String TYPE_ENTERTAINMENT = "entertainment";

	@Override
	public void onCreate(Context app) {
		FeedUpdateService.addUpdateListener(this);
		// The app search partner key, from raw/partner_keys until the feed sends a newer one.
		PartnerKeysData.initialize(app, false);
		// The loader is registered under the key partner_keys with the core JSON parser, after the
		// initial load above.
		CoreZoneParser.addJsonLoader("partner_keys", new PartnerKeysData.Loader());
		// Each type string maps to a factory whose createPageItem builds the matching item. Two
		// entries use their classes' ITEM_TYPE constants, which keeps those keys and classes in
		// step.
		PageItemFactory.addType("ent_promo_banner", new PromoBannerItem.Factory());
        PageItemFactory.addType("ent_ad_banner", new AdBannerItem.Factory());
        PageItemFactory.addType("ent_banner_sub", new BannerSubItem.Factory());
        PageItemFactory.addType("ent_gallery_banner", new GalleryBannerItem.Factory());
        PageItemFactory.addType(CoverFlowBannerItem.ITEM_TYPE, new CoverFlowBannerItem.Factory());
        PageItemFactory.addType("ent_two_by_one_banner", new TwoByOneBannerItem.Factory());
        PageItemFactory.addType("ent_two_by_one_flipper", new TwoByOneFlipperItem.Factory());
        PageItemFactory.addType("music_plus_search_item", new MusicPlusSearchItem.Factory());
        PageItemFactory.addType(CustomListItem.ITEM_TYPE, new CustomListItem.Factory());
		PageItemFactory.addType("install_ent_shortcut", new ShortcutItem.Factory());
	}

	public void onBoot(Context context, Intent intent) {
	}

	@Override
	public void onLaunch(Context context) {
	}

	public void onFeedUpdate(boolean manual, int source) {
	}

	/**
	 * Reports false and does nothing else.
	 */
	public boolean onFeedUpdateError(boolean manual, int source, String errMsg) {
		return false;
	}

	public void clearData(Context context) {
	}

	public void exportData(Context context, File directory) {
	}

}
