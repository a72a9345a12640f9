package com.evdaro.zone.lib.guardian.mydevice;

import android.content.Context;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.guardian.protection.ProtectionInfo;

/**
 * Handles that section of the "my device" page that displays
 * security information.
 */
public class ProtectionSummaryItem extends MyDeviceItem {
    
    /**
     * Constant used in the JSON to identify this
     */
    public static final String TEMPLATE_TYPE = "protection";
    
    /** Information about the installed protection app, or null if none */
    private ProtectionInfo mProtectionInfo = null;
    
    /** Set to true once the item has been initially displayed */
    private boolean mHasBeenDisplayed = false;
    
    /**
     * Constructor
     * @param page The page this item is associated with
     * @param item The item being managed
     */
    protected ProtectionSummaryItem(Page page, Item item) {
        super(page, item);
    }
    
    /**
     * Called by the system when this item is being created.
     * @param context The activity creating this item
     * @param savedInstanceState Bundle of currently saved state
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        // The superclass adds this item to the view; the line below also registers it for resume
        // callbacks.
        super.onCreate(context, savedInstanceState);
        
        context.addToLifecycle(this);
    }
    
    /**
     * Called by the system when the activity returns to a resumed state
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reset the status line
        if (mHasBeenDisplayed) {
            getContext().updateItemView(this);
        }
        mHasBeenDisplayed = true;
    }

    @Override
    protected String getStatusLine(Item item) {
        Context context = getContext();
        int resIdStatus = R.string.not_installed_status;
        // Queried again on every call, and getIconResource and getIconIndicator also overwrite
        // this field, so it holds the last lookup only.
        mProtectionInfo = Protection.instance(getContext()).getInstalledPackageInfo();
        if( mProtectionInfo != null) {
            resIdStatus = R.string.installed_status;
        }
        StringBuilder html = new StringBuilder();
        html.append(formatStatusString(context,
                      R.string.my_device_security_app_status,
                      resIdStatus));
        // The app name line is shown only when a protection app is installed.
        if( mProtectionInfo != null) {
            html.append("<br/>");
            html.append(formatStatusString(getContext(),
                        R.string.my_device_security_app_label,
                        mProtectionInfo.getAppName()));
        }
        return html.toString();
    }
    
    @Override
    protected int getIconResource(Item item) {
        // An unlocked icon when nothing is installed, and a locked one when a protection app is
        // found.
        int result= R.drawable.ic_protection_unlocked;
        Context context = getContext();
        Protection protection = Protection.instance(context);
        mProtectionInfo = protection.getInstalledPackageInfo();
        if( mProtectionInfo != null ) {
            result = R.drawable.ic_protection_locked;
        }
        return result;
    }
    
    @Override
    protected int getStatusLineIndicator(Item item) {
        return 0;   // Unused
    }
    
    @Override
    protected int getIconIndicator(Item item) {
        // A warning overlay when nothing is installed, and a connected overlay when a protection
        // app is found.
        int result= R.drawable.sym_warning;
        Context context = getContext();
        Protection protection = Protection.instance(context);
        mProtectionInfo = protection.getInstalledPackageInfo();
        if( mProtectionInfo != null ) {
            result = R.drawable.sym_connected;
        }
        return result;
    }
    
}
