/*
 * Fills the power usage overview row with the current usage level. The calculator is created in
 * onCreate and refreshed on every setGroupItem call, so onCreate must run first. The icon is
 * picked by comparing PowerUsage constants directly, the second label shows the localized short
 * name, and the third and fourth labels are cleared.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.os.Bundle;
import android.text.Html;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.PageActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsage;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsageCalculator;
import com.evdaro.zone.lib.selfcare.R;

import org.apache.log4j.Logger;

public class PowerUsageOverviewItem extends GenericOverviewItem {
	private static Logger log = Logger.getLogger(PowerUsageOverviewItem.class);
	public static final String TEMPLATE_TYPE = "power_overview";
	private PowerUsageCalculator mPowerUsageCalculator;

	protected PowerUsageOverviewItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		// Created here rather than at declaration, so setGroupItem relies on onCreate having run.
		mPowerUsageCalculator = new PowerUsageCalculator();
	}

	@Override
	public void setGroupItem(GenericOverviewItem.ViewHolder holder, Item item) {
		mPowerUsageCalculator.update();
		PageActivity context = getContext();
		
		// The Low icon stays when the usage is none of the three levels.
		int icon = R.drawable.ic_power_usage_low;
		
		PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
		String usageString = getContext().getString(usage.getShortNameResId());
			
		// Set the icon symbol based on the current power usage level
		if (PowerUsage.HIGH_POWER == usage) {
			icon = R.drawable.ic_power_usage_high;
		}
		else if (PowerUsage.MODERATE_POWER == usage) {
			icon = R.drawable.ic_power_usage_moderate;
		}
		else if (PowerUsage.LOW_POWER == usage) {
			icon = R.drawable.ic_power_usage_low;
		}
		holder.summary_icon.setImageResource(icon);
		holder.first_label.setText(Html.fromHtml(context.getString(R.string.my_device_power_usage)));
		// Shows the localized short name of the level, for example the text behind the Moderate
		// level.
		holder.second_label.setText(usageString);
		// The third and fourth labels are cleared so a reused row does not keep text from another
		// item.
		holder.third_label.setText("");
		holder.fourth_label.setText("");
	}
}
