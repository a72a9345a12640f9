/*
 * Renders a title-and-text page item without an image and, when tapped, opens a URL in
 * WDSWebViewActivity, recording an article view for reporting. Items come either from the Factory,
 * which wraps a page item unchanged, or from the convenience constructor, which builds one through
 * createItem. getView binds through a ViewHolder cached on the row under TAG_ID.
 * createActionParams reads the URL from the item's extra, passes the page title as a "title"
 * extra, and may insert a ReportItem into ReportingDB while it builds the params.
 */
package com.evdaro.zone.lib.selfcare.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.utils.Utils;

public class DynamicWDSPageItem extends PageItem {

    /**
     * Same value as DynamicTrendingPageItem.ITEM_TYPE; createItem uses it for both the type and
     * the template.
     */
    public static final String ITEM_TYPE = "dynamic_item";
    private static int LAYOUT_ID = R.layout.feature_item_no_image;
    /**
     * A resource id used only as a unique key for View.setTag(int, Object), which requires keys of
     * that kind.
     */
    private static final int TAG_ID = R.string.dynamic_item_view_holder;

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * Overwritten on every getView call, so it holds the title of the last bind.
     */
    private String articleTitle = null;

	protected DynamicWDSPageItem(Page page, Item item) {
        super(page, item);
    }
    
	public DynamicWDSPageItem(Page page, String key, String title, String text,String url) {
		 // Builds the item with createItem; key becomes the item id.
		 this(page, createItem(key, title, text, url));
    }

    public static Item createItem(String key, String title, String text, String url) {
        Item item = new Item(key, ITEM_TYPE, ITEM_TYPE, title, null, 
        		text, null, "activity", null, url, null, null, null);
        return item;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity context = getContext();
        ViewHolder holder;
        if (row == null) {
            row = context.getLayoutInflater().inflate(getViewType(), null);
            holder = new ViewHolder(row);
        } else {
            // A recycled row without a holder under TAG_ID gets one built and tagged now.
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        Item item = getItem();
        articleTitle = item.getTitle();
        // Empty fields are hidden rather than blanked, so a recycled row shows no old text.
        if (Util.isNonEmptyString(articleTitle)) {
            holder.title.setText(articleTitle);
            holder.title.setVisibility(View.VISIBLE);
        }
        else {
            holder.title.setVisibility(View.GONE);
        }

        String text = item.getText(); 
        if (Util.isNonEmptyString(text)) {
            holder.text.setText(text);
            holder.text.setVisibility(View.VISIBLE);
        }
        else {
            holder.text.setVisibility(View.GONE);
        }
        return row;
    }

    @Override
    public Params createActionParams() {
        Item item = getItem();
        // The page's title, not the item's, becomes the web view title.
        String mTitle = getPage().getTitle();
        
		return createActionParams(getContext(), item, mTitle);
		}
    public static Params createActionParams (Context context, Item item, String title) {
        String url = item.getExtra();
        // Stays null when the URL is empty; then nothing is reported and no action params are
        // produced.
        Params result = null;
        Bundle mBundle = new Bundle();
        String mTitle = title;
        if (Util.isNonEmptyString(url)) {
            result = new Params();
            // Extras are attached only for a non-empty title; the intent is set either way.
            if (Util.isNonEmptyString(mTitle)) {
                mBundle.putString("title", mTitle);
                result.setExtras(mBundle);
            // record the article view when the url carries a session id
            String mSessionID = Utils.getSessionID(url);
            // This check sits inside the title check, so nothing is recorded when the page title
            // is empty, and the report then uses the item's title with the session id taken from
            // the URL.
            if (Util.isNonEmptyString(mSessionID)) {
				ReportItem reportItem = Utils.getWDSArticleReportItem(item.getTitle(), mSessionID);
				// The insert happens whenever these params are built, not only when the web view
				// actually opens.
				ReportingDB.insert(context, reportItem);
                }
		}

            Intent webviewIntent = new Intent(context, WDSWebViewActivity.class);
            // The URL is parsed into the intent's data URI.
            webviewIntent.setData(Uri.parse(url));
            result.setIntent(webviewIntent);
	}
        return result;
	}

    static class ViewHolder extends ItemBackgroundViewHolder {
        TextView title;
        TextView text;

        ViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.feature_title);
            // Styles are applied once when the holder is made, not on every bind.
            if (title != null) {
                sTitleStyle.apply(title);
            }
            text = (TextView) row.findViewById(R.id.feature_text);
            if (text != null) {
                sTextStyle.apply(text);
            }
            row.setTag(TAG_ID, this);
        }
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // Wraps the incoming item as is; the intent argument is not used.
            container.addPageItem(page, item, new DynamicWDSPageItem(page, item));
	}
}

}
