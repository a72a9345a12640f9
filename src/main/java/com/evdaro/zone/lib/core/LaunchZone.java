/*
 * Entry activity that starts the app, waits for content, hands off to the first page and then
 * closes itself. onCreate runs launch actions and forwards to onNewIntent, which records the
 * launch and handles extras. onResume calls dispatchPages, which may detour to the airplane-mode
 * or privacy screens. While feed updates arrive through the FeedUpdateListener callbacks it shows
 * a loading dialog, and it finally starts the main page for a result. The static set of open pages
 * and the static launch class let other pages navigate up to, or exit through, this activity.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.PrivacyStatement;
import com.evdaro.psdg.android.commons.Util;
import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.AccountData;
import com.evdaro.zone.lib.core.data.BundlesData;
import com.evdaro.zone.lib.core.data.Content;
import com.evdaro.zone.lib.core.data.ContentDB;
import com.evdaro.zone.lib.core.data.Notification;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;
import com.evdaro.zone.lib.core.data.SprintBundle;
import com.evdaro.zone.lib.core.tpi.BundleInstaller;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class LaunchZone extends Activity implements FeedUpdateListener {
	private Logger log = Logger.getLogger( LaunchZone.class );
	private String mLastErrorMsg = null;
	/**
	 * Set once the main page has been started; a later onResume then finishes this activity
	 * instead of dispatching again.
	 */
	private boolean mPagesDispatched = false;
	/**
	 * Ensures the privacy screen is launched at most once per instance; a second unacknowledged
	 * pass exits the app.
	 */
	private boolean mPrivacyLaunched = false;
	private Prefs mPrefs;
	private static Intent sLaunchIntent = null;	// if not null, an intent to launch immediately
	
	private static final int RC_AIRPLANE_MODE = 1234;
	private static final int RC_LAUNCH_MAIN = 2345;
	
	/**
	 * Holds the activities registered by increasePageDepth. handleUpArrow uses its size to choose
	 * between finishing and returning here, and every new intent clears it.
	 */
	private static Set<Activity> sActivities = new HashSet<Activity>();
	
	public static void setLaunchIntent(Intent intent) {
		sLaunchIntent = intent;
	}
	public static void increasePageDepth(Activity activity) {
		sActivities.add(activity);
	}
	public static void decreasePageDepth(Activity activity) {
		sActivities.remove(activity);
	}
	public static void clearDepth() {
		sActivities.clear();
	}

	/**
	 * Target of every intent built by the static navigation helpers; setLaunchZoneClass replaces
	 * it.
	 */
	private static Class<?> sLaunchZoneClass = LaunchZone.class;
	
	/**
	 * Counts consecutive dispatch attempts that found no content; it is reset when the limit turns
	 * into an error.
	 */
	private int mShowLoadingCount = 0;
	
	private boolean mKillThisApp = false;		// if true then kill the process on exiting.
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		Intent intent = getIntent();
        if (intent.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false)) {
        	// The kill flag is read only here, so it takes effect when the exit request creates a
        	// new instance; onNewIntent finishes without reading it.
        	mKillThisApp = intent.getBooleanExtra("com.evdaro.extra.KILL_APP", false);
        	finish();
        } else {
            setPagesDispatched(false, "LaunchZone.onCreate()");
            log.debug(intent.toUri(0));
            setContentView(R.layout.launch_page);
            
            mPrefs = new Prefs(this);
            
            Zones zones = new Zones();

            int versionCode = Util.getVersionCode(this);
            // The stored version is read and logged before launch actions run, then replaced with
            // the current version code.
            int launchVersion = mPrefs.getLaunchVersion();
            log.debug("LaunchZone launch versions: this = " + versionCode + ", last = " + launchVersion);

            //Handle launch actions
            zones.onLaunch(this);
            mPrefs.setLaunchVersion(versionCode);

            // The creating intent goes through the same handling as later intents.
            onNewIntent(getIntent());
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent means the app came back to its root, so tracked page depth starts over.
		LaunchZone.clearDepth();

        if (intent == null) {
            intent = getIntent();
        }
        super.onNewIntent(intent);

        //Check for the exit from application intent.
        if (intent.getBooleanExtra("com.evdaro.extra.EXIT_APPLICATION", false)) {
            finish();
        } else {
            setIntent(intent);
            // Resetting the flag makes the next onResume dispatch pages again instead of
            // finishing.
            setPagesDispatched(false, "LaunchZone.onNewIntent()");
            log.debug("LaunchZone.onCreate(): firstLaunch=" + mPrefs.isFirstLaunch() + "; isDbInitialized=" + mPrefs.isDbInitialized()
                    + "; intent=" + intent.toUri(0) + "; action=" + intent.getAction());

            // Show the startup message passed with the intent, if any.
            String startupMsg = intent.getStringExtra("startup_msg");
            if (Util.isNonEmptyString(startupMsg)) {
                Toast.makeText(this, startupMsg, Toast.LENGTH_SHORT).show();
            }

            // A refresh request can carry a temporary bundle. That bundle is subscribed, and each
            // of its dashboards is queued for download when an installer exists. The account data
            // is then updated whether or not a bundle name was given.
            if (intent.getBooleanExtra("refresh_account", false)) {
                String bundleName = intent.getStringExtra("temp_feature");
                log.info("Refreshing account info on for bundle '" + bundleName + "' with intent " + intent.toUri(0));
                if (Util.isNonEmptyString(bundleName)) {
                    AccountData.addTempBundleSubscription(this, bundleName);
                    SprintBundle tempBundle = BundlesData.instance().getBundle(bundleName);
                    log.debug("Bundle is " + tempBundle);
                    if (tempBundle != null) {
                        Iterable<String> nested = tempBundle.getDashboardNames();
                        // Queue a download of each dashboard of the bundle.
                        BundleInstaller installer = BundleInstaller.instance();
                        if (installer != null) {
                            for (String name : nested) {
                                log.debug("Queue download for " + name);
                                installer.queueDownload(tempBundle.getDashboard(name));
                            }
                        }
                    }
                }
                AccountData.update(this, true, true);
            }

            // Discover the source of this launch
            String openSource = intent.getStringExtra("com.evdaro.extra.source");
            // The source falls back from the generic extra to the zone extra to "launcher", so an
            // intent with neither is reported as a launcher start.
            if (Util.isEmptyString(openSource)) {
                openSource = intent.getStringExtra("com.evdaro.zone.source");
                if (Util.isEmptyString(openSource)) {
                    openSource = "launcher";
                }
            }

            // Record the app start with its launch source.
            ReportItem report = ReportItem.createAppStart(openSource, System.currentTimeMillis());
            ReportingDB.insert(this, report);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Once pages were dispatched, coming back here closes this activity.
		if (!mPagesDispatched)
			dispatchPages();
		else {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		// Dropping the listener and dialog while paused stops feed callbacks from driving dispatch
		// in the background; dispatchPages registers the listener again on resume.
		FeedUpdateService.removeUpdateListener(this);
		dismissLoadingDialog();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mKillThisApp) {
			log.debug("Killing process " + android.os.Process.myPid());
			// The process is killed after destruction only when the exit intent asked for it.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/*
	 * This method can be changed by sub-classes so they can intercept dispatch pages.
	 * If this returns true, the default page dispatch is skipped.
	 */
	protected boolean overrideDispatchPages() {return false;}
	
	/**
	 * Entered from onResume, the feed callbacks, the try-again button and its own error paths.
	 * Each entry re-checks airplane mode, privacy and content from scratch.
	 */
	protected void dispatchPages() {
		if (Util.isAirplaneMode(this)) {
			ReportItem report = ReportItem.createAirplaneMode(System.currentTimeMillis());
			ReportingDB.insert(this, report);
			Intent intent = new Intent(this, AirplaneModeActivity.class);
			// The result is handled in onActivityResult; a result that is not cancelled lets the
			// following onResume dispatch again.
			startActivityForResult(intent, RC_AIRPLANE_MODE);
		} else if (!overrideDispatchPages()) {
			PrivacyStatement priv = PrivacyStatement.instance();
			if (priv.isAcknowledged()) {
				try {
					boolean doErrorDialog = false;
					// A pending error message skips the content check and goes straight to the
					// error dialog, which then clears it.
					if (mLastErrorMsg == null) {
						// The listener is registered before content is read, so a feed update that
						// completes meanwhile calls back into dispatchPages.
						FeedUpdateService.addUpdateListener(this);
						Content content = CoreZone.getContent(this);
						if (content == null) {
							// Attempts without content wait behind the loading dialog up to a
							// limit: counts 1 to 4 show the dialog, and count 5 sets the retry
							// message, resets the count to 0 and shows the error.
							if (++mShowLoadingCount < 5) {
								showLoadingDialog();
							} else {
								FeedUpdateService.removeUpdateListener(this);
								mLastErrorMsg = "Update retry attempts exceeded.";
								doErrorDialog = true;
								mShowLoadingCount = 0;
							}
						} else {
							FeedUpdateService.removeUpdateListener(this);
							dismissLoadingDialog();
							launchMainPage(getIntent());
							// Marked dispatched after the launch so the next onResume finishes
							// this activity.
							setPagesDispatched(true, "LaunchZone.dispatchPages()");
						}
					} else {
						doErrorDialog = true;
					}
					if (doErrorDialog) {
						dismissLoadingDialog();
						String errorDescription = getString(R.string.content_update_error);
						Prefs prefs = new Prefs(this);
						if (prefs.showErrorDetails()) {
							// Details are appended only when the prefs ask for them.
							errorDescription += " " + mLastErrorMsg;
						}
						mLastErrorMsg = null;
						// The error dialog is kept in mLoadingDialog, so dismissLoadingDialog and
						// onPause close it as well.
						mLoadingDialog = new AlertDialog.Builder(this).create();
						mLoadingDialog.setTitle(R.string.content_update_error_title);
						mLoadingDialog.setMessage(errorDescription);
						mLoadingDialog.setCancelable(false);
						mLoadingDialog.setIcon(R.drawable.ic_dialog_icon);
						mLoadingDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_try_again), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dismissLoadingDialog();
								// Try again re-runs the whole dispatch with the message already
								// cleared.
								dispatchPages();
							}
						});
						mLoadingDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_exit), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	   finish();
		                   }
		               });
						mLoadingDialog.show();
					}
				} catch (Throwable t) {
					// Any failure stores a message and re-enters once; that pass sees the message
					// and shows the error dialog instead of retrying.
					mLastErrorMsg = getString(R.string.content_update_error);
					Prefs prefs = new Prefs(this);
					if (prefs.showErrorDetails()) {
						if (t != null) {
							mLastErrorMsg += " ";
							mLastErrorMsg += t.toString();
						}
						log.error("dispatch page error", t);
					}
					dispatchPages();
				}
			} else {
				if (!mPrivacyLaunched) {
					mPrivacyLaunched = true;
					Params params = new Params("privacy_policy", null, null, null, null);
					try {
						Intent intent = Action.instance().createIntent(this, params);
						startActivity(intent);
					} catch (Throwable t) {
						Toast.makeText(this, R.string.privacy_policy_error, Toast.LENGTH_LONG).show();
						log.error("dispatch privacy policy error", t);
						// If the privacy page can't be opened, the statement is marked
						// acknowledged so dispatch can go on to content.
						priv.setPrivacyStatementAcknowledged(true);
						dispatchPages();
					}
				} else {
					// Returning from the privacy page without acknowledging it exits the app.
					exitFromApplication(this);
				}
			}
		}
	}
	
	private void launchMainPage(Intent bundledIntentExtras) {
		// A launch intent set through setLaunchIntent takes priority over the page logic and
		// returns on success.
		if (sLaunchIntent != null) {
			try {
				// invoke the intent
				startActivityForResult(sLaunchIntent, RC_LAUNCH_MAIN);	// gets closed in page result. either mainPage or exit
				return;
			} catch (Exception ex) {
				sLaunchIntent = null;	// just use default launch logic
				Toast.makeText(this, R.string.dispatch_error, Toast.LENGTH_LONG).show();
				finish();
				log.error("dispatch error", ex);
			}
		}
		
		// use default logic to launch mainPage or alerts if no mainPage is set.
		Content content = CoreZone.getContent(this);
		// An explicit CONTENT_PAGE extra wins; otherwise the content's main page is used, or ""
		// when there is no content.
		String mainPage = getIntent().getStringExtra("com.evdaro.extra.CONTENT_PAGE");
		boolean useDefaultLogic = Util.isEmptyString(mainPage);
		if (useDefaultLogic) {
			if (content == null) {
				mainPage = "";
			} else {
				mainPage = content.getMainPage();
			}
		}
		Params params = null;
		Notifier.clearNotifications(this);

		boolean fromNotification = "notification".equals(bundledIntentExtras.getStringExtra("com.evdaro.extra.source"));
		
		// Notification launches default to the alerts page. When the id matches an unviewed
		// notification and its action succeeds, the click and view are recorded and params is
		// cleared, so no page is opened here.
		if (fromNotification) {
			log.info("Launching from notification");
			mainPage = null;
			params = new Params("alerts", mainPage, null, null, null);
			// check notification
			String notificationId = bundledIntentExtras.getStringExtra("com.evdaro.extra.NOTIFICATION_ID");
			Notification notificationToDo = null;
			if (notificationId != null && content != null) {
				for (Notification notification : content.getNotifications()) {
					if (notification.getId().equals(notificationId)) {
						notificationToDo = notification;
						break;
					}
				}
			}
			if (notificationToDo != null) {
				if (!notificationToDo.hasBeenViewed()) {
					Params notifParams = new Params(notificationToDo.getAction(), notificationToDo.getUri(), notificationToDo.getExtra(), null, null);
					if (Action.instance().doAction(this, notifParams)) {
						try {
							ReportItem report = ReportItem.createItemClicked(notificationToDo, 0, System.currentTimeMillis());
							ReportingDB.insert(this, report);
							ContentDB.addToView(this, notificationToDo, System.currentTimeMillis());
						} catch (Exception e) {
							log.error("Error storing notification to invoke:", e);
						}
						params = null;
					}
				}
			}
		} else if (mainPage.length() > 0) {
			// A non-empty main page opens as a page; an empty one falls back to alerts.
			params = new Params("page", mainPage, null, null, null);
		} else {
			params = new Params("alerts", null, null, null, null);
		}
		if (params != null) {
			try {
				Intent intent = Action.instance().createIntent(this, params);
				if (intent != null) {
					if (bundledIntentExtras != null) {
						// The launching intent's extras are copied onto the page intent, so the
						// source and notification extras reach the page.
						intent.putExtras(bundledIntentExtras);
					}
					// Started for a result so onActivityResult can finish this activity when the
					// page returns.
					startActivityForResult(intent, RC_LAUNCH_MAIN);
				}
			} catch (Exception e) {
				Toast.makeText(this, R.string.dispatch_error, Toast.LENGTH_LONG).show();
				finish();
				log.error("dispatch error", e);
			}
		}
	}

	// Records whether the pages have been dispatched; "from" names the caller for logging.
	protected void setPagesDispatched(boolean dispatched, String from) {
    	log.debug("setPagesDispatch(" + dispatched + "," + from + ")");
		mPagesDispatched = dispatched;
	}

	/**
	 * Sets the class that is to be launched when the LaunchZone is to act
	 * as the main previous page for going up.
	 * <p>
	 * The default main Launch Zone is LaunchZone. This value should correspond
	 * to your application's manifest value for the LaunchZone.
	 * @param clazz
	 */
	public static void setLaunchZoneClass(Class<?> clazz) {
		sLaunchZoneClass = clazz;
	}

	public static Class<?> getLaunchZoneClass() {
		return sLaunchZoneClass;
	}
	
	public static void launchMainPage(Activity activity) {
		Intent newIntent = new Intent(activity, sLaunchZoneClass);
		// Clear-top brings the existing launch activity forward and removes the pages above it;
		// its onNewIntent then resets depth.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(newIntent);
	}

	public static void handleUpArrow(Activity activity) {
		// With at most one tracked page the up arrow returns to the launch activity; deeper pages
		// just finish back to their parent.
		if (sActivities.size() <= 1) {
			Intent newIntent = new Intent(activity, sLaunchZoneClass);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(newIntent);
		} else {
			activity.finish();
		}
	}
	
	public static void exitFromApplication(Context cntx, boolean kill) {
		Intent startIntent = new Intent(cntx, sLaunchZoneClass);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Clear-top removes the pages above the launch activity, and the exit extra makes it
		// finish itself.
		startIntent.putExtra("com.evdaro.extra.EXIT_APPLICATION", true);
		startIntent.putExtra("com.evdaro.extra.KILL_APP", kill);
		cntx.startActivity(startIntent);
	}

	public static void exitFromApplication(Context cntx) {
		exitFromApplication(cntx, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.debug("################################## LaunchZone.onActivityResult(" + requestCode + ", " + resultCode + ", "
				+ (data != null ? data.toUri(0) : "null") + ") ##################################");
		switch (requestCode) {
			case RC_LAUNCH_MAIN: {
				finish();
				break;
			}
			case RC_AIRPLANE_MODE: {
				// Cancelling the airplane screen ends the launch; marking pages dispatched keeps
				// onResume from dispatching again.
				if (resultCode == Activity.RESULT_CANCELED) {
					log.error("Airplane mode result was canceled: (" + requestCode + ")");
					setPagesDispatched(true, "LaunchZone.onActivityResult()");
					finish();
				} else {
					log.error("Airplane mode result was NOT canceled: (" + requestCode + ")");
					// onResume() runs next and dispatches the pages.
				}
				break;
			}
			// Any other request code also finishes.
			default: {
				finish();
			}
		}
	}
	
    ////////////////////////////////////////////////////////////////////////
    // Dialog management
    ////////////////////////////////////////////////////////////////////////
    
    private AlertDialog mLoadingDialog = null;
    
    /**
     * Replaces the tracked dialog with the given one, dismissing the previous one if it is
     * showing.
     */
    protected void showLoadingDialog(AlertDialog dialog) {
    	dialog.show();
    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.dismiss();
    	}
    	mLoadingDialog = dialog;
    	dialog.show();
    }

    /**
     * Only one tracked dialog exists at a time. The spinner can't be cancelled, so it stays until
     * content arrives, a feed callback fires or an error path dismisses it.
     */
    protected void showLoadingDialog() {
    	if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
    		mLoadingDialog.dismiss();
    	}
    	ProgressDialog dialog = new ProgressDialog(this);
        mLoadingDialog = dialog;
        dialog.setMessage(getText(R.string.dialog_loading));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }
    
    protected void dismissLoadingDialog() {
    	if (mLoadingDialog != null) {
    		if (mLoadingDialog.isShowing()) {
    			mLoadingDialog.dismiss();
    		}
    		// Clearing the field makes repeated calls do nothing and lets the next show start
    		// fresh.
    		mLoadingDialog = null;
    	}
    }

    protected AlertDialog getLoadingDialog() { return mLoadingDialog;}

    public void onFeedUpdate(boolean manualRefresh, int numbContent) {
    	// The spinner is dropped and dispatch runs again, which either launches the main page or
    	// waits once more.
    	dismissLoadingDialog();
        dispatchPages();

    }
    public boolean onFeedUpdateError(boolean manualRefresh, int error, String errMsg) {
    	// The stored message makes the next dispatch show the error dialog; the return value is
    	// manualRefresh as given.
    	mLastErrorMsg = errMsg;
    	dismissLoadingDialog();
        dispatchPages();
        return manualRefresh;
    }

    protected String getLastErrorMsg() { return mLastErrorMsg; }
    protected void setLastErrorMsg(String errMsg) { mLastErrorMsg = errMsg; }
}
