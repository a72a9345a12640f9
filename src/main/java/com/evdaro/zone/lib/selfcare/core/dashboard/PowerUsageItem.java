/*
 * Provides a diagnostic dashboard row for the device's power usage, filling the icon, summary
 * icon, status line and timestamp hooks of DiagnosticItem. The calculator is refreshed in
 * onResume, getIconIndicator and getStatusLine, while getIconSummary reads the last calculated
 * value without a refresh. getIconIndicator also maps the level to 0, 1 or 2, treats High as a
 * problem and, while the diagnostic snapshot is enabled, pushes test case 1001 once for each
 * snapshot timestamp. When the snapshot is disabled it clears the last logged timestamp, so the
 * next enabled snapshot is pushed again.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsage;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsageCalculator;
import com.evdaro.zone.lib.selfcare.R;
import com.evdaro.zone.lib.selfcare.core.data.DiagnosticSnapshot;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase1001;
import com.evdaro.zone.lib.selfcare.utils.Utils;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class PowerUsageItem extends DiagnosticItem {
	private static Logger log = Logger.getLogger(PowerUsageItem.class);
	
	public static final String TEMPLATE_TYPE = "power";
	
	/**
	 * Created with the item, so it is never null in the methods below.
	 */
	PowerUsageCalculator mPowerUsageCalculator = new PowerUsageCalculator();
	
	/**
	 * Snapshot timestamp of the last push of test case 1001; 0 means nothing has been pushed.
	 */
	private long mLastLoggedTimestamp = 0;
	private boolean mHasProblem = false;

	protected PowerUsageItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	protected int getStatusLineIndicator(Item item) {
		// This row never shows a status line indicator.
		return 0;
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		log.debug("PowerUsageItem onCreate called");
		context.addToLifecycle(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log.debug("PowerUsageItem onResume() called");

		if (mPowerUsageCalculator != null)
			mPowerUsageCalculator.update();
	}

	/* Set the correct icon based on the current power usage level*/
	@Override
	protected int getIconIndicator(Item item) {
		log.debug("PowerUsageItem getIconIndicator called");
		// Defaults for a usage name that matches none of the three levels: the not-available icon
		// and level -1.
		int icon = R.drawable.sym_na_40px;
		int powerUsageLevel = -1;
		
		// refresh the calculated usage value
		mPowerUsageCalculator.update(); 
		
		PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
		String usageString = getContext().getString(usage.getShortNameResId());
		
		//Set the icon symbol based on the current power usage level 
		if ("High".equalsIgnoreCase(usageString)) {
			icon = R.drawable.sym_warning_40px;
			powerUsageLevel = 2;
			mHasProblem = true;
		}
		else if ("Moderate".equalsIgnoreCase(usageString)) {
			icon = R.drawable.sym_connected_40px;
			powerUsageLevel = 1;
			mHasProblem = false;
		}
		else if ("Low".equalsIgnoreCase(usageString)) {
			icon = R.drawable.sym_connected_40px;
			powerUsageLevel = 0;
			mHasProblem = false;
		}

		long webBrowserTestTimestamp = DiagnosticSnapshot.instance().getSnapshotTimestamp();
		boolean isEnabled = DiagnosticSnapshot.instance().isEnabled();
		
		/* If the problem exists then log it once per snapshot */
		if (isEnabled) {
			if (mHasProblem) {
				// Skips pushing when this snapshot was already logged: after a push at 5000, a
				// snapshot still at 5000 returns the icon unchanged.
				if (mLastLoggedTimestamp != 0 && mLastLoggedTimestamp >= webBrowserTestTimestamp)
					return icon;
			 
				// Pushes the numeric level (2 for High) together with the snapshot timestamp.
				JSONObject paramObj = TestCase1001.buildParamObject(webBrowserTestTimestamp, powerUsageLevel);
				DiagnosticSnapshot.instanceSync().pushTestCaseResults(getContext(), "1001", paramObj);
				mLastLoggedTimestamp = webBrowserTestTimestamp;
			} // end of "has problem" check
		} else {
			// Clearing the timestamp means a later enabled snapshot pushes the problem even if its
			// timestamp is not newer.
			mLastLoggedTimestamp = 0;
		}
		
		return icon;
	}

	/* Set the correct item timestamp */
	@Override
	protected String getItemDatetime(Item item) {
		log.debug("PowerUsageItem getItemDatetime called");
		return Utils.promotedDateString(System.currentTimeMillis(),
				86400000L, "h:mm a", "MM/dd h:mm");
	}

	/* Set the correct summary icon based on the current power usage level*/
	@Override
	protected int getIconSummary(Item item) {
		// Low is both the default and the icon for a name that matches none of the levels.
		int summaryIcon = R.drawable.ic_power_usage_dash_low;

		PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
		String usageString = getContext().getString(usage.getShortNameResId());
		// Set the icon symbol based on the current power usage level 
		if ("High".equalsIgnoreCase(usageString))
			summaryIcon = R.drawable.ic_power_usage_dash_high;
		else if ("Moderate".equalsIgnoreCase(usageString))
			summaryIcon = R.drawable.ic_power_usage_dash_moderate;
		else if ("Low".equalsIgnoreCase(usageString))
			summaryIcon = R.drawable.ic_power_usage_dash_low;
		
		return summaryIcon;
	}

	/* Set the correct status line */
	@Override
	protected String getStatusLine(Item item) {
		log.debug("PowerUsageItem getStatusLine called");
		String statusLineString = "";
		mPowerUsageCalculator.update();
		PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
		// Builds text such as "Moderate Usage" from the localized short name.
		statusLineString = getContext().getString(usage.getShortNameResId()) + " Usage";
		return statusLineString;
	}

	/* Set the correct state line */
	@Override
	protected String getStateLine(Item item) {
		log.debug("PowerUsageItem getStateLine called");
		// Power rows show no state line.
		return "";
	}

	@Override
	protected int updateNotificationBadge() {
		// No notification badge count is ever shown.
		return 0;
	}
}
