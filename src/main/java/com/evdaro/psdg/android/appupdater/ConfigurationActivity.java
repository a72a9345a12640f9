/*
 * Runs in one of two modes, chosen by the launching intent's action. On a normal launch it clears
 * the update notification, marks the latest version as acknowledged and starts the updater
 * activity for a result. On a launch with the package-specific update-completed action it only
 * sets its OK result and finishes. The widget id from the extras is echoed back in every result.
 * onActivityResult shows the updater's outcome in a toast, then sets the result and finishes.
 */
package com.evdaro.psdg.android.appupdater;

import android.app.Activity;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.evdaro.psdg.android.commons.Prefs;
import com.evdaro.psdg.android.commons.R;

import org.apache.log4j.Logger;

/** Configuration activity for upgrade prompts. */
public class ConfigurationActivity extends Activity {
	/**
	 * AppUpdaterService.postNotification uses this same id, so cancelling it here removes that
	 * update notification.
	 */
	public static final int NOTIFICATION_ID = 20110921;
	
	// Intent constants
	public final static String ACTION_UPGRADE_CHECK = "com.evdaro.action.UPGRADE_CHECK";
	public final static String EXTRA_ALT_TITLE = "com.evdaro.ce.updater.EXTRA_ALT_TITLE";
	public final static String EXTRA_NO_PROMPT = "com.evdaro.ce.updater.EXTRA_NO_PROMPT";
	public final static String EXTRA_POST_UPDATE_ACTION = "com.evdaro.ce.updater.EXTRA_POST_UPDATE_ACTION";
	
	private Logger log = Logger.getLogger(ConfigurationActivity.class);
	private int mAppWidgetId = -1;
	private String mActionUpdateCompleted = null;
	
	public static String getActionUpdateCompleted(Context context) {
         // Built from the package name, so package com.example.app gives
         // com.example.app.action.ACTION_UPDATE_COMPLETED and each host package gets its own
         // action.
         return context.getPackageName() + ".action.ACTION_UPDATE_COMPLETED";
	}
	
	/** Handles both the configuration activity and the post-update callback. */
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		mActionUpdateCompleted = getActionUpdateCompleted(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// The intent built in invokeUpdater and passed as EXTRA_POST_UPDATE_ACTION carries this
		// action; a launch with it sets the result and starts no new check.
		if (mActionUpdateCompleted.equals(getIntent().getAction())) {
			// POST-UPDATE
			configDone();
			finish();			
		} else {
			//MAIN
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(NOTIFICATION_ID);
			// requestWindowFeature must be called before any content view is set.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			invokeUpdater();
		}
	}

	private void invokeUpdater() {
		try {
			log.error("INVOKING UPDATER...");
			Intent i = new Intent(ACTION_UPGRADE_CHECK);
			// set data URI from the configured update path
			Prefs prefs = new Prefs(this);
			// mark the latest version as acknowledged
			prefs.setLatestVersionAcknowledged(prefs.getLatestVersion(), System.currentTimeMillis());
			String url = prefs.getResolveLatestVersionPath();
			i.setData(Uri.parse(url));
			i.putExtra(EXTRA_ALT_TITLE, "Performing update check for " + getString(R.string.app_name));
			i.putExtra(EXTRA_NO_PROMPT, false);
			// send generic callback to ourself when updater is done
			Intent postUpdateAction = new Intent(mActionUpdateCompleted);
			postUpdateAction.addCategory(Intent.CATEGORY_DEFAULT);
			postUpdateAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra(EXTRA_POST_UPDATE_ACTION, postUpdateAction);
			startActivityForResult(i, 0);
			// The OK result is set at once, before the updater answers; onActivityResult sets it
			// again later.
			configDone();
		} catch (RuntimeException e) {
			log.error("Exception: ", e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String toast = "";
		// Any code other than RESULT_CANCELED, RESULT_OK included, gets the default message.
		switch (resultCode) {
		case Activity.RESULT_CANCELED:
			toast = "Update of " + getString(R.string.app_name) + " canceled";
			break;
		default:
			toast = "Update of " + getString(R.string.app_name) + " returned with code " + resultCode + ".  This should never happen";
		}
		Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
		configDone();
		finish();
	}

	/**
	 * Set the final result of the config activity.
	 */
	private void configDone() {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(RESULT_OK, resultValue);
	}
}
