/*
 * Scans installed packages in the background for those granted a named permission and passes the
 * result to Protection.updateAppsForPermission. Callers queue a scan through the static
 * updateAppsForPermission. onStartCommand runs on the main thread and creates a Handler there. The
 * scan itself runs in onHandleIntent on the IntentService worker thread, which posts the result
 * back through that Handler.
 */
package com.evdaro.zone.lib.guardian.protection;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.ZoneApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionMonitoringService extends IntentService
{
	private Handler mHandler = null;
	
	public PermissionMonitoringService()
	{
		super("FeedUpdateService");
	}

	public static void updateAppsForPermission(Context context, String permissions)
	{
		Intent intent = new Intent(context, PermissionMonitoringService.class);
		intent.putExtra("com.evdaro.zone.lib.guardian.PERMISSION_NAME", permissions);		
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (null == mHandler) mHandler = new Handler();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Nothing is scanned while the application is disabled.
		if (!ZoneApplication.isEnabled(true)) return;
		
		final String permission = intent.getStringExtra("com.evdaro.zone.lib.guardian.PERMISSION_NAME");
		// A missing or empty permission extra is ignored.
		if (Util.isNonEmptyString(permission))
		{
			final Map<String, PackageInfo> appsForPermission = new HashMap<String, PackageInfo>();
			PackageManager manager = getPackageManager();
			List<PackageInfo> packages = manager.getInstalledPackages(0);
			for (PackageInfo pack : packages)
			{
				// checkPermission is asked for each installed package. The map is keyed by package
				// name.
				if (PackageManager.PERMISSION_GRANTED == manager.checkPermission(permission, pack.packageName))
				{
					appsForPermission.put(pack.packageName, pack);
				}
			}

			if (null != mHandler)
			{
				// The Protection manager is updated on the thread that
				// created the handler.
				mHandler.post(new Runnable(){
		
					@Override
					public void run()
					{
						Protection p = Protection.instance(PermissionMonitoringService.this);
						p.updateAppsForPermission(permission, appsForPermission);
					}});
			}
			else
			{
				Protection p = Protection.instance(PermissionMonitoringService.this);
				p.updateAppsForPermission(permission, appsForPermission);					
			}
		}
	}
}
