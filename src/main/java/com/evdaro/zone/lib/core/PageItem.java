package com.evdaro.zone.lib.core;

import android.os.Bundle;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.data.UserViewable;

/**
 * Abstract base class for page items.
 */
public abstract class PageItem extends DisplayableItem {
    /**
     * This stays null until onCreate, so getContext() must not be relied on earlier.
     */
    private PageActivity mContext = null;
    private Page mPage;
    private Item mItem;
    
    /** Derived classes must have a constructor that takes the page and item */
    protected PageItem(Page page, Item item) { mPage = page; mItem = item; }

    /** Returns the {@link UserViewable} (a {@link Item} object) */
    @Override
    public UserViewable getUserViewableItem() { return mItem; }

    /** Returns the {@link PageActivity} in which this item is contained */
    public PageActivity getContext() { return mContext; }

    /** Returns the {@link Page} for this item */
    public Page getPage() { return mPage; }

    /** Returns the item */
    public Item getItem() { return mItem; }

    /** Called when the item is created, do not call directly */
    @Override
    public void onCreate(DisplayableActivity context, Bundle instanceBundle) {
        // This is set before super.onCreate, so getContext() already works in anything that call
        // reaches. The context must be a PageActivity, or the cast throws ClassCastException.
        mContext = (PageActivity)context;
        super.onCreate(context, instanceBundle);
    }

}
