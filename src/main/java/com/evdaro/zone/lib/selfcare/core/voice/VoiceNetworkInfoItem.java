/*
 * Shows the voice network status as a non-clickable page row, using the shared VoiceNetwork
 * instance. The item registers as a listener in onCreate and onResume and unregisters in onPause
 * and onDestroy, in each case only when the operator check passes. Each network update asks the
 * activity to rebind the row through getView, which picks either the status message or an error
 * alert. The nested Factory builds one item for each page entry.
 */
package com.evdaro.zone.lib.selfcare.core.voice;

import android.content.Intent;
import android.os.Bundle;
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

public class VoiceNetworkInfoItem extends PageItem implements VoiceNetwork.Listener {

    public static final String ITEM_TYPE = "voice_info_item";
    public static int LAYOUT_ID = R.layout.voice_network_info_item;
    public static int TAG_ID = R.string.voice_network_info_view_holder;
    private VoiceNetwork mVoiceNetwork = VoiceNetwork.instance;

    public VoiceNetworkInfoItem(Page page, Item entry) {
        super(page, entry);
    }

    /**
     * Called on the main thread after a refresh, so the activity can re-render this item alone.
     */
    @Override
    public void onNetworkUpdate() {
        getContext().updateItemView(this);
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstance) {
        super.onCreate(context, savedInstance);
        context.addToView(this);
        context.addToLifecycle(this);
        // Registering here and again in onResume still leaves one entry, because the listener set
        // ignores duplicates; while this is the only listener, each add starts a new refresh.
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onPause() {
        // Removing the listener while paused stops updates to a hidden view; if it was the last
        // listener, the next add triggers a new request.
        super.onPause();
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVoiceNetwork.isSprint()) {
            mVoiceNetwork.addListener(this);
        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Reuses a recycled row and the holder stored on it under TAG_ID, and builds a holder only
        // when the row is new or has none.
        if (row == null) {
            row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        // If the operator check fails, the row is returned as inflated and no status is applied.
        if (mVoiceNetwork.isSprint()) {
            String errorCode = getContext().getString(VoiceNetwork.ERROR_CODE);
            // The alert shows when the code equals the error code resource, as it does after any
            // failed refresh, or when the status is "Failure". Before the first refresh the code
            // and status are empty, so the message branch runs and shows empty text.
            if (mVoiceNetwork.getCode().equals(errorCode)
                    || mVoiceNetwork.getStatus().equals(VoiceNetwork.STATUS_FAILURE)) {
                showAlert(holder);
            } else {
                holder.alert.setVisibility(View.GONE);
                holder.item_text.setVisibility(View.VISIBLE);
                holder.item_text.setText(mVoiceNetwork.getMessage());
            }
        }
        return row;
    }

    private void showAlert(ViewHolder holder) {
        holder.item_text.setVisibility(View.GONE);
        holder.alert.setVisibility(View.VISIBLE);
        holder.alert_icon.setImageResource(R.drawable.ic_alert);
        holder.alert_text.setText(getContext().getString(VoiceNetwork.ERROR_MESSAGE));
    }

    public static class ViewHolder {
        View alert;
        TextView item_text;
        ImageView alert_icon;
        TextView alert_text;

        ViewHolder(View row) {
            item_text = (TextView) row.findViewById(R.id.item_text);
            alert = row.findViewById(R.id.alert);
            alert_icon = (ImageView) row.findViewById(R.id.alert_icon);
            alert_text = (TextView) row.findViewById(R.id.alert_text);
            // Stores the holder on the row so that getView can find it again when the row is
            // reused.
            row.setTag(TAG_ID, this);
        }
    }

    /**
     * Creates a new item for each page entry and adds it to the container.
     */
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item entry, PageItemContainer container,
                Intent intent) {
            container.addPageItem(page, entry, new VoiceNetworkInfoItem(page, entry));
        }
    }
}
