/*
 * A non-clickable list header that shows a fixed string in the header_item layout. onCreate adds
 * the item to the hosting activity's view; getView then inflates or reuses a row and styles its
 * title with the shared header_item style.
 */
package com.evdaro.zone.lib.core;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.UserViewable;
import com.evdaro.zone.lib.core.style.TextViewStyle;

public class RawTextHeaderItem extends DisplayableItem {

    private static TextViewStyle sTextViewStyle = new TextViewStyle("header_item");
    private DisplayableActivity mContext;
    private String mText = null;

    public RawTextHeaderItem(final DisplayableActivity context, final String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public boolean isEnabled() {
        // Reported as disabled, so the header is not treated as a selectable row.
        return false;
    }

    @Override
    public void onCreate(final DisplayableActivity context, final Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
    }

    @Override
    public int getViewType() {
        // The layout id serves as the view type, so rows from any header item can be handed back
        // as convertView.
        return R.layout.header_item;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View result = convertView;
        // A recycled row is only refilled with this item's text, never inflated again.
        if (result == null) {
            result = mContext.getLayoutInflater().inflate(R.layout.header_item, null);
        }

        final TextView text = (TextView) result.findViewById(R.id.header_title);
        text.setText(mText);
        sTextViewStyle.apply(text);

        return result;
    }

    @Override
    public UserViewable getUserViewableItem() {
        // A header has no underlying viewable data, so callers get null.
        return null;
    }
}
