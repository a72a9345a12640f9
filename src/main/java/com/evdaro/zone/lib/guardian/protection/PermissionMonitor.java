/*
 * Callback that receives, keyed by package name, the installed packages granted a permission.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.content.pm.PackageInfo;

import java.util.Map;

public interface PermissionMonitor
{
	public void onAppsChanged(String permission, Map<String, PackageInfo> applications);
}
