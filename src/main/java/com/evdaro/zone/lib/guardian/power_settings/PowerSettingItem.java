/*
 * Shows one power setting as a list row with an icon, an HTML label and a block of status lines,
 * and expands a single page item into one such row per configured setting. The nested Factory
 * reads the page item's template as a PowerUsage level, walks GuardianData's setting order and
 * wraps each PowerSetting it can build in its own PowerSettingItem. In onCreate, an item whose
 * setting the device does not support is never added to the view or lifecycle; a supported one
 * copies the setting's action, URI and extra onto its item. From the second onResume on, the
 * setting is refreshed and the row is redrawn only when refresh reports true, and getView builds
 * the row text from the setting's status lines.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PowerSettingData;

import org.apache.log4j.Logger;

public class PowerSettingItem extends PageItem {
    public static final String ITEM_TYPE = "power_setting";
    private static Logger log = Logger.getLogger(PowerSettingItem.class);

    // layout and style
    private static int LAYOUT_ID = R.layout.power_setting_list_item;
    private static int TAG_ID = R.string.power_setting_view_holder;
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");

    /**
     * Stays false until the first onResume, so the resume right after creation skips the refresh
     * and only later resumes re-read the setting.
     */
    private boolean mHasBeenDisplayed = false;
    private PowerSetting mSetting;
    
    // construction
    public PowerSettingItem(Page page, Item pageItem, PowerSetting setting) {
        super(page, pageItem);
        mSetting = setting;
    }

    @Override
    public void onCreate(DisplayableActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        
        // Hide feature if it is not supported on device
        if (mSetting.isSupported(activity)) {
            Item pageItem = getItem();
            pageItem.setAction(mSetting.getAction());
            pageItem.setUri(mSetting.getUri());
            pageItem.setExtra(mSetting.getExtra());
            activity.addToView(this);
            
            // Lifecycle management
            activity.addToLifecycle(this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Ensure data is up to date
        if (mHasBeenDisplayed) {
            // The row is redrawn only when refresh returns true; a false result leaves the current
            // view as it is.
            if (mSetting.refresh()) {
                getContext().updateItemView(this);
            }
        }
        mHasBeenDisplayed = true;
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    /**
     * Created new view or reuses existing
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        PageActivity activity = getContext();

        ViewHolder holder = null;
        
        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            // A recycled row normally carries its holder under TAG_ID; a row without one gets a
            // fresh holder, which finds the views and tags the row for next time.
            holder = (ViewHolder)row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }
        
        holder.icon.setImageResource(mSetting.getIconResId());
        
        holder.title.setText(Html.fromHtml(mSetting.getLabel()));
        
        StatusLine[] statusLines = mSetting.getStatusLines(activity);
        // Power usage annotations are appended only when this setting was built for the
        // CURRENT_SETTING level, and then only for lines whose usage is not UNKNOWN.
        final boolean showPowerUsage = (mSetting.getPowerUsageSetting() == PowerUsage.CURRENT_SETTING);
        // Null status lines clear the text, so a recycled row never keeps the previous setting's
        // status.
        if (statusLines != null) {
            // Builds one line per status, joined by <br/>, with the value bold. For example:
            // "Wi-Fi:&nbsp;<b>On&nbsp;(annotation)</b><br/>GPS:&nbsp;<b>Off</b>".
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (StatusLine line : statusLines) {
                if (first) {
                    first = false;
                } else {
                    sb.append("<br/>");
                }
                sb.append(line.getLabel())
                    .append(":&nbsp;<b>")
                    .append(line.getValue());
                if (showPowerUsage) {
                    final PowerUsage annotation = line.getUsage();
                    if (annotation != PowerUsage.UNKNOWN) {
                        sb.append("&nbsp;")
                            .append(annotation.getAnnotation(activity));
                    }
                }
                sb.append("</b>");
            }
            final String html = sb.toString();
            holder.status_line.setText(Html.fromHtml(html));
        } else {
            holder.status_line.setText("");
        }
        return row;
    }

    /**
     * Uses the Item's own title unchanged as this row's title.
     */
    protected String getTitle(Item pageItem) {
        return pageItem.getTitle();
    }
    
    public static class Factory extends PageItemFactory {
        @Override
        public void createPageItem(Page page, Item pageItem,
                PageItemContainer container, Intent intent) {
            try {
                // valueOf throws for a template that is not exactly a PowerUsage constant name;
                // the catch below then logs it and no rows are added for this item.
                final PowerUsage usageLevel = PowerUsage.valueOf(pageItem.getTemplate());
                final GuardianData data = GuardianData.instance();
                final Context c = data.getApplicationContext();
                // Rows appear in GuardianData's order; a key with no registered factory, or a
                // factory that returns null, is skipped without a row.
                for (PowerSettingData settingData: data.getPowerSettingOrder()) {
                    String key = settingData.getKey();
                    final PowerSetting.Factory factory = PowerSetting.getFactory(key);
                    if (factory != null) {
                        final PowerSetting setting = factory.create(c, settingData, usageLevel);
                        if (setting != null) {
                            // Each row gets its own clone of the page item because onCreate writes
                            // the setting's action, URI and extra onto it, which would otherwise
                            // leak into sibling rows.
                            Item itemClone = pageItem.clone();
                            container.addPageItem(page, itemClone, new PowerSettingItem(page, itemClone, setting));
                        }
                    }
                }
                
            } catch (Throwable t) {
                // Catching Throwable keeps one failing setting from aborting page construction,
                // but rows added before the failure remain in the container.
                log.error("Error creating page item "+pageItem.toString(), t);
            }
        }
    }
    
    /**
     * Stores views for one on screen card
     *
     */
    private static class ViewHolder {
        TextView title;
        TextView status_line;
        ImageView icon;

        /**
         * Looks up the three views once, applies the shared text styles and stores itself on the
         * row under TAG_ID, so getView can reuse it when the row is recycled.
         */
        ViewHolder(View row) {
            title = (TextView)row.findViewById(R.id.feature_title);
            status_line = (TextView)row.findViewById(R.id.feature_text);
            icon = (ImageView)row.findViewById(R.id.feature_icon);
                    
            sTitleStyle.apply(title);
            sTextStyle.apply(status_line);

            row.setTag(TAG_ID,  this);
        }
    }    
}
