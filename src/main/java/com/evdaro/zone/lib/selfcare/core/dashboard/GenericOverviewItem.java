/*
 * Abstract base for overview rows. It fills four labels from the item's title, text, header and
 * extra fields, then hands the holder to a subclass to finish the row. onCreate registers the row
 * both for display and for the activity's lifecycle callbacks. getView reuses or inflates the row,
 * applies the disabled state, copies each non-null field, and resets the summary icon to a
 * default. It then calls setGroupItem, which can replace any of these. The nested factory picks
 * the subclass from the item's template.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import org.apache.log4j.Logger;

public abstract class GenericOverviewItem extends PageItem {
	private Logger log = Logger.getLogger(GenericOverviewItem.class);

	public final static String ITEM_TYPE = "generic_overview";

    /**
     * Used both as the view type and as the layout that getView inflates directly, so changing it
     * changes both.
     */
    public static int LAYOUT_ID = R.layout.generic_overview_item;
    public static int TAG_ID = R.string.generic_overview_item_view_holder;
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
	private static TextViewStyle sLabelStyle = new TextViewStyle("my_device_label");

    protected GenericOverviewItem(Page page, Item item) {
        super(page, item);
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
		View result = convertView;
		ViewHolder holder = null;
		PageActivity context = getContext();

		if (result == null) {
			result = context.getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(result);
		} else {
			holder = (ViewHolder) result.getTag(TAG_ID);
			if (holder == null) {
				holder = new ViewHolder(result);
			}
		}

		// The disabled state is applied from the item before any label is filled.
		holder.setDisabled(getItem());

		Item item = getItem();
		String title = item.getTitle();

		// A null field leaves its label untouched, so on a recycled row that label keeps the text
		// it was last given.
		if (title != null) {
			holder.first_label.setText(title);
		}

		String text1 = item.getText();
		if (text1 != null) {
			holder.second_label.setText(text1);
		}

		String text2 = item.getHeader();
		if (text2 != null) {
			holder.third_label.setText(text2);
		}

		String text3 = item.getExtra();
		if (text3 != null) {
			holder.fourth_label.setText(text3);
		}

		// Set default overview icon.
		holder.summary_icon.setImageResource(R.drawable.ic_missing_icon);

		// Called last, so whatever the subclass sets, such as its own summary icon, replaces the
		// defaults set above.
		setGroupItem(holder, item);
		
		return result;
	}

    public abstract void setGroupItem(ViewHolder holder, Item item);

    /**
     * Public so that it can appear in the signature of setGroupItem. Its fields are
     * package-private, so implementations in this package can set the labels and the icon
     * directly.
     */
    public static class ViewHolder extends ItemBackgroundViewHolder {
		TextView first_label;
		TextView second_label;
		TextView third_label;
		TextView fourth_label;

		ImageView summary_icon;

		ViewHolder(View row) {
			super(row);

			first_label = (TextView) row.findViewById(R.id.first_label);
			second_label = (TextView) row.findViewById(R.id.second_label);
			third_label = (TextView) row.findViewById(R.id.third_label);
			fourth_label = (TextView) row.findViewById(R.id.fourth_label);

			summary_icon = (ImageView) row.findViewById(R.id.summary_icon);

			// The first and third labels use the label style, and the second and fourth use the
			// text style, so the labels read as two label and value pairs.
			sLabelStyle.apply(first_label);
			sTextStyle.apply(second_label);
			sLabelStyle.apply(third_label);
			sTextStyle.apply(fourth_label);

			row.setTag(TAG_ID, this);
		}
	}

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item,
                                   PageItemContainer container, Intent intent) {
            String template = item.getTemplate();
            // Each overview template maps to one subclass; any other template adds no row.
            if ("connections_overview".equals(template)) {
                container.addPageItem(page, item, new DataOverviewItem(page, item));
            } else if ("privacy_overview".equals(template)) {
                container.addPageItem(page, item, new PrivacyOverviewItem(page, item));
            } else if ("battery_overview".equals(template)) {
                container.addPageItem(page, item, new BatteryOverviewItem(page, item));
            } else if ("storage_overview".equals(template)) {
                container.addPageItem(page, item, new StorageOverviewItem(page, item));
            } else if ("power_overview".equals(template)) {
                container.addPageItem(page, item, new PowerUsageOverviewItem(page, item));
            }


        }
    }
}
