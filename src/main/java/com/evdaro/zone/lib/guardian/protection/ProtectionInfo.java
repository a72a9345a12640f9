/*
 * Holds what update learned about the installed protection app: its package name, display label,
 * version name, icon and launch intent. Values are set once in the constructor and only read
 * through the getters, by ProtectionStatus for its row and its action.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ProtectionInfo {
    private String mPackageName;
    private String mAppName;
    private String mVersionName;
    private Drawable mIcon;
    private Intent mIntent;

    public ProtectionInfo(String packageName, String appName, String versionName, Drawable icon,
            Intent intent) {
        super();
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mVersionName = versionName;
        this.mIcon = icon;
        this.mIntent = intent;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public Intent getIntent() {
        return mIntent;
    }

}
