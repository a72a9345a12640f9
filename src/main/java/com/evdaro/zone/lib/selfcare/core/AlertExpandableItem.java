/*
 * Extends ExpandableItem and adds nothing; its protected constructor only passes the page and item
 * up.
 */
package com.evdaro.zone.lib.selfcare.core;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class AlertExpandableItem extends ExpandableItem {

	protected AlertExpandableItem(Page page, Item item) {
		super(page, item);
	}
}
