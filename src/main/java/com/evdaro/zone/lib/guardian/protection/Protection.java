/*
 * A process-wide singleton that tracks two things: which protection app, if any, is installed, and
 * which installed apps hold each monitored permission. update walks GuardianData's list of
 * protection apps, keeps the first one that is installed and can be launched, and tells every
 * ProtectionListener. Permission monitors register per permission name; the first registration for
 * a name stores an empty map and asks PermissionMonitoringService for a refresh. Results come back
 * through updateAppsForPermission, which replaces the cached map and notifies that permission's
 * monitors. packageUpdated refreshes every permission ever requested and then re-runs update.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.ProtectionAppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class Protection {
    private static Protection sInstance = null;
    /**
     * The application context is kept so that the singleton holds no reference to an activity.
     */
    private Context mApplicationContext = null;
    private Logger log = Logger.getLogger(Protection.class);
    /**
     * Monitors keyed by permission name; entries stay in the map even after their list becomes
     * empty.
     */
    private HashMap<String, List<PermissionMonitor>> mPermissionMonitors = new HashMap<String, List<PermissionMonitor>>();
    /**
     * Latest app map per permission, keyed by package name; its keys also tell packageUpdated
     * which permissions to refresh.
     */
    private HashMap<String, Map<String, PackageInfo>> mAppsForPermission = new HashMap<String, Map<String, PackageInfo>>();
    /**
     * Result of the last update call, or null when no protection app was found.
     */
    private ProtectionInfo mInstalledPackage = null;
    private List<ProtectionListener> mListeners;

    public Protection(Context context) {
        mApplicationContext = context.getApplicationContext();
        mListeners = new ArrayList<ProtectionListener>();
    }

    public static Protection instance(Context context) {
        if (sInstance == null) {
            sInstance = new Protection(context);
        }
        return sInstance;
    }

    public ProtectionInfo getInstalledPackageInfo() {
        return mInstalledPackage;
    }

    public void clear() {
        mInstalledPackage = null;
    }

    public void loadPackageInfo() {
        clear();
        update();
    }

    /**
     * Checks candidates in GuardianData's order and stops at the first one that is installed and
     * has a launch intent; an installed app that cannot be launched is skipped. An empty label
     * falls back to the configured name. Listeners are notified even when the result is null.
     */
    public ProtectionInfo update() {
        mInstalledPackage = null;
        GuardianData guardianData = GuardianData.instance();
        for (ProtectionAppData pad : guardianData.getProtectionApps()) {
            String pName = pad.getPackage();
            try {
                PackageManager pm = mApplicationContext.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(pName, 0);
                if (packageInfo != null) {
                    Intent appIntent = pm.getLaunchIntentForPackage(pName);
                    if (appIntent != null) {
                        String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                        if (!Util.isNonEmptyString(appName)) {
                            appName = pad.getName();
                        }
                        String version = packageInfo.versionName;
                        Drawable icon = packageInfo.applicationInfo.loadIcon(pm);
                        mInstalledPackage = new ProtectionInfo(pName, appName, version, icon,
                                appIntent);
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed, try the next one
            }
        }
        for (ProtectionListener pl : mListeners) {
            pl.onProtectionChange(mInstalledPackage);
        }
        return mInstalledPackage;
    }

    public void addListener(ProtectionListener listener) {
        // Removing first keeps each listener in the list once and moves it to the end.
        mListeners.remove(listener);
        mListeners.add(listener);
    }

    public void removeListener(ProtectionListener listener) {
        if (mListeners.size() > 0) {
            mListeners.remove(listener);
        }
    }

    public Map<String, PackageInfo> addPermissionMonitor(String permission,
            PermissionMonitor monitor) {
        List<PermissionMonitor> list = mPermissionMonitors.get(permission);
        if (list == null) {
            list = new LinkedList<PermissionMonitor>();
            mPermissionMonitors.put(permission, list);
        }
        // Same remove-then-add rule as addListener, so one monitor is never notified twice for a
        // permission.
        list.remove(monitor);
        list.add(monitor);
        Map<String, PackageInfo> result = mAppsForPermission.get(permission);
        // The empty map is stored before the refresh request, so later monitors for the same
        // permission do not trigger another request.
        if (result == null) {
            result = new HashMap<String, PackageInfo>();
            mAppsForPermission.put(permission, result);
            PermissionMonitoringService.updateAppsForPermission(mApplicationContext, permission);
        }
        return result;
    }

    public void removePermissionMonitor(String permission, PermissionMonitor monitor) {
        List<PermissionMonitor> list = mPermissionMonitors.get(permission);
        if (list != null) {
            list.remove(monitor);
        }
    }

    public void packageUpdated(Context context) {
        Set<String> permissions = mAppsForPermission.keySet();
        for (String permission : permissions) {
            PermissionMonitoringService.updateAppsForPermission(mApplicationContext, permission);
        }
        update();
    }

    /**
     * Replaces the cached map rather than merging it; a monitor that throws is logged and the
     * remaining monitors are still called.
     */
    public void updateAppsForPermission(String permission, Map<String, PackageInfo> apps) {
        mAppsForPermission.put(permission, apps);
        List<PermissionMonitor> list = mPermissionMonitors.get(permission);
        if (list != null) {
            for (PermissionMonitor pm : list) {
                try {
                    pm.onAppsChanged(permission, apps);
                } catch (Throwable t) {
                    log.error("updateAppsForPermission " + permission, t);
                }
            }
        }
    }

    /**
     * Uses the cached map when it holds entries; otherwise scans installed packages right away and
     * returns the result without caching it, so each call with an empty cache repeats the scan.
     */
    public Map<String, PackageInfo> getApplicationsForPermission(String permission) {
        Map<String, PackageInfo> appMap = mAppsForPermission.get(permission);
        if (appMap == null || appMap.size() == 0) {
            appMap = new HashMap<String, PackageInfo>();
            PackageManager pm = mApplicationContext.getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (PackageInfo pack : packs) {
                if (pm.checkPermission(permission, pack.packageName) == PackageManager.PERMISSION_GRANTED) {
                    appMap.put(pack.packageName, pack);
                }
            }
        }
        return appMap;
    }

    /**
     * Always scans installed packages and ignores the cache.
     */
    public int getApplicationCountForPermission(String permission) {
        int count = 0;
        PackageManager pm = mApplicationContext.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pack : packs) {
            if (pm.checkPermission(permission, pack.packageName) == PackageManager.PERMISSION_GRANTED) {
                ++count;
            }
        }
        return count;
    }
}
