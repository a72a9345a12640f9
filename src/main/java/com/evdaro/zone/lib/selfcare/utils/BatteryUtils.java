/*
 * Builds BatterySnapshot objects in two ways: from the system's sticky battery-changed broadcast,
 * or by copying an existing Battery object field by field. Both methods return a new snapshot on
 * each call, and neither keeps any state between calls.
 */
package com.evdaro.zone.lib.selfcare.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.evdaro.zone.lib.guardian.power_settings.Battery;
import com.evdaro.zone.lib.selfcare.core.data.BatterySnapshot;

public class BatteryUtils {

	public static BatterySnapshot captureBatteryStatus(Context context) {
		BatterySnapshot snapshot = new BatterySnapshot();
		IntentFilter intentfilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// a null receiver just returns the current sticky battery intent
		Intent intent = context.registerReceiver(null, intentfilter);
		// Default 1 is BatteryManager's UNKNOWN value for both status and health.
		snapshot.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1));
		snapshot.setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 1));
		// Missing integer extras fall back to Battery.UNKNOWN, while presence defaults to true.
		snapshot.setResourceId(intent.getIntExtra(
				BatteryManager.EXTRA_ICON_SMALL, Battery.UNKNOWN));
		// The level is relative to the scale, e.g. a level of 45 with a scale of 100 is 45
		// percent.
		snapshot.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL,
				Battery.UNKNOWN));
		snapshot.setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
				Battery.UNKNOWN));
		snapshot.setPresent(intent.getBooleanExtra(
				BatteryManager.EXTRA_PRESENT, true));
		snapshot.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE,
				Battery.UNKNOWN));
		// The technology extra has no default and is null when the intent lacks it.
		snapshot.setTechnology(intent
				.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
		snapshot.setTemperature(intent.getIntExtra(
				BatteryManager.EXTRA_TEMPERATURE, Battery.UNKNOWN));
		snapshot.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
				Battery.UNKNOWN));
		return snapshot;
	}

	public static BatterySnapshot captureBatteryStatus(Battery battery) {
		BatterySnapshot snapshot = new BatterySnapshot();
		// A null battery yields a snapshot with only the default field values of BatterySnapshot.
		if (battery != null) {
			snapshot.setStatus(battery.getStatus());
			snapshot.setHealth(battery.getHealth());
			snapshot.setResourceId(battery.getResourceId());
			snapshot.setLevel(battery.getLevel());
			snapshot.setPlugged(battery.getPlugged());
			snapshot.setPresent(battery.isPresent());
			snapshot.setScale(battery.getScale());
			snapshot.setTechnology(battery.getTechnology());
			snapshot.setTemperature(battery.getTemperature());
			snapshot.setVoltage(battery.getVoltage());
		}
		return snapshot;
	}
}
