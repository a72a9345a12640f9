package com.evdaro.zone.lib.guardian.data;

import android.content.Context;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This class represents a Permission Group object, which groups individual
 * Permissions into categories for presentation within the Data Traffic
 * Filtering features.
 * 
 */
public class DTFPermissionSettingData {
    private Logger log = Logger.getLogger(DTFPermissionSettingData.class); 
    
    private String mName;
    private String mLabel;
    private String mDescription;
    private int mIconResId;
    private HashMap<String, String> mDTFAppPermissions;
    private int applicationCount = 0;   // count of DTF "feature" (permission set) instances

    /**
     * Constructor for PermissionGroup object
     * @param ctx
     * @param permissions
     * @param name
     * @param label
     * @param description
     * @param iconName
     */
    public DTFPermissionSettingData(Context ctx, 
                                    HashMap<String, String> permissions, 
                                    String name, 
                                    String label, 
                                    String description,
                                    String iconName) {
        mName = name;
        // The map is stored as given, not copied, so the getter returns the same instance and
        // callers' changes are visible here.
        mDTFAppPermissions = permissions;
        mLabel = label;
        mDescription = description;
        // Stays 0 if the lookup throws. getIdentifier also returns 0 when no drawable has that
        // name.
        mIconResId = 0;
        try {
           mIconResId = ctx.getResources().getIdentifier(iconName, "drawable", ctx.getPackageName());  
        }
        catch(Throwable t) {
            // A failed icon lookup is logged only; construction still completes with icon id 0.
            log.error("Error loading icon for permission '" + label + "'", t);
        }
    }    
    
    /**
     * Returns a HashMap which represents the permissions in this group
     * @return HashMap of permissions in this group
     */    
    public HashMap<String, String> getDTFAppPermissions() {
        return mDTFAppPermissions;
    }
    
    /**
     * Returns the internal name of this permission group
     * @return Permission group internal name
     */
    public String getName() {
        return mName;
    }
    
    /**
     * Returns the user-friendly name of this permission group
     * @return Permission group's user-friendly name
     */    
    public String getLabel() {
        return mLabel;
    }

    /**
     * Get permission group description
     * 
     * @return permission group description
     */
    public String getDescription() {
        return mDescription;
    }
    
    /**
     * Get the permission group's icon id
     * 
     * @return icon id
     */
    public int getIconResId() {
        return mIconResId;
    }    
    
    /**
     * Return the number of instances of this permission set defined
     * @return
     */
    public int getAppliationCount() {
        // Returns 0 until setApplicationCount has been called.
        return applicationCount;
    }  
    
    /**
     * Set the count of instances of this permission set (aka "Feature")
     * @param count
     */
    public void setApplicationCount(int count) {
        // Any int is accepted as is; no range check is made.
        applicationCount = count;
    }
}
