/*
 * Picks a battery-icon drawable from the shared Battery singleton's charge percentage and a status
 * code passed in by the caller. getBatteryIconResource sorts the percentage into eleven ten-point
 * buckets, index 0 for exactly 100 down to index 10 for 0–9. getIconStatus then reads that index
 * from the charging table or the discharging table. Both tables run from full to empty, so their
 * order must stay in step with the buckets.
 */
package com.evdaro.zone.lib.guardian.power_settings;

import android.content.Context;
import android.os.BatteryManager;

import com.evdaro.zone.lib.guardian.R;

/**
 * Battery Level
 */
public class BatteryLevel {

    // Charging icons
    private static final Integer[] BATTERYICONS_CHARGING = new Integer[] {
            R.drawable.ic_battery_100_charge, R.drawable.ic_battery_90_charge,
            R.drawable.ic_battery_80_charge, R.drawable.ic_battery_70_charge,
            R.drawable.ic_battery_60_charge, R.drawable.ic_battery_50_charge,
            R.drawable.ic_battery_40_charge, R.drawable.ic_battery_30_charge,
            R.drawable.ic_battery_20_charge, R.drawable.ic_battery_10_charge,
            R.drawable.ic_battery_0_charge,
    };

    // Discharging icons
    private static final Integer[] BATTERYICONS_DISCHARGING = new Integer[] {
            R.drawable.ic_battery_100, R.drawable.ic_battery_90,
            R.drawable.ic_battery_80, R.drawable.ic_battery_70,
            R.drawable.ic_battery_60, R.drawable.ic_battery_50,
            R.drawable.ic_battery_40, R.drawable.ic_battery_30,
            R.drawable.ic_battery_20, R.drawable.ic_battery_10,
            R.drawable.ic_battery_0
    };

    /**
     * Get the Battery Level as an Icon resourceID
     * 
     * @param context
     * @param status whether its charging or not
     * @return The Resource ID of the battery level
     */
    public static int getBatteryIconResource(Context context, int status) {
        // Reads the values the singleton last stored from its battery broadcasts. The percentage
        // is level divided by scale times 100, truncated, so level 47 with scale 100 gives 47,
        // which is bucket 6.
        Battery battery = Battery.instance(context);
        int batterylevel = battery.getPercentAsInt();

        // Stays as the result when the percentage is outside 0–100, since no branch below matches
        // it.
        int res_id = R.drawable.ic_battery_default;

        // A full status ignores the percentage and always shows the plain 100 icon.
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            res_id = BATTERYICONS_DISCHARGING[0];
        } else if (batterylevel == 100) {
            res_id = getIconStatus(status, 0);
        } else if (batterylevel >= 90 && batterylevel < 100) {
            // For example, 95 falls here and gives index 1.
            res_id = getIconStatus(status, 1);
        } else if (batterylevel >= 80 && batterylevel < 90) {
            res_id = getIconStatus(status, 2);
        } else if (batterylevel >= 70 && batterylevel < 80) {
            res_id = getIconStatus(status, 3);
        } else if (batterylevel >= 60 && batterylevel < 70) {
            res_id = getIconStatus(status, 4);
        } else if (batterylevel >= 50 && batterylevel < 60) {
            res_id = getIconStatus(status, 5);
        } else if (batterylevel >= 40 && batterylevel < 50) {
            res_id = getIconStatus(status, 6);
        } else if (batterylevel >= 30 && batterylevel < 40) {
            res_id = getIconStatus(status, 7);
        } else if (batterylevel >= 20 && batterylevel < 30) {
            res_id = getIconStatus(status, 8);
        } else if (batterylevel >= 10 && batterylevel < 20) {
            res_id = getIconStatus(status, 9);
        } else if (batterylevel > 0 && batterylevel < 10) {
            // 1–9 and exactly 0 both use index 10, the empty icon.
            res_id = getIconStatus(status, 10);
        } else if (batterylevel == 0) {
            res_id = getIconStatus(status, 10);
        }

        return res_id;
    }

    /**
     * The index must be 0–10 to fit both eleven-entry tables.
     */
    private static int getIconStatus(final int status, final int index) {
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            return BATTERYICONS_CHARGING[index];
        } else if (status != BatteryManager.BATTERY_STATUS_DISCHARGING
                && status != BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            // Any status other than discharging or not charging, including full or unknown, uses
            // the charging icons.
            return BATTERYICONS_CHARGING[index];
        } else {
            return BATTERYICONS_DISCHARGING[index];
        }
    }
}
