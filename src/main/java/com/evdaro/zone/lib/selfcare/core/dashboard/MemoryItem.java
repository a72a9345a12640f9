/*
 * Shows a dashboard diagnostic row for device RAM. onCreate reads ActivityManager.MemoryInfo once
 * and fetches the stored result for test case 701. Between onResume and onPause the item listens
 * to SystemResources, and each callback refreshes MemoryInfo, updates the available memory text
 * and the low-memory flag, then asks the host to redraw. The status icon prefers the stored 701
 * result and falls back on the low-memory flag; the date uses the stored result's time or the
 * current time.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.diagnostic.TestStatus;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceData;
import com.evdaro.zone.lib.guardian.system_resources.SystemResourceListener;
import com.evdaro.zone.lib.guardian.system_resources.SystemResources;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;

/**
 * The Memory Item
 * 
 * @see DiagnosticItem
 */
public class MemoryItem extends DiagnosticItem implements SystemResourceListener {
	public static final String TEMPLATE_TYPE = "memory";
	private static Logger log = Logger.getLogger(MemoryItem.class);

	/**
	 * Formatted size text; it stays empty until the first listener callback, so the status line
	 * reads "Avail: " until then.
	 */
	private String mAvailableMemory = "";
	/**
	 * Stays false until the first callback, so the state line reads "good" before any refresh.
	 */
	private boolean mLowMemoryIndicator;

	private SystemResources mSystemResources;
	private ActivityManager.MemoryInfo mMemoryInfo;
	private ResultsController.ResultsContainer mResultData;

	/**
	 * Instantiates a new memory item.
	 * 
	 * @param page
	 *            the page
	 * @param item
	 *            the item
	 */
	protected MemoryItem(Page page, Item item) {
		super(page, item);

	}

	@Override
	protected int getIconIndicator(Item item) {
		int resourceId;
		// Unlike mResultData, the result is fetched again on every call, so the icon follows newer
		// results.
		ResultsController.ResultsContainer rc = ResultsController.getInstance().getDashboardResult("701");
		if (rc != null) {
			log.debug("Printing result:" + rc.getTestStatus());
			// PASS maps to the connected icon and WARNING to the warning icon; any other status
			// shows the n/a icon.
			if (rc.getTestStatus().equals(TestStatus.PASS.toString())) {
				resourceId = R.drawable.sym_connected_40px;
			} else if (rc.getTestStatus().equals(TestStatus.WARNING.toString())) {
				resourceId = R.drawable.sym_warning_40px;
			} else {
				resourceId = R.drawable.sym_na_40px;
			}
		} else {
			// mMemoryInfo is null only before onCreate has run.
			if (mMemoryInfo != null) {
				if (mLowMemoryIndicator) {
					resourceId = R.drawable.sym_warning_40px;
				} else {
					resourceId = R.drawable.sym_connected_40px;
				}
			} else {
				log.debug("No data available for Testcase 701");
				resourceId = R.drawable.sym_na_40px;
			}
		}
		return resourceId;

	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);

		context.addToLifecycle(this);
		mSystemResources = SystemResources.instance(context);

		log.debug("Memory Item onCreate called");
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mMemoryInfo = new ActivityManager.MemoryInfo();
		// Filled here and refreshed on each listener callback.
		activityManager.getMemoryInfo(mMemoryInfo);
		// The result is cached once here and read by getItemDatetime; a later result does not
		// change the date until the next onCreate.
		mResultData = ResultsController.getInstance().getDashboardResult("701");
	}

	@Override
	public void onResume() {
		super.onResume();
		log.debug("Resource Item onResume called");
		// The listener is registered only while the item is resumed and is removed again in
		// onPause.
		if (mSystemResources != null)
			mSystemResources.addListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		log.debug("Resource Item onPause() called");
		if (mSystemResources != null)
			mSystemResources.removeListener(this);
	}

	@Override
	protected String getItemDatetime(Item item) {
		// 86400000L is 24 hours in milliseconds, the same window GooglePlayItem uses.
		return mResultData != null ? Utils.promotedDateString(mResultData.getTime(), 86400000L,
				"h:mm a", "MM/dd h:mm") : Utils.promotedDateString(System.currentTimeMillis(),
				86400000L, "h:mm a", "MM/dd h:mm");
	}

	@Override
	protected int getStatusLineIndicator(Item item) {
		return 0;
	}

	@Override
	protected int getIconSummary(Item item) {
		int icon_summary = R.drawable.ic_missing_icon;

		return icon_summary;
	}

	@Override
	protected String getStatusLine(Item item) {
		return "Avail: " + mAvailableMemory;
	}

	@Override
	protected String getStateLine(Item item) {
		Context context = getContext();
		return (mLowMemoryIndicator ? context.getString(R.string.warning) : context.getString(R.string.good));
	}

	@Override
	public void onNewSystemResourceData(SystemResourceData data) {
		// The incoming data is ignored. Values come from MemoryInfo, refreshed on each callback.
		if (mMemoryInfo != null) {
			ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
			// The platform fills the existing MemoryInfo object in place, so no new object is
			// allocated on each callback.
			activityManager.getMemoryInfo(mMemoryInfo);

			long availMem = mMemoryInfo.availMem;
			// lowMemory is the system's flag that available memory is at or below its low-memory
			// threshold.
			mLowMemoryIndicator = mMemoryInfo.lowMemory; 

			// formatFileSize turns the byte count into a short text with units, such as megabytes
			// or gigabytes.
			mAvailableMemory = Formatter.formatFileSize(getContext(), availMem);
			
			log.debug("TotalSize of RAM<<Memory>>:" +mAvailableMemory);
			log.debug("Is Read Only Memory(RAM) low?"+mLowMemoryIndicator);
			
			// A redraw picks up the new status line, state line and fallback icon.
			getContext().updateItemView(this);
		}
	}

	@Override
	protected int updateNotificationBadge() {
		return 0;
	}

}
