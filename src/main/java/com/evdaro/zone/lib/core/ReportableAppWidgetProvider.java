/*
 * Base class for app widget providers that log a report item when the first widget is placed
 * (onEnabled) and when widgets are deleted (onDeleted). Subclasses supply the two items through
 * the abstract getters. Each item is written to ReportingDB on a new thread so the broadcast
 * callback returns promptly.
 */
package com.evdaro.zone.lib.core;

import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.evdaro.zone.lib.core.data.ReportItem;
import com.evdaro.zone.lib.core.data.ReportingDB;

import org.apache.log4j.Logger;

public abstract class ReportableAppWidgetProvider extends AppWidgetProvider {
	private Logger log = Logger.getLogger(ReportableAppWidgetProvider.class);

	/**
	 * Must return a ReportItem that is to be logged on the onEnable callback
	 */
	protected abstract ReportItem getEnabledReportItem();

	/**
	 * Must return a ReportItem that is to be logged on the onDeleted callback
	 */
	protected abstract ReportItem getDeletedReportItem();

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		ReportItem ri = getEnabledReportItem();
		// A null item is treated as a subclass error: the NullPointerException is logged, then
		// thrown, and nothing is reported.
		if (ri == null) {
			NullPointerException e = new NullPointerException(
					"The Enabled ReportItem was null");
			log.error(e);
			throw e;
		}
		(new ReportThread(context, ri)).start();
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// One report per deletion broadcast, however many ids appWidgetIds holds.
		super.onDeleted(context, appWidgetIds);
		ReportItem ri = getDeletedReportItem();
		if (ri == null) {
			NullPointerException e = new NullPointerException(
					"The Deleted ReportItem was null");
			log.error(e);
			throw e;
		}
		(new ReportThread(context, ri)).start();
	}

	/**
	 * Uses the Context passed to the callback, which may outlive the broadcast while the insert
	 * runs.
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
			log.debug("Adding report item: " + ri.getType() + " : "
					+ ri.getAction());
			ReportingDB.insert(ctx, ri);
		}
	}

}
