/*
 * Adds a page-list row for one connection type that shows the item's title and text. When the row
 * is acted on, it hands over the settings parameters that Connectivity gives for that type. The
 * nested Factory turns the item's template string into a ConnectionType and adds the row. onCreate
 * fetches the shared Connectivity and registers the row for display. createActionParams depends on
 * that field, so it must not run before onCreate.
 */
package com.evdaro.zone.lib.guardian.connections;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;

import org.apache.log4j.Logger;

public class ConnectionSettingsItem extends PageItem {

    public final static String ITEM_TYPE = "connection_settings";

    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * The layout id also serves as the view type, so recycled rows are matched only with rows
     * built from this same layout.
     */
    private static int LAYOUT_ID = R.layout.connection_settings_item;
    /**
     * A string resource id used only as a unique key for View.setTag, which requires an app
     * resource id.
     */
    private static int TAG_ID = R.string.connection_settings_item_view_holder;

    /**
     * Stays null until onCreate; createActionParams dereferences it without a check.
     */
    private Connectivity mConnectivity = null;
    private ConnectionType mConnectionType = ConnectionType.NONE;

    public static class Factory extends PageItemFactory {
        private Logger log = Logger.getLogger(Factory.class);

        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            try {
                // valueOf needs the template to spell an enum constant exactly, such as
                // "NETWORK_WIFI". Any other value, or a null template, throws. The item is then
                // logged and left off the page, and page building carries on.
                ConnectionType connectionType = ConnectionType.valueOf(item.getTemplate());
                container.addPageItem(page, item, new ConnectionSettingsItem(page, item, connectionType));
            } catch (Throwable t) {
                log.error("Converting ConnectionType '" + item.getTemplate() + "'", t);
            }
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView text;

        /**
         * Looks up and styles the two text views once per inflated row, then stores itself on the
         * row so later binds can skip the lookups.
         */
        ViewHolder(View row) {
            title = (TextView) row.findViewById(R.id.settings_title);
            text = (TextView) row.findViewById(R.id.settings_text);
            sTitleStyle.apply(title);
            sTextStyle.apply(text);
            row.setTag(TAG_ID, this);
        }
    }

    public ConnectionSettingsItem(Page page, Item item, ConnectionType connectionType) {
        super(page, item);
        mConnectionType = connectionType;
    }

    @Override
    public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        mConnectivity = Connectivity.instance(activity);
        activity.addToView(this);
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            row = this.getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            // A recycled row without this tag gets a fresh holder built over its existing views.
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        Item item = this.getItem();
        holder.title.setText(item.getTitle());
        holder.text.setText(item.getText());

        return row;
    }

    @Override
    public Params createActionParams() {
        // The parameters come entirely from Connectivity for this row's connection type; nothing
        // from the item itself is added.
        Params result = mConnectivity.getSettingParams(mConnectionType);
        return result;
    }
}
