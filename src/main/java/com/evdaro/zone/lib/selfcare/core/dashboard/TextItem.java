/*
 * Renders an item's text as HTML in a row that reports itself as not enabled. The row layout is
 * inflated once, and its TextView is cached in a ViewHolder stored as a view tag so recycled rows
 * skip the lookup and styling. onCreate registers the item with the activity's view and lifecycle;
 * getView then binds getText() on every call, and subclasses can override getText().
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.selfcare.R;

public class TextItem extends PageItem {

    protected static int LAYOUT_ID = R.layout.text_item;
    private static int TAG_ID = R.string.text_item_view_holder;
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    /**
     * Overwritten on each getView call, so it only refers to the holder of the most recently bound
     * row.
     */
    protected ViewHolder mHolder = null;


    public TextItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
        context.addToLifecycle(this);
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            mHolder = new ViewHolder(row);
        } else {
            // A recycled row may carry no holder under TAG_ID; a new holder is then built from
            // that row and tagged onto it.
            mHolder = (ViewHolder) row.getTag(TAG_ID);
            if (mHolder == null) {
                mHolder = new ViewHolder(row);
            }
        }
        // The text is parsed as HTML on every bind, so markup in the item text shows as styling
        // rather than as raw tags.
        mHolder.item_text.setText(Html.fromHtml(getText()));
        return row;
    }

    protected static class ViewHolder {
        TextView item_text;

        ViewHolder(View row) {
            this.item_text = (TextView) row
                    .findViewById(R.id.item_text);
            // The style is applied only when a holder is created, not on every bind.
            sTextStyle.apply(item_text);
            row.setTag(TAG_ID, this);
        }
    }

    protected String getText() {
        return getItem().getText();
    }

}
