/*
 * Shows a dashboard row with the number of distinct apps that hold any permission listed in the
 * guardian permission settings. onCreate obtains the Protection service, and onResume needs it, so
 * onCreate must run first. onResume registers this item as a monitor for each listed permission
 * and counts the app maps that registration returns. onPause removes those registrations. Between
 * them, onAppsChanged recounts from the maps Protection holds. countApps merges every map into the
 * shared count map, and getView then renders that total, fixed icons and a time stamp.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageItem;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.core.style.TextViewStyle;
import com.evdaro.zone.lib.guardian.data.GuardianData;
import com.evdaro.zone.lib.guardian.data.PermissionSettingData;
import com.evdaro.zone.lib.guardian.protection.PermissionMonitor;
import com.evdaro.zone.lib.guardian.protection.Protection;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class PrivacyItem extends PageItem implements PermissionMonitor {

	/**
	 * The item type identifier.
	 */
	public static final String ITEM_TYPE = "diagnostics";
	public static final String TEMPLATE_TYPE = "privacy";

    protected static final String DIAGNOSTIC_ITEM_UNAVAILABLE = "Unavailable";
    protected static final String DIAGNOSTIC_ITEM_STATE_UNKNOWN = "Unknown";
    protected static final String EMPTY_STRING = "";
    protected static final String DATETIME_PATTERN = "MM/dd h:mm a";
    protected static final String DATE_PATTERN = "MM/dd";
    protected static final String TIME_PATTERN = "h:mm a";
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, the window passed to
     * Utils.promotedDateString.
     */
    protected static final long TWENTY_FOUR_HOURS = 86400000L;
    
    /**
	 * The layout declaration.
	 */
	private static int LAYOUT_ID = R.layout.dashboard_list_item;
	
	/**
	 * The view tag.
	 */
	private static int TAG_ID = R.string.diagnostic_privacy_holder;
	
	/**
	 * The title text style.
	 */
	private static TextViewStyle sTitleStyle = new TextViewStyle("feature_title");
	
	/**
	 * The status text style.
	 */
	private static TextViewStyle sTextStyle = new TextViewStyle("feature_text");
    
	/**
	 * The log4j helper instance.
	 */
	private static Logger log = Logger.getLogger(PrivacyItem.class);
	
	/**
	 * The protection service.
	 */
	private Protection mProtection = null;
	
	private GuardianData guardianData = GuardianData.instance();

    /**
     * Used as a set of package names, since the value put is always 1. Its size is the total. Each
     * full recount clears it before walking the permissions.
     */
    HashMap<String, Integer> count = new HashMap<String, Integer>();
    private int mTotalAppCount = 0;
    /**
     * Filters applied in countApps. As initialised, non-system packages are counted and system
     * packages are skipped.
     */
    private boolean mDownloaded = true;
    private boolean mSystem = false;
    
	/**
	 * Instantiates a new dashboard item.
	 * 
	 * @param pPage the container page.
	 * @param pItem the item data.
	 */	
	protected PrivacyItem(final Page pPage, final Item pItem) {
		super(pPage, pItem);
	}
	
	/** 
	 * fires when the activity is created. 
	 */
	@Override
	public void onCreate(final DisplayableActivity pContext, final Bundle pExtras) {
		super.onCreate(pContext, pExtras);
		
		// Must be set here because onResume, onPause and onAppsChanged all call mProtection.
		mProtection = Protection.instance(getContext());
		getContext().addToView(this);
		pContext.addToLifecycle(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// countApps only adds to count, so both totals are reset before the permissions are walked
		// again.
		mTotalAppCount = 0;
		count.clear();
		for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
			// countApps iterates values() on the returned map, so the registration must yield a
			// map, even an empty one, for each permission.
			countApps(mProtection.addPermissionMonitor(permissionSetting.getPermissionName(), this));
		}
		// Redraws the row so getStatusLine picks up the new mTotalAppCount.
		getContext().updateItemView(this);
	}
	
	@Override
	public void onPause() {
		
		for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
			// Removes exactly the permission names registered in onResume, so no callbacks reach
			// this item while it is paused.
			mProtection.removePermissionMonitor(permissionSetting.getPermissionName(), this);
		}
		 
		super.onPause();
	}
	
	@Override
	public void onAppsChanged(String permissionName, Map<String, PackageInfo> apps) {
		// The arguments are not used. Every permission is recounted from the maps Protection holds;
		// registering again here would change the monitor list Protection is walking.
		mTotalAppCount = 0;
		count.clear();
        for (PermissionSettingData permissionSetting : guardianData.getPermissionSettings()) {
            countApps(mProtection.getApplicationsForPermission(permissionSetting.getPermissionName()));
        }
        getContext().updateItemView(this);
        
    } 
    
    /**
     * Adds qualifying packages from one permission's map to count. For example, if package A holds
     * two listed permissions, the second put overwrites the first and the size still counts A
     * once.
     */
    private void countApps(Map<String, PackageInfo> appsMap){
    	for (PackageInfo info : appsMap.values()) {
			boolean isSystem = false;
			
			//check if the package is system or downloaded; without application info it counts as system
			if (info.applicationInfo == null 
					|| ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) 
					|| (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) {
				isSystem = true;				
			}
			
			// Example: flags holding only FLAG_UPDATED_SYSTEM_APP make isSystem true, so that
			// package is counted only when mSystem is set.
			if (isSystem) {
				if(mSystem){
					count.put(info.packageName,1);
				}				
			} else {
				if(mDownloaded){
					count.put(info.packageName,1);
				}
			}
						
		}
    	// Reassigned after every map, so the value left after the last permission covers all of
    	// them.
    	mTotalAppCount = count.size();
    }

	@Override
	public View getView(final int pPosition, 
						final View pConvertView, 
						final ViewGroup pParent) {
		View row = pConvertView;
		Item item = getItem();
		ViewHolder holder;
		// A new row gets a ViewHolder whose constructor stores itself on the row under TAG_ID.
		if (row == null) {
			row = getContext().getLayoutInflater().inflate(LAYOUT_ID, null);
			holder = new ViewHolder(row);
		} else {
			holder = (ViewHolder) row.getTag(TAG_ID);
			
			// A convert view without a holder under TAG_ID gets one built now rather than failing.
			if (holder == null) {
				holder = new ViewHolder(row);
			}
			
		}
		holder.title.setText(Html.fromHtml(item.getTitle()));
		// A recycled row may still hold another item's click listener.
		row.setOnClickListener(null);
		row.setClickable(false);
		// Rows start hidden here; only the lines with content are made visible below.
		holder.icon.setVisibility(View.GONE);
		// set line label visibility to hidden
		holder.status_line.setVisibility(View.GONE);
		holder.state_line.setVisibility(View.GONE);
		// set summary icon
		int summary_icon_id = getIconSummary(item);
		// Only a positive resource id is applied to the image.
		if (summary_icon_id > 0) {
			holder.summary_icon.setImageResource(summary_icon_id);
			holder.summary_icon.setVisibility(View.VISIBLE);
		}
		// set status line
		String status_line = getStatusLine(item);
        // The status text includes the count, so it is not empty and the line is shown whenever
        // the label resolves.
        if (!status_line.isEmpty()) {
            holder.status_line.setText(status_line);
            holder.status_line.setVisibility(View.VISIBLE);
        }
		// set date and time
		String item_datetime = getItemDatetime(item);
        // The text is empty only when getItemDatetime caught an Error, and then the previous text
        // is left as it is.
        if (!item_datetime.isEmpty()) {
            holder.item_datetime.setText(item_datetime);
            holder.item_datetime.setVisibility(View.VISIBLE);
        }
		// set status icon indicator
		int status_icon_indicator_id = getIconIndicator(item);
		// An id of 0 hides the indicator with INVISIBLE, which keeps its space in the layout.
		if (status_icon_indicator_id != 0) {
		    holder.status_icon.setImageResource(status_icon_indicator_id);
		    holder.status_icon.setVisibility(View.VISIBLE);
		} else {
		    holder.status_icon.setVisibility(View.INVISIBLE);
		}
        return row;
	}
	
    /**
     * Get integer id of icon image to use for diagnostic item.
     */
    protected int getStatusLineIndicator(Item pItem) {
        return 0;
    }

    /**
     * Get the status line text with the number of apps.
     */
    protected String getStatusLine(Item pItem) {
        // The label, a space, then the total. For example, a total of 3 gives "<label> 3".
        String statusLine = getContext().getString(R.string.lbl_diagnostic_privacy_application_access) + " " + mTotalAppCount;
    	return statusLine;
    }

    protected int getIconIndicator(Item pItem) {
        int state_icon = R.drawable.sym_warning_40px;
    	return R.drawable.sym_connected_40px;
    }
    
    /**
     * Get the summary icon
     */
    protected int getIconSummary(Item pItem) {
        int icon_summary = R.drawable.ic_app_privacy;
        return icon_summary;
    }
    
    /**
     * Get state line text
     */
    protected String getStateLine(Item pItem) {
        String stateLine =  getContext().getString(R.string.privacy_unsafe);
    	stateLine =  getContext().getString(R.string.privacy_safe);
    	return stateLine;
    }
    
    /**
     * Get item date and time from the current time
     */
    protected String getItemDatetime(Item pItem) {
    	String retVal = EMPTY_STRING;

        try {
           	// Passes the current time, the 24-hour window, a time-only pattern and a
           	// month/day/time pattern. Which pattern applies is decided inside Utils.
           	retVal =  Utils.promotedDateString(System.currentTimeMillis(),TWENTY_FOUR_HOURS, TIME_PATTERN, "MM/dd h:mm");
        } catch (Error e) {
           	log.error("Date conversion failed:", e);
        }
        
        return retVal;
    }

	@Override
	public int getViewType() {
		// The layout id doubles as the view type, so rows built from this layout can be recycled
		// between items that report the same id.
		return LAYOUT_ID;
	}
	
	/**
	 * The view holder for the list item.
	 */
	private static class ViewHolder {
		
		TextView                title;
		TextView                status_line;
		TextView                state_line;
		TextView				item_datetime;
		ImageView               summary_icon;
		ImageView				icon;
		ImageView				status_icon;
				
		/**
		 * Looks up each child view once, applies the shared text styles and tags the root, so
		 * getView can reuse the holder for recycled rows.
		 */
		ViewHolder(final View pRoot) {
			title            = (TextView) pRoot.findViewById(R.id.item_title);
			status_line      = (TextView) pRoot.findViewById(R.id.status_line);
			state_line       = (TextView) pRoot.findViewById(R.id.state_line);
			item_datetime	 = (TextView) pRoot.findViewById(R.id.item_datetime);
			summary_icon     = (ImageView) pRoot.findViewById(R.id.summary_icon);
			icon             = (ImageView) pRoot.findViewById(R.id.summary_icon);
			status_icon      = (ImageView) pRoot.findViewById(R.id.status_icon);
			sTitleStyle.apply(title);
			sTextStyle.apply(status_line);
			sTextStyle.apply(state_line);
			sTextStyle.apply(item_datetime);
			pRoot.setTag(TAG_ID, this);
		}
		
	}

}
