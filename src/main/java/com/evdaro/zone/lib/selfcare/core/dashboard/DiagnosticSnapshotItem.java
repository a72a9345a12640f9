/*
 * Dashboard row that shows only the item's title and stays hidden until setVisible(true) is
 * called. While the row exists, it marks the DiagnosticSnapshot with a timestamp: onCreate stamps
 * the current time, and onDestroy clears it before the base teardown runs. getView reuses or
 * inflates the row, sets the title if the layout has a title view, and sets the row to GONE or
 * VISIBLE from the flag.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;

import org.apache.log4j.Logger;

public class DiagnosticSnapshotItem extends PageItem {
    private static Logger log = Logger
            .getLogger(DiagnosticSnapshotItem.class);

    public final static String ITEM_TYPE = "snapshot_item";
    private static int LAYOUT_ID = R.layout.feature_item_no_image;
    private static final int TAG_ID = R.string.dynamic_item_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * Starts false, so a new row is drawn hidden; getView reads the flag on each bind, so a change
     * shows only on the next redraw.
     */
    private boolean mIsVisible;

    protected DiagnosticSnapshotItem(Page page, Item item) {
        super(page, item);
        mIsVisible = false;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        // The stamp is wall-clock milliseconds taken when the row is created.
        DiagnosticSnapshot.instanceSync().setSnapshotTimestamp(System.currentTimeMillis());
    }

    @Override
    public void onResume() {
        super.onResume();

        log.debug("DiagnosticSnapshotItem - onResume called");

        getContext();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The stamp is cleared before the base onDestroy runs.
        DiagnosticSnapshot.instanceSync().resetSnapshotTimestamp();
        super.onDestroy();
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;
        PageActivity context = getContext();

        if (row == null) {
            // The layout comes from getViewType, so the inflated row always matches the view type
            // this item reports.
            row = context.getLayoutInflater().inflate(getViewType(), null);
            holder = new ViewHolder(row);
        } else {
            // Any object stored under TAG_ID is cast to this ViewHolder; a tag of another class
            // under this key would throw ClassCastException.
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        Item item = getItem();
        String title = item.getTitle();
        // The title view may be absent from the layout, in which case the title is not shown and
        // no error is raised.
        if (null != holder.title) {
            holder.title.setText(title);
        }

        // Hide the row unless it has been made visible.
        if (!mIsVisible) {
            // GONE removes the row from the layout, so a hidden snapshot row takes up no space in
            // the list.
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
        }


        return row;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean isVisible) {
        this.mIsVisible = isVisible;
    }

    /**
     * Both views are optional; each one is styled only if the row has it. The holder then tags
     * itself on the row so later binds can reuse it.
     */
    static class ViewHolder extends ItemBackgroundViewHolder {
        TextView title;
        TextView text;

        ViewHolder(View row) {
            super(row);

            title = (TextView) row.findViewById(R.id.feature_title);
            if (null != title) {
                sTitleStyle.apply(title);
            }

            text = (TextView) row.findViewById(R.id.feature_text);
            if (null != text) {
                sTextStyle.apply(text);
            }

            row.setTag(TAG_ID, this);
        }
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item,
                PageItemContainer container, Intent intent) {

            // Adds one row for every item passed in, whatever the item's template.
            container.addPageItem(page, item, new DiagnosticSnapshotItem(page,
                    item));
        }
    }
}
