package com.evdaro.zone.lib.guardian;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.apache.log4j.Logger;

public class PackageUpdateService extends IntentService {

	private Logger log = Logger.getLogger(PackageUpdateService.class);

	private Handler mHandler = null;
	
	public PackageUpdateService() {
		super("FeedUpdateService");
	}

	public static void updatePackageStatus(Context context, String packageName, String appStatus) {
		// A null name or status starts no service.
		if (packageName != null && appStatus != null) {
			Intent updateIntent = new Intent(context, PackageUpdateService.class);
			updateIntent.putExtra("com.evdaro.zone.lib.guardian.PACKAGE_NAME", packageName);
			updateIntent.putExtra("com.evdaro.zone.lib.guardian.PACKAGE_APP_STATUS", appStatus);
			context.startService(updateIntent);
		}
	}
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	if (mHandler == null) {
    		mHandler = new Handler();
    	}
		return super.onStartCommand(intent, flags, startId);
	}
    
	@Override
	protected void onHandleIntent(Intent intent) {
		String packageName = intent.getStringExtra("com.evdaro.zone.lib.guardian.PACKAGE_NAME");
		String appStatus = intent.getStringExtra("com.evdaro.zone.lib.guardian.PACKAGE_APP_STATUS");
		if (com.evdaro.psdg.android.commons.Util.isNonEmptyString(packageName)
				&& com.evdaro.psdg.android.commons.Util.isNonEmptyString(appStatus)) {
			GuardianDB db = new GuardianDB(this);
			try {
				PackageUpdate update;
				// A removed package has no package info left, so name and version are empty and
				// the code is 0.
				if ("removed".equals(appStatus)) {
					update = new PackageUpdate(packageName, "", "", 0, appStatus, System.currentTimeMillis());
				} else {
					PackageManager pm = getPackageManager();
					// Throws if the package is gone by now; the catch then logs it and nothing is
					// inserted.
					PackageInfo pi = pm.getPackageInfo(packageName, 0);
					update = new PackageUpdate(packageName, pi.applicationInfo.loadLabel(pm).toString(), pi.versionName,
								pi.versionCode, appStatus, System.currentTimeMillis());
				}
				db.insert(update);
			} catch (Throwable t) {
				log.error("PackageUpdateService, packageName=" + packageName + ", appStatus=" + appStatus, t);
			} finally {
				// Closed even when the insert fails.
				if (db != null) {
					db.close();
				}
			}
		}
	}
}
