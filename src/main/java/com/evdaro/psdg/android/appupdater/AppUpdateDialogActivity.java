/*
 * Hosts the upgrade dialog fragment and records when the user was last prompted and for which
 * version. A new fragment is added under a fixed tag on first creation, and the same tag is used
 * to find it after recreation.
 */
package com.evdaro.psdg.android.appupdater;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evdaro.psdg.android.commons.Prefs;

import org.apache.log4j.Logger;

/**
 * This activity show dialog that helps user to upgrade the app 
 */
public class AppUpdateDialogActivity extends FragmentActivity{
	private static final String TAG = "appUpdateDialog";
	private Logger log = Logger.getLogger(AppUpdateDialogActivity.class);
	AppUpgradeDialogFragment frag = null;
	@Override
	public void onCreate(Bundle saveBundle) {
		super.onCreate(saveBundle);
		log.debug("AppUpdateDialogActivity="+getIntent().getAction());
		Prefs prefs = new Prefs (this);
		FragmentManager fMgr = getSupportFragmentManager();
		FragmentTransaction fTran = fMgr.beginTransaction();
		// A non-null bundle means the activity is being recreated and the dialog was restored
		// already, so adding another would show it twice.
		if(saveBundle != null)
			frag = (AppUpgradeDialogFragment) fMgr.findFragmentByTag(TAG);
		else {
			frag = new AppUpgradeDialogFragment();
			fTran.add(frag, TAG);
		}
		fTran.commit();
		// Runs on every onCreate, including recreation, so the last-notified time and version are
		// refreshed each time.
		prefs.setAppUgradeLastNotifiedDate(System.currentTimeMillis());
		prefs.setAppUgradeLastNotifiedVersion(prefs.getLatestVersion());
	}
@Override
protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	getSupportFragmentManager().putFragment(
		outState, TAG, frag);
}


}
