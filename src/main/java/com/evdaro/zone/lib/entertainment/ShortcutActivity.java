/*
 * Works in two ways. Launched as an activity, it immediately opens the entertainment zone page and
 * closes itself. Created with a context, setShortcut asks the home launcher to add a shortcut that
 * launches this same activity. The activity path builds "page" action parameters from
 * DeepLinkConstants and turns them into an intent through the shared Action instance.
 */
package com.evdaro.zone.lib.entertainment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdaro.zone.lib.core.action.Action;
import com.evdaro.zone.lib.core.action.Params;
import com.evdaro.zone.sprint.dev.R;

public class ShortcutActivity extends Activity {
	private static final String SHORTCUT_NAME = "Entertain Me";
	private Context mContext;
	
	/**
	 * An instance built this way only carries the context that setShortcut needs; the system does
	 * not run its lifecycle.
	 */
	public ShortcutActivity (Context c) {
		mContext = c;
	}

	public ShortcutActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeepLinkConstants deep = new DeepLinkConstants();
		Params params = new Params("page",deep.getEntZonePage(),null,null,null);
    	Intent launchIntent = Action.instance().createIntent(this, params);
    	startActivity(launchIntent);
    	// Finishing right after the start leaves nothing of this activity on the back stack.
    	finish();
	}	
	
	@SuppressLint("WorldReadableFiles")
	public void setShortcut () {
		Log.e("mContext", mContext + "");
		//Adding shortcut for ShortcutActivity
		//on Home screen
		Intent intent = new Intent();
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		ComponentName cName = new ComponentName(
				mContext.getPackageName(), "com.evdaro.zone.lib.entertainment.ShortcutActivity");
		launchIntent.setComponent(cName);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// These flags let the launcher start the activity in a task and reuse an existing instance
		// instead of stacking another one.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,SHORTCUT_NAME);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.
				fromContext(mContext, R.drawable.ic_ez_shortcut));
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		mContext.sendBroadcast(intent);

	}
}
