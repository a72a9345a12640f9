/*
 * Acts as a pass-through for navigation. getReportableIntent wraps a target intent and a
 * ReportItem into an intent for this activity. onCreate then stores the item on a background
 * thread, starts the target and finishes at once. Either extra may be missing: without an item
 * nothing is reported, and without a target the activity just ends.
 */
package com.evdaro.zone.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

/**
 * An override of the basic {@link Activity} that adds support for automatic
 * reporting of activity navigation.
 */
public class ReportableActivity extends Activity {

	private Logger log = Logger.getLogger(ReportableActivity.class);

	/**
	 * The action associated with bringing up the main launch intent
	 */
	public static final String ACTION_MAIN = "com.evdaro.zone.lib.core.ReportableActivity.ACTION_MAIN";
	public static final String EXTRA_REPORT_ITEM = "ReportItem";
	public static final String EXTRA_TARGET_INTENT = "TargetIntent";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar is wanted, since the activity finishes within onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		log.debug("Entered onCreate");

		// store the report item
		ReportItem ri = (ReportItem) getIntent().getSerializableExtra(
				EXTRA_REPORT_ITEM);
		if (ri != null) {
			log.debug("Adding report item: " + ri.getType() + " : "
					+ ri.getAction());
			(new ReportThread(this, ri)).start();
		}

		// launch the target activity
		Intent i = getIntent().getParcelableExtra(EXTRA_TARGET_INTENT);
		if (i != null) {
			log.debug("Starting the target activity");
			startActivity(i);
		}
		// end this activity
		finish();
	}

	/**
	 * The report item travels as a Serializable extra and the target as a Parcelable extra,
	 * matching how onCreate reads them back.
	 */
	public static Intent getReportableIntent(Context ctx, Intent targetIntent,
			ReportItem reportItem) {
		Intent i = new Intent(ctx, ReportableActivity.class);
		i.putExtra(EXTRA_REPORT_ITEM, reportItem);
		i.putExtra(EXTRA_TARGET_INTENT, targetIntent);
		return i;
	}

	/**
	 * Keeps the activity as its Context and may still be running after the activity has finished.
	 */
	private class ReportThread extends Thread {
		private Context ctx;
		private ReportItem ri;

		public ReportThread(Context ctx, ReportItem ri) {
			this.ctx = ctx;
			this.ri = ri;
		}

		@Override
		public void run() {
			ReportingDB.insert(ctx, ri);
		}
	}
}
