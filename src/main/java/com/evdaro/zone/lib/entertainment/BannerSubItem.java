/*
 * Registers banner sub items in a static table, grouped by the first segment of their
 * "!"-separated template. BannerItem.addImages later fetches the group with the same key and draws
 * one image per entry. Each item joins its group in onCreate. An item whose template contains
 * "!first" empties its existing group first, so reloading a page replaces the group instead of
 * growing it. The item draws no view of its own.
 */
package com.evdaro.zone.lib.entertainment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

import java.util.Hashtable;
import java.util.Vector;

public class BannerSubItem extends PageItem {
    private static final String TAG = "BannerSubItem";

    public static final String ITEM_TYPE = "ent_banner_sub";

    public static final String TEMPLATE_SEPARATOR = "!";

    public static class Factory extends PageItemFactory {

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new BannerSubItem(page, item));
        }

    }

    public BannerSubItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) {
        super.onCreate(displayableActivity, savedInstanceState);
        Log.d(TAG, "onCreate()" + getItem().toString());
        addBannerSubItem(this);
    }

    private String itemKey() {
        // For the template "promo!first!left" this is "promo". A template starting with "!" gives
        // an empty key, and such an item is not registered.
        return getTemplates()[0];
    }

    public boolean isFirst() {
        // This is a plain substring test, so "!first" anywhere in the template matches, including
        // inside a longer segment such as "!firstrow".
        return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "first") >= 0;
    }

    public boolean isLeft() {
        return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "left") >= 0;
    }

    public boolean isRight() {
        return getItem().getTemplate().indexOf(TEMPLATE_SEPARATOR + "right") >= 0;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private String[] getTemplates() {
        Item item = getItem();
        return item.getTemplate().split(TEMPLATE_SEPARATOR);
    }

    /**
     * Static, so each group persists across pages until clearVector removes it.
     */
    private static Hashtable<String, Vector<BannerSubItem>> bannerMap = new Hashtable<String, Vector<BannerSubItem>>();

    public static void addBannerSubItem(BannerSubItem item) {
        String key = item.itemKey();
        if (key == null) {
            return;
        }
        if (key.length() == 0) {
            return;
        }

        // The first item for a new key creates the group even when that item is not marked first.
        Vector<BannerSubItem> biv = bannerMap.get(key);
        if (biv == null) {
            biv = new Vector<BannerSubItem>();
            biv.add(item);
            bannerMap.put(key, biv);
        } else {
            if (item.isFirst()) {
                biv.clear();
            }
            biv.add(item);
        }
    }

    /**
     * Related to BannerItem vector.
     */
    public static int vectorSize(String key) {
        Vector<BannerSubItem> biv = getVector(key);
        if (biv == null) {
            return 0;
        } else {
            return biv.size();
        }
    }

    public static void clearVector(String key) {
        // The vector is emptied as well as removed, so any caller still holding it from getVector
        // sees it as empty.
        Vector<BannerSubItem> biv = bannerMap.remove(key);
        if (biv != null) {
            biv.clear();
        }
    }

    /**
     * Related to BannerItem vector.
     */
    public static Vector<BannerSubItem> getVector(String key) {
        return bannerMap.get(key);
    }
}
