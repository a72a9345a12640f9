package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;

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
    /**
     * 0 leaves the background of the item's view as its layout has it.
     */
    private int mBackgroundResId = 0;
    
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

    /** Sets the background drawn behind this item's view when the page shows it */
    public void setBackgroundResource(int resId) {
        mBackgroundResId = resId;
        invalidateView();
    }

    /** The page hands over each view it got from getView, which then takes the background */
    @Override
    public void setLastView(View view) {
        super.setLastView(view);
        if ((mBackgroundResId != 0) && (view != null)) {
            view.setBackgroundResource(mBackgroundResId);
        }
    }

    /** Called when the item is created, do not call directly */
    @Override
    public void onCreate(DisplayableActivity context, Bundle instanceBundle) {
        // This is set before super.onCreate, so getContext() already works in anything that call
        // reaches. The context must be a PageActivity, or the cast throws ClassCastException.
        mContext = (PageActivity)context;
        super.onCreate(context, instanceBundle);
    }

}
