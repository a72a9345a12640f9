package com.evdaro.zone.lib.core;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

/**
 * Accepts the PageItems that a PageItemFactory creates for a page.
 */
public interface PageItemContainer {

    /**
     * Add a PageItem to the page.
     * @param page The page for the PageItem
     * @param item The Item the PageItem was created from
     * @param pageItem The new PageItem
     */
    public void addPageItem(Page page, Item item, PageItem pageItem);
}
