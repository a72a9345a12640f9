/*
 * Reports whether a launchable copy of one of the listed packages is installed, checking the names
 * in order.
 */
package com.evdaro.zone.lib.guardian.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

@Deprecated
public class Protection {
	
	public static final String packages[] = {
		"com.lookout",
		"com.wsandroid.suite",
		"com.symantec.mobilesecurity"
	};

	public static boolean isProtected(Context context) {
		Intent intent = null;
		for(String name : packages) {
			try {
				PackageManager pman = context.getPackageManager();
				PackageInfo pi = pman.getPackageInfo(name, 0);
				if(pi != null) {
					intent = pman.getLaunchIntentForPackage(name);
				}
				// Stops at the first installed package even when it has no launch intent, so the
				// later names are then not tried.
				break;
			} catch(PackageManager.NameNotFoundException nex) { }
		}
		
		if(intent == null)
			return false;
		
		// if we got here...some protection app was found to be installed...
		return true;
	}

}
