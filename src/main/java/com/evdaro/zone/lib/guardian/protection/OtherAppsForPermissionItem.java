/*
 * Lists installed apps that request none of the permissions in GuardianData's permission setting
 * data, one page item per app showing its label and icon. Factory.createPageItem scans packages
 * through PackageManager, keeps non-system apps that have no monitored permission in a map keyed
 * by label, and adds an OtherAppsForPermissionItem to the container for each entry. Clicking a row
 * opens the system app-details screen for its package, using an explicit component on API level 8
 * and below.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.evdaro.zone.lib.guardian.Util;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PermissionSettingData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Page item to show apps that request none of the monitored permissions
 * 
 */
public class OtherAppsForPermissionItem extends PageItem implements
        View.OnClickListener {

    public static final String ITEM_TYPE = "other_apps_for_permission";
    private static Logger log = Logger
            .getLogger(OtherAppsForPermissionItem.class);
    private static final int LAYOUT_ID = R.layout.appsforpermission_list_item;
    private static int TAG_ID = R.string.apps_for_permission_view_holder;
    private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    private Drawable mDrawable;
    /**
     * The label is shown in the row, and onClick uses the package name to open the details screen.
     */
    private String mAppName, mPkgName;

    protected OtherAppsForPermissionItem(Page page, Item item, Data data) {
        super(page, item);
        mAppName = data.mAppName;
        mPkgName = data.mPkgName;
        mDrawable = data.mDrawable;

    }

    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        context.addToView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public int getViewType() {
        // Every row of this item uses view type 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        PageActivity context = getContext();

        // Recycled rows reuse the holder stored under TAG_ID, or get a new one if none is tagged.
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
        
        // The listener is set on each bind, so a recycled row clicks through to the item now bound
        // to it.
        row.setOnClickListener(this);

        holder.appName.setText(mAppName);
        holder.appIcon.setImageDrawable(mDrawable);

        return row;
    }

    public void getAppCount() {

    }

    static class ViewHolder {

        TextView appName;
        ImageView appIcon;

        /**
         * Styles the name once and tags the holder on the row so that getView can reuse it.
         */
        ViewHolder(View row) {
            appName = (TextView) row.findViewById(R.id.app_name);
            appIcon = (ImageView) row.findViewById(R.id.app_icon);

            // Apply the text styling.
            sTextStyle.apply(appName);
            row.setTag(TAG_ID, this);
        }
    }

    /**
     * Inner class that holds data relevant to the installed app management UI
     */
    static class Data {
        Drawable mDrawable;
        String mAppName, mPkgName;

        /**
         * Holds the icon, label and package name that the factory collected for one app.
         */
        Data(Drawable d, String a, String pkg) {
            mDrawable = d;
            mAppName = a;
            mPkgName = pkg;

        }

    }

    @Override
    public void onClick(View v) {

        Context context = getContext();
        String pkg = mPkgName;
        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent();

        // On API level 8 and below, the details activity is started by class name. The package
        // goes in an extra whose key is "pkg" on level 8 and the longer key below it.
        if (currentapiVersion <= 8) {
            try {
                final String appPkgName = (currentapiVersion == 8 ? "pkg" :
                    "com.android.settings.ApplicationPkgName");

                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
                intent.putExtra(appPkgName, pkg);
                context.startActivity(intent);
            } catch (Exception e) {
                // A failure to start is logged with the API level, and an error dialog is shown
                // instead.
                log.error("Activity not found: " + e
                        + "where Android API level=" + currentapiVersion);
                Util.showMessageDialog(context, "Error", "Access Denied")
                        .show();
            }
        } else {

            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Later levels use the public details action with a "package:" URI, that is,
                // "package:" followed by the package name.
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + pkg));
                context.startActivity(intent);
            } catch (Exception e) {
                log.error("Activity not found: " + e
                        + "where Android API level=" + currentapiVersion);
                Util.showMessageDialog(context, "Error", "Access Denied")
                        .show();
            }

        }
    }

    public static class Factory extends PageItemFactory {

        Context mContext;

        /**
         * The context is kept for its PackageManager when items are created.
         */
        public Factory(Context context) {
            mContext = context;
        }

        @Override
        public void createPageItem(Page page, Item item,
                PageItemContainer container, Intent launchIntent) {

            // Fixed filter: only non-system apps are collected.
            boolean downloaded = true, system = false;

            // Get permission data
            GuardianData guardianData = GuardianData.instance();
            HashMap<String, PermissionSettingData> permissionData = guardianData
                    .getPermissionSettingData();

            // Loop through all installed apps
            PackageManager pm = mContext.getPackageManager();
            HashMap<String, Data> appSet = new HashMap<String, Data>();
            // GET_PERMISSIONS makes requestedPermissions filled in for each package.
            List<PackageInfo> all_packages = pm
                    .getInstalledPackages(PackageManager.GET_PERMISSIONS);

            for (Iterator<PackageInfo> iter = all_packages.iterator(); iter
                    .hasNext();) {

                boolean exists = false;
                PackageInfo pInfo = iter.next();
                // Without applicationInfo, the package name stands in as the label.
                String appName = (null == pInfo.applicationInfo) ? pInfo.packageName : pInfo.applicationInfo.loadLabel(pm).toString();
                // Missing applicationInfo or either flag bit makes the package count as system.
                boolean isSystem = ((pInfo.applicationInfo == null)
                        || ((pInfo.applicationInfo.flags & 1) == 1)
                        || ((pInfo.applicationInfo.flags & 0x80) == 128));
                boolean countApp = false;
                if (isSystem) {
                    if (system) {
                        countApp = true;
                    }
                } else if (downloaded) {
                    countApp = true;
                }
                if (countApp) {

                    // Collects apps that request none of the permissions and
                    // stores them by app name
                    for (PermissionSettingData psd : permissionData.values()) {

                        // Checks if the app requests this permission
                        if (pInfo.requestedPermissions != null) {
                            for (String rPermission : pInfo.requestedPermissions) {
                                if (rPermission.equals(psd.getPermissionName())) {
                                    exists = true;
                                }
                            }
                        }

                    }
                    // The map is keyed by label, so if two packages share a label, only the later
                    // one is kept.
                    if (!exists) {
                        String pkg = pInfo.packageName;
                        Drawable d = pInfo.applicationInfo.loadIcon(pm);
                        Data item_data = new Data(d, appName, pkg);
                        appSet.put(appName, item_data);
                    }

                }
            }
            try {
                // Nothing is added when no app qualifies. Every created row shares the one cloned
                // item.
                if (appSet.size() > 0) {
                    addAppForPermission(container, page, item.clone(), appSet);
                }
            } catch (Throwable t) {
                log.error("Error creating page item " + item.toString(), t);
            }

        }

        private void addAppForPermission(PageItemContainer container,
                Page page, Item item, HashMap<String, Data> appSet) {
            // Each row is added in its own try, so one failure is logged and the rest are still
            // added. Rows follow HashMap iteration order, not label order.
            for (Data data : appSet.values()) {
                try {
                    container.addPageItem(page, item,
                            new OtherAppsForPermissionItem(page, item, data));
                } catch (Throwable t) {
                    log.error("Error creating page item " + item.toString(), t);
                }
            }
        }
    }
}
