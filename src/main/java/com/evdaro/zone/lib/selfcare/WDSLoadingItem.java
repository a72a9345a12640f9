/*
 * Placeholder row that shows a loading spinner, or a text message in its place. The public
 * constructor builds its Item through createItem with the message as the item text, while the
 * Factory wraps an existing Item. The row defines no action.
 */
package com.evdaro.zone.lib.selfcare;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;

public class WDSLoadingItem extends PageItem {

    public static final String ITEM_TYPE = "wds_loading";
    
    /**
     * Returned by getViewType, so the layout id serves as the view type.
     */
    private static int LAYOUT_ID = R.layout.wds_loading_item;
    
    protected WDSLoadingItem(Page page, Item item) {
        super(page, item);
    }

    public WDSLoadingItem(Page page, String uid, String mLoadingTxt) {
        this(page, createItem(uid, mLoadingTxt));
    }

    private static Item createItem(String uid, String mLoadingTxt) {
        Item result = new Item(uid, ITEM_TYPE, ITEM_TYPE, null, null, mLoadingTxt, null, "none",
                null, null, null, null, null);
        return result;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        // Text and spinner are set only when a new row is inflated; a recycled convertView is
        // returned unchanged and keeps whatever it showed before.
        if (result == null) {
            result = getContext().getLayoutInflater().inflate(getViewType(), null);
            Item item = getItem();
            TextView textView = (TextView) result.findViewById(R.id.feature_text);
            ProgressBar spinner = (ProgressBar)result.findViewById(R.id.loading_spinner);
            if (textView != null) {
                String text = item.getText();
                // A null text leaves the spinner visible and the text view as inflated; any
                // non-null text, even an empty one, hides the spinner.
                if (text != null) {
                    if(spinner != null) spinner.setVisibility(View.GONE);
                    textView.setText(text);
                }
            }
        }
        return result;
    }

    /**
     * Not applicable for this item type
     */
    @Override
    public Params createActionParams() {
        return null;
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer pageItemContainer, Intent extras) {
            pageItemContainer.addPageItem(page, item, new WDSLoadingItem(page, item));
        }
    }

}
