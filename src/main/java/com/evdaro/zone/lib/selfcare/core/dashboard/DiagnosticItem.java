/*
 * Base class for dashboard rows that show one diagnostic result, plus a factory that picks the
 * concrete row from the item's template. onCreate asks ResultsController for the last changed
 * record and adds the row to the activity's view, and onResume asks the activity to redraw it.
 * getView reuses or inflates a row, first hides every optional part, and then shows each part only
 * when the subclass hook returns content for it. A part shows for a positive summary icon id, a
 * non-empty status, state or datetime string, a non-zero indicator id, or a badge count of one or
 * more.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Intent;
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
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;

import org.apache.log4j.Logger;

public abstract class DiagnosticItem extends PageItem {
    /**
     * getView hides a text line when its hook returns an empty string such as this one; the string
     * hooks must not return null, because getView calls isEmpty on the result.
     */
    protected static final String EMPTY_STRING = "";

    protected static final String DIAGNOSTIC_ITEM_STATE_UNKNOWN = "Unknown";
    protected static final String DIAGNOSTIC_ITEM_UNAVAILABLE = "Unavailable";

    private static Logger log = Logger
            .getLogger(DiagnosticItem.class);

    /**
     * The same id is both the inflated layout and the value returned by getViewType, so every
     * DiagnosticItem reports one view type.
     */
    private static int LAYOUT_ID = R.layout.dashboard_list_item;
    /**
     * A resource id is used as the key for View.setTag(int, Object), which requires an application
     * resource id as its key.
     */
    private static int TAG_ID = R.string.diagnostic_item_view_holder;

    public final static String ITEM_TYPE = "diagnostics";

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    protected DiagnosticItem(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        ResultsController result_controller = ResultsController.getInstance();
        result_controller.getLastChangedRecord(context);

        // Runs after the base onCreate, so the row is added to the view only once the base setup
        // has finished.
        context.addToView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws this row on every resume, so results that changed while the activity was paused
        // are shown.
        getContext().updateItemView(this);
    }

    @Override
	public int getViewType() {
		return LAYOUT_ID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		Item item = getItem();
        // A recycled row keeps its holder under TAG_ID; if that tag is missing or holds another
        // type, a new holder is built from the row, and building it re-tags the row.
        if (row != null) {
            if (row.getTag(TAG_ID) instanceof ViewHolder) {
                holder = (ViewHolder) row.getTag(TAG_ID);
            }
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        } else {
            row = inflateRow();
            holder = new ViewHolder(row);
        }


        // The title is parsed as HTML, so markup in the item title is shown as styled text, not as
        // raw tags.
        holder.title.setText(Html.fromHtml(item.getTitle()));
        // A recycled row may still hold another item's click listener.
        row.setOnClickListener(null);
        row.setClickable(false);
        // The icon is hidden before the hook is checked, so a recycled row cannot keep the icon of
        // the item it showed before.
        holder.summary_icon.setVisibility(View.GONE);

        // Hide optional dashboard elements and then enable based on item.
        holder.status_line.setVisibility(View.GONE);
        holder.state_line.setVisibility(View.GONE);
        holder.item_datetime.setVisibility(View.GONE);

        // Show or hide the summary icon.
        int summary_icon_id = getIconSummary(item);
        // Any value of zero or below hides the icon; for example, a hook that returns 0 leaves it
        // GONE.
        if (summary_icon_id > 0) {
            holder.summary_icon.setImageResource(summary_icon_id);
            holder.summary_icon.setVisibility(View.VISIBLE);
        }

        // Show or hide the status line, if present.
        String status_line = getStatusLine(item);
        if (!status_line.isEmpty()) {
            holder.status_line.setText(status_line);
            holder.status_line.setVisibility(View.VISIBLE);
        }

        // Show or hide the state line, if present.
        String state_line = getStateLine(item);
        if (!state_line.isEmpty()) {
            holder.state_line.setText(state_line);
            holder.state_line.setVisibility(View.VISIBLE);
        }

        // Show the datetime line, if present.
        String item_datetime = getItemDatetime(item);
        if (!item_datetime.isEmpty()) {
            holder.item_datetime.setText(item_datetime);
            holder.item_datetime.setVisibility(View.VISIBLE);
        }

        // Show the status icon indicator, or keep its space empty.
        int status_icon_indicator_id = getIconIndicator(item);
        // Any non-zero value is treated as an image id. When there is none, INVISIBLE is used
        // instead of GONE, so the icon still takes up its space in the row.
        if (status_icon_indicator_id != 0) {
            holder.status_icon.setImageResource(status_icon_indicator_id);
            holder.status_icon.setVisibility(View.VISIBLE);
        } else {
            holder.status_icon.setVisibility(View.INVISIBLE);
        }


        // Show updates icon badge or not.
        int notification_count = updateNotificationBadge();
        // The count is written in both branches, so the badge text always matches the last count;
        // for example, 3 shows a visible badge reading "3", and 0 hides it.
        if (notification_count >= 1) {
            holder.notification_badge.setVisibility(View.VISIBLE);
            holder.notification_badge.setText(String.valueOf(notification_count));
        } else {
            holder.notification_badge.setVisibility(View.GONE);
            holder.notification_badge.setText(String.valueOf(notification_count));
        }

		return row;
	}

    /**
     * Finds the row's widgets and styles them once, then stores itself under TAG_ID so later binds
     * of the same row skip those lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView status_line;
        TextView state_line;
        TextView item_datetime;
        ImageView summary_icon;
        ImageView status_icon;
        TextView notification_badge;

        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.item_title);

            status_line = (TextView) row.findViewById(R.id.status_line);
            state_line = (TextView) row.findViewById(R.id.state_line);
            item_datetime = (TextView) row.findViewById(R.id.item_datetime);

            summary_icon = (ImageView) row.findViewById(R.id.summary_icon);
            status_icon = (ImageView) row.findViewById(R.id.status_icon);
            notification_badge = (TextView) row.findViewById(R.id.update_icon);

            sTitleStyle.apply(title);
            sTextStyle.apply(status_line);
            sTextStyle.apply(state_line);
            sTextStyle.apply(item_datetime);

            row.setTag(TAG_ID, this);
        }
    }

	/**
	 * Maps each known template string to one concrete subclass; a template that matches no branch
	 * adds no row.
	 */
	public static class Factory extends PageItemFactory {
		@Override
		public void createPageItem(Page page, Item item,
								   PageItemContainer container, Intent intent) {
			String template = item.getTemplate();

			if ("resources".equals(template)) {
				// Storage Item
				container.addPageItem(page, item, new StorageItem(page, item));
			} else if ("voice".equals(template)) {
				// Voice Quality Item
				if (GuardianData.instance().isVoiceSupported()) {
					// The voice row is added only when GuardianData reports voice support;
					// otherwise the item is silently skipped.
					container.addPageItem(page, item, new VoiceItem(page, item));
				}
			} else if ("power".equals(template)) {
				// Power Usage Item
                container.addPageItem(page, item, new PowerUsageItem(page, item));
			} else if ("memory".equals(template)) {
				// Memory Item
				container.addPageItem(page, item, new MemoryItem(page, item));
			} else if ("security".equals(template)) {
				// Security Item
				container.addPageItem(page, item, new SecurityItem(page, item));
            } else if ("security_overview".equals(template)) {
                // Security Overview Item
                container.addPageItem(page, item, new SecurityOverviewItem(page, item));
			} else if ("privacy".equals(template)) {
				// Privacy Item
				container.addPageItem(page, item, new PrivacyItem(page, item));
            } else if ("battery_item".equals(template)) {
                // Battery Item
                container.addPageItem(page, item, new BatteryStatusItem(page, item));
			}
		}
	}

    /**
     * getView calls these hooks on every bind. It reads an icon id of zero or less, an empty
     * string, or a count below one as nothing to show.
     */
    protected abstract int getIconSummary(Item item);
    protected abstract String getStatusLine(Item item);
    protected abstract String getStateLine(Item item);
    protected abstract String getItemDatetime(Item item);
    protected abstract int getIconIndicator(Item item);
    protected abstract int getStatusLineIndicator(Item item);
    protected abstract int updateNotificationBadge();

    /**
     * Called only when no recycled row is given; an override must return a row that has every id
     * ViewHolder looks up, since getView writes to those views without null checks.
     */
    protected View inflateRow() {
        return getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
    }

}
