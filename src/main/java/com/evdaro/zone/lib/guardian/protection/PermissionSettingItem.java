/*
 * A page row that shows one permission setting's label, the number of installed apps holding that
 * permission, a description and an icon. The nested Factory reads the item's template to choose
 * the setting, and which kinds of app to count. onCreate registers the item with the shared
 * Protection instance as a monitor for its permission and counts the map it gets back. Later map
 * changes arrive through onAppsChanged, which recounts and redraws only while the item is resumed.
 * onDestroy unregisters the monitor, so it relies on onCreate having set mProtection first.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Intent;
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
import com.evdaro.zone.lib.core.PageItemContainer;
import com.evdaro.zone.lib.core.PageItemFactory;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PermissionSettingData;

import java.util.Map;

import org.apache.log4j.Logger;

public class PermissionSettingItem extends PageItem implements PermissionMonitor {
    public static final String ITEM_TYPE = "privacy_summary";
    private static Logger log = Logger.getLogger(PermissionSettingItem.class);
    private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    private static int LAYOUT_ID = R.layout.permission_summary_item;
    private static int TAG_ID = R.string.permission_summary_view_holder;

    /**
     * Whether apps without the system flags are counted; the factory sets this from the template.
     */
    private boolean mDownloaded;
    /**
     * Whether system apps, and apps updated over a system app, are counted.
     */
    private boolean mSystem;

    private PermissionSettingData mPermissionData = null;
    /**
     * Filtered count shown after the label; countApps rebuilds it from zero on each call.
     */
    private int mAppCount = 0;
    /**
     * Set on the first onResume so that only later resumes force a redraw.
     */
    private boolean mHasBeenDisplayed = false;
    /**
     * True between onResume and onPause; gates redraws triggered by monitor callbacks.
     */
    private boolean mActive = false;
    private Protection mProtection = null;

    protected PermissionSettingItem(Page page, Item it, PermissionSettingData d,
            boolean downloaded, boolean system) {
        super(page, it);
        mPermissionData = d;
        mDownloaded = downloaded;
        mSystem = system;
    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle bundle) {
        super.onCreate(context, bundle);
        context.addToView(this);
        context.addToLifecycle(this);
        mProtection = Protection.instance(getContext());
        // Protection returns its cached map for this permission, or a new empty one after asking
        // the monitoring service for a refresh, so the first count may be 0 until onAppsChanged
        // delivers apps.
        Map<String, PackageInfo> apps = mProtection.addPermissionMonitor(
                mPermissionData.getPermissionName(), this);
        countApps(apps);
    }

    @Override
    public void onResume() {
        super.onResume();
        mActive = true;
        // The first display builds the view anyway; later resumes redraw so that counts changed
        // while paused become visible.
        if (mHasBeenDisplayed)
            getContext().updateItemView(this);
        mHasBeenDisplayed = true;
    }

    @Override
    public void onPause() {
        mActive = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Must use the same permission name as onCreate, or this item stays in the monitor list
        // and keeps receiving callbacks.
        mProtection.removePermissionMonitor(mPermissionData.getPermissionName(), this);
        super.onDestroy();
    }

    @Override
    public int getViewType() {
        return LAYOUT_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        PageActivity context = getContext();
        ViewHolder holder;
        // Reuses a recycled row when given one; the holder is found under TAG_ID, where the
        // ViewHolder constructor stores itself.
        if (result == null) {
            context = getContext();
            LayoutInflater inf = context.getLayoutInflater();
            result = inf.inflate(LAYOUT_ID, null);
            holder = new ViewHolder(result);
        } else {
            holder = (ViewHolder) result.getTag(TAG_ID);
            if (holder == null)
                holder = new ViewHolder(result);
        }
        holder.setDisabled(getItem());

        if (mPermissionData != null) {
            holder.name.setText(Html.fromHtml(getTitle(context)));
            holder.description.setText(mPermissionData.getDescription());
            holder.icon.setImageResource(mPermissionData.getIconResId());
            holder.name.setText(Html.fromHtml(getTitle(context)));
            holder.description.setText(mPermissionData.getDescription());
        } else {
            holder.icon.setImageResource(R.drawable.ic_missing_icon);
            String na = context.getString(R.string.not_available);
            holder.name.setText(na);
            holder.description.setText(na);
        }
        return result;
    }

    /**
     * Builds the title by appending the count to the label; a label of X with 3 matching apps
     * gives "X: 3", which getView then parses as HTML.
     */
    private String getTitle(PageActivity context) {
        StringBuilder builder = new StringBuilder(mPermissionData.getLabel());
        if (mAppCount >= 0) {
            builder.append(": ").append(mAppCount);
        }
        return builder.toString();
    }

    @Override
    public Params createActionParams() {
        Item item = getItem();
        Bundle b = new Bundle();
        // Carries the permission name and both counting flags to the item's action, so a target
        // page whose template is "bundle" can read the permission back from the intent extras.
        b.putString("permission", mPermissionData.getPermissionName());
        b.putBoolean("downloaded", mDownloaded);
        b.putBoolean("system", mSystem);
        log.debug(" Action:" + item.getAction() + " Uri:" + item.getUri() + " Template:"
                + item.getTemplate());
        Params result = new Params(item.getAction(), item.getUri(), null, null, b);
        return result;
    }

    public static class Factory extends PageItemFactory {
        /**
         * The template has the form name[;downloaded][;system]; without a semicolon both flags
         * keep their defaults (downloaded true, system false). With "camera;system" pdx is 6,
         * downloaded becomes false, system true, and the lookup name becomes "camera".
         */
        @Override
        public void createPageItem(Page page, Item item, PageItemContainer container, Intent intent) {
            String template = item.getTemplate();
            boolean downloaded = true;
            boolean system = false;
            int pdx = template.indexOf(';');
            if (pdx >= 0) {
                downloaded = template.contains(";downloaded");
                system = template.contains(";system");
                template = template.substring(0, pdx);
            }

            GuardianData gd = GuardianData.instance();
            // "bundle" means the permission name comes from the launching intent's "permission"
            // extra rather than from the template itself.
            if ("bundle".equals(template)) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    template = b.getString("permission");
                }
            }

            PermissionSettingData permSettingData = gd.getPermissionSettingData(template);
            // A known setting gives one row; otherwise one row is added for every permission
            // setting GuardianData holds, all sharing the same Item and flags.
            if (permSettingData != null) {
                try {
                    PermissionSettingItem psi = new PermissionSettingItem(page, item,
                            permSettingData, downloaded, system);
                    container.addPageItem(page, item, psi);
                } catch (Throwable t) {
                    log.error("Error creating page item " + item.toString() + "", t);
                }
            } else {
                try {
                    for (PermissionSettingData psd : gd.getPermissionSettings()) {
                        PermissionSettingItem psi = new PermissionSettingItem(page, item, psd,
                                downloaded, system);
                        container.addPageItem(page, item, psi);
                    }
                } catch (Throwable t1) {
                    log.error("Error creating page item " + item.toString() + "", t1);
                }
            }
        }
    }

    /**
     * Called by Protection whenever the app map for this permission is replaced.
     */
    @Override
    public void onAppsChanged(String permission, Map<String, PackageInfo> appInfos) {
        countApps(appInfos);
        if (mActive)
            getContext().updateItemView(this);
    }

    /**
     * Counts each app by its kind: with the defaults, 2 system apps and 3 others give 3.
     */
    private void countApps(Map<String, PackageInfo> appInfos) {
        mAppCount = 0;
        for (PackageInfo pi : appInfos.values()) {
            // apps without application info are counted as system apps
            boolean isSystem = pi.applicationInfo == null
                    || ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            if (isSystem) {
                if (mSystem)
                    mAppCount++;
            } else {
                if (mDownloaded)
                    mAppCount++;
            }
        }
    }

    /**
     * Finds the row's three views once, applies the text styles and stores itself as a view tag so
     * recycled rows skip the lookups.
     */
    private static class ViewHolder extends ItemBackgroundViewHolder {
        ImageView icon;
        TextView name;
        TextView description;

        ViewHolder(View result) {
            super(result);
            icon = (ImageView) result.findViewById(R.id.permission_icon);
            name = (TextView) result.findViewById(R.id.permission_name);
            description = (TextView) result.findViewById(R.id.permission_description);
            sTitleStyle.apply(name);
            sTextStyle.apply(description);
            result.setTag(TAG_ID, this);
        }
    }
}
