/*
 * Shows a row offering to restore saved power settings, visible only while PowerSetting reports
 * saved settings in its preferences. The constructor remembers the id of the page item that
 * precedes this one, so the row can be put back in place after it has been removed. onCreate
 * registers the item for lifecycle callbacks even when it starts hidden, and each onResume
 * compares the displayed state with the preferences, either removing the row or moving it back
 * after the remembered item. The title and text come from the page item as HTML, with a fixed
 * icon.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class RestorePowerSettingItem extends PageItem {
    public static final String ITEM_TYPE = "restore_power_setting";
    private static Logger log = Logger.getLogger(RestorePowerSettingItem.class);

    // layout and style
    private static int LAYOUT_ID = R.layout.feature_item_small_image;
    private static int TAG_ID = R.string.restore_power_setting_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * Tracks whether the row is currently in the view; onResume compares it with the
     * saved-settings state to decide whether to remove or re-add the row.
     */
    private boolean mIsDisplayed = false;
    private String mPreviousItemId = null;
    
    // construction
    protected RestorePowerSettingItem(Page page, Item pageItem) {
        super(page, pageItem);
        // Each id seen before this item's own id overwrites the last, so the one kept is the
        // immediate predecessor; it stays null when this item comes first, and ends as the last
        // page item's id if this item's id is not on the page.
        final Iterator<Item> i = page.getItems().iterator();
        while (i.hasNext()) {
            Item item = i.next();
            final String id = item.getId();
            if (id.equals(pageItem.getId())) {
                break;
            } else {
                mPreviousItemId = id;
            }
        }
    }

    @Override
    public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Lifecycle management
        activity.addToLifecycle(this);
        final SharedPreferences prefs = PowerSetting.getSavedSettings(activity);
        // Lifecycle registration comes before this check so a hidden row still gets onResume and
        // can appear once settings are saved; the row joins the view now only when saved settings
        // already exist.
        if (PowerSetting.hasSavedSettings(prefs)){
            activity.addToView(this);
            mIsDisplayed = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        
        final PageActivity activity = getContext();
        final SharedPreferences prefs = PowerSetting.getSavedSettings(activity);
        // Acts only when the displayed state and the preferences disagree: a shown row whose
        // settings are gone is removed, and a hidden row whose settings now exist is inserted
        // after the remembered predecessor.
        if (mIsDisplayed != PowerSetting.hasSavedSettings(prefs)) {
            if (mIsDisplayed) {
                mIsDisplayed = false;
                activity.remove(this, true);
            } else {
                mIsDisplayed = true;
                final String previousItemId = mPreviousItemId;
                activity.moveAfter(this, previousItemId, true);
            }
        }
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    /**
     * Created new view or reuses existing
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity activity = getContext();

        ViewHolder holder = null;
        
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder)row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        
        // The icon is fixed; title and text are parsed as HTML from the page item each time the
        // row is bound.
        final Item item = getItem();
        holder.icon.setImageResource(R.drawable.ic_restore_power_settings);      
        holder.title.setText(Html.fromHtml(item.getTitle()));
        holder.text.setText(Html.fromHtml(item.getText()));
        
        return row;
    }

    protected String getTitle(Item pageItem) {
        return pageItem.getTitle();
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item pageItem,
                PageItemContainer container, Intent intent) {
            try {
                // Adds exactly one row per page item; a failure during the constructor's page scan
                // is logged instead of propagated.
                container.addPageItem(page, pageItem, new RestorePowerSettingItem(page, pageItem));
                
            } catch (Throwable t) {
                log.error("Error creating page item "+pageItem.toString(), t);
            }
        }
    }
    
    /**
     * Stores views for one on screen card
     *
     */
    private static class ViewHolder {
        TextView title;
        TextView text;
        ImageView icon;

        /**
         * Finds the views once, styles them and tags the row under TAG_ID, so recycled rows skip
         * the lookup.
         */
        ViewHolder(View row) {
            title = (TextView)row.findViewById(R.id.feature_title);
            text = (TextView)row.findViewById(R.id.feature_text);
            icon = (ImageView)row.findViewById(R.id.feature_icon);
                    
            sTitleStyle.apply(title);
            sTextStyle.apply(text);

            row.setTag(TAG_ID,  this);
        }
    }    
}
