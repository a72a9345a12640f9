package com.evdaro.zone.lib.selfcare.core.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Receiver for alarm broadcasts. It holds a partial wake lock while it starts SelfCareService or
 * DTCResultsService, and for a while after, until the service holds its own.
 */
public class TaskAlarm extends BroadcastReceiver {
	private static Logger log = Logger.getLogger(TaskAlarm.class);
	/** How long the lock outlasts onReceive, so the device stays awake until the service runs. */
	private static final long SERVICE_START_WAKE_MS = 10 * 1000;
	PowerManager.WakeLock wakeLock = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			log.debug("onReceive - at start, received alarm intent - action [" + action + "]");
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(pm.PARTIAL_WAKE_LOCK, "");
			wakeLock.acquire(SERVICE_START_WAKE_MS);

			// This uses contains, not equals, so any action that includes this text matches. A
			// null action throws here and ends in the catch block.
			if (action.contains("com.evdaro.zone.action.SELFCARE_RECEIVER_STARTED")) {
				ArrayList<String> keyParamList = intent.getStringArrayListExtra("dtc_key");
				Intent intentService = new Intent(context, SelfCareService.class);
				// A non-empty "dtc_key" list is forwarded so that only those cases run. A missing
				// or empty list runs all cases.
				if (keyParamList != null && keyParamList.size() > 0) {
					log.info("onReceive - keyParamList size [" + keyParamList.size() + "]");
					intentService.setAction("com.evdaro.zone.action.EXECUTE_SELECTED_TESTCASES");
					intentService.putStringArrayListExtra("dtc_key", keyParamList);
				} else {
					log.info("onReceive - keyParamList is missing or empty ["
							+ (keyParamList == null ? -1 : keyParamList.size()) + "]");
					intentService.setAction("com.evdaro.zone.action.EXECUTE_ALL_TESTCASES");
				}
				context.startService(intentService);
			} else if (action.equals("com.evdaro.zone.action.SELFCARE_REPORT_DTC_RESULTS")) {
				Intent intentService = new Intent(context, DTCResultsService.class);
				context.startService(intentService);
			}

			// Not released here: the service starts after onReceive returns, so the lock lapses
			// on its own once the service has had time to take its own lock.
		} catch (Throwable t) {
			log.error("Error launching Services for Zone-SelfCare", t);
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Sets an alarm using the given context and intent. On trigger, a broadcast
	 * will be created and received in this class's onReceive function using the
	 * given intent.
	 */
	public static void setUpAlarm(Context context, Intent intent, long when, long frequency) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<String> keyParamList = intent.getStringArrayListExtra("dtc_key");
		if (keyParamList != null) {
			log.debug("setUpAlarm - for action [" + intent.getAction() + "] - trigger time ["
					+ when + "] - frequency [" + frequency + "] - parm list size ["
					+ keyParamList.size() + "]");
		} else {
			log.debug("setUpAlarm - for action [" + intent.getAction() + "] - trigger time ["
					+ when + "] - frequency [" + frequency + "] - no parm list");
		}

		// Request code 0 with FLAG_UPDATE_CURRENT: a PendingIntent already created for an equal intent
		// (extras ignored) is reused, and its extras are replaced with those of the given intent.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC_WAKEUP wakes the device. when is wall-clock time in ms and frequency is the repeat
		// interval in ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, when, frequency, pi);
	}

	/**
	 * Cancels the recurring alarm.
	 * 
	 * @param context
	 */
	public static void cancelAlarm(Context context, Intent intent) {
		log.debug("Alarm canceled by a SelfCare service due to User action.");
		// The alarm is cancelled only if intent equals the one passed to setUpAlarm in action,
		// data, type, class and categories; extras do not matter.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}
}
