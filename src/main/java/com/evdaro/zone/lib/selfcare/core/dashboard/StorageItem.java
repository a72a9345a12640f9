/*
 * Shows a dashboard diagnostic row for storage: a status line that always reads "Available", a
 * state line with the total free space or a short warning label, and a warning or normal icon. On
 * resume the item listens to SystemResources and stops on pause; each data update only asks the
 * activity to redraw the row. getStatusLine does all the measuring and sets isResourceWarning and
 * mTotalFreeMemory, which getIconIndicator and getStateLine then read. These two therefore show
 * whatever the last getStatusLine call computed. While a warning holds and snapshots are enabled,
 * getStatusLine also pushes case "1006" results to DiagnosticSnapshot.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemMounts;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.data.SelfCareContentProvider;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1006;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase700;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class StorageItem extends DiagnosticItem implements 
													SystemResourceListener 
{
	private static Logger log = Logger.getLogger(StorageItem.class);

	public static final String TEMPLATE_TYPE = "resources";

	/**
	 * Threshold copied from TestCase700 when the item is built; any checked filesystem whose used
	 * percentage is above it raises the warning.
	 */
	private float mThreshold = TestCase700.sThreshold;
	/**
	 * Holds the percentage of whichever filesystem was checked last; each check overwrites it.
	 */
	private float mPctUsed = 0;
	private HashSet<Long> mTotalFreeMemory = null;

	private SystemResources mSystemResources;
	/**
	 * Set by getStatusLine and read by getIconIndicator and getStateLine.
	 */
	private boolean isResourceWarning;
	/**
	 * Snapshot timestamp of the last "1006" push; 0 means nothing has been pushed since the
	 * warning last cleared.
	 */
	private long mLastLoggedTimestamp = 0;
	
	protected StorageItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		mSystemResources = SystemResources.instance(context);
		context.addToLifecycle(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		if (mSystemResources != null)
			mSystemResources.addListener(this);
	}

	@Override
	public void onPause() {

		super.onPause();

		if (mSystemResources != null)
			mSystemResources.removeListener(this);
	}

	@Override
	protected int getStatusLineIndicator(Item item) {

		return 0;
	}

	@Override
	protected int getIconIndicator(Item item) {

		return (isResourceWarning) ? R.drawable.sym_warning_40px : R.drawable.sym_connected_40px;
	}

	// Called by SystemResources when new data is available.
	@Override
	public void onNewSystemResourceData(SystemResourceData data) {

		// The data argument is unused; the redraw re-reads getMostRecentData inside getStatusLine.
		getContext().updateItemView(this);
	}

	@Override
	protected String getItemDatetime(Item item) {

		// Uses the current time, not the time of the data; 86400000 ms is one day, passed to
		// promotedDateString together with the two patterns.
		long timestamp = System.currentTimeMillis();
		String last_updated = Utils.promotedDateString(timestamp, 86400000L, "h:mm a", "MM/dd h:mm");
		
		return last_updated;
	}
	
	@Override
	protected int getIconSummary(Item item) {

		return R.drawable.ic_storage;
	}

	@Override
	protected String getStatusLine(Item item) {

		String statusLine = null;
		Context ctx = getContext();

		// Add all disk storage usage in different mount points.
		// and check if any of them report over usage.
		HashSet<Long> totalMemList = new HashSet<Long>();
		// Before any data arrives, the invalid placeholder usages from SystemResourceData stand
		// in.
		SystemResourceData data = mSystemResources.getMostRecentData();
		FilesystemUtilization utilization= null;
		if (data != null) {
			utilization= data.getInternalStorageUsage();
		} else {
			utilization= SystemResourceData.getInvalidInternalStorageUsage();
		}
		
		// Reset on each call so the flag reflects only this pass; any one filesystem over the
		// threshold sets it again.
		isResourceWarning = false;
		mPctUsed = utilization.getPctMemUsed();

		
		long freeMemory = utilization.getMemFree();
		// Zero or negative free space is not added to the total.
		if (freeMemory > 0) 
			totalMemList.add(freeMemory);
	    		    	  

		if (mPctUsed > mThreshold) {
	    	isResourceWarning = true;
		} 	
		
		FilesystemUtilization[] filesystems= null;
		if (data != null) {
			filesystems= data.getAuxillaryStorageUsages();
		} 
		
		// External storage is used instead of the auxiliary list when that list is missing or
		// empty, or when no mount points were detected.
		if (filesystems == null || filesystems.length <= 0 
									|| FilesystemMounts.instance().areMountPointsDetected() == false) {
			
			FilesystemUtilization externalUtilization= null;
			if (data != null) {
				externalUtilization= data.getExternalStorageUsage();
			} else {
				externalUtilization= SystemResourceData.getInvalidExternalStorageUsage();
			}
			mPctUsed = externalUtilization.getPctMemUsed();
			log.debug("Percentage used of ext storage:"+mPctUsed);

			if (mPctUsed > mThreshold) {
		    	isResourceWarning = true;
			} 

			long externalFreeMemory  = externalUtilization.getMemFree();
			if (externalFreeMemory > 0) 
				totalMemList.add(externalFreeMemory);

		    long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
			boolean areSnapshotsEnabled= DiagnosticSnapshot.instance().isEnabled();		    			
			
			// Snapshot logging.
	    	if (( areSnapshotsEnabled &&
	    			isResourceWarning) ) {
				
				// Push only once per new snapshot timestamp.
				if ((mLastLoggedTimestamp == 0) || (mLastLoggedTimestamp < timestamp)) {
					// Pushes at most once per snapshot timestamp: with timestamp T, the first
					// warning pushes and stores T, later warnings at T skip, and a newer timestamp
					// pushes again.
					JSONObject paramObj = TestCase1006.buildParamObject(timestamp, 
							3,
							externalUtilization.getType().ordinal(), mThreshold);
					DiagnosticSnapshot.instanceSync().pushTestCaseResults(ctx, "1006", paramObj);
					mLastLoggedTimestamp = timestamp;
				}
	        } else {
	        	// Clearing the mark after a warning ends lets the next warning push even at the
	        	// same timestamp.
	        	mLastLoggedTimestamp = 0;
	        }		

		} else {
			// A warning set by internal storage or an earlier mount carries into later iterations,
			// so a mount can push "1006" even when it is under the threshold itself.
			for (FilesystemUtilization auxUtilization: filesystems) {
			    mPctUsed = auxUtilization.getPctMemUsed();
				log.debug("Percentage used of fs mount storage:"+mPctUsed+ "%");

			    if (mPctUsed > mThreshold) {
			    	isResourceWarning = true;
				} 
				
			    freeMemory = auxUtilization.getMemFree();
				if (freeMemory > 0) 
					totalMemList.add(freeMemory);		    	  
				
			    long timestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
				boolean areSnapshotsEnabled= DiagnosticSnapshot.instance().isEnabled();		    			
				
				// Snapshot logging.
		    	if (( areSnapshotsEnabled &&
		    			isResourceWarning) ) {
					
					// Push only once per new snapshot timestamp.
					if ((mLastLoggedTimestamp == 0) || (mLastLoggedTimestamp < timestamp)) {
						JSONObject paramObj = TestCase1006.buildParamObject(timestamp, 
								3,
								auxUtilization.getType().ordinal(), mThreshold);
						DiagnosticSnapshot.instanceSync().pushTestCaseResults(ctx, "1006", paramObj);
						mLastLoggedTimestamp = timestamp;
					}
		        } else {
		        	mLastLoggedTimestamp = 0;
		        }		
		
		    }
		}

		// Stored for getStateLine, which sums the set.
		setTotalMemory(totalMemList);

		statusLine = "Available";

	    return statusLine;
	}
	


	private void setTotalMemory(HashSet<Long> totalFreeMemory) {

		mTotalFreeMemory = totalFreeMemory;
	}

	@Override
	protected String getStateLine(Item item) {

		String stateLine = null;
		Context ctx = getContext();

		String totalMemory = "";
	    if (mTotalFreeMemory != null) {

	    	long memorysum = 0;
		    // Example: free values of 2 GB and 500 MB sum to about 2.5 GB, which formatFileSize
		    // turns into a readable string.
		    for (Long mem : mTotalFreeMemory) {
		    	memorysum += mem;  // add up 
		    }
	    	totalMemory = Formatter.formatFileSize(ctx, memorysum);
	    } else {
	    	log.debug("---TotalMemory is null---");
	    }
	    
	    // While the warning holds, the short warning label replaces the free-space figure.
	    if (isResourceWarning) {
			stateLine = ctx.getString(R.string.low_power_label_short);
		}  else {
			stateLine = totalMemory;
		}

	    return stateLine;
	}
	
	@Override
	protected int updateNotificationBadge() {

		PageActivity pa = getContext();
		int addition = 0;
		
		// Count the disk storage notifications.
		addition += SelfCareContentProvider.getNotificationCount(pa, "700", true);	
		// The badge shows the sum of the notification counts for cases "700" and "702".
		addition += SelfCareContentProvider.getNotificationCount(pa, "702", true);	

		return addition;

	}
	

}
