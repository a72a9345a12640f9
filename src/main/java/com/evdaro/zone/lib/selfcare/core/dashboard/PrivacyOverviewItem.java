/*
 * Counts the distinct apps that hold any permission listed in the guardian settings and shows that
 * total in an overview group row. onResume registers a monitor for each permission and counts the
 * maps returned, onAppsChanged recounts from Protection's current maps, and onPause unregisters.
 * The Protection service is set in onCreate and used by the other lifecycle calls. countApps
 * merges packages into one shared map, and setGroupItem writes its size with a suffix into
 * GenericOverviewItem's holder.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PermissionSettingData;
import com.evdaro.zone.lib.guardian.protection.PermissionMonitor;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.selfcare.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PrivacyOverviewItem extends GenericOverviewItem implements PermissionMonitor {

    /**
     * The template identifier.
     */
    public static final String TEMPLATE_TYPE = "privacy_overview";
    protected static final String EMPTY_STRING = "";

    /**
     * The log4j helper instance.
     */
    private static Logger log = Logger.getLogger(PrivacyOverviewItem.class);

    /**
     * The protection service.
     */
    private Protection mProtection;

    private GuardianData guardianData = GuardianData.instance();

    /**
     * Package names act as a set, since the value is always 1. The total is this map's size after
     * a full recount.
     */
    private HashMap<String, Integer> count = new HashMap<String, Integer>();
    private int mTotalAppCount;

    /**
     * As initialised, countApps counts downloaded packages and leaves out system ones.
     */
    private boolean mDownloaded = true;
    private boolean mSystem = false;

    protected PrivacyOverviewItem(final Page pPage, final Item pItem) {
        super(pPage, pItem);
    }

    /**
     * fires when the activity is created.
     */
    @Override
    public void onCreate(final DisplayableActivity pContext, final Bundle pExtras) {
        super.onCreate(pContext, pExtras);
        // Needed before onResume, which registers with this service.
        mProtection = Protection.instance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count is rebuilt from scratch each resume because countApps only adds entries.
        mTotalAppCount = 0;
        count.clear();
        for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
            // Registration returns the current app map for that permission, and countApps reads
            // its values, so the map must not be null.
            countApps(mProtection.addPermissionMonitor(permissionSetting.getPermissionName(), this));
        }
        getContext().updateItemView(this);
    }

    @Override
    public void onPause() {

        for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
            // Same permission names as onResume, so every registration made there is removed.
            mProtection.removePermissionMonitor(permissionSetting.getPermissionName(), this);
        }

        super.onPause();
    }

    @Override
    public void onAppsChanged(String permissionName, Map<String, PackageInfo> apps) {
        // Both totals reset so that apps which lost a permission drop out of the new count.
        mTotalAppCount = 0;
        count.clear();
        for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
            // The arguments are not used. Every permission is recounted from the maps Protection
            // holds; registering again here would change the monitor list Protection is walking.
            countApps(mProtection.getApplicationsForPermission(permissionSetting.getPermissionName()));
        }
        getContext().updateItemView(this);
    }

    /**
     * A package found under several permissions is put into count more than once but remains a
     * single key, so it adds one to the total.
     */
    private void countApps(Map<String, PackageInfo> appsMap) {
        for (PackageInfo info : appsMap.values()) {
            boolean isSystem = false;

            //check if the package is system or downloaded; without application info it counts as system
            if (info.applicationInfo == null
                    || ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                    || (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
                isSystem = true;
            }

            // A package with no applicationInfo, or with either system flag, takes this branch and
            // counts only if mSystem is set.
            if (isSystem) {
                if (mSystem) {
                    count.put(info.packageName, 1);
                }
            } else {
                if (mDownloaded) {
                    count.put(info.packageName, 1);
                }
            }

        }
        // Set after each map, so after the loop in the callers it reflects every permission.
        mTotalAppCount = count.size();
    }

    /**
     * Uses the total from the last recount, so callers refresh the row via updateItemView after
     * counting.
     */
    @Override
    public void setGroupItem(GenericOverviewItem.ViewHolder holder, Item item) {
        Context context = getContext();
        // set thumbnail image
        holder.summary_icon.setImageResource(R.drawable.ic_app_overview_safe);
        // set first label
        holder.first_label.setText(Html.fromHtml(context.getString(R.string.lbl_privacy_application_access)));
        // set main value
        StringBuilder appCount = new StringBuilder(Integer.toString(mTotalAppCount))
                                        .append(" ")
                                        .append(context.getString(R.string.prepend_total_app_count));
        // For example, a total of 5 shows as "5 " followed by the prepend_total_app_count string.
        holder.second_label.setText(appCount.toString());
    }
}
