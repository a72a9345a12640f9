package com.evdaro.zone.lib.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;

/**
 * Page item that shows an Item's text as a disclaimer row in a list. Factory.createPageItem builds
 * one item for each Item and registers it with the container. onCreate records the hosting
 * activity and adds the item to its view. getView then inflates a row or recycles one and fills it
 * through ViewHolder. getViewType returns the static sLayoutId, so every instance reports the same
 * layout value.
 */
public class DisclaimerItem extends PageItem {
    private static int sLayoutId = R.layout.disclaimer_item;
    private DisplayableActivity mContext;

    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    public static final String ITEM_TYPE = "selfservice_disclaimer";
    
    protected DisclaimerItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public int getViewType() {
        return sLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity context = getContext();
        ViewHolder holder;
        // A recycled row normally carries its ViewHolder as its tag. A row without one gets a new
        // holder, and the constructor stores it as the tag.
        if (row == null) {
            row = context.getLayoutInflater().inflate(R.layout.disclaimer_item, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag();
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        Item item = getItem();
        holder.setText(item);
        // An action of "none" marks the row disabled through the holder.
        if ("none".equals(getItem().getAction())) {
            holder.setDisabled(true);
        }

        return row;
    }

    public void onCreate(DisplayableActivity displayableActivity, Bundle savedInstanceState) { 
        super.onCreate(displayableActivity, savedInstanceState);
        mContext = displayableActivity;

        // The layout id is set only when the Item's template equals ITEM_TYPE. Any other template
        // leaves the shared static value unchanged.
        Item item = getItem();
        String template = item.getTemplate();
        if (ITEM_TYPE.equals(template)) {
            sLayoutId = R.layout.disclaimer_item;
        }
        
        mContext.addToView(this);
    }

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new DisclaimerItem(page, item));
        }
    }

    private static class ViewHolder extends ItemBackgroundViewHolder {
        TextView text;
        LinearLayout layout;
        int color;

        ViewHolder(View row) {
            super(row);
            // Storing the holder as the tag lets getView skip findViewById when the row is
            // recycled.
            row.setTag(this);
            text = (TextView) row.findViewById(R.id.disclaimer_text);
            // The text color is resolved once per holder and applied each time text is set.
            color = row.getResources().getColor(R.drawable.black);
            text.setBackgroundResource(R.drawable.disclaimer_item_bg);
        }

        void setText(Item pageItem) {
            if (text != null) {
                String itemText = pageItem.getText();
                sTextStyle.apply(text);

                // Null text shows an empty string, and the style applied above stays in effect.
                if (itemText != null) {
                    text.setText(itemText);
                    text.setTextColor(color);
                } else {
                    text.setText("");
                }
            }
        }
    }
}
