package com.evdaro.zone.lib.guardian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdaro.zone.lib.core.ZoneApplication;
import com.evdaro.zone.lib.guardian.protection.Protection;

import org.apache.log4j.Logger;

public class PackageUpdateReceiver extends BroadcastReceiver {

	private Logger log = Logger.getLogger(PackageUpdateReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ZoneApplication.isEnabled(true)) {
			try {
				// A data string such as "package:com.example" becomes "com.example".
				String packageName = intent.getDataString();
				if (packageName != null && packageName.startsWith("package:")) {
					packageName = packageName.substring("package:".length());
				}

				String appStatus = null;
				String action = intent.getAction();
				if (Intent.ACTION_PACKAGE_ADDED.equals(action)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					// No status for the adding of the new app of an update event
					appStatus = "installed";

				} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					appStatus = "updated";

				} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
						&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					// No status for the removal of the old app of an update event
					appStatus = "removed";
				}
				log.debug("Package: " + packageName + " action=" + intent.getAction() + ", status=" + appStatus);

				PackageUpdateService.updatePackageStatus(context, packageName, appStatus);
			} catch (Throwable t) {
				log.error(t.toString());
			}
			// Outside the try, so Protection is notified even when recording fails.
			Protection.instance(context).packageUpdated(context);
		}
	}
}
