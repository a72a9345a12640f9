/*
 * Holds one permission entry's permission name, label and description, and resolves its icon name
 * to a drawable resource ID once, in the constructor. GuardianData builds one per valid entry in
 * the permission settings list.
 */
package com.evdaro.zone.lib.guardian.data;

import android.content.Context;

import org.apache.log4j.Logger;

public class PermissionSettingData {

    private Logger log = Logger.getLogger(PermissionSettingData.class);
    private String mPermissionName;
    private String mLabel;
    private String mDescription;
    private int mIconResId;

    public PermissionSettingData(Context context, String permissionName, String label,
                                    String description, String iconResName) {
        mPermissionName = permissionName;
        mLabel = label;
        mDescription = description;
        // An ID of 0 means "no icon": getIdentifier returns 0 for an unknown name, and any
        // exception, such as from a null context, is logged and leaves 0.
        mIconResId = 0;
        try {
            mIconResId = context.getResources().getIdentifier(iconResName, "drawable", context.getPackageName());
        } catch (Throwable t) {
            log.error("Error loading icon for permission '"+permissionName+"'", t);
        }
    }

    public String getPermissionName() {
        return mPermissionName;
    }
    public String getLabel() {
        return mLabel;
    }
    public String getDescription() {
        return mDescription;
    }
    public int getIconResId() {
        return mIconResId;
    }
    
}
