package com.evdaro.zone.lib.core;

import android.content.Intent;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.HashMap;

/**
 * The base class for factories that create PageItem instances
 */
public abstract class PageItemFactory {

    /**
     * There is one factory per item type, held statically for the life of the process and shared
     * by every PageActivity.
     */
    private static HashMap<String, PageItemFactory> mFactoryByType = new HashMap<String, PageItemFactory>();

    /**
     * Registers a factory for the given item type.
     * @param type The item type
     * @param factory The factory for that type
     */
    public static void addType(String type, PageItemFactory factory) {
        // Registering a type twice throws. Code that registers types must therefore run only once
        // per process. A type mapped to null counts as unregistered.
        if(mFactoryByType.get(type) != null)
            throw new IllegalStateException("ListTypeFactory already registered for type '" + type + "'");

        mFactoryByType.put(type, factory);
    }

    /**
     * Create one or more PageItems for the given Page and Item, and add to the PageItemContainer.
     * @param page The page for the PageItem
     * @param item The Item describing what the PageItem will contain
     * @param pageItemContainer A container that accepts new PageItems
     */
    public static void create(Page page, Item item, PageItemContainer pageItemContainer, Intent intent) {
        PageItemFactory factory = mFactoryByType.get(item.getType());
        // Types with no registered factory produce nothing. The container is never called, and the
        // item silently drops from the page.
        if(factory != null)
            factory.createPageItem(page, item, pageItemContainer, intent);
    }

    /**
     * Implementation for the factory must override this method. The factory should create a PageItem based on the given
     * information and then use the pageItemContainer to add the PageItem to the page.
     * @param page The page for the PageItem
     * @param item The Item describing what the PageItem will contain
     * @param pageItemContainer A container that accepts new PageItems
     * @param intent The intent that created the context
     */
    public abstract void createPageItem(Page page, Item item, PageItemContainer pageItemContainer,
                              Intent intent);
}
