/*
 * Builds a two-slice pie chart of internal storage, free against used, from the most recent system
 * resource sample. getPieChart reads the sample, derives the used bytes, formats the slice labels
 * and hands values, labels and colors to GraphicalViewFactory. When there is no sample yet,
 * SystemResourceData.getInvalidInternalStorageUsage() supplies the figures instead. getCubicChart
 * returns null because this item draws only the pie.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.graphics.Color;
import android.os.Bundle;
import android.text.format.Formatter;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.system_resources.FilesystemUtilization;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.art.GraphicalViewFactory;

import org.achartengine.GraphicalView;
import org.apache.log4j.Logger;

public class AppStoragePieChartItem extends SelfCareChartItem {

	public static final String TEMPLATE_TYPE = "app_piechart";	 

	private static Logger log = Logger.getLogger(AppStoragePieChartItem.class);

	protected AppStoragePieChartItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Registers the item with the activity's lifecycle once the base class has finished its
		// own setup.
		context.addToLifecycle(this);		
	}

	@Override
	protected GraphicalView getPieChart(Item item) {
		
		DisplayableActivity context = getContext();
		
		SystemResources mSystemResources = SystemResources.instance(context);
		SystemResourceData data = mSystemResources.getMostRecentData();
		
		FilesystemUtilization internalStorageUsage;
		// getMostRecentData() returns null when nothing has been recorded yet, so the else branch
		// keeps the chart buildable with no sample.
		if (data != null) {
			internalStorageUsage = data.getInternalStorageUsage();

		} else {
			// use spoof info
			internalStorageUsage = SystemResourceData
					.getInvalidInternalStorageUsage();
		}
		
		// The values of the pie chart for all systems
		long mem_total = internalStorageUsage.getMemTotal();
		long mem_used;
		long mem_free = internalStorageUsage.getMemFree();
		
		// Used space is not read directly but derived: for example, a total of 16000000000 and
		// free of 4000000000 gives used 12000000000.
		mem_used = mem_total - mem_free;
				
		log.debug("APP STORAGE INFO:");
		log.debug("TOTAL:"+mem_total);
		log.debug("USED:"+mem_used);
		log.debug("FREE:"+mem_free);
		

		// The value, label and color arrays are matched by index, so slot 0 is free space (red)
		// and slot 1 is used space (light gray); reordering one array means reordering all three.
		double[] appStorage = { mem_free, mem_used};
		// Formatter.formatFileSize turns the raw byte count into a short human-readable size,
		// appended after the localized label and a colon.
		String freeString = context.getString(R.string.storage_free) + ":" + android.text.format.Formatter.formatFileSize(context, mem_free);
		String usedString = context.getString(R.string.storage_used) + ":" + android.text.format.Formatter.formatFileSize(context, mem_used);
				
		String[] pieChartLabels = new String[] { freeString, usedString};
		
		GraphicalViewFactory pieChart = new GraphicalViewFactory();
		
		int[] colors = new int[] {Color.RED,Color.LTGRAY}; //-- light gray
				
		GraphicalView pieChartView = pieChart.getPieChart(context, pieChartLabels,appStorage,colors);

		return pieChartView;
	}
	
	@Override
	protected GraphicalView getCubicChart(Item item) {
		return null;
	}
	

}
