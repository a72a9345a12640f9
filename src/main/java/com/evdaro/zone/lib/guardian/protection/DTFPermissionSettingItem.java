/*
 * Shows a page row with a permission's label, description and icon, and the number of installed
 * apps that request that permission. A click runs an action for that permission. onCreate
 * registers the item with Protection as a permission monitor and counts the first app map;
 * onAppsChanged recounts and redraws while the page is resumed; onDestroy unregisters. mDownloaded
 * and mSystem choose which apps count, and they travel with the click parameters.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.ItemBackgroundViewHolder;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.PermissionSettingData;

import java.util.Map;

import org.apache.log4j.Logger;

public class DTFPermissionSettingItem extends PageItem implements
        PermissionMonitor, View.OnClickListener {
    public static final String ITEM_TYPE = "privacy_summary";

    private static Logger log = Logger.getLogger(DTFPermissionSettingItem.class);
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    /**
     * The layout id doubles as the view type, so only rows of this same layout are handed back for
     * recycling.
     */
    private static int LAYOUT_ID = R.layout.permission_summary_item;
    /**
     * Key under which a row stores its ViewHolder.
     */
    private static int TAG_ID = R.string.permission_summary_view_holder;

    private PermissionSettingData mPermissionData;

    /**
     * Number of apps from the last map given to countApps() that pass the downloaded/system
     * filter.
     */
    private int mAppCount = 0;
    private boolean mDownloaded, mSystem;

    /**
     * Becomes true after the first resume, while mActive is true only between onResume and
     * onPause.
     */
    private boolean mHasBeenDisplayed = false;
    private boolean mActive = false;

    private Protection mProtection = null;

    private Params mParams = null;

    public DTFPermissionSettingItem(Page page, Item item, PermissionSettingData psd,
            boolean count_downloaded, boolean count_system, Params params) {
        super(page, item);
        mPermissionData = psd;
        mDownloaded = count_downloaded;
        mSystem = count_system;
        mParams = params;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
        context.addToLifecycle(this);

        mProtection = Protection.instance(getContext());

        Map<String, PackageInfo> apps = mProtection.addPermissionMonitor(
                mPermissionData.getPermissionName(), this);
        countApps(apps);
    }

    @Override
    public void onResume() {
        super.onResume();

        mActive = true;

        // The first resume skips the refresh. Later resumes redraw, which picks up counts that
        // changed while the page was paused, because onAppsChanged does not redraw then.
        if (mHasBeenDisplayed) {
            getContext().updateItemView(this);
        }

        mHasBeenDisplayed = true;
    }

    @Override
    public void onPause() {
        mActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Uses the same permission name as onCreate, so the matching monitor registration is
        // removed.
        mProtection.removePermissionMonitor(mPermissionData.getPermissionName(), this);
        super.onDestroy();
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        PageActivity context = getContext();

        // A new row gets a fresh holder. A recycled row reuses the holder stored under TAG_ID, or
        // gets a new one if it has none.
        if (row == null) {
            LayoutInflater inflater = getContext()
                    .getLayoutInflater();
            context = getContext();
            row = inflater.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(row);
        } else {
            holder = (ViewHolder) row.getTag(TAG_ID);
            if (holder == null) {
                holder = new ViewHolder(row);
            }
        }

        holder.setDisabled(getItem());

        // Without permission data, the row shows the missing icon and the not-available text in
        // both fields.
        if (mPermissionData != null) {
            // The title goes through Html.fromHtml, so any markup in the label is rendered.
            holder.name.setText(Html.fromHtml(getTitle(context)));
            holder.description.setText(mPermissionData.getDescription());
            holder.icon.setImageResource(mPermissionData.getIconResId());

            holder.name.setText(Html.fromHtml(getTitle(context)));
            holder.description.setText(mPermissionData.getDescription());
        } else {
            holder.icon.setImageResource(R.drawable.ic_missing_icon);
            String missing = context.getString(R.string.not_available);
            holder.name.setText(missing);
            holder.description.setText(missing);
        }

        return row;
    }

    /**
     * Builds "label: count". For example, a label "Location" with 4 counted apps becomes
     * "Location: 4".
     */
    private String getTitle(PageActivity context) {
        StringBuilder result = new StringBuilder(
                mPermissionData.getLabel());

        if (mAppCount >= 0) {
            result.append(": ").append(mAppCount);
        }

        return result.toString();
    }

    @Override
    public void onAppsChanged(String permission, Map<String, PackageInfo> apps) {
        countApps(apps);

        // Redraws only while active. While paused, the new count waits for the next onResume.
        if (mActive) {
            getContext().updateItemView(this);
        }
    }

    /**
     * Recounts from zero. A package with no applicationInfo, or with the system or updated-system
     * flag, counts only when mSystem is set; any other package counts only when mDownloaded is
     * set. For example, two downloaded apps and one system app with downloaded true and system
     * false give 2.
     */
    private void countApps(Map<String, PackageInfo> apps) {
        mAppCount = 0;

        for (PackageInfo pInfo : apps.values()) {
            // Apps without application info are counted as system apps
            boolean isSystem = ((pInfo.applicationInfo == null)
                    || ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) ||
                    ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP));
            if (isSystem) {
                if (mSystem) {
                    mAppCount++;
                }
            } else {
                if (mDownloaded) {
                    mAppCount++;
                }
            }
        }
    }

    @Override
    public Params createActionParams() {
        // Action and uri come from the params given at construction. The bundle carries the
        // permission name and the same filter flags this row counts with.
        Bundle args = new Bundle();
        args.putString("permission", mPermissionData.getPermissionName());
        args.putBoolean("downloaded", mDownloaded);
        args.putBoolean("system", mSystem);
        Params result = new Params(mParams.getAction(), mParams.getUri(), null, null, args);

        return result;
    }

    @Override
    public void onClick(View v) {
        Action.instance().doAction(getContext(), createActionParams());
    }

    private static class ViewHolder extends ItemBackgroundViewHolder {
        ImageView icon;
        TextView name;
        TextView description;

        /**
         * Styles are applied once when the holder is made, and the holder tags itself on the row
         * so that getView can find it later.
         */
        ViewHolder(View row) {
            super(row);
            icon = (ImageView) row.findViewById(R.id.permission_icon);
            name = (TextView) row.findViewById(R.id.permission_name);
            description = (TextView) row.findViewById(R.id.permission_description);

            // Apply the text styling.
            sTitleStyle.apply(name);
            sTextStyle.apply(description);
            row.setTag(TAG_ID, this);
        }
    }
}
