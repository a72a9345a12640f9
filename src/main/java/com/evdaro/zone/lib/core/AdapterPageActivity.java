/*
 * Base page activity that collects the page's items in one DisplayableItemListAdapter and binds
 * that adapter to a view of the subclass's layout. onCreate sets the layout and loads the content;
 * the clearView, addToView and refreshView overrides send the page's items to the adapter and
 * attach it to the view. updateItemView redraws one changed item. The view found by
 * getAdapterViewId must be either an AdapterOwner or an AdapterView, because refreshView casts it
 * to one or the other.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.apache.log4j.Logger;

/**
 * A page whose items are shown through a {@link DisplayableItemListAdapter} in one view of the
 * subclass's layout: an AdapterView, or a view that builds its rows from the adapter itself
 * ({@link AdapterOwner}).
 */
public abstract class AdapterPageActivity extends PageActivity {

    private Logger log = Logger.getLogger(AdapterPageActivity.class);

    /**
     * One adapter for the activity's whole life; refreshView and updateItemView hand this same
     * instance to the view.
     */
    protected DisplayableItemListAdapter mListAdapter = new DisplayableItemListAdapter();

    /**
     * A view that shows an adapter's items but is no AdapterView.
     */
    public interface AdapterOwner {
        /**
         * Lets updateItemView tell whether the owner has been given an adapter yet, and rebuild
         * only one that has.
         */
        public boolean hasAdapter();
        public void setAdapter(Adapter adapter);
    }

    /** The layout of the page */
    protected abstract int getLayoutId();

    /** The id of the view in the layout that shows the items */
    protected abstract int getAdapterViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the content is loaded, so that findViewById in refreshView can
        // find the adapter view.
        setContentView(getLayoutId());
        // Content is loaded with the saved state so items can restore themselves.
        refreshContent(false, savedInstanceState);
    }

    @Override
    public void addToView(DisplayableItem item) {
        mListAdapter.addToView(item);
    }

    @Override
    protected void clearView() {
        mListAdapter.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void refreshView() {
        log.debug("refreshView(): " + mListAdapter.getCount() + " items");
        View view = findViewById(getAdapterViewId());
        // Any view that is not an AdapterOwner is cast to AdapterView, so a layout id that points
        // at some other kind of view throws ClassCastException here.
        if (view instanceof AdapterOwner) {
            ((AdapterOwner) view).setAdapter(mListAdapter);
        } else {
            ((AdapterView<ListAdapter>) view).setAdapter(mListAdapter);
        }
    }

    /**
     * An AdapterView redraws the item from the adapter; an AdapterOwner that shows the adapter
     * builds its rows again.
     */
    @Override
    public void updateItemView(DisplayableItem item) {
        // Done before either branch, so the item's view is invalidated whichever kind of view
        // shows it.
        item.invalidateView();
        View view = findViewById(getAdapterViewId());
        if (view instanceof AdapterOwner) {
            AdapterOwner owner = (AdapterOwner) view;
            // An owner that has not been given an adapter is left alone; only an owner already
            // showing one rebuilds its rows.
            if (owner.hasAdapter()) {
                owner.setAdapter(mListAdapter);
            }
        } else {
            // An AdapterView asks the adapter for its rows again once it is told that the data has
            // changed.
            mListAdapter.notifyDataSetChanged();
        }
    }
}
