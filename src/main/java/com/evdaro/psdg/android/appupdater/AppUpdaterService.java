package com.evdaro.psdg.android.appupdater;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.R;
import com.evdaro.psdg.android.commons.Util;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This service maintains an update interval and update scheduler.
 * The update interval is read from the preferences each time the
 * update is (re)scheduled.
 */
public class AppUpdaterService extends Service {
	// preference keys
	public static final String KEY_UPDATE_INTERVAL = "updater_update_interval";
	public static final String KEY_RETRY_INTERVAL = "updater_retry_interval";
	public static final String KEY_MAX_RETRY_COUNT = "updater_max_retry_count";
	public static final String KEY_LAST_UPDATE = "updater_last_update";
	
	/**
	 * Milliseconds: 3,600,000 per hour times 24 = 86,400,000.
	 */
	public static final long DEFAULT_UPDATE_INTERVAL = 3600000L * 24L; // 1 day
	public static final long DEFAULT_RETRY_INTERVAL = 3600000L * 24L; //24hrs
	public static final int DEFAULT_MAX_RETRY_COUNT = 3;

	/** logger instance */
	private static Logger log = Logger.getLogger(AppUpdaterService.class);
	
	/**
	 * Overwritten by every start, so a worker from an earlier start calls stopSelf with the newest
	 * id, and the service stops only if no later start arrived.
	 */
	private int mStartId = 0;
	
	/**
	 * Call this to check for updates.
	 * @param context
	 */
	public static void startUpdateService(Context context) {
		Intent intent = new Intent(context, AppUpdaterService.class);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Guards the log line against a null intent.
		String s = (intent == null ? "null" : intent.toUri(0));
		log.debug("AppUpdaterService.onBind(intent=" + s + ")");
		return null;
	};

	@Override
	public void onCreate() {
		super.onCreate();
		log.debug("AppUpdaterService.onCreate()");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mStartId = startId;
		String s = (intent == null ? "null" : intent.toUri(0));
		log.debug("AppUpdaterService.start(intent=" + s + ", startId=" + startId + ")");
		handleCommand();
	}

	/**
	 * Starts the update check on a worker thread unless an update ran recently.
	 */
	private void handleCommand() {
		log.debug("AppUpdaterService.handleCommand()");
		// time of the last update run, used to prevent back-to-back updates
		long last_update_ms = PreferenceManager.getDefaultSharedPreferences(this).getLong(KEY_LAST_UPDATE, 0L);
		// This gate uses the same KEY_UPDATE_INTERVAL that scheduleUpdate reads.
		// last_update_ms defaults to 0, so a first run always proceeds.
		long interval = PreferenceManager.getDefaultSharedPreferences(this).getLong(KEY_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
		if (System.currentTimeMillis() - last_update_ms < interval) {
			// if we've already run recently, fail gently
			log.info("skipping the update check since it already ran recently");
			// Reschedule before stopping so an alarm is always pending after a skipped run.
			scheduleUpdate(this, false);
			stopSelf(mStartId);
			return;
		}
		// check for updates
		new CheckForUpdateThread().start();
	}
	
	private class CheckForUpdateThread extends Thread {
	    /**
	     * Check for update, post a notification for each eligible entry,
	     * record the run time and reschedule.
	     */
		public void run() {
	        log.debug("checking for " + getResources().getString(R.string.app_name) + " update...");
	        Prefs prefs = new Prefs(AppUpdaterService.this);
	        String url = prefs.getResolveLatestVersionPath();
	        log.debug("UpdateURL:" + url);
	        Response r = DownloadUtil.checkForUpdate(AppUpdaterService.this, url);
	        // Null means the server answered with a status other than 200; a set error means
	        // DownloadUtil caught an exception.
	        if (r == null || r.error != null) {
	            // if we can't connect, just log the failure
	            String msg = "unable to connect";
	            if (r != null && r.error != null) {
	                msg = r.error.getLocalizedMessage();
	            }
	            log.error("update check failed: " + msg);
	        }
	        else {
	            List<Entry> list = r.getEligibleEntries(AppUpdaterService.this);
	            if (list.size() > 0) {
	                log.info("Updates available: " + list.size());
	                for (Entry e : list) {
	                	// Every post uses the same notification id, so several eligible entries
	                	// still leave a single notification.
	                	postNotification(AppUpdaterService.this);
	                    log.info("package=" + e.packageName + ";version=" + e.versionName + ";versionCode=" + e.versionCode);
	                }
	            }
	            else {
	               	log.info("No updates available");
	            }
	        }
			// keep track of the time the updater is run so that we can check
			// to prevent back-to-back updates
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppUpdaterService.this);
			// Recorded even when the check failed, so a failed check also waits a full interval
			// before the next scheduled run.
			sp.edit().putLong(KEY_LAST_UPDATE, System.currentTimeMillis()).commit();
	        // Must follow the timestamp write, because scheduleUpdate derives the next run from
	        // KEY_LAST_UPDATE.
	        scheduleUpdate(AppUpdaterService.this, false);
	        stopSelf(mStartId);
		}
	}
	
	/**
	 * (Re)schedule future update using the current update interval preference.
	 * If the update would occur outside off-hours, it is adjusted to start as
	 * soon as off-hours starts.
	 * 
	 * @param context
	 * @param runNow
	 *            - schedule the update to run in a couple of seconds
	 */
	public static void scheduleUpdate(Context context, boolean runNow) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long interval = sp.getLong(KEY_UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
		long last_update_ms = sp.getLong(KEY_LAST_UPDATE, 0L);
		
		// Example: with a ttl of 1440 minutes the interval is 86,400,000 ms, so a run at T
		// schedules T + 86,400,000. With no recorded run, last_update_ms is 0 and next_run is
		// already past.
		long next_run = last_update_ms + interval;
		long now = System.currentTimeMillis();
		
		//If its expired, run in a couple of mins
		if (next_run < now) {
			// An overdue run takes precedence over runNow. Only the on-time case below is moved
			// into off-hours.
			log.info("scheduling update immediately since next_run (" + next_run + ") < now (" + now + ")");
			next_run = now + 120000L; // 2 mins from now
		}
		else if (runNow) {
			next_run = now + 2000L; // 2 seconds from now
		}
		else {
		    next_run = Util.findOffHoursTime(context, next_run);
		}
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(ALARM_SERVICE);
		Intent updateServiceIntent = new Intent(context, AppUpdaterService.class);
		// Same request code, intent and flags on every call, so cancel matches and replaces the
		// one earlier alarm.
		PendingIntent scheduleIntent = PendingIntent.getService(context, 0, updateServiceIntent, 0);
		alarmManager.cancel(scheduleIntent);
		// RTC does not wake the device; the alarm is delivered at the first wake after next_run.
		alarmManager.set(AlarmManager.RTC, next_run, scheduleIntent);
		log.debug("schedule: interval=" + interval + ", now=" + now + ", last_update_ms=" + last_update_ms + ", next_run=" + next_run);
		// Integer minutes, e.g. 86,400,000 / 60,000 = 1440.
		log.debug("scheduled the updater for every " + (interval / 60000) + " mins.");
	}

	/** Post a notification saying an update is available.
	 * Tapping it opens the configuration activity, which invokes the updater.
	 */
	public static void postNotification(Context context) {
		Context c = context.getApplicationContext();
		String tickerText = "Update available for " + c.getString(R.string.app_name);
		NotificationManager notificationManager = (NotificationManager) c.getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_stat_notify_update, tickerText, System.currentTimeMillis());
		//So when the user taps it, we display the configuration activity
		Intent configIntent = new Intent(c.getApplicationContext(), ConfigurationActivity.class);
		configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pend = PendingIntent.getActivity(c, 0, configIntent, 0);
		notification.setLatestEventInfo(c, c.getString(R.string.app_name), c.getString(R.string.update_available), pend);
		// Fixed id shared with ConfigurationActivity, which cancels the notification by this same
		// id when opened.
		notificationManager.notify(ConfigurationActivity.NOTIFICATION_ID, notification);
	}
}
