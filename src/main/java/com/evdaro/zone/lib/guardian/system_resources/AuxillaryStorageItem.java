/*
 * Picks, for one storage path, the matching entry among the auxiliary filesystem usages of the
 * latest or initial SystemResourceData.
 */
package com.evdaro.zone.lib.guardian.system_resources;

import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.data.FilesystemInfo;

import java.io.File;

import org.apache.log4j.Logger;

class AuxillaryStorageItem extends MediaStorageItem {

	private Logger log = Logger.getLogger(AuxillaryStorageItem.class);
	private File mPath;


	protected AuxillaryStorageItem(Page page, Item item, String path) {
		super(page, item);
		mPath = new File(path);
	}
	
	@Override
	protected FilesystemUtilization getFilesystemUtilization() {
		SystemResourceData data = getMostRecentData();
		if(data == null)
			data = getInitialSystemResource();
		
		FilesystemUtilization[] auxillaries = 
				data.getAuxillaryStorageUsages();
		
		for(FilesystemUtilization utilization : auxillaries) {
			FilesystemInfo info = utilization.getInfo();
			// Parsed as (info present and its root equals mPath) or path equals mPath. The first
			// match wins, and with no match the shared invalid external usage is returned.
			if(info != null && info.getRoot().equals(mPath)
					|| utilization.getPath().equals(mPath))
				return utilization;
		}
		
		FilesystemUtilization ret = SystemResourceData.getInvalidExternalStorageUsage();
		return ret;
	}

}
