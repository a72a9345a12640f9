package com.evdaro.zone.lib.core.search;

import com.evdaro.zone.lib.core.data.Item;

import java.util.List;

/**
 * Receives the outcome of an ItemSearchEngine search, on the UI thread.
 */
public interface IItemSearchResponseListener {

    /**
     * @param result the matching items, best match first; empty if none matched
     */
    public void onItemSearchSuccess(List<Item> result);

    /**
     * @param errorResponse a description of the failure
     */
    public void onItemSearchFailure(String errorResponse);
}
