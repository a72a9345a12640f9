/*
 * Started service that posts a notification for the pending count stored in Prefs, resets the
 * stored alarm time and count to zero, and stops itself. It does not allow binding.
 */
package com.evdaro.zone.lib.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.zone.lib.core.Notifier;

import org.apache.log4j.Logger;

public class CoreNotificationService extends Service{

	private static Logger log = Logger.getLogger(CoreNotificationService.class);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		log.debug("&&&&&&&&&&&&&&& Got the intent to post notification &&&&&&&&");
		Prefs pref = new Prefs(getApplicationContext());
		// The count is read before the reset below, so the notification reflects what had built
		// up.
		Notifier.PostNotication(this,pref.getNotificationCount());
		pref.setAlarmTime(0L);
		pref.setNotificationCount(0);
		// The service does its work in one pass and stops at once instead of staying alive.
		stopSelf();
		super.onStart(intent, startId);
	}
}
