/*
 * Builds one dashboard list row that reports whether a protection app is installed, showing its
 * name, an installed or unknown state, a time string and a status icon. onCreate gets the shared
 * Protection object, asks it to update, registers this item as a listener and adds the item to the
 * activity's lifecycle and view. mProtectionInfo is cached from
 * protection.getInstalledPackageInfo() on resume and on each change callback, and each time the
 * activity is asked to redraw this item. getView reads only that cached value through the
 * protected getters, so a null value yields the unavailable, unknown and warning variants. The
 * listener is removed on pause and added again on resume.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;
import com.evdaro.zone.lib.guardian.protection.ProtectionListener;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;

public class SecurityItem extends PageItem implements ProtectionListener {
    private static Logger log = Logger.getLogger(SecurityItem.class);

    /**
     * The layout resource id is also returned as this item's view type by getViewType.
     */
    private static int LAYOUT_ID = R.layout.dashboard_list_item;
    /**
     * A string resource id used only as the key for View.setTag, since keyed tags must be resource
     * ids; the row's holder is stored and looked up under it.
     */
    private static int TAG_ID = R.string.diagnostic_item_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    public static final String TEMPLATE_TYPE = "security";
    protected static final String DIAGNOSTIC_ITEM_UNAVAILABLE = "Unavailable";
    protected static final String DIAGNOSTIC_ITEM_STATE_UNKNOWN = "Unknown";
    protected static final String DATETIME_PATTERN = "MM/dd h:mm a";
    protected static final long TWENTY_FOUR_HOURS = 86400000L; // (1000*60*60*24)
    protected static final String TIME_PATTERN = "h:mm a";
    protected static final String DATE_PATTERN = "MM/dd";
    protected static final String EMPTY_STRING = "";
    private static final String SECURITY_APPLICATION_STATE_INSTALLED = "Installed";

    /**
     * Cached result of protection.getInstalledPackageInfo(); null selects the Unavailable, Unknown
     * and warning variants in the getters below.
     */
    private ProtectionInfo mProtectionInfo = null;
    private Protection protection;

    protected SecurityItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        protection = Protection.instance(context);
        protection.update();
        protection.addListener(this);
        context.addToLifecycle(this);
        context.addToView(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View row = convertView;

        Item item = getItem();

        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);

        } else {
            // The instanceof check means a reused row whose TAG_ID tag holds something else gets a
            // new holder built from its views, rather than a ClassCastException.
            if (row.getTag(TAG_ID) instanceof ViewHolder) {
                holder = (ViewHolder) row.getTag(TAG_ID);
            }

            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        // Html.fromHtml renders any simple markup in the item title instead of showing the tags as
        // text.
        holder.title.setText(Html.fromHtml(item.getTitle()));
        // A recycled row may still hold another item's click listener.
        row.setOnClickListener(null);
        row.setClickable(false);
        // The plain icon slot is hidden on every bind, so only the summary and status icons can
        // appear.
        holder.icon.setVisibility(View.GONE);

        int summary_icon_id = getIconSummary(item);
        // getIconSummary returns ic_security here, so the summary icon is set and shown; an
        // override returning 0 or less leaves the view as it was.
        if (summary_icon_id > 0) {
            holder.summary_icon.setImageResource(summary_icon_id);
            holder.summary_icon.setVisibility(View.VISIBLE);
        }

        String status_line = getStatusLine(item);
        // An empty line skips the update, for example an empty app name; otherwise the text is set
        // and the view made visible.
        if (!status_line.isEmpty()) {
            holder.status_line.setText(status_line);
            holder.status_line.setVisibility(View.VISIBLE);
        }

        String state_line = getStateLine(item);
        if (!state_line.isEmpty()) {
            holder.state_line.setText(state_line);
            holder.state_line.setVisibility(View.VISIBLE);
        }

        String item_datetime = getItemDatetime(item);
        if (!item_datetime.isEmpty()) {
            holder.item_datetime.setText(item_datetime);
            holder.item_datetime.setVisibility(View.VISIBLE);
        }

        int status_icon_indicator_id = getIconIndicator(item);
        // Zero means no indicator: the view becomes INVISIBLE rather than GONE, so it keeps its
        // space in the row.
        if (status_icon_indicator_id != 0) {
            holder.status_icon.setImageResource(status_icon_indicator_id);
            holder.status_icon.setVisibility(View.VISIBLE);
        } else {
            holder.status_icon.setVisibility(View.INVISIBLE);
        }

        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the state and redraws, since it may have changed while paused with no listener
        // attached.
        mProtectionInfo = protection.getInstalledPackageInfo();
        protection.addListener(this);
        // update item view
        getContext().updateItemView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        protection.removeListener(this);
    }

    @Override
    public void onProtectionChange(ProtectionInfo info) {
        // The info argument is not used; the state is queried again from protection, the same
        // source onResume reads.
        mProtectionInfo = protection.getInstalledPackageInfo();
        // update item view
        getContext().updateItemView(this);
    }

    protected int getIconIndicator(Item item) {
        int sym_warning = R.drawable.sym_warning; // we assume we don't have security software installed

        // Example: with an app found the row shows sym_connected_40px; with mProtectionInfo null
        // it shows sym_warning_40px.
        return (mProtectionInfo != null) ? R.drawable.sym_connected_40px : R.drawable.sym_warning_40px;
    }

    protected int getStatusLineIndicator(Item item) {
        return 0;
    }

    protected String getItemDatetime(Item item) {
        String retVal = EMPTY_STRING;

        try {
            // The string is built from the current time, not from item data; if an Error is thrown
            // it is logged, and the empty result makes getView skip the datetime line.
            retVal = Utils.promotedDateString(System.currentTimeMillis(), TWENTY_FOUR_HOURS, TIME_PATTERN, "MM/dd h:mm");

        } catch (Error e) {
            log.error("Date conversion failed:", e);
            retVal = EMPTY_STRING;
        }

        return retVal;
    }

    protected String getStatusLine(Item item) {
        if (mProtectionInfo != null)
            return mProtectionInfo.getAppName();
        else
            return DIAGNOSTIC_ITEM_UNAVAILABLE;
    }

    protected String getStateLine(Item item) {
        // Example: with info cached the state line reads Installed; with null it reads Unknown.
        return (mProtectionInfo != null) ? SECURITY_APPLICATION_STATE_INSTALLED : DIAGNOSTIC_ITEM_STATE_UNKNOWN;
    }

    protected int getIconResource(Item item) {
        return (mProtectionInfo != null) ? R.drawable.ic_security : R.drawable.ic_security;
    }

    protected int getIconSummary(Item item) {
        int icon_summary = R.drawable.ic_security;
        return icon_summary;
    }

    @Override
    public int getViewType() {
        // Items built on the same layout report the same view type.
        return LAYOUT_ID;
    }

    /**
     * Finds each child view once per row, applies the title and text styles, and stores itself in
     * the row tag so later binds of a reused row skip the lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView status_line;
        TextView state_line;
        TextView item_datetime;
        ImageView summary_icon;
        ImageView icon;
        ImageView status_icon;

        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.item_title);
            status_line = (TextView) row.findViewById(R.id.status_line);
            state_line = (TextView) row.findViewById(R.id.state_line);
            item_datetime = (TextView) row.findViewById(R.id.item_datetime);
            summary_icon = (ImageView) row.findViewById(R.id.summary_icon);
            icon = (ImageView) row.findViewById(R.id.summary_icon);
            status_icon = (ImageView) row.findViewById(R.id.status_icon);

            sTitleStyle.apply(title);

            sTextStyle.apply(status_line);
            sTextStyle.apply(state_line);
            sTextStyle.apply(item_datetime);

            // Stored under TAG_ID, the key getView reads when this row comes back as convertView.
            row.setTag(TAG_ID, this);
        }
    }
}
