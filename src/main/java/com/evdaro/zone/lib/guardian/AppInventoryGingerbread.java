/*
 * Lists every package the PackageManager reports as installed and wraps each in a PackageUpdate
 * holding its package name, display label, version name and code, the fixed status "installed",
 * and its last update time.
 */
package com.evdaro.zone.lib.guardian;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the inventory of installed packages, including their last update time.
 */
public class AppInventoryGingerbread {
	public static ArrayList<PackageUpdate> getInstalledApps(final Context context) {
		final ArrayList<PackageUpdate> res = new ArrayList<PackageUpdate>();
		final PackageManager pm = context.getPackageManager();
		final List<PackageInfo> packs = pm.getInstalledPackages(0);

		for (final PackageInfo pi : packs) {
			// The label is loaded from the application's resources, so it is the user-visible name
			// rather than the package name.
			final String name = pi.applicationInfo.loadLabel(pm).toString();
			final PackageUpdate pu = new PackageUpdate(pi.packageName, name, pi.versionName, pi.versionCode, "installed", pi.lastUpdateTime);
			res.add(pu);
		}
		return res;
	}
}
