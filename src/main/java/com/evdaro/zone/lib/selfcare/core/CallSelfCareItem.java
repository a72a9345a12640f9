/*
 * Turns a customer-care item into a plain feature item with the small_image template, picked by
 * the device locale and shown only when voice is supported. The factory first records in a static
 * flag whether the default locale is en_US or es_US. It then adds the rewritten item only if the
 * item's template matches that language. An item carrying the other language's template adds
 * nothing to the container.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;

import com.evdaro.zone.lib.core.FeatureItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.data.GuardianData;

import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Shows the customer care item for the current locale as a plain feature item,
 * when voice is supported.
 */
public class CallSelfCareItem {
	private static Logger log = Logger.getLogger(CallSelfCareItem.class);

	public static final String ITEM_TYPE = "call_customer_care";
	private static final String TEMPLATE_CALL_CUSTOMER_CARE_ENGLISH = "call_customer_care_en_template";
	private static final String TEMPLATE_CALL_CUSTOMER_CARE_SPANISH = "call_customer_care_es_template";
	private static final String TEMPLATE_SMALL_IMAGE = "small_image";
	/**
	 * Static, so it is shared by every factory call: it starts as English, and a locale that is
	 * neither en_US nor es_US keeps whatever the last matching locale set.
	 */
	private static boolean isLocaleEngilsh = true;
	private static final String EN_US_LOCALE = "en_US";
	private static final String ES_US_LOCALE = "es_US";

	public static class Factory extends PageItemFactory {

		@Override
		public void createPageItem(Page page, Item item,
				PageItemContainer container, Intent intent) {
			// Locale.toString joins language and country with an underscore, so a US English
			// device yields en_US.
			if (Locale.getDefault().toString().equals(EN_US_LOCALE))
				isLocaleEngilsh = true;
			else if (Locale.getDefault().toString().equals(ES_US_LOCALE))
				isLocaleEngilsh = false;

			if (GuardianData.instance().isVoiceSupported()) {
				if (isLocaleEngilsh&&item.getTemplate().equals(TEMPLATE_CALL_CUSTOMER_CARE_ENGLISH)) {
					// The copy keeps id, title, text, image, action and uri but sets the type to
					// feature and the template to small_image before it is wrapped in a
					// FeatureItem.
					Item newitem= new Item(item.getId(), "feature", TEMPLATE_SMALL_IMAGE,
							item.getTitle(), null, item.getText(), item.getImage(),
							item.getAction(), item.getUri(), null, null, null,
							null);
					container.addPageItem(page, newitem, new FeatureItem(
							page, newitem));
				} else if (!isLocaleEngilsh&&item.getTemplate().equals(TEMPLATE_CALL_CUSTOMER_CARE_SPANISH)) {
					// Same copy as the English branch; for example, an es_US device given the
					// English template runs neither branch and adds nothing.
					Item newitem= new Item(item.getId(), "feature", TEMPLATE_SMALL_IMAGE,
							item.getTitle(), null, item.getText(), item.getImage(),
							item.getAction(), item.getUri(), null, null, null,
							null);
					container.addPageItem(page, newitem, new FeatureItem(
							page, newitem));
				} 

			}
		}

	}
}
