/*
 * List row for a page item that shows a title and text and, when the item carries a url, opens it
 * in WDSWebViewActivity. Items come either from the Factory, which wraps an existing Item, or from
 * the public constructor, which builds one through createItem. getView reuses rows through a
 * ViewHolder kept on the row under TAG_ID. createActionParams reads the url from the item's
 * getExtra to build the intent.
 */
package com.evdaro.zone.lib.selfcare;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

public class DynamicWDSPageItem extends PageItem {
	public static final String ITEM_TYPE = "dynamic_item";
	
    /**
     * getViewType returns this layout id, so the layout resource id also serves as the view type.
     */
    private static int LAYOUT_ID = R.layout.feature_item_no_image;
    /**
     * Resource id used as the View tag key under which each ViewHolder stores itself on its row.
     */
    private static final int TAG_ID = R.string.dynamic_item_view_holder;
    /**
     * Styles shared by all instances and applied once per new holder.
     */
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");


    protected DynamicWDSPageItem(Page page, Item item) {
        super(page, item);
    }

	public DynamicWDSPageItem(Page page, String uniqueId, String title, String text, String url) {
		this(page, createItem(uniqueId, title, text, url));
	}

	/**
	 * Builds a bare Item of type ITEM_TYPE with fixed "none" and null fields; only the id, title,
	 * text and url vary.
	 */
	public static Item createItem(String uniqueId, String title, String text, String url) {
		Item result = new Item(uniqueId, ITEM_TYPE, ITEM_TYPE, title, null, text, null, "none", null, url, null, null, null);
		return result;
	}
	
    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity context = getContext();
        ViewHolder viewHolder;
        // A new row gets a holder that tags itself on the row; a recycled row's holder is looked
        // up by TAG_ID and rebuilt if the row carries none.
        if (null == row) {
            row = context.getLayoutInflater().inflate(getViewType(), null);
            viewHolder = new ViewHolder(row);
        } else {
            viewHolder = (ViewHolder) row.getTag(TAG_ID);
            if (viewHolder == null)
            	viewHolder = new ViewHolder(row);
        }
        // populate the fields
        Item item = getItem();
        String title = item.getTitle();
        // An empty or missing title hides the view with GONE so it takes no space; setting VISIBLE
        // again matters because a recycled row may have hidden it.
        if (Util.isNonEmptyString(title)) {
            viewHolder.title.setText(title);
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        String text = item.getText();
        // Same show-or-hide rule for the body text.
        if (Util.isNonEmptyString(text)) {
            viewHolder.text.setText(text);
            viewHolder.text.setVisibility(View.VISIBLE);
        } else {
            viewHolder.text.setVisibility(View.GONE);
        }
        return row;
    }
    
    @Override
    public Params createActionParams() {
        Item item = getItem();
        // No url means null params, so tapping the row has no action.
        String url = item.getExtra();
        Params result = null;
        if (Util.isNonEmptyString(url)) {
            result = new Params();
            Intent webviewIntent = new Intent(getContext(), WDSWebViewActivity.class);
            // The intent data carries the parsed url to WDSWebViewActivity.
            webviewIntent.setData(Uri.parse(url));
            result.setIntent(webviewIntent);
        }
        return result;
    }
    
    /**
     * Wraps an Item built elsewhere and adds it to the container, bypassing createItem.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer pageItemContainer, Intent extras) {
        	pageItemContainer.addPageItem(page, item, new DynamicWDSPageItem(page, item));
        }
    }

    /**
     * Caches the two TextViews so getView avoids repeated findViewById on recycled rows.
     */
    static class ViewHolder extends ItemBackgroundViewHolder {
        TextView title;
        TextView text;
        
        ViewHolder(View row) {
            super(row);
            // The null checks allow a layout without these views, but getView uses title and text
            // unchecked, so LAYOUT_ID must contain both.
            title = (TextView)row.findViewById(R.id.feature_title);
            if (title != null)
                sTitleStyle.apply(title);
            text = (TextView)row.findViewById(R.id.feature_text);
            if (text != null)
                sTextStyle.apply(text);
            // store the holder on the row
            row.setTag(TAG_ID, this);
        }
    }
}
