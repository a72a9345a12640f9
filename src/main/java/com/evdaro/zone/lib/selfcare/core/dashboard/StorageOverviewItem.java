/*
 * Fills a dashboard row with storage figures gathered from the latest SystemResourceData. Internal
 * storage is always counted. Auxiliary filesystems are added when mount points were detected;
 * otherwise external storage is added. Distinct percentages are averaged, and distinct free and
 * used byte counts are summed. While rendering, setGroupItem records whether any filesystem
 * exceeds the DTFInfo storage threshold. onNewSystemResourceData reads that flag to insert a
 * warning row once. onCreate must run before the other methods, because it sets the
 * SystemResources reference they use.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;
import android.text.format.Formatter;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.power_settings.StatusItem;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemMounts;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DTFInfo;

import java.text.DecimalFormat;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Dashboard overview item that represents storage usage data
 */
public class StorageOverviewItem extends GenericOverviewItem implements SystemResourceListener {
	
	public static final String TEMPLATE_TYPE = "storage_overview";
    /**
     * Keeps at most two decimals, so an average of 37.456 prints as "37.46".
     */
    private static DecimalFormat df = new DecimalFormat("###.##");
	
	private SystemResources mSystemResources = null;
	
	private boolean mIsStorageWarning;	// indicates whether to warn user of possible storage problems
	private boolean mIsAddedWarning;	// indicates whether memory problem item has already been added to list
	private Logger log = Logger.getLogger(StorageOverviewItem.class);

	protected StorageOverviewItem(Page page, Item item) {
		super(page, item);
	}
	
	@Override
    public void setGroupItem( final ViewHolder holder, final Item item ) {
        PageActivity context = getContext();
        SystemResourceData data = getMostRecentData();
		// The flag is recomputed from scratch on every render, so it describes only the data shown
		// most recently.
		mIsStorageWarning = false;
		
		// These are sets, so equal values collapse: internal and auxiliary storage both at 40.0%
		// used give {40.0}, and the average divides by 1, not 2.
		HashSet<Float> pctUsedList = new HashSet<Float>();
		HashSet<Float> pctMemFreeList = new HashSet<Float>();
		HashSet<Long> totalMemList = new HashSet<Long>();
		HashSet<Long> totalUsedMemList = new HashSet<Long>();
		FilesystemUtilization fsi;
		float pctUsed = 0;
		float pctFree = 0;
		long memFree = 0;
		long memTotal = 0;
		long memUsed = 0;
		
		// Without data yet, the invalid internal-usage object is used instead; negative values it
		// reports are dropped by the checks below.
		DTFInfo dtf = DTFInfo.instance();
		
		// let's get internal storage first
		fsi = (data != null) ? data.getInternalStorageUsage() : SystemResourceData.getInvalidInternalStorageUsage();
		memTotal = fsi.getMemTotal();
		memFree = fsi.getMemFree();
		memUsed = memTotal - memFree;
		pctUsed = fsi.getPctMemUsed();

		// The comparison is strict: with a threshold of 90, exactly 90% used gives no warning,
		// while 90.5% does.
		if (pctUsed > dtf.getStorageThreshold())
			mIsStorageWarning = true;
		log.debug("isStorageWarning ?:"+mIsStorageWarning);
		pctFree = fsi.getPctMemFree();
		

		// A negative figure is treated as unavailable and left out of the averages and sums.
		if (pctUsed >= 0)
			pctUsedList.add(pctUsed);
		
		if (pctFree >= 0)
			pctMemFreeList.add(pctFree);
		
		// The value stored here is the free byte count, so the sum shown under "Total Available
		// Storage" adds up free space.
		if (memTotal >= 0)
		    totalMemList.add(memFree);
		
		if (memUsed >= 0)
			totalUsedMemList.add(memUsed);
		
		// if we have data for auxillary storage, use it; otherwise use aggregated external data, if available
		FilesystemUtilization[] afsi = (data != null) ? data.getAuxillaryStorageUsages() : null;
		// The auxiliary list is used only when it is non-empty and mount points were detected;
		// otherwise the aggregated external figure is used.
		if ((afsi != null) && (afsi.length > 0) && (FilesystemMounts.instance().areMountPointsDetected() == true)) {
			for (FilesystemUtilization s : afsi) {
				log.debug("Searching for internal filesystems");
				pctUsed = s.getPctMemUsed();
				if (pctUsed >= 0)  {
					pctUsedList.add(pctUsed);
					log.debug("percentage used:"+pctUsed);
					if (pctUsed > dtf.getStorageThreshold())
						mIsStorageWarning = true;
				}
				pctFree = s.getPctMemFree();
				if (pctFree >= 0)  {
					pctMemFreeList.add(pctFree);
					log.debug("percentage free:"+pctFree);
				}
				
				memFree = s.getMemFree();
				if (memFree >= 0)
					totalMemList.add(memFree);
				
				memTotal = s.getMemTotal();
				// Used bytes are derived as total minus free, for example 32000 − 12000 = 20000.
				memUsed = memTotal - s.getMemFree();
				if (memUsed >= 0)
					totalUsedMemList.add(memUsed);
			}
		} else {
			log.debug("Searching for external filesystems");
			fsi = (data != null) ? data.getExternalStorageUsage() : SystemResourceData.getInvalidExternalStorageUsage();
			pctUsed = fsi.getPctMemUsed();
			if (pctUsed >= 0)  {
				pctUsedList.add(pctUsed);
				if (pctUsed > dtf.getStorageThreshold())
					mIsStorageWarning = true;
			}
			pctFree = fsi.getPctMemFree();
			if (pctFree >= 0)   
				pctMemFreeList.add(pctFree);      
			
			memFree = fsi.getMemFree();
			if (memFree >= 0)
				totalMemList.add(memFree);
			
			memTotal = fsi.getMemTotal();
			memUsed = memTotal - fsi.getMemFree();
			if (memUsed >= 0)
				totalUsedMemList.add(memUsed);
		}
		
		float averagePctUsed = 0;
		float averagePctFreeMem = 0;
		int freelength = pctMemFreeList.size();
		for (Float list : pctMemFreeList) {
			averagePctFreeMem += list;
		}
		// If no percentage survived the checks, this is 0/0 in float arithmetic. That gives NaN,
		// which matches none of the icon ranges, so the icon is left unchanged.
		averagePctFreeMem = averagePctFreeMem / freelength;
		log.debug("AVERAGE Memory: " + averagePctFreeMem + " divided by " + freelength);
		
		int usedlength = pctUsedList.size();
		for (Float list : pctUsedList) 
		{
			log.debug("Average PCT USED individual:" + list);
			averagePctUsed += list;
		}
		averagePctUsed = averagePctUsed / usedlength;
		log.debug("Average PCT USED:" + averagePctUsed + " divided by " + usedlength);

		long populateTotalMem = 0;
		// Both sums run over distinct values only, so two filesystems with identical byte counts
		// contribute once.
		for (Long totalMem : totalMemList) 
		{
			populateTotalMem += totalMem;
		}
		log.debug("SUM OF TOTAL MEM:" + populateTotalMem);
		
		long populateUsedMem = 0;
		for (Long totalUsedMem : totalUsedMemList) 
		{
			populateUsedMem += totalUsedMem;
		}
		log.debug("SUM OF USED MEM:" + populateUsedMem);

		// Set Icon for storage
		if (averagePctFreeMem >= 0 && averagePctFreeMem <= 6.25)
        	holder.summary_icon.setImageResource(R.drawable.ic_storage_size_16);		        				       
        else if (averagePctFreeMem > 6.25 && averagePctFreeMem <= 12.5)
           	holder.summary_icon.setImageResource(R.drawable.ic_storage_size_15);
        else if (averagePctFreeMem > 12.5 && averagePctFreeMem <= 18.75)
           	holder.summary_icon.setImageResource(R.drawable.ic_storage_size_14);
        else if (averagePctFreeMem > 18.75 && averagePctFreeMem <= 25)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_13);
        else if (averagePctFreeMem > 25 && averagePctFreeMem <= 31.25)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_12);
        else if (averagePctFreeMem > 31.25 && averagePctFreeMem <= 37.5)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_11);
        else if (averagePctFreeMem > 37.5 && averagePctFreeMem <= 43.75)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_10);
        else if (averagePctFreeMem > 43.75 && averagePctFreeMem <= 50)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_9);
        else if (averagePctFreeMem > 50 && averagePctFreeMem <= 56.25)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_8);
        else if (averagePctFreeMem > 56.25 && averagePctFreeMem <= 62.5)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_7);
        else if (averagePctFreeMem > 62.5 && averagePctFreeMem <= 68.75)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_6);
    	else if (averagePctFreeMem > 68.75 && averagePctFreeMem <= 75)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_5);
    	else if (averagePctFreeMem > 75 && averagePctFreeMem <= 81.25)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_4);
    	else if (averagePctFreeMem > 81.25 && averagePctFreeMem <= 87.5)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_3);
    	else if (averagePctFreeMem > 87.5 && averagePctFreeMem <= 93.75)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_2);
    	else if (averagePctFreeMem > 93.75 && averagePctFreeMem < 100)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_1);
    	else if (averagePctFreeMem == 100)
    		holder.summary_icon.setImageResource(R.drawable.ic_storage_size_0);
		
    	// Set Total Available Storage
		holder.first_label.setText(Html.fromHtml(context.getString(R.string.total_available_storage)));
        
		
        StringBuilder computed = new StringBuilder();
        // Produces text such as "37.46% | 4.20 GB", with the byte sum formatted by the Android
        // Formatter for the current context.
        computed.append(df.format(averagePctFreeMem)).append("% | ").append(Formatter.formatFileSize(context,  populateTotalMem));

		holder.second_label.setText(computed);

		// Set Total Storage Used
		holder.third_label.setText(Html.fromHtml(context.getString(R.string.total_storage_used)));

        computed = new StringBuilder();
        computed.append(df.format(averagePctUsed)).append("% | ").append(Formatter.formatFileSize(context,  populateUsedMem));
		holder.fourth_label.setText(computed);
    } // end method set GroupItem
	
	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		
		// The listener methods and getMostRecentData depend on this reference; calling them before
		// onCreate would throw a NullPointerException.
		mSystemResources = SystemResources.instance(context);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Updates are received only between onResume and onPause, which keeps the registration
		// balanced.
		mSystemResources.addListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mSystemResources.removeListener(this);
	}

	// add a storage warning item once if needed, then refresh this item's view
	@Override
	public void onNewSystemResourceData(SystemResourceData data) {
		PageActivity context = getContext();
		Page page = getPage();
		
		// The flag comes from the last setGroupItem call, not from the data argument.
		// mIsAddedWarning is only ever set, never cleared, so each instance inserts at most one
		// warning row.
		if (mIsStorageWarning && !mIsAddedWarning) {
			mIsAddedWarning = true;
			// The id combines the page id with a fixed suffix, so it stays the same for a given
			// page.
			StatusItem mMemoryProblemItem = new StatusItem(page, page.getId() + "memory_problem",
				context.getString(R.string.resources_memory_problem_label), context.getString(R.string.resources_memory_problem_text),
				context.getString(R.string.wds_search_low_memory), null, null);
			mMemoryProblemItem.onCreate(context, null);
			// The new status row is placed ahead of this overview row.
			context.moveBefore(mMemoryProblemItem, this, true);
		}
		
		// The overview row is redrawn on every notification, whether or not a warning was added.
		context.updateItemView(this);
	}

	/**
	 * Returns the cached snapshot from SystemResources; it may be null before any data arrives,
	 * and setGroupItem handles that case.
	 */
	protected SystemResourceData getMostRecentData() {
		return mSystemResources.getMostRecentData();
	}
		
} // end StorageOverviewItem class
