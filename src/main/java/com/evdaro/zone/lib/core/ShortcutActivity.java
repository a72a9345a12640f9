/*
 * Serves as the target of a home-screen shortcut. When launched, it records a shortcut click in
 * the reporting store, opens the zone_ent_main page through Action and closes itself. setShortcut
 * must be called on an instance built with a Context, and it asks the launcher by broadcast to
 * install a shortcut that starts this activity.
 */
package com.evdaro.zone.lib.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

public class ShortcutActivity extends Activity {
	
	private static final String SHORTCUT_NAME = "Entertain Me";
	private Context mContext;

	/**
	 * Each call builds a fresh item stamped with the current time, and onCreate stores one item
	 * per launch.
	 */
	protected static ReportItem getShortcutReportItem() {
		return new ReportItem(ReportItem.TYPE_ITEM,
				"click", System.currentTimeMillis(),
				"zone_ent_main", "shortcut", null);
	}
	
	/**
	 * Only this constructor sets mContext, which setShortcut dereferences; an instance started as
	 * an activity goes through the no-argument constructor instead.
	 */
	public ShortcutActivity(Context context) {
		mContext = context;
	}
	
	public ShortcutActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Params params = new Params("page", "zone_ent_main", null, null, null);
		
		ReportItem ri = getShortcutReportItem();
		ReportingDB.insert(this, ri);

		// The click is inserted before the page starts, and finish removes this activity so Back
		// does not return to it.
		Intent launchIntent = Action.instance().createIntent(this, params);
		startActivity(launchIntent);
		finish();

	}

	@SuppressLint("WorldReadableFiles")
	public void setShortcut() {
        
		Log.e("mContext", mContext+"");
        Intent intent = new Intent();

        String className = "com.evdaro.zone.lib.core.ShortcutActivity";
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        ComponentName mName = new ComponentName(mContext.getPackageName(), className);

        mIntent.setComponent(mName);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SHORTCUT_NAME);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, R.drawable.ic_ez_shortcut));
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        mContext.sendBroadcast(intent);
	}

}
