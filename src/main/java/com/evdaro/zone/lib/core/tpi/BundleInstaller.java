/*
 * Installs the dashboards linked to an account's bundle subscriptions, one at a time. Account
 * updates walk subscriptions, then bundles, then dashboards, and send each one to queueDownload.
 * queueDownload records an InstallerTask per install package name in mInstallersByDashboard and
 * adds it to mInstallQueue. kickstart runs a single mCurrentTask, and the task reports back
 * through updateProgress, which drops finished tasks and starts the next one. Start attempts are
 * counted per package in SharedPreferences to cap retries, and static listeners receive a derived
 * Status on every change.
 */
package com.evdaro.zone.lib.core.tpi;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.installer.InstallStatus;
import com.evdaro.zone.lib.installer.InstallerTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * Monitors the current set of AccountData and kicks off installations of any Dashboards
 * associated with the account's bundle subscriptions.
 *
 */
public class BundleInstaller implements AccountData.Listener, InstallerTask.Listener {
	private static Logger log = Logger.getLogger(BundleInstaller.class);
	
	private static final String PREFS_FILENAME = "bundle_installations";
	
	public static interface Listener {
		public void updateProgress(String packageName, Status status);
	}
	
	enum Status {
		INSTALLED,
		QUEUED,
		DOWNLOADING,
		INSTALLING,
		INSTALL_FROM_MARKET,
		UNKNOWN
	}
	
	/**
	 * Static, so listeners can register before initialize; access is guarded by synchronizing on
	 * the set itself.
	 */
	private static HashSet<Listener> sListeners = new HashSet<Listener>();
	
	public static void addListener(Listener listener) {
		synchronized(sListeners) {
			sListeners.add(listener);
		}
	}
	
	public static void removeListener(Listener listener) {
		synchronized(sListeners) {
			sListeners.remove(listener);
		}
	}

    /**
     * Iterates a copy taken under the lock, so callbacks run without holding it and may add or
     * remove listeners. A listener that throws is logged and the others are still called.
     */
    private static void notifyListeners(String packageName, Status status) {
		HashSet<Listener> listeners = new HashSet<Listener>();
		synchronized(sListeners) {
			listeners.addAll(sListeners);
		}
		
		for (Listener listener:listeners) {
			try {
				listener.updateProgress(packageName, status);
			} catch (Throwable t) {
				log.error("updating install listener", t);
			}
		}
    }
    
	private static BundleInstaller sInstance = null;
	
	/**
	 * Only the first call creates the instance and subscribes it to AccountData; later calls
	 * ignore their context. instance() returns null until this has run.
	 */
	public static BundleInstaller initialize(Context context) {
		if (sInstance == null) {
			sInstance = new BundleInstaller(context);
			AccountData.addListener(sInstance);
		}
		
		return sInstance;
	}
	
	public static BundleInstaller instance() {
		return sInstance;
	}
	
	private Context mApplicationContext;
	private SharedPreferences mPrefs;
	
	protected BundleInstaller(Context context) {
		// The singleton keeps the application context rather than the context it was given, since
		// it lives for the whole process.
		mApplicationContext = context.getApplicationContext();
		mPrefs = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
	}
	
	public Context getContext() {
		return mApplicationContext;
	}
	
	/**
	 * Works from the install package name. For example, a dashboard that is not installed, is
	 * present in the map, and is the current task in the DOWNLOADING stage gives DOWNLOADING. The
	 * same dashboard present but not current gives QUEUED, and one absent from the map gives
	 * INSTALL_FROM_MARKET. A null dashboard gives UNKNOWN.
	 */
	public Status getInstallationStatus(Dashboard dashboard) {
		Status result = Status.UNKNOWN;
		
		if (dashboard != null) {
			if (dashboard.isInstalled(mApplicationContext)) {
				result = Status.INSTALLED;
				
			} else {
				String packageName = dashboard.getInstallPackageName();
				if (mInstallersByDashboard.containsKey(packageName)){
					result = Status.QUEUED;
					
					if (mCurrentTask != null) {
						if (packageName.equals(mCurrentTask.getPackageName())) {
							switch (mCurrentTask.getInstallStatus().getStage()) {
								case DOWNLOADING:
									result = Status.DOWNLOADING;
									break;
									
								case INSTALLING:
									result = Status.INSTALLING;
									break;
									
								case COMPLETE:
									result = Status.INSTALLED;
									break;
									
								// Stages other than DOWNLOADING, INSTALLING and COMPLETE, such as
								// ERROR or CANCELLED, are reported as INSTALL_FROM_MARKET.
								default:
									result = Status.INSTALL_FROM_MARKET;
									break;
							}
						}
					}
					
				} else {
					result = Status.INSTALL_FROM_MARKET;
				}
			}
		}
		
		return result;
	}

	@Override
	public void accountDataUpdated(AccountData instance) {
		BundlesData bundles = BundlesData.instance();
		if (instance != null && bundles != null) {

			Iterable<String> subscriptions = instance.getBundleSubscriptions();
			for (String sub:subscriptions) {
				SprintBundle bundle = bundles.getBundle(sub);
				if (bundle != null) {
					Iterable<String> dashboardNames = bundle.getDashboardNames();
					for (String dashboardName:dashboardNames) {
						Dashboard d = bundle.getDashboard(dashboardName);
						queueDownload(d);
					}
				}
			}
		}
	}
	
	@Override
	public void updateFailed() {
		//  ignore since we only are interested in when account data updates
	}
	
	///  ---- BEGIN execution code
	private InstallerTask mCurrentTask = null;
	/**
	 * push and pop both work at the head of the list, so the most recently queued task is the next
	 * to start.
	 */
	private LinkedList<InstallerTask> mInstallQueue = new LinkedList<InstallerTask>();
	/**
	 * Keyed by install package name; holds queued and running tasks alike. An entry is removed
	 * only once the task reaches a final stage.
	 */
	private HashMap<String, InstallerTask> mInstallersByDashboard = new HashMap<String, InstallerTask>();
	

	/**
	 * Silently skips a dashboard that lacks a package name or install URI. With maxInstallAttempts
	 * 1 and one recorded start, 1 < 1 is false, so it only logs a warning.
	 */
	public void queueDownload(Dashboard d) {
		if (d != null) {
			boolean alreadyInstalled = d.isInstalled(mApplicationContext);
			if (!alreadyInstalled) {
				log.info("Queue Download for " + d.getPackageName());
				String packageName = d.getInstallPackageName();

				if (!mInstallersByDashboard.containsKey(packageName)) {
					String installUri = d.getInstallUrl();
					
					if (Util.isNonEmptyString(packageName) && Util.isNonEmptyString(installUri)) {
						int currentInstallAttempt = getInstallAttempts(packageName);
						if (currentInstallAttempt < d.getMaxInstallAttempts()) {
							InstallerTask task = new InstallerTask(mApplicationContext, this, packageName, installUri);
							// The task goes into the map before kickstart, so
							// getInstallationStatus already reports it as QUEUED.
							mInstallersByDashboard.put(packageName, task);
							
							// download!
							mInstallQueue.push(task);
							kickstart();
							
						} else {
							log.warn("Not queueing download of " + packageName + " because " + currentInstallAttempt + " >= " + d.getMaxInstallAttempts());
						}
					}
				}
			
			} else {
				log.info("Dashboard already installed for " + d.getPackageName());
			}
		}
	}
	
	private int getInstallAttempts(String packageName) {
		// Counts under the install package name in the bundle_installations preferences; nothing
		// in this class ever resets the count.
		return mPrefs.getInt(packageName, 0);
	}
	
	private int incrementInstallAttempts(String packageName) {
		int result = getInstallAttempts(packageName);
		result++;
		
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putInt(packageName, result);
		// commit writes synchronously, so the count is on disk before the task executes.
		ed.commit();

		return result;
	}
	
	/**
	 * Only the running task is cancelled; a queued task stays in both the queue and the map.
	 */
	public void cancelDownload(Dashboard d) {
		if (d != null) {
			String packageName = d.getInstallPackageName();
			
			InstallerTask task = mInstallersByDashboard.get(packageName);
			if (task != null) {
				// we only cancel the current task.
				if (task == mCurrentTask) {
					mCurrentTask.cancel(true);
				}
			}
		}
	}
	
	@Override
	public void updateProgress(InstallStatus installStatus) {
		InstallerTask t = installStatus.getTask();
		boolean removeCurrentTask = false;
		boolean remove = false;
		if (t != null) {
			String packageName = t.getPackageName();
			notifyListeners(packageName, getInstallationStatus(Dashboard.instance(packageName)));
			
			switch (t.getInstallStatus().getStage()) {
				case DOWNLOADING:
				case INSTALLING:
					break;
					
				case COMPLETE:
					// A zero interval with force set re-queries every installed dashboard at once,
					// including the one just installed.
					Dashboard.update(mApplicationContext, 0, true);
					removeCurrentTask = true;
					remove = true;
					break;
					
				case CANCELLED:
					removeCurrentTask = true;
					remove = true;
					break;
					
				case ERROR:
					removeCurrentTask = true;
					remove=true;
					break;
					
				default:
					removeCurrentTask = true;
					remove = true;
					break;
			}
			
			// Clears mCurrentTask only when this is the running task, so a late report from
			// another task cannot drop the running one.
			if (removeCurrentTask) {
				if (t == mCurrentTask) {
					mCurrentTask = null;
				}
			}

			if (remove) {
				mInstallersByDashboard.remove(packageName);
				// Starts the next queued task now that the slot is free.
				kickstart();
			}
		}
	}

	private void kickstart() {
		// When idle, pops the next task and counts the attempt before execute, so a start counts
		// even if the task never reports back.
		if (mCurrentTask == null) {
			if (!mInstallQueue.isEmpty()) {
				mCurrentTask = mInstallQueue.pop();
				
				String packageName = mCurrentTask.getPackageName();
				incrementInstallAttempts(packageName);
				mCurrentTask.execute();
				
				notifyListeners(packageName, getInstallationStatus(Dashboard.instance(packageName)));
			}
			
		} else {

			// If the running task has already reached a final stage without clearing itself, drop
			// it and retry. In any other stage the new work simply waits in the queue.
			switch(mCurrentTask.getInstallStatus().getStage()) {
				case COMPLETE:
				case ERROR:
				case CANCELLED:
					mInstallersByDashboard.remove(mCurrentTask.getPackageName());
					mCurrentTask = null;
					kickstart();
					break;
			}
		}
	}
	
}
