package com.evdaro.zone.lib.guardian.mydevice;

import android.content.Context;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.guardian.R;
import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.guardian.power_settings.BatteryLevel;
import com.evdaro.zone.lib.guardian.power_settings.BatteryListener;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsage;
import com.evdaro.zone.lib.guardian.power_settings.PowerUsageCalculator;

/**
 * Handles the Battery Summary section on the "my device" page
 */
public class BatterySummaryItem extends MyDeviceItem implements BatteryListener {

    /**
     * Constant used in the JSON to identify this
     */
    public static final String TEMPLATE_TYPE = "power";

    /**
     * The status line updater
     */
    private PowerUsageCalculator mPowerUsageCalculator;

    /**
     * The current state of the battery charging/discharging
     */
    private int mBatteryStatus;

    /**
     * Constructor
     * @param page The page this item is associated with
     * @param item The item being managed
     */
    protected BatterySummaryItem(Page page, Item item) {
        super(page, item);
    }

    /**
     * Called by the system when this item is being created.
     *
     * @param context The activity creating this item
     * @param savedInstanceState Bundle of currently saved state
     */
    @Override
    public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        // Created before registering for lifecycle callbacks, because onResume calls update() on
        // it and would fail on a null calculator.
        mPowerUsageCalculator = new PowerUsageCalculator();
        context.addToLifecycle(this);
    }

    /**
     * Called by the system when the activity returns to a resumed state
     */
    @Override
    public void onResume() {
        // The super call already redraws the row once, before the usage is recalculated; the
        // second redraw below shows the refreshed usage.
        super.onResume();
        // Calculate the power usage
        mPowerUsageCalculator.update();
        // Reset the status line
        getContext().updateItemView(this);
        // Registered on resume and removed in onPause, so battery changes redraw this row only
        // between those two callbacks.
        Battery.instance(getContext()).addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Battery.instance(getContext()).removeListener(this);
    }

    @Override
    protected String getStatusLine(Item item) {
        Context context = getContext();
        int pct = Battery.instance(context).getPercentAsInt();
        StringBuilder pctString = new StringBuilder();
        // For example, 83 becomes "83%".
        pctString.append(pct).append("%");
        StringBuilder html = new StringBuilder();
        
        html.append(formatStatusString(context, R.string.my_device_power_level,
                                       pctString.toString()));
        
        PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
        html.append("<br/>").append(formatStatusString(context,
                                 R.string.my_device_power_usage,
                                 usage.getShortNameResId()));
        return html.toString();
    }

    @Override
    protected int getStatusLineIndicator(Item item) {
        int resId = R.drawable.sym_na;
        Context context = getContext();
        PowerUsage usage = mPowerUsageCalculator.getCalculatedUsage();
        // Compares the usage level itself, not its translated label, so the device language does
        // not change which branch matches.
        if (PowerUsage.HIGH_POWER == usage) {
            resId = R.drawable.sym_warning;
        } else if (PowerUsage.MODERATE_POWER == usage) {
            resId = R.drawable.sym_connected;
        } else if (PowerUsage.LOW_POWER == usage) {
            resId = R.drawable.sym_connected;
        }
        // A nonzero indicator from Battery replaces the usage-based one; 0 keeps the usage icon.
        int resourceId = Battery.instance(context).getStatusLineIndicator();
        if (resourceId != 0 ) {
            resId = resourceId;
        }
        return resId;
    }

    @Override
    public void onBatteryChange(Battery battery) {
        // Saved for getIconResource; until the first callback the field keeps its default of 0.
        mBatteryStatus = battery.getStatus();
        mPowerUsageCalculator.update();
        getContext().updateItemView(this);
    }

    private int getChargeStatus() {
        return mBatteryStatus;
    }

    @Override
    protected int getIconResource(Item item) {

        // The status from the last onBatteryChange, or 0 if no change has been received yet.
        int chargingStatus = getChargeStatus();

        return BatteryLevel.getBatteryIconResource(getContext(), chargingStatus);
    }

    @Override
    protected int getIconIndicator(Item item) {
        return 0;
    }

}
