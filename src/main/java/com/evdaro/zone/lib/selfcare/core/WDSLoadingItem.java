/*
 * Shows a placeholder row while page content loads. createItem builds an Item of type ITEM_TYPE
 * that carries the given text, and the public constructor wraps that Item. getView inflates the
 * row's layout, stretches it to the parent's height, and hides the spinner when the item has text.
 * Factory lets the page framework build the same row from an existing Item.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.selfcare.R;

/**
 * This class displays the status in searching for WDS content.  A progress wheel is shown while content is
 * being loaded in the background.
 */
public class WDSLoadingItem extends PageItem {
	
    public static final String ITEM_TYPE = "wds_loading";

    private static int LAYOUT_ID = R.layout.wds_loading_item;

    /*
     * see PageItem superclass
     */
	protected WDSLoadingItem(Page page, Item item) {
		super(page, item);
	}

	public WDSLoadingItem(Page page, String uid, String text) {
        this(page, createItem(uid, text));
    }

	/*
     * Creates the item backing this page item.
     */
    public static Item createItem(String uid, String text) {
    	Item item = new Item(uid, ITEM_TYPE, ITEM_TYPE, null, null, text, null, "activity", null, null, null, null, null);
        return item;
    }
    
    /*
     * see PageItem superclass
     */
    public int getViewType() {
        // The layout id also serves as the view type, and getView inflates whatever this returns.
        return LAYOUT_ID;
    }

    /*
     * see PageItem superclass
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // All setup, including hiding the spinner, happens only on first inflation; a passed-in
        // convertView is returned unchanged.
        if (result == null) {
            LayoutInflater inflater = getContext().getLayoutInflater();
            result = inflater.inflate(getViewType(), parent, false);
            // Matching the parent's current height lets the row fill the visible list area.
            result.setMinimumHeight(parent.getHeight());
            
            Item item = getItem();
            ProgressBar pb = (ProgressBar) result.findViewById(R.id.loading_spinner);
            String text = item.getText();
            // Any non-null text, even an empty string, hides the spinner; with null text the
            // spinner stays visible.
            if (text != null && pb != null) {
                pb.setVisibility(View.GONE);
            }
		}
        return result;
    }

    /*
     * see PageItem superclass
     */
    public Params createActionParams() {
        // Returning null gives this row no action parameters.
        return null;
    }

    /*
     * see PageItemFactory superclass
     */
    public static class Factory extends PageItemFactory {
        public void createPageItem(Page page, Item item, PageItemContainer pageItems, Intent intent) {           	
            pageItems.addPageItem(page, item, new WDSLoadingItem(page, item));
        }
    }
}
