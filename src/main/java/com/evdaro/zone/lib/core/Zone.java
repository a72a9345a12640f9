package com.evdaro.zone.lib.core;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * A zone plugs into the core: it registers its item types, loaders and actions when the
 * application is created, and takes part in boot, launch, data export and data clearing.
 */
public interface Zone {

	/**
	 * Called when the device has finished booting.
	 */
	public void onBoot(Context context, Intent intent);

	/**
	 * Called once when the application is created.
	 */
	public void onCreate(Context context);

	/**
	 * Called each time the launcher activity starts.
	 */
	public void onLaunch(Context context);

	/**
	 * Copy this zone's data into the given directory.
	 */
	public void exportData(Context context, File dataDir);

	/**
	 * Remove the data this zone holds.
	 */
	public void clearData(Context context);
}
