/*
 * Holds one app's package name, label, version and status for the inventory report.
 * getInstalledApps builds the list of installed apps. From Gingerbread on it hands off to
 * AppInventoryGingerbread; before that it reads PackageManager itself.
 */
package com.evdaro.zone.lib.guardian;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * One app of the inventory report: an installed package, or an install, update or removal event
 * of one. The status is "installed", "updated" or "removed"; the timestamp may be null when the
 * time is unknown.
 */
public class PackageUpdate {
	private String mPackageName;
	private String mAppName;
	private String mVersionName;
	private int mVersionCode;
	private String mAppStatus;
	/**
	 * A Long rather than a long, so null can stand for an unknown time.
	 */
	private Long mTimestamp;

	public PackageUpdate(String packageName, String appName, String versionName, int versionCode,
			String appStatus, Long timestamp)
	{
		mPackageName = packageName;
		mAppName = appName;
		mVersionName = versionName;
		mVersionCode = versionCode;
		mAppStatus = appStatus;
		mTimestamp = timestamp;
	}

	public String getPackageName()
	{
		return mPackageName;
	}

	public String getAppName()
	{
		return mAppName;
	}

	/**
	 * May be null: not every package declares a version name.
	 */
	public String getVersionName()
	{
		return mVersionName;
	}

	public int getVersionCode()
	{
		return mVersionCode;
	}

	public String getAppStatus()
	{
		return mAppStatus;
	}

	public Long getTimestamp()
	{
		return mTimestamp;
	}

	/**
	 * Returns one "installed" entry per installed package. From Gingerbread on the entries carry
	 * the package's last update time; before it the time is not known and stays null.
	 */
	public static ArrayList<PackageUpdate> getInstalledApps(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			return AppInventoryGingerbread.getInstalledApps(context);
		}
		ArrayList<PackageUpdate> res = new ArrayList<PackageUpdate>();
		PackageManager pm = context.getPackageManager();
		// Flag 0 asks for the basic PackageInfo only, which supplies the name, version name and
		// version code used below.
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs)
		{
			// loadLabel gives the name shown to the user, falling back to the package name when no
			// label is set.
			String name = pi.applicationInfo.loadLabel(pm).toString();
			res.add(new PackageUpdate(pi.packageName, name, pi.versionName, pi.versionCode, "installed", null));
		}
		return res;
	}
}
