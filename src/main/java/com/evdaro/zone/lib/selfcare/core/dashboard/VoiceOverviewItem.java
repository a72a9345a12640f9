/*
 * Shows a voice summary row that reports itself as not enabled. The row holds fixed network and
 * signal-strength labels, the operator name, a strength icon and description, and an optional
 * alert strip. Like the diagnostic voice item, it always listens to VoiceSignal and listens to
 * VoiceNetwork only when isSprint() is true. It subscribes in onCreate and onResume, unsubscribes
 * in onPause and onDestroy, and each update asks the activity to redraw this row. getView rebuilds
 * all content from the two singletons on every call, and the nested Factory creates items and adds
 * them to a PageItemContainer.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Context;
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
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.voice.VoiceNetwork;
import com.evdaro.zone.lib.selfcare.core.voice.VoiceSignal;

public class VoiceOverviewItem extends PageItem implements VoiceSignal.Listener,
        VoiceNetwork.Listener {

    public static final String ITEM_TYPE = "voice_overview_item";
    public static int LAYOUT_ID = R.layout.voice_overview_item;
    public static int TAG_ID = R.string.voice_overview_item_view_holder;

    /**
     * String resources for the ticket alert: the singular one is used for exactly one open ticket,
     * the plural one for any other count.
     */
    private static final int SINGULAR_MSG = R.string.voice_network_ticket_message;
    private static final int PLURAL_MSG = R.string.voice_network_tickets_message;

    private VoiceSignal mVoiceSignal = null;
    private VoiceNetwork mVoiceNetwork = null;

    protected VoiceOverviewItem(Page page, Item item) {
        super(page, item);
        // The singletons are captured once and used without null checks everywhere below.
        mVoiceSignal = VoiceSignal.instance;
        mVoiceNetwork = VoiceNetwork.instance;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onNetworkUpdate() {
        getContext().updateItemView(this);
    }

    @Override
    public void onSignalUpdate() {
        getContext().updateItemView(this);
    }


    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
        context.addToLifecycle(this);

        mVoiceSignal.addListener(this);
        // Network registration depends on isSprint(); each remove in onDestroy and onPause checks
        // it the same way.
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVoiceSignal.removeListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mVoiceSignal.removeListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mVoiceSignal.addListener(this);
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }



    /**
     * Static helper class to contain references to frequently used view members, to avoid
     * calling the heavy-weight findViewById() more than once per item
     */
    public static class ViewHolder {
        TextView first_label;
        TextView second_label;
        TextView third_label;
        TextView fourth_label;
        ImageView summary_icon;
        View alert;
        ImageView alert_icon;
        TextView alert_text;

        ViewHolder(View row) {
            this.first_label = (TextView) row
                    .findViewById(R.id.first_label);

            this.second_label = (TextView) row
                    .findViewById(R.id.second_label);

            this.third_label = (TextView) row
                    .findViewById(R.id.third_label);

            this.fourth_label = (TextView) row
                    .findViewById(R.id.fourth_label);

            this.summary_icon = (ImageView) row
                    .findViewById(R.id.summary_icon);

            this.alert = row
                    .findViewById(R.id.alert);

            this.alert_icon = (ImageView) row
                    .findViewById(R.id.alert_icon);

            this.alert_text = (TextView) row
                    .findViewById(R.id.alert_text);

            // Storing the holder under TAG_ID lets getView recover it from a recycled row instead
            // of repeating the findViewById lookups.
            row.setTag(TAG_ID, this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getContext();

        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            // A recycled row without a holder under TAG_ID gets a fresh one built from its views.
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        // The labels come from string resources parsed as HTML, so markup in those resources
        // renders as styling.
        holder.first_label.setText(Html.fromHtml(context.getString(R.string.network_label)));
        holder.third_label.setText(Html.fromHtml(context.getString(R.string.signal_strength_label)));

        int icon = mVoiceSignal.getStrengthIcon();
        String strength = mVoiceSignal.getStrengthDescription();
        holder.summary_icon.setImageResource(icon);
        holder.fourth_label.setText(strength);

        String operator = mVoiceNetwork.getOperatorName();
        holder.second_label.setText(operator);

        // The status is read before the isSprint() check, and equals is called on it directly, so
        // it must be non-null whenever isSprint() is true.
        String status = mVoiceNetwork.getServiceAlertStatus();
        String alert = null;
        // An alert is only chosen under isSprint(). A "Failure" status wins over tickets;
        // otherwise open tickets pick the message by count. For example, status "OK" with 3
        // tickets gives PLURAL_MSG, and status "Failure" with 3 tickets gives neb_error_message.
        if (mVoiceNetwork.isSprint()) {
            if (status.equals("Failure")) {
                alert = context.getString(R.string.neb_error_message);
            } else if (mVoiceNetwork.hasOpenTickets()) {
                if (mVoiceNetwork.getTickets().size() == 1) {
                    alert = context.getString(SINGULAR_MSG);
                } else {
                    alert = context.getString(PLURAL_MSG);
                }
            }
        }

        // Visibility is set explicitly on every bind because a recycled row may still show an
        // earlier alert; GONE also removes the strip's space from the layout.
        if (alert != null) {
            holder.alert_text.setText(alert);
            holder.alert_icon.setImageResource(R.drawable.ic_alert);
            holder.alert.setVisibility(View.VISIBLE);
        } else {
            holder.alert.setVisibility(View.GONE);
        }

        return row;
    }

    /**
     * Static item factory
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            // The intent is not used; each call wraps the page and item in a new VoiceOverviewItem
            // and adds it to the container.
            container.addPageItem(page, item, new VoiceOverviewItem(page, item));
        }

    }
}
