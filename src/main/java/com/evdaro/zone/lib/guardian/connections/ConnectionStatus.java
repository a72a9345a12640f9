/*
 * Adds a page row that summarises network state: a connected or not-connected label with a
 * matching icon, the active network, and an HTML summary of the other networks. All of these are
 * read from the shared Connectivity each time the row is drawn. The row listens for connectivity
 * changes only between onResume and onPause. Each change asks the hosting activity to redraw just
 * this row, so the summary stays current while the row is visible.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.evdaro.zone.lib.guardian.R;

public class ConnectionStatus extends PageItem implements ConnectivityListener {

    public final static String ITEM_TYPE = "connection_status";
    
    /**
     * The layout id doubles as the view type, so rows recycle only with rows of the same layout.
     */
    private static int LAYOUT_ID = R.layout.connection_status;
    private static int TAG_ID = R.string.connection_status_view_holder;

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    private Connectivity mConnectivity = null;

    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            container.addPageItem(page, item, new ConnectionStatus(page, item));
        }
    }

    /**
     * The base holder supplies setDisabled, which getView applies on every bind.
     */
    private static class ViewHolder extends ItemBackgroundViewHolder {

        TextView status;
        TextView connectedNetwork;
        TextView otherNetworks;
        ImageView icon;

        ViewHolder(View row) {
            super(row);
            status = (TextView) row.findViewById(R.id.connection_status);
            connectedNetwork = (TextView) row.findViewById(R.id.connected_network);
            otherNetworks = (TextView) row.findViewById(R.id.other_networks);
            icon = (ImageView) row.findViewById(R.id.summary_icon);
            // The network name takes the title style, while the status and other-network lines
            // take the text style.
            sTitleStyle.apply(connectedNetwork);
            sTextStyle.apply(status);
            sTextStyle.apply(otherNetworks);
            row.setTag(TAG_ID, this);
        }
    }

    public ConnectionStatus(Page page, Item item) {
        super(page, item);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Kept for getView's network strings; the listener calls fetch the instance again through
        // Connectivity.instance.
        mConnectivity = Connectivity.instance(context);
        context.addToView(this);
        // Lifecycle registration is paired with the onResume and onPause overrides below, which
        // add and remove the listener.
        context.addToLifecycle(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on resume and removed on pause, so a paused page does not receive
        // redraw requests.
        Connectivity.instance(getContext()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Connectivity.instance(getContext()).removeListener(this);
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        ViewHolder holder;

        PageActivity context = this.getContext();

        if (result == null) {
            result = context.getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(result);
        } else {
            holder = (ViewHolder) result.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(result);
            }
        }

        // The disabled look is reapplied on every bind, because a recycled row may still carry
        // another item's state.
        holder.setDisabled(this.getItem());
        Connectivity connectivity = Connectivity.instance(context);
        // Only two outcomes are shown: connected gets the default icon, and anything else gets the
        // zero icon with the not-connected text. Both strings pass through Html.fromHtml, so the
        // resources may contain markup.
        if (connectivity.isConnectedToNetwork()) {
            holder.status.setText(Html.fromHtml(context.getString(R.string.connected)));
            holder.icon.setImageResource(R.drawable.ic_connections_default);
        } else {
            holder.status.setText(Html.fromHtml(context.getString(R.string.not_connected)));
            holder.icon.setImageResource(R.drawable.ic_connections_0);
        }

        // Both network strings are parsed as HTML, so any tags in them are rendered rather than
        // shown as text.
        holder.connectedNetwork.setText(Html.fromHtml(mConnectivity.getActiveNetworkString()));
        holder.otherNetworks.setText(Html.fromHtml(mConnectivity.getNetworkSummaryAsHtml()));

        return result;
    }

    @Override
    public void onConnectivityChange() {
        // Redrawing goes through getView, which reads every value from Connectivity again; the
        // notification itself carries no data.
        this.getContext().updateItemView(this);
    }
}
