package com.evdaro.zone.lib.guardian.mydevice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Image;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

/**
 * Abstract base class for all entries on the "My Device" page
 *
 */
public abstract class MyDeviceItem extends PageItem {
    
    /** Content type supported by this class */
    public static final String ITEM_TYPE = "mydevice";
    
    /** Layout resource ID for this type of row */
    private static int LAYOUT_ID = R.layout.my_device_list_item;
    
    /** Tag to associate the view holder with the view */
    private static int TAG_ID = R.string.my_device_view_holder;
    
    /** Style information for a status line title (i.e. Power Level) */
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    
    /** Style information for a status line value (i.e. 83%) */
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    

    /**
     * Constructor 
     * @param page The page this item is associated with
     * @param item The item being managed
     */
    protected MyDeviceItem(Page page, Item item) {
        super(page, item);
    }

    /**
     * Called by the system when this item is being created.
     * @param context The activity creating this item
     * @param savedInstanceState Bundle of currently saved state
     */
    @Override public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        // Without this call the item is never rendered on the page.
        super.onCreate(context, savedInstanceState);

        // Each item must add themselves to the view so they get rendered
        context.addToView(this);
    }

    /**
     * Called by the system when the activity returns to a resumed state
     */
    @Override
    public void onResume() {
        // Redraws on every resume so values that changed while paused are shown.
        super.onResume();
        // Reset the status line
        getContext().updateItemView(this);
    }
    
    @Override
    public int getViewType() {
        // The layout ID doubles as the view type, so all My Device rows share one recycling pool.
        return LAYOUT_ID;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Item item = getItem();
        ViewHolder holder = null;

        if (row == null) {
            // The ViewHolder constructor stores itself on the row under TAG_ID, so later recycled
            // calls can find it.
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            // Create the holder and apply any required styles (note, this happens
            // only when the view itself is created)
            holder = new ViewHolder(row);
        } else {
            // Read under TAG_ID, not the plain tag, so another use of the default tag does not
            // clash with the holder.
            holder = (ViewHolder) row.getTag(TAG_ID);
            // View could be a converted view from another item, if so the
            // holder may be null
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        // Title
        holder.title.setText(Html.fromHtml(getTitle(item)));

        // Image:
        int resId = getIconResource(item);
        Image image = null;
        // A nonzero icon resource wins over the item's own image; 0 falls back to the item bitmap.
        if (resId != 0) {
            holder.icon.setImageResource(resId);
            // Set to VISIBLE again because a recycled row may have hidden the icon for a previous
            // item.
            holder.icon.setVisibility(View.VISIBLE);    
        } else {
            // Try using the image from the item
            Bitmap bitmap = null;
            image = item.getImage();
            // The image, or its bitmap, may be null; either case hides the icon.
            if (image != null) {
                bitmap = image.getBitmap();
            }
            if (bitmap != null) {
                holder.icon.setImageBitmap(bitmap);
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                // Hide as there is no image to show
                holder.icon.setVisibility(View.INVISIBLE);
            }
        }
        // Status icon:
        int status_icon_id = getStatusLineIndicator(item);
        // INVISIBLE rather than GONE, so the row layout keeps its space whether or not a status
        // icon is shown.
        if ( status_icon_id != 0) {
            holder.status_icon.setImageResource(status_icon_id);
            holder.status_icon.setVisibility(View.VISIBLE);
        } else {
            holder.status_icon.setVisibility(View.INVISIBLE);
        }
        // Indicator icon:
        int status_icon_indicator_id = getIconIndicator(item);
        // Same rule as the status icon: 0 hides it and keeps its space.
        if ( status_icon_indicator_id != 0) {
            holder.indicator_icon.setImageResource(status_icon_indicator_id);
            holder.indicator_icon.setVisibility(View.VISIBLE);
        } else {
            holder.indicator_icon.setVisibility(View.INVISIBLE);
        }
        // Body:
        holder.status_line.setText(Html.fromHtml(getStatusLine(item)));

        return row;
    }

    /**
     * Return the resource ID of an icon (optional) that can be used to represent this item.
     * row.
     * @param item The item being displayed
     * @return The icon resource ID /or 0 if no icon is available
     */
    protected abstract int getIconResource(Item item);

    /**
     * Return the status indicator icon resource ID that indicates a status for this
     * row.
     * @param item The item being viewed
     * @return The resource ID of the icon or 0 for none
     */
    protected abstract int getStatusLineIndicator(Item item);

    /**
     * Return the status indicator icon resource ID that indicates a status for this
     * row. The status indicator is displayed over the image if there is one.
     * @param item The item being viewed
     * @return The resource ID of the icon or 0 for none
     */
    protected abstract int getIconIndicator(Item item);
    
    /**
     * Returns a string (as HTML) that is used to display the "status" line for this
     * item.
     * @param item The item being displayed
     * @return  String a string (including HTML formatting) that represents the body of
     * the row
     */
    protected abstract String getStatusLine(Item item);

    /**
     * Return the title of the item 
     * @param item The item being viewed
     * @return The title string
     */
    protected static String getTitle(Item item) {
        // The caller parses this as HTML, so markup in the item title is rendered.
        return item.getTitle();
    }

    /**
     * Simple helper method to format a string from a status or subordinate string. 
     * @param context The activity (used to lookup resources)
     * @param resIdLabel Resource ID of an localized string to use as the label.
     * @param resIdStatus Resource ID of an localized string to use as the status
     * @return A formatted string 
     */
    protected String formatStatusString( Context context,
                                         int resIdLabel,
                                         int resIdStatus) {
        // The format string takes two arguments, in this order: the label text, then the status
        // text.
        return context.getString(R.string.my_device_status_string,
                                 context.getString(resIdLabel),
                                 context.getString(resIdStatus));
    }

    /**
     * Simple helper method to format a string from a status or subordinate string. 
     * @param context The activity (used to lookup resources)
     * @param resIdLabel Resource ID of an localized string to use as the label.
     * @param status A String to use as the value.
     * @return A formatted string 
     */
    protected String formatStatusString( Context context,
                                         int resIdLabel,
                                         String status) {
        // Same format as above, but the status is passed as ready-made text, such as "83%".
        return context.getString(R.string.my_device_status_string,
                                 context.getString(resIdLabel),
                                 status);
    }

    /**
     * Simple holder class that reduces the number of findViewById calls.
     * see note in getView
     */
    private static class ViewHolder {
        TextView title;
        ImageView icon;
        TextView status_line;
        ImageView status_icon;
        ImageView indicator_icon;
        
        /**
         * Constructor -- perform all lookups and apply styles
         */
        ViewHolder(View row) {
            // Lookup all views
            title = (TextView)row.findViewById(R.id.item_title);
            // Styles are applied below, so they run only when a holder is first made for a row,
            // not on every bind.
            status_line = (TextView)row.findViewById(R.id.status_line);
            icon = (ImageView)row.findViewById(R.id.summary_icon);
            status_icon = (ImageView)row.findViewById(R.id.status_icon);
            indicator_icon = (ImageView)row.findViewById(R.id.status_icon_indicator);
            
            // Apply required styles
            sTitleStyle.apply(title);
            // The style objects are static and shared by every row of every My Device item.
            sTextStyle.apply(status_line);
            
            // Make sure the holder gets saved off with the row
            row.setTag(TAG_ID,this);
        }
    }

    /**
     * Factory class used to create item objects
     *
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container,
                                   Intent intent) {
            // A template that matches none of the branches, including null, adds no item.
            String template = item.getTemplate();
            if ( BatterySummaryItem.TEMPLATE_TYPE.equals(template)) {
                // Create a power summary item
                container.addPageItem(page,item,new BatterySummaryItem(page, item));
                
            } else if ( ProtectionSummaryItem.TEMPLATE_TYPE.equals(template)) {
                // Create a protection summary item
                container.addPageItem(page,item,new ProtectionSummaryItem(page, item));
                
            } else if ( ConnectionsSummaryItem.TEMPLATE_TYPE.equals(template)) {
                // Create a connections summary item
                container.addPageItem(page,item,new ConnectionsSummaryItem(page, item));
                
            } else if ( "resources".equals(template)) {
                // Create a resources summary item
                container.addPageItem(page,item,new ResourcesSummaryItem(page, item));
                
            }
        }
    }
}
